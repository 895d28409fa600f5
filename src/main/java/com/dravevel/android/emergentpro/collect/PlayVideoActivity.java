package com.dravevel.android.emergentpro.collect;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.daqsoft.emergent.R;

import z.com.basic.ShowToast;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.HelpUtils;

public class PlayVideoActivity extends BaseActivity  {

	private VideoView videoView;
	private MediaController mediaController;
	private int progress = 0;
	private String  filePath= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before the content view is set, so this precedes
		// setContent.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContent(R.layout.activity_play_vedio);
		setBaseInfo("视频播放",true, "", null);
		initView();
		initData();
	}

	/**
	 * 初始化布局控件 
	 */
	public void initView() {
		videoView = (VideoView) findViewById(R.id.play_video);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		//装载
		mediaController = new MediaController(this);
		//显示
		videoView.setMediaController(mediaController);
		//获取播放的URL
		filePath = getIntent().getStringExtra("path");
		if(HelpUtils.isnotNull(filePath)){
			if(filePath.startsWith("http://")){
				videoView.setVideoURI(Uri.parse(filePath));
				videoView.requestFocus();
				videoView.start();
			}else{
				//视频播放URl
				videoView.setVideoPath(filePath);
				videoView.requestFocus();
				videoView.start(); 
			}
		}else{
			ShowToast.showText("视频损坏，请检查");
		}
	}
   
	//暂停
	@Override
	protected void onPause() {
		super.onPause();
		// Position in milliseconds; onResume seeks here so playback continues after the activity
		// returns.
		progress = videoView.getCurrentPosition();
	}

	//播放
	@Override
	protected void onResume() {
		super.onResume();
		videoView.seekTo(progress);
		videoView.start();
		
	}


}
