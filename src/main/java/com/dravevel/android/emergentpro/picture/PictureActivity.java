/*
 * Full-screen image browser. It reads a list of image URLs and a start position from the launching
 * Intent and shows one ImageView per URL in a ViewPager. Each page is created only when the pager
 * asks for it. Glide loads the image, using the logo drawable as both the placeholder and the
 * error image. The page is removed from the container when the pager destroys it.
 */
package com.dravevel.android.emergentpro.picture;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.daqsoft.emergent.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import z.com.systemutils.BaseActivity;

/**
 * 功能：左右滑动查看图片（imgList，从position开始）
 */
public class PictureActivity extends BaseActivity {
    private ArrayList<String> imgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_picture);
        setBaseInfo("查看图片", true, "", null);
        imgList = getIntent().getStringArrayListExtra("imgList");
        // A missing extra becomes an empty list, so getCount returns 0 instead of failing on null.
        if (imgList == null) {
            imgList = new ArrayList<String>();
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.picture_viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // its key only by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(PictureActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(PictureActivity.this).load(imgList.get(position))
                        .placeholder(R.drawable.logo)
                        .error(R.drawable.logo)
                        .into(iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // 位置是混合列表里的下标，限制在图片范围内
        int position = getIntent().getIntExtra("position", 0);
        // The index is clamped to the list. With 5 images, position 7 becomes 4 and -2 becomes 0.
        // With an empty list, min gives -1 and max raises it to 0.
        viewPager.setCurrentItem(Math.max(0, Math.min(position, imgList.size() - 1)));
    }
}
