package com.dravevel.android.emergentpro.vedio;

/**
 * 播放监控（extra "mediaUrl"，标题 "camName"），做法同 VitamioVideoPlayer
 */
public class VideoActivity extends VitamioVideoPlayer {

    @Override
    protected String videoPath() {
        return getIntent().getStringExtra("mediaUrl");
    }

    @Override
    protected String videoTitle() {
        return getIntent().getStringExtra("camName");
    }
}
