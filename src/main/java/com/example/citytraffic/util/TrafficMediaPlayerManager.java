package com.example.citytraffic.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

public class TrafficMediaPlayerManager implements MediaPlayer.OnCompletionListener {

	private MediaPlayer mediaPlayer;
	private boolean isPlaying = false;
	public static final int PLAYER_PLAY = 1001;
	public static final int PLAYER_STOP = 1002;
	public static final int PLAYER_COMPLETE = 1003;
	
	private Handler handler;
	private Context context;
	private int type;

	public TrafficMediaPlayerManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * Stores type for the completion message, then reset() returns the player to idle so
	 * setDataSource is allowed on a reused player. prepare() blocks the caller. A failure is
	 * printed and ends playback as a completion does.
	 */
	public void play(String path,int type) {
		try {
			if (mediaPlayer != null) {
				this.type=type;
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
				isPlaying = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			onCompletion(mediaPlayer);
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			isPlaying = false;
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		isPlaying = false;
		Message msg=handler.obtainMessage(PLAYER_COMPLETE);
		msg.arg1=type;
		handler.sendMessage(msg);
	}

}
