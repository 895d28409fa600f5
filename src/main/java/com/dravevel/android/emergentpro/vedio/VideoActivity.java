/*
 * Plays a stream by copying the "mediaUrl" extra into the "path" extra. The copy is made before
 * super.onCreate, so it is in place when PlayVideoActivity's onCreate runs.
 */
package com.dravevel.android.emergentpro.vedio;

import android.os.Bundle;

import com.dravevel.android.emergentpro.collect.PlayVideoActivity;

/**
 * 播放监控（extra "mediaUrl"），做法同 VitamioVideoPlayer
 */
public class VideoActivity extends PlayVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("path", getIntent().getStringExtra("mediaUrl"));
        super.onCreate(savedInstanceState);
    }
}
