/*
 * Full-screen activity that plays the launch video from the resources path, then closes itself and
 * tells scpay that playback is done. onCreate loads the layout and startPlayVideo registers for
 * surface callbacks. surfaceCreated builds a MediaPlayer and prepares it asynchronously.
 * onPrepared resizes the SurfaceView to fit the screen and starts playback, and onCompletion
 * releases the player. A missing view or a data source that cannot be set takes the same
 * finish-and-notify path, so the caller always moves on.
 */
package com.jaltalin.kdsg;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.jaltalin.kdsg.uc.R;

import java.io.File;

public class PlayVideo extends Activity implements SurfaceHolder.Callback,MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener{
	private MediaPlayer mMediaPlayer = null;
    private SurfaceHolder mSurfaceHolder = null;
    private SurfaceView mSurfaceView = null;
    private int mVideoWidth;
    private int mVideoHight;
    private float mScaleWidth=1;
    private float mScaleHeight=1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kdsg_play_video);
        mSurfaceView = findViewById(R.id.mSurfaceView);
		if(this.mSurfaceView==null){
    		finish();
    		scpay.processPlayVideoFinish();
    		return;
		}
        this.startPlayVideo();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_BACK){
			event.getRepeatCount();
		}
		return false;
	}
	
	public void startPlayVideo(){
		if(this.mSurfaceView==null){
    		finish();
    		scpay.processPlayVideoFinish();
    		return;
		}
        mSurfaceHolder = this.mSurfaceView.getHolder();
		if(mSurfaceHolder==null){
    		finish();
    		scpay.processPlayVideoFinish();
    		return;
		}
        // Playback cannot start until the surface exists, so the player is created in
        // surfaceCreated rather than here.
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
	}

	private boolean playVideo() {
		// A fresh player is made each time the surface is created; the previous one is released in
		// surfaceDestroyed.
		mMediaPlayer = new MediaPlayer();
		try
		{
			String tmpPath = scpay.scGetResourcesPath()+"common/video/launchvideo.mp4";
			mMediaPlayer.setDataSource(tmpPath);
		}
		catch (Exception e)
		{

			finish();
    		scpay.processPlayVideoFinish();
			 return false;
		}
		
		mMediaPlayer.setDisplay(mSurfaceHolder);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置播放流类型 
		mMediaPlayer.prepareAsync();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		// Preparation has not finished yet, so the video size is usually still 0 and this call
		// returns early; onPrepared calls it again once the size is known.
		this.setPlayVideoWH();
		return true;
	}
	
	
	private void setPlayVideoWH() {
		if(this.mMediaPlayer!=null){//拉伸视频
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			this.mVideoHight = this.mMediaPlayer.getVideoHeight();
			this.mVideoWidth = this.mMediaPlayer.getVideoWidth();
			if(this.mVideoHight==0||this.mVideoWidth==0){return;}
			this.mSurfaceHolder.setFixedSize(this.mVideoWidth, this.mVideoHight);
			// Scales that would fill the screen's height or width. For a 2340x1080 screen and a
			// 1280x720 video, mScaleHeight = 1.5 and mScaleWidth is about 1.83.
			this.mScaleHeight = height/(float)(this.mVideoHight);
			this.mScaleWidth = width/(float)(this.mVideoWidth);

			if(this.mSurfaceView==null)
			{
				mSurfaceView = findViewById(R.id.mSurfaceView);
				if(mSurfaceView==null)return;
			}
			float downscale = 0;
			// Takes the height-filling scale if the scaled width still fits, otherwise the
			// width-filling one, so the whole video stays visible with its aspect ratio. In the
			// example, 1280*1.5 = 1920 <= 2340, so downscale is 1.5.
			if(width>=(this.mVideoWidth*this.mScaleHeight)){
				downscale = this.mScaleHeight;
			}else if(height>=(this.mVideoHight*this.mScaleWidth)){
				downscale = this.mScaleWidth;
			}
			// downscale stays 0 only if neither scale fits, and then the layout is left untouched.
			if(downscale!=0){
				// The cast requires the SurfaceView's parent to be a LinearLayout; any other
				// parent throws ClassCastException here.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams(); 
				// Centres the view by splitting the spare space. In the example, leftMargin =
				// (2340-1920)/2 = 210, topMargin = 0, and the view becomes 1920x1080.
				params.leftMargin = (int)(width-(this.mVideoWidth*downscale))/2;
				params.topMargin = (int)(height-(this.mVideoHight*downscale))/2;
				params.width = (int)(this.mVideoWidth*downscale);
				params.height = (int)(this.mVideoHight*downscale);
				mSurfaceView.setLayoutParams(params);
			}
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.playVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// surfaceCreated makes a new player when the surface comes back.
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void onPrepared(MediaPlayer player) {
		// The null check covers a player that surfaceDestroyed released before preparation
		// completed.
		if(mMediaPlayer != null){
			this.setPlayVideoWH();
			mMediaPlayer.start();
		}
	}

	public void onCompletion(MediaPlayer player) {
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		finish();
		scpay.processPlayVideoFinish();
	}
	
	/**
	 * Returns true for any existing path, whether it is a file or a directory.
	 */
	public  boolean fileIsExists(String path)
    {
        File f=new File(path);
        if(!f.exists())
        {
            return false;
        }
        return true;
    }
	public void printLog(String str){
		System.out.println("playVedio--------------------------"+str);
	}

}
