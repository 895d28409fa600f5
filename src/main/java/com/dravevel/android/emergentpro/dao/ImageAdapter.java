package com.dravevel.android.emergentpro.dao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.daqsoft.emergent.R;
import com.bumptech.glide.Glide;
import com.dravevel.android.emergentpro.collect.PlayVideoActivity;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.picture.PictureActivity;

import java.io.IOException;
import java.util.ArrayList;

import z.com.basic.Log;
import z.com.basic.ShowToast;
import z.com.systemutils.HelpUtils;

/**
 * 图片list适配器
 */
@SuppressWarnings(value={"unused", "unchecked"})
public class ImageAdapter extends BaseAdapter{

	// Caches the tile's ImageView so a recycled cell skips the findViewById lookup.
	static class  ViewHolder{
		private ImageView imageView;
		
		public ViewHolder(View v) {
			this.imageView = (ImageView) v.findViewById(R.id.iv);
		}
	}
	
	private LayoutInflater inflater;
	/**
	 * 全部文件List
	 */
	private ArrayList<String> mListItem;
	/**
	 * 仅图片List
	 */
	private ArrayList<String> vListItem = new ArrayList<String>();
	/**
	 * 页面上下文
	 */
	private Activity mActivity;
	
	private float scaleWidth;
	private float scaleHeight;
	private Bitmap bp;
	private boolean state = false;
	/** The audio player last started from any tile; released before the next one starts. */
	private static MediaPlayer mediaPlayer;
	
	// Leaves mActivity and mListItem null, so getCount returns 0 and any click handler would fail;
	// use the three-argument constructor for real data.
	public ImageAdapter(Activity activity) {
		this.inflater = LayoutInflater.from(activity);
	}
	
	// listItem drives the grid and may mix .mp4, .mp3 and image paths; listItems is passed
	// unchanged to PictureActivity, which opens at the tapped image's index in listItems.
	public ImageAdapter(Activity activity, ArrayList<String> listItem,
			ArrayList<String> listItems) {
		this.mListItem = listItem;
		this.vListItem = listItems;
		this.mActivity = activity;
		this.inflater = LayoutInflater.from(mActivity);
	}
	
	@Override
	public int getCount() {
		return mListItem!=null?mListItem.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_message_gv_pic, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(HelpUtils.isnotNull(mListItem)){
			// Type is decided purely by file suffix and is case-sensitive: "a.MP4" falls through
			// to the image branch.
			if(mListItem.get(position).endsWith(".mp4")){//视频文件
				holder.imageView.setImageResource(R.drawable.default_video);
				// The listener is reset on every bind, so a recycled view never keeps the previous
				// item's action.
				holder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Log.e("视频点击播放"+Constant.IMAGEURL2+mListItem.get(position));
						Intent intent = new Intent(mActivity, PlayVideoActivity.class);
						intent.putExtra("path", Constant.IMAGEURL2+mListItem.get(position));
						mActivity.startActivity(intent);
					}
				});
			}else if(mListItem.get(position).endsWith(".mp3")){//音频文件
				// Captured as final so the player callbacks can swap the icon on this tile after
				// getView returns.
				final ImageView imageView = holder.imageView;
				imageView.setImageResource(R.drawable.default_audio);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Log.e("音频点击播放"+Constant.IMAGEURL2+mListItem.get(position));
						// The previous player is released before a new one is made, so repeated
						// clicks never overlap; each player is released when it completes or
						// fails. prepare() blocks the UI thread while the stream loads.
						if (mediaPlayer != null) {
							mediaPlayer.release();
						}
						mediaPlayer = new MediaPlayer();
						try {
							mediaPlayer.setDataSource(Constant.IMAGEURL2+mListItem.get(position));
							mediaPlayer.prepare();
							mediaPlayer.start();
							if(mediaPlayer.isPlaying()){
								imageView.setImageResource(R.drawable.play_audio);
							}
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									Log.e("播放完成");
									imageView.setImageResource(R.drawable.default_audio);
									mp.release();
								}
							});
						} catch (IOException e) {
							Log.e(e.getMessage());
							mediaPlayer.release();
							ShowToast.showText("该音频已损坏，无法播放");
						}
					}
				});
			}
			else{
				mActivity.getWindowManager().getDefaultDisplay();
				// Images load from the raw list entry, while video and audio prefix
				// Constant.IMAGEURL2, so image entries must already be full URLs or paths.
				Glide.with(mActivity).load(mListItem.get(position))
					.placeholder(R.drawable.logo)
					.error(R.drawable.logo)
					.into(holder.imageView);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,PictureActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("imgList", vListItem);
						// position is the index in the mixed list; videos or audio may come before
						// the image, so the viewer opens at its index in vListItem instead.
						bundle.putInt("position", vListItem.indexOf(mListItem.get(position)));
						intent.putExtras(bundle);
						mActivity.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}
}
