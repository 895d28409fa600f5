/*
 * Collects an incident report: scenic area, title, content, contact name and phone, with optional
 * images, one recorded audio clip and one captured video, and submits it with the device's last
 * known location. Submitting validates the form and then runs a chain of asynchronous uploads,
 * images first, then video, then audio; each step starts the next from its success callback, and
 * the last step sends the report with the returned URLs. Recording audio, capturing video and
 * tracking location keep their state in fields shared between touch, click, activity-result and
 * handler callbacks. A successful report clears all form and media state and notifies the hosting
 * CollectActivity.
 */
package com.dravevel.android.emergentpro.collect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.EType;
import com.dravevel.android.emergentpro.common.RequestData;
import com.dravevel.android.emergentpro.common.ShowDialog;
import com.dravevel.android.emergentpro.splash.SplashActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import z.com.basic.Log;
import z.com.basic.ShowToast;
import z.com.basic.SpFile;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.JsonParseUtil;
import z.com.systemutils.PhoneUtils;
import z.com.systemutils.Thread.CompleteFuncData;
import z.ui.extend.MGridView;

/**
 * Acts as the click listener for the video thumbnail, the submit button and every button in the
 * three popups, as the touch listener for the audio thumbnail, and as the focus listener for three
 * of the text fields.
 */
public class CollectFragment4Commit extends Fragment implements View.OnClickListener,View.OnTouchListener,View.OnFocusChangeListener{
	
	private LinearLayout ll_report_scenery,ll_report_image,ll_report_audio,ll_report_video;
	private TextView fragment_collect_tv_name,fragment_collect_tv_phone,fragment_collect_scenic;
    private Button fragment_collect_tv_scenic;
    private MGridView mgvImages;
    private ImageView ivVideo;
    private ImageView ivAudio;
    private EditText etTitle,etContent,etContact,etPhone;
    private Button btnCommit;
    
    /**
     * Holds the value (resourcecode) of the scenic area picked in the dialog; an empty string
     * blocks submitting.
     */
    private String selectedScenic="";//选中的景区
	/**
	 * Dialog entries built from the cached scenic list; stays null when nothing is cached.
	 */
	private ArrayList<EType> list;
	private String scenicJson;
    private String strTitle,strContent,strContact,strPhone;
    private String vedioPath="";
    private String audioPath;
    private List<String> imageList=null;//图片list集合
    /**
     * Comma-separated local image paths, set from the image picker's callback and split in
     * uploadImage.
     */
    private String imageUrls="";//选择的本地图片地址
    private String netImageUrls="";//返回的网络图片地址
	private ScrollView collect_scroll;
	private RelativeLayout.LayoutParams lp=null;
	private Uri uri=null;
	
