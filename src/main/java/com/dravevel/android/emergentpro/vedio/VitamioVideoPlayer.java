/*
 * Copies the "videoPath" extra into "path" and then hands over to PlayVideoActivity. The copy
 * happens before super.onCreate, so it is in place when the parent's onCreate runs.
 */
package com.dravevel.android.emergentpro.vedio;

import android.os.Bundle;

import com.dravevel.android.emergentpro.collect.PlayVideoActivity;

/**
 * 全屏播放监控视频（extra "videoPath"），用系统 VideoView 代替 Vitamio：交给同样的播放界面
 */
public class VitamioVideoPlayer extends PlayVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("path", getIntent().getStringExtra("videoPath"));
        super.onCreate(savedInstanceState);
    }
}