	private View view=null;
	/**
	 * True once a video or audio clip exists; a tap then opens the play, re-record or delete popup
	 * instead of starting a new capture.
	 */
	private boolean videoState=false,audioState=false;
	private Timer timer = new Timer(true);
	/**
	 * i counts elapsed recording seconds, one per handler tick, and is reset to 0 whenever
	 * recording stops.
	 */
	private int i=0, sceneryY=0;
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}
	/**
	 * Runs on the main thread, so the TimerTask posts a message here instead of touching views
	 * from the timer thread. Example: at the 119th tick the label reads "时长: 119″"; at the 120th
	 * tick recording stops, the popup closes, the thumbnail changes to the recorded state and the
	 * two-minute toast is shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (1 == msg.what) {
				i++ ;
				Log.e("i="+i);
				if(i < 120){
					tvAudioAnim.setText("时长: " +i+ "″");
				}else{
					if(audioRecordPopupWindow.isShowing()){
						animationDrawable.stop();
						audioRecordPopupWindow.dismiss();
					}
					recordTask.setRecording(false);
					timer.cancel();
					i = 0;
					ivAudio.setImageResource(R.drawable.default_audio);
					audioState = true;
					ShowToast.showText("录制音频最大时长2分钟");
				}
			}
		};
	};
	
	/**
	 * Scrolls the form so the focused field is not hidden: the contact field scrolls by the scenic
	 * button's height and the phone field to the name label's y. Focusing the title only records
	 * the scenic label's y in sceneryY.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.fragment_collect_et_title:
			if (hasFocus) {
				sceneryY = (int)fragment_collect_scenic.getY();
			}
			break;
		case R.id.fragment_collect_et_name:
			if (hasFocus) {
				collect_scroll.scrollTo(0,fragment_collect_tv_scenic.getHeight());    
				
			}
			break;
		case R.id.fragment_collect_et_phone:
			if (hasFocus) {
				collect_scroll.scrollTo(0, (int)fragment_collect_tv_name.getY());    
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fields and listeners are wired in doInit before the view is returned, so every later
		// callback can assume they are set.
		View v= inflater.inflate(R.layout.fragment_collect_commit, null);
		view = v;
		doInit(v);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Location lookup starts once the view exists; updates are registered on mLocationListener
		// and removed in onDestroyView, so the listener does not outlive the view.
		lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = new MyLocationListener();
		getMyLocationCity();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		lm.removeUpdates(mLocationListener);
	}
	/**
	 * Cached scenic data is parsed first so the scenic dialog has its list before the button can
	 * be tapped.
	 */
	public void doInit(View view) {
		initDialogData();
		collect_scroll = (ScrollView) view.findViewById(R.id.collect_scroll);
		ll_report_scenery = (LinearLayout) view.findViewById(R.id.ll_report_scenery);
		ll_report_image = (LinearLayout) view.findViewById(R.id.ll_report_image);
		ll_report_audio = (LinearLayout) view.findViewById(R.id.ll_report_audio);
		ll_report_video = (LinearLayout) view.findViewById(R.id.ll_report_video);
		
		fragment_collect_tv_name = (TextView) view.findViewById(R.id.fragment_collect_tv_name);
		fragment_collect_tv_phone = (TextView) view.findViewById(R.id.fragment_collect_tv_phone);
		fragment_collect_scenic = (TextView) view.findViewById(R.id.fragment_collect_scenic);
		
		// Each optional section is shown only when its flag in SplashActivity.propertiesmap equals
		// "1"; a missing flag hides it.
		if ("1".equals(SplashActivity.propertiesmap.get("sceneryChoice"))) {
			ll_report_scenery.setVisibility(View.VISIBLE);
		}else{
			ll_report_scenery.setVisibility(View.GONE);
		}
		if ("1".equals(SplashActivity.propertiesmap.get("uploadImage"))) {
			ll_report_image.setVisibility(View.VISIBLE);
		}else{
			ll_report_image.setVisibility(View.GONE);
		}
		if ("1".equals(SplashActivity.propertiesmap.get("uploadAudio"))) {
			ll_report_audio.setVisibility(View.VISIBLE);
		}else{
			ll_report_audio.setVisibility(View.GONE);
		}
		if ("1".equals(SplashActivity.propertiesmap.get("uploadVideo"))) {
			ll_report_video.setVisibility(View.VISIBLE);
		}else{
			ll_report_video.setVisibility(View.GONE);
		}
		
		ivVideo=(ImageView) view.findViewById(R.id.fragment_collect_iv_video);
		ivVideo.setOnClickListener(this);
		
		ivAudio=(ImageView) view.findViewById(R.id.fragment_collect_iv_audio);
		ivAudio.setOnTouchListener(this);
		
		// Both media thumbnails share one 80dp-by-80dp layout params object.
		lp=new RelativeLayout.LayoutParams(PhoneUtils.dip2px(getActivity(), 80f),PhoneUtils.dip2px(getActivity(), 80f));
		lp.setMargins(0, 0, 0, 0);
		lp.height=PhoneUtils.dip2px(getActivity(), 80f);
		lp.width=PhoneUtils.dip2px(getActivity(), 80f);
		
		ivVideo.setImageResource(R.drawable.add_vedio); 
		ivVideo.setLayoutParams(lp);
		ivAudio.setImageResource(R.drawable.add_audio);
		ivAudio.setLayoutParams(lp);
		
		etTitle=(EditText) view.findViewById(R.id.fragment_collect_et_title);
		etContent=(EditText) view.findViewById(R.id.fragment_collect_et_content);
		etContact=(EditText) view.findViewById(R.id.fragment_collect_et_name);
		etPhone=(EditText) view.findViewById(R.id.fragment_collect_et_phone);
		
		fragment_collect_tv_scenic = (Button) view.findViewById(R.id.fragment_collect_tv_scenic);
		fragment_collect_tv_scenic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showScenicsDialog();
			}
		});
		btnCommit=(Button) view.findViewById(R.id.fragment_collect_btn_commit);
		btnCommit.setOnClickListener(this);
		
		mgvImages=(MGridView) view.findViewById(R.id.fragment_collect_mgv_images);
		// The image picker is reset and re-created with the same arguments after each submit in
		// commit, which starts the next report with an empty selection.
		PhoneUtils.doInitselectMulpicsInit(10);
		PhoneUtils.openOfselectMulpicsInit(10,getActivity(), mgvImages, 10, 80, true, true,imageList, 8, new CompleteFuncData() {
			 @Override
			public void success(String result) {
				 imageUrls=result;
				 Log.e(result);
			}
		});
		
		
		etPhone.setOnFocusChangeListener(this);
		etContact.setOnFocusChangeListener(this);
		etTitle.setOnFocusChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_collect_iv_video:
			Log.e("点击添加视频");
			// With no video yet, a tap starts capture directly; otherwise it opens the popup with
			// play, re-record, delete and cancel.
			if(!videoState){
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The capture writes to the file prepared by AddVideoAndAudio, and
						// onActivityResult later reads AddVideoAndAudio.videoFile, so both must
						// refer to the same capture. Request code 0 is the only code
						// onActivityResult handles.
						uri = AddVideoAndAudio.initVideoPath(getActivity(),".mp4");
						intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
						intent.putExtra(MediaStore.EXTRA_FULL_SCREEN, true);
						// Quality 0 is MediaStore's low-quality setting; the 120-second limit
						// matches the two-minute audio limit.
						intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, 0);
					}
				}).start();
			}else{
				showVideoPopupWindow(v);
			}
			break;
		case R.id.btn_cancel_video:
			if(videoPopupWindow.isShowing()){
				videoPopupWindow.dismiss();
			}
			break;
		case R.id.btn_delete_video:
			// The file deleted is AddVideoAndAudio.videoFile, not vedioPath. vedioPath only
			// decides whether a video was recorded, so it is cleared with the file.
			if(HelpUtils.isnotNull(vedioPath)){
				File file = AddVideoAndAudio.videoFile;
				if(file.exists()){
					file.delete();
				}
			}
			vedioPath = "";
			videoState = false;
			ivVideo.setImageResource(R.drawable.add_vedio);
			if(videoPopupWindow.isShowing()){
				videoPopupWindow.dismiss();
			}
			break;
		case R.id.btn_record_video:
			new Thread(new Runnable() {
				@Override
				public void run() {
					uri = AddVideoAndAudio.initVideoPath(getActivity(),".mp4");
					intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					intent.putExtra(MediaStore.EXTRA_FULL_SCREEN, true);
					intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 0);
				}
			}).start();
			// The thumbnail and vedioPath are reset before the new capture returns. If that capture
			// is cancelled, the icon stays at "add" and no video is uploaded.
			vedioPath = "";
			videoState = false;
			ivVideo.setImageResource(R.drawable.add_vedio);
			if(videoPopupWindow.isShowing()){
				videoPopupWindow.dismiss();
			}
			break;
		case R.id.btn_play_video:
			// vedioPath is only set once a capture came back in onActivityResult, so an empty path
			// means nothing to play.
			if(HelpUtils.isnotNull(vedioPath)){
				intent=new Intent(getActivity(), PlayVideoActivity.class);
				intent.putExtra("path", vedioPath);
	        	startActivity(intent);
			}else{
				Log.e("视频播放异常，请稍后重试");
			}
			videoPopupWindow.dismiss();
			break;
		case R.id.btn_cancel_audio:
			if(audioPopupWindow.isShowing()){
				audioPopupWindow.dismiss();
			}
			break;
		case R.id.btn_delete_audio:
			// Deletes the recorded file but leaves audioFile set; uploadAudio checks exists(), so
			// a deleted clip is skipped on submit.
			if(HelpUtils.isnotNull(audioFile) && audioFile.exists()){
				if(audioFile.exists()){
					audioFile.delete();
				}
			}
			audioState = false;
			ivAudio.setImageResource(R.drawable.add_audio);
			if(audioPopupWindow.isShowing()){
				audioPopupWindow.dismiss();
			}
			break;
		case R.id.btn_play_audio:
			if(audioPopupWindow.isShowing()){
				audioPopupWindow.dismiss();
			}
			Log.e("播放音频");
			// The file is handed to the system viewer with the MIME type "audio", which lets the
			// user choose any app that can play it.
			if(HelpUtils.isnotNull(audioFile) && audioFile.exists()){
				Intent intent=new Intent();
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		intent.setAction(android.content.Intent.ACTION_VIEW); 
	    		String type = "audio";
	    		intent.setDataAndType(Uri.fromFile(audioFile), type);
	    		startActivity(intent);
	    		audioPopupWindow.dismiss();
			}else{
				ShowToast.showText("音频播放异常，请稍后重试");
				audioPopupWindow.dismiss();
			}
			break;
		case R.id.fragment_collect_btn_commit:
			ClickCommit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every field is trimmed first, so input made only of spaces counts as empty.
	 */
	public void ClickCommit() {
		strTitle = etTitle.getText().toString().trim();
		strContent = etContent.getText().toString().trim();
		strContact = etContact.getText().toString().trim();
		strPhone = etPhone.getText().toString().trim();
		// A valid form starts the upload chain. Otherwise only the first failing check, in the
		// order of the else-if branches, produces a toast. The phone pattern needs 11 digits: "1",
		// then 3, 4, 5, 7 or 8, then nine more digits; "13812345678" passes, "12812345678" does
		// not.
		if (HelpUtils.isnotNull(selectedScenic) && 
				HelpUtils.isnotNull(strTitle) && 
				strPhone.matches("^(1(([34578][0-9])))\\d{8}$") && 
				HelpUtils.isnotNull(strContent) && 
				HelpUtils.isnotNull(strContact)&& 
				HelpUtils.isnotNull(strPhone)) {
			uploadImage();
		}else if(!HelpUtils.isnotNull(strTitle)){
			ShowToast.showText("上报标题不能为空");
		}else if(!HelpUtils.isnotNull(strContact)){
			ShowToast.showText("上报人姓名不能为空");
		}else if(!HelpUtils.isnotNull(strPhone)){
			ShowToast.showText("上报联系方式不能为空");
		}else if(!HelpUtils.isnotNull(strContent)){
			ShowToast.showText("上报内容不能为空");
		}else if(!strPhone.matches("^(1(([34578][0-9])))\\d{8}$")){
			// A phone number in the wrong format is cleared so the user re-enters it.
			etPhone.setText("");
			ShowToast.showText("请输入正确的联系方式");
		}else if(!HelpUtils.isnotNull(selectedScenic)){
			ShowToast.showText("景区不能为空");
		}
	}
	
	private void commit(){
		// Nothing is sent without a location fix, even though all uploads have already finished;
		// the toast is the only result.
		if (HelpUtils.isnotNull(mLocation)) {
			latitude = mLocation.getLatitude();
			longitude = mLocation.getLongitude();
			RequestData.commitMsg(getActivity(),strTitle,selectedScenic,strContent,strContact,
					strPhone,netImageUrls,videoUrl,audioUrl,latitude,longitude,
					new CompleteFuncData() {
						@Override
						public void success(String result) {
							// The image picker is reset for any server reply, but the form is
							// cleared only when the reply is exactly "success".
							PhoneUtils.doInitselectMulpicsInit(10);
							PhoneUtils.openOfselectMulpicsInit(10,getActivity(), mgvImages, 10, 80, true, true,imageList, 8, new CompleteFuncData() {
								 @Override
								public void success(String result) {
									 imageUrls=result;
									 Log.e(result);
								}
							});
							// Every media path, file and URL is cleared here, so the next submit
							// cannot reuse this report's uploads.
							if("success".equals(result)){
								 etTitle.setText("");
								 fragment_collect_tv_scenic.setText("请选择");
								 selectedScenic="";
								 etContact.setText("");
								 etPhone.setText("");
								 etContent.setText("");
								 videoState = false;
								 ivVideo.setImageResource(R.drawable.add_vedio);
								 audioState = false;
								 ivAudio.setImageResource(R.drawable.add_audio);
								 audioFile = null;
								 audioPath = "";
								 vedioPath = "";
								 vedioFile = null;
								 imageUrls = "";
								 netImageUrls = "";
								 videoUrl = "";
								 audioUrl = "";
								((CollectActivity)getActivity()).commitSuccessCallBack();
							 }
						}
					});
		} else {
			ShowToast.showText("无法定位，请检查");
		}
	}
	
	
	/**
	 * Reads the scenic list from the SpFile key "scenicList4Collection". Each row's "name" becomes
	 * the label and "resourcecode" the value, and the first row starts selected, so the dialog
	 * opens with an option checked.
	 */
	private void initDialogData() {
		scenicJson = SpFile.getString("scenicList4Collection");
		List<Map<String,String>> listdata=new ArrayList<Map<String,String>>();
			if (HelpUtils.isnotNull(scenicJson)) {
				Map<String,Object> m = JsonParseUtil.json2Map(scenicJson);
				listdata = (List<Map<String, String>>) m.get("rows");
				list=new ArrayList<EType>();
				for (int i = 0; i < listdata.size(); i++) {
					EType entity = new EType();
					entity.setKey(listdata.get(i).get("name"));
					if(i==0){
						entity.setSelect(true);
					}else{
						entity.setSelect(false);
					}
					entity.setValue(listdata.get(i).get("resourcecode"));
					list.add(entity);
				}
			}
	}
	
    /**
     * The dialog returns the chosen value and the list with its new selection, and that list is
     * kept so the choice stays checked when the dialog opens again.
     */
    private void showScenicsDialog() {
    	ShowDialog.showRadioDialog(getActivity(), "选择景区", fragment_collect_tv_scenic, list, new ShowDialog.DialogInterface() {
    		@Override
    		public void returnData(ArrayList<EType> types, String Id) {
    			selectedScenic=Id;
    			list=types;
    			collect_scroll.scrollTo(0,fragment_collect_scenic.getHeight());    
    		}
    	});
	}
    
    private String audioUrl = "";
    private String videoUrl = "";
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Sends message 1 to the handler on each run; the handler does all counting and view updates.
     */
    public class TestTimerTask extends TimerTask {
    	@Override
    	public void run() {
    		Message message = new Message();
    		message.what = 1;
    		handler.sendMessage(message);
    	}
    }
    
	/**
	 * Always returns true; consuming ACTION_DOWN is what makes the view receive the later
	 * ACTION_UP or ACTION_CANCEL for the same press.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(!audioState){
			// Holding the icon records: a new Timer ticks every second after a one-second delay,
			// the animation popup opens, and RecordMedia.init supplies audioFile. A new Timer is
			// needed because a cancelled Timer cannot schedule again.
			if(event.getAction() == MotionEvent.ACTION_DOWN){//按下
				timer = new Timer();
				task = new TestTimerTask();
				timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
				showAudioRecordPopupWindow(view);
				audioFile = RecordMedia.init(getActivity());
			}else if((event.getAction() == MotionEvent.ACTION_UP)||(event.getAction() == MotionEvent.ACTION_CANCEL)){
				if(HelpUtils.isnotNull(audioRecordPopupWindow) && audioRecordPopupWindow.isShowing()){
					animationDrawable.stop();
					audioRecordPopupWindow.dismiss();
				}
				RecordMedia.stop();
				ivAudio.setImageResource(R.drawable.default_audio);
				audioState = true;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				i = 0;
			}
		}else{//播放或删除
			// Once a clip exists, only the release of a press opens the play or delete popup, so a
			// single tap opens it only once.
			if(audioState && event.getAction() == MotionEvent.ACTION_UP){
				showAudioPopupWindow(view);
			}
		}
		return true;
	}
	
	private LocationManager lm;
	private String providerName;
	private Location mLocation;
	private MyLocationListener mLocationListener;
	/**
	 * 获取当前定位城市
	 */
	private void getMyLocationCity() {
		// Needs a network connection, then prefers the network provider over GPS when both are
		// enabled. The last known fix is kept at once, so submit can work before any update
		// arrives; updates then come at most every 1000 ms and only after 1 metre of movement.
		if (InitMainApplication.gethaveNet(getActivity())) {
			boolean isGpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetEnable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isGpsEnable || isNetEnable) {
				if (isNetEnable) {
					providerName = LocationManager.NETWORK_PROVIDER;
					mLocation = lm.getLastKnownLocation(providerName);
				} else if (isGpsEnable) {
					providerName = LocationManager.GPS_PROVIDER;
					mLocation = lm.getLastKnownLocation(providerName);
				}
				if (!TextUtils.isEmpty(providerName)) {
					// 注册定位事件，更新显示位置
					lm.requestLocationUpdates(providerName, 1000, 1,
							mLocationListener);
				} else {
					ShowToast.showText("没有可用的定位服务，请打开GPS或者网络定位开关。");
				}
			} else {
				ShowToast.showText("请打开GPS或者网络定位开关。");
			}
		} else {
			ShowToast.showText("网络连接失败，请检查网络连接。");
		}
	}
	/**
	 * Only replaces mLocation with a non-null fix; provider state changes are ignored, so the last
	 * fix remains in use after a provider is disabled.
	 */
	public class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				mLocation = location;
			}
		}
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	}
	
	
	/**
	 * Request code 0 is the video capture. A result with no Intent changes nothing; otherwise the
	 * thumbnail is built from AddVideoAndAudio.videoFile and the video counts as present even when
	 * no thumbnail could be made.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0){
			if(requestCode == 0){
				if(HelpUtils.isnotNull(data) && HelpUtils.isnotNull(AddVideoAndAudio.videoFile.getAbsolutePath())){
					Bitmap bitmap = AddVideoAndAudio.createVideoThumbnail(AddVideoAndAudio.videoFile.getAbsolutePath());
					if(bitmap != null){
						ivVideo.setImageBitmap(bitmap);
					}else{
						ShowToast.showText("视频录制失败，请检查SD卡");
						ivVideo.setImageResource(R.drawable.tip_no_data);
					}
					videoState = true;
					vedioPath = AddVideoAndAudio.videoFile.getAbsolutePath();
				}
			}
		}
	}
	private PlayTask playTask;
	/**
	 * recordTask is used only by the handler to end recording at the time limit.
	 */
	private RecordTask recordTask = new RecordTask();
	private TestTimerTask task;
	
	public PopupWindow audioRecordPopupWindow, audioPopupWindow, videoPopupWindow;
	private Intent intent;
	private VideoView videoView;
	/**
	 * A new popup is built on each call and opened at the bottom of the screen; its buttons send
	 * their clicks to this fragment's onClick.
	 */
	public void showVideoPopupWindow(View v){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_video_click,null);
		Button btnPlay = (Button) view.findViewById(R.id.btn_play_video);
		btnPlay.setOnClickListener(this);
		
		Button btnRecord = (Button) view.findViewById(R.id.btn_record_video);
		btnRecord.setOnClickListener(this);
		
		Button btnDelete = (Button) view.findViewById(R.id.btn_delete_video);
		btnDelete.setOnClickListener(this);
		
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel_video);
		btnCancel.setOnClickListener(this);
		
		videoPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		videoPopupWindow.setFocusable(true);
		//必须设置该值，videoPopupWindow才能消失
		videoPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.white));
		videoPopupWindow.showAtLocation(v, Gravity.BOTTOM, 10, 10);
	}
	
    /**
     * Kept in fields because the handler and onTouch must stop the animation and update the
     * duration label of the current recording popup.
     */
    public AnimationDrawable animationDrawable = null;
    public TextView tvAudioAnim = null;
    
    /**
     * 录制音频动画
     * @param v
     */
    public void showAudioRecordPopupWindow(View v){
		// Opened when a press starts, centred on the fragment's root view; its duration label is
		// filled in by the handler.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_audio_anim,null);
        tvAudioAnim = (TextView) view.findViewById(R.id.tv_audio_anim);  
        ImageView ivAudioAnim = (ImageView) view.findViewById(R.id.iv_audio_anim);
        //设置动画
        ivAudioAnim.setBackgroundResource(R.drawable.audio_anim_list);
        animationDrawable =  (AnimationDrawable) ivAudioAnim.getBackground();
		audioRecordPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		audioRecordPopupWindow.setFocusable(true);
		//必须设置该值，audioRecordPopupWindow才能消失
		audioRecordPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.white));
		audioRecordPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        animationDrawable.start();  
    }
    /**
     * 播放，删除音频
     * @param v
     */
    public void showAudioPopupWindow(View v){
		// Shown after a clip exists; play and delete in onClick both close this popup.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_audio_click,null);
		
		Button btnPlay = (Button) view.findViewById(R.id.btn_play_audio);
		btnPlay.setOnClickListener(this);
		
		Button btnDelete = (Button) view.findViewById(R.id.btn_delete_audio);
		btnDelete.setOnClickListener(this);
		
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel_audio);
		btnCancel.setOnClickListener(this);
		
		audioPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		audioPopupWindow.setFocusable(true);
		//必须设置该值，audioPopupWindow才能消失
		audioPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.white));
		audioPopupWindow.showAtLocation(v, Gravity.BOTTOM, 10, 10);
    }
	
	
	/**
	 * Each flag is set to true once its upload step finishes or is skipped.
	 */
	private boolean imgState=false;
	private boolean vidState=false;
	private boolean audState=false;
	/**
	 * audioFile is set only by RecordMedia.init and cleared after a successful report; vedioFile
	 * is set from AddVideoAndAudio.videoFile at upload time.
	 */
	private File vedioFile=null;
	private File audioFile=null;
	/**
	 * Uploads each selected image separately. Responses can arrive in any order, and each "msg" is
	 * appended to netImageUrls, which starts empty on each submit. With no images the chain goes
	 * straight to the video upload.
	 */
	public void uploadImage(){
		// Images are uploaded with type 4. If an upload fails, or its reply has an empty "msg",
		// the chain never reaches uploadVideo and the report is not sent.
		if(HelpUtils.isnotNull(imageUrls)){
			netImageUrls = "";
			String[] split = imageUrls.split(",");
			final int size=split.length;
			for (int i = 0; i < split.length; i++) {
				File filefrompathandsave = HelpUtils.getFilefrompathandsave(split[i]);
				RequestData.upload(getActivity(),4,filefrompathandsave,new RequestData.RequestInterface() {
					 @Override
					 public void returnFailer(int codeId) {
						 android.util.Log.e("tagwenc", "codeid");
					 }
					 @Override
					 public void returnData(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							String msg = obj.getString("msg");
							if(HelpUtils.isnotNull(msg)){
								 if (netImageUrls.length()==0) {
									 netImageUrls=obj.getString("msg");
								 }else{
									 netImageUrls=netImageUrls+","+obj.getString("msg");
								 }
								 // Uses the count of returned URLs to tell when all uploads are
								 // done. Example with 3 images: after the replies "a", "a,b" and
								 // "a,b,c", the split length reaches 3 and uploadVideo runs once.
								 // With one image, size==1 triggers on the first reply.
								 if ((netImageUrls.contains(",")&& netImageUrls.split(",").length==size)||size==1) {
									Log.e(netImageUrls);
									uploadVideo();
								 }
							}else{
								ShowToast.showText(obj.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					 }
				});
			}
		}else{
			uploadVideo();
		}
	}
	 
	 
	 /**
	  * Runs only when a capture set vedioPath; the file uploaded is AddVideoAndAudio.videoFile. A
	  * failure or an empty "msg" ends the chain here; success stores the URL and continues to
	  * uploadAudio.
	  */
	 public void uploadVideo(){
		 if(HelpUtils.isnotNull(vedioPath)){
			 vedioFile = AddVideoAndAudio.videoFile;
			 RequestData.upload(getActivity(),0, vedioFile, new RequestData.RequestInterface() {
				 @Override
				 public void returnFailer(int codeId) {
					
				 }
				 @Override
				 public void returnData(String result) {
					 Log.e("视频"+result);
					 try {
						 JSONObject obj = new JSONObject(result);
						 String msg = obj.getString("msg");
						 if(HelpUtils.isnotNull(msg)){
							 videoUrl=obj.getString("msg");
							 vidState=true;
							 Log.e(videoUrl);
							 uploadAudio();
						 }else{
							 ShowToast.showText(obj.getString("msg"));
						 }
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
				 }
			 });
		}else{
			vidState=true;
			uploadAudio();
		}
	 }
	 
	 /**
	  * Runs only if the recorded file still exists, so a deleted clip is skipped and commit runs
	  * directly. Reading a missing "msg" throws, which is caught and printed, so the report is not
	  * sent.
	  */
	 public void uploadAudio(){
		 if(HelpUtils.isnotNull(audioFile) && audioFile.exists()){
			 RequestData.upload(getActivity(),0, audioFile, new RequestData.RequestInterface() {
				 @Override
				 public void returnFailer(int codeId) {
					
				 }
				 @Override
				 public void returnData(String result) {
					 Log.e("音频"+result);
					 try {
						 JSONObject obj = new JSONObject(result);
						 String msg = obj.getString("msg");
						 if(HelpUtils.isnotNull(msg)){
							 audioUrl=obj.getString("msg");
							 audState=true;
							 commit();
						 }else{
							 ShowToast.showText(obj.getString("msg"));
						 }
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
				 }
			 });
		 }else{
			 audState=true;
			 commit();
		 }
	 }

	
}
