/*
 * Plays a list of traffic items one after another, sending each item with an audio length to
 * MediaPlayer and speaking the text of the others through a speech synthesizer. A list arrives by
 * broadcast in DataReceiver, which stops current output, may speak an ad text first, and then
 * starts at index 0. When either the player or the synthesizer finishes, control goes to
 * doPlayCompleted, which picks the next index by mode; in polling sequence mode it also stores
 * each finished item in the database and the shared playedList. Started, stopped and completed
 * states go out as broadcasts carrying the current TrafficModel, and bound clients steer playback
 * through PlayerBinder. onCreate must run before any playback, because it builds the player,
 * database, synthesizer and receiver that onDestroy releases.
 */
package com.example.citytraffic.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.example.citytraffic.database.TrafficDataBase;
import com.example.citytraffic.model.TrafficModel;
import com.example.util.LogUtill;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;

public class TrafficPlayerService extends Service {

	private MediaPlayer mediaPlayer;
	private List<TrafficModel> musicList;
	/**
	 * Set true only when an audio item begins preparing and false by stop(); spoken items never
	 * set it, and the MediaPlayer completion listener acts only while it is true.
	 */
	private boolean isPlaying = false;
	private DataReceiver dataReceiver;
	/**
	 * Grows on every play() call, by the item's audio length or, for spoken items, by half the
	 * text length plus one.
	 */
	private int totalPlayTime;
	/**
	 * Ad text from the last list broadcast; isPlayingAD is true while it is being spoken, and
	 * isADPlayed stays true afterwards for the life of the service.
	 */
	private String audio_ad = "";
	private boolean isPlayingAD = false;
	private boolean isADPlayed = false;
	public static final String MUSICS = "com.example.nature.MUSIC_LIST";
	public static final String NATURE_SERVICE = "com.example.nature.NatureService";

	public static final String ACTION_UPDATE_DATA_LIST = "com.wxlz.lanzhoutv.UPDATE_DATA_LIST";
	public static final String ACTION_UNREAD_COUNT = "com.wxlz.lanzhoutv.UNREAD_COUNT";
	public static final String ACTION_PLAYER_STATE_STARTED = "com.wxlz.lanzhoutv.PLAYER_STATE_STARTED";
	public static final String ACTION_PLAYER_STATE_STOPED = "com.wxlz.lanzhoutv.PLAYER_STATE_STOPED";
	public static final String ACTION_PLAYER_STATE_COMPLETED = "com.wxlz.lanzhoutv.PLAYER_STATE_COMPLETED";
	public static final String ACTION_UPDATE_CURRENT_MUSIC = "com.wxlz.lanzhoutv.UPDATE_CURRENT_MUSIC";
	public static final String ACTION_UPDATE_STOP_PLAY = "com.wxlz.lanzhoutv.STOP_PLAY";
	public static final String PERMISSION_BROADCAST = "com.example.citytraffic.permission.PLAYER_BROADCAST";

	private Binder playerBinder = new PlayerBinder();
	/**
	 * Index into musicList of the item now playing; currentPosition is the millisecond offset that
	 * onPrepared seeks to.
	 */
	private int currentMusic;
	private int currentPosition;
	/**
	 * Mode values 0 to 3 are cycled by changeMode and also index MODE_DESC, so their order must
	 * match that array.
	 */
	private int currentMode = MODE_SEQUENCE;
	public static final int MODE_ONE_LOOP = 0;
	public static final int MODE_ALL_LOOP = 1;
	public static final int MODE_RANDOM = 2;
	public static final int MODE_SEQUENCE = 3;
	
	public static final int PLAY_TYPE_NORMAL = 1001;
	public static final int PLAY_TYPE_POLLING = 1002;
	/**
	 * Read from the list broadcast's PLAY_TYPE extra; only PLAY_TYPE_POLLING changes what happens
	 * when an item finishes in sequence mode.
	 */
	private int playType = PLAY_TYPE_NORMAL;
	public static final String[] MODE_DESC = {"Single Loop", "List Loop", "Random", "Sequence"}; 
	/**
	 * Set true when a new list or ad starts and false by the stop broadcast; polling sequence
	 * playback checks it before moving to the next item.
	 */
	public static boolean playing = true;
	private static final int updateProgress = 1;
	private static final int updateCurrentMusic = 2;
	private static final int updateDuration = 3;
	private TrafficModel currentTrafficModel;
	private TrafficDataBase trafficDB;
	
	/**
	 * Dispatches by message code to the three update methods.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == updateProgress) {
				toUpdateProgress();
			} else if (msg.what == updateDuration) {
				toUpdateDuration();
			} else if (msg.what == updateCurrentMusic) {
				toUpdateCurrentMusic();
			}

		}
	};
	
    private SpeechSynthesizer mTts;
	/**
	 * Only onCompleted does anything: a finish without error goes through doPlayCompleted, the
	 * same path as MediaPlayer completion, for both the ad and list items.
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener(){
		@Override
		public void onSpeakBegin() {
			
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		
		}

		@Override
		public void onSpeakPaused() {
			
		}

		@Override
		public void onSpeakResumed() {
			
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			
		}

		@Override
		public void onCompleted(SpeechError error) {
			LogUtill.i("SynthesizerListener onCompleted");
			if(error == null){
				doPlayCompleted();
			}
		}
		
	};
	
	private void toUpdateProgress() {


	}

    
	private void toUpdateDuration() {

	}

		

	/**
	 * Sends the current index under an extra whose key is the action string itself.
	 */
	private void toUpdateCurrentMusic() {
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_CURRENT_MUSIC);
		intent.putExtra(ACTION_UPDATE_CURRENT_MUSIC, currentMusic);
		sendBroadcast(intent);
	}

	/**
	 * The receiver is registered last, so a list broadcast can't arrive before the player,
	 * database and synthesizer exist.
	 */
	@Override
	public void onCreate() {
		initMediaPlayer();
		super.onCreate();
		
		trafficDB = new TrafficDataBase(this);
		trafficDB.open();
		mTts = SpeechSynthesizer.createSynthesizer(this);
		registerReceiver();
	}

	/**
	 * Releases each resource that onCreate built, skipping any that is null.
	 */
	@Override
	public void onDestroy() {
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(dataReceiver != null){
			unregisterReceiver(dataReceiver);
		}
		if(mTts != null){
			mTts.destroy();
		}
		if(trafficDB != null){
			trafficDB.close();
			trafficDB = null;
		}
		
		
	}

	private void initMediaPlayer() {
		
		mediaPlayer = new MediaPlayer();

		// Plays through the music stream.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					// Starts first and then seeks, so a non-zero offset from startPlay or
					// changeProgress resumes mid-item; an offset of 0 plays from the beginning.
					public void onPrepared(MediaPlayer mp) {

						mediaPlayer.start();
						mediaPlayer.seekTo(currentPosition);
						LogUtill.i("[OnPreparedListener] Start at " + currentMusic + " in mode " + currentMode + ", currentPosition : " + currentPosition);
					}
				});

		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						LogUtill.i("mediaPlayer onCompletion");
						if(isPlaying){
							doPlayCompleted();
						}
					}
				});

	}

	/**
	 * Broadcasts COMPLETED only for list items, never for the ad. In sequence mode with the normal
	 * play type nothing further is started, so output ends after the current item.
	 */
	private void doPlayCompleted() {
		
		if(isPlayingAD == false){
			Intent intent = new Intent(ACTION_PLAYER_STATE_COMPLETED);
			intent.putExtra("TrafficModel", currentTrafficModel);
			sendBroadcast(intent);
		}
		
		currentTrafficModel = null;
		
		if(isPlayingAD){
			// Finishing the ad marks it played so later list updates skip it, then starts
			// the list from index 0, whatever the mode and play type.
			isADPlayed = true;
			isPlayingAD = false;
			if(musicList != null && musicList.size() > 0){
				playing = true;
				play(0, 0);
			}
		}else if(currentMode == MODE_ONE_LOOP){
			// Plays the finished item again, audio or spoken text.
			play(currentMusic, 0);
		}else if(currentMode == MODE_ALL_LOOP){
			// Wraps to the start; with 3 items, index 2 gives (2 + 1) % 3 = 0.
			play((currentMusic + 1) % musicList.size(), 0);
		}else if(currentMode == MODE_RANDOM){
			play(getRandomPosition(), 0);
		}else if(currentMode == MODE_SEQUENCE){
			
			if(playType == PLAY_TYPE_POLLING){
				// In polling mode, each finished item is saved and recorded as played; the next
				// one starts only while the static playing flag is set, and playback ends after
				// the last item.
				// Keeps at most 50 played items: once the list holds 50, the oldest is removed
				// from the database and the list before the just-finished item is added.
				if(TrafficPollingService.playedList.size() >= 50){
					TrafficModel oldestPlayed = TrafficPollingService.playedList.get(0);
					trafficDB.deleteTraffic(oldestPlayed);
					TrafficPollingService.playedList.remove(oldestPlayed);
				}
				// Saves the finished item by currentMusic before playNext moves the index forward.
				trafficDB.saveTraffic(musicList.get(currentMusic));
				TrafficPollingService.playedList.add(musicList.get(currentMusic));

				// With 4 items, index 3 is not below 3, so nothing more is played after the last
				// item.
				if(currentMusic < musicList.size() - 1){
					if(playing){
						playNext();
					}
				}
			}

		}
		
	}

	private void setCurrentMusic(int pCurrentMusic) {
		currentMusic = pCurrentMusic;
	}

	private int getRandomPosition(){
		// Returns 0 to size - 1; for a 5-item list that is 0 to 4, and 0 for a 1-item list.
		return (int) (Math.random() * musicList.size());
	}

	/**
	 * Uses the same listener as list items, so the end of the ad also reaches doPlayCompleted,
	 * this time with isPlayingAD set.
	 */
	private void playAD(String adContent){
		mTts.startSpeaking(adContent, mTtsListener);
	}
	
	/**
	 * Stores the offset and index first, because onPrepared and the completion path read them
	 * later. STARTED is broadcast even when loading or speaking fails.
	 */
	private void play(int currentMusic, int pCurrentPosition) {
		
		currentPosition = pCurrentPosition;
		setCurrentMusic(currentMusic);
		// Items with a positive audio length play through MediaPlayer; otherwise their text is
		// spoken. Only the MediaPlayer path sets isPlaying, once the audio is loading.
		if(musicList.get(currentMusic).getAudio_second() > 0){
			totalPlayTime += musicList.get(currentMusic).getAudio_second();
			mediaPlayer.reset();

			try {
				String path = musicList.get(currentMusic).getAudio();
				mediaPlayer.setDataSource(path);
				LogUtill.i("[Play] Start Preparing at " + currentMusic);
				mediaPlayer.prepareAsync();
				isPlaying = true;
			} catch (Exception e) {
				// Audio that can't be loaded leaves playback stopped, as a speech error does.
				e.printStackTrace();
			}
		}else{
			String content = musicList.get(currentMusic).getContent();
			// Empty text and the literal "null" are not spoken, so no completion callback arrives
			// and nothing plays after this item.
			if(content != null && content.length() > 0 && !content.equals("null")){
				try{
					mTts.startSpeaking(content, mTtsListener);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(content != null){
				// For a 41-character text this adds 41 / 2 + 1 = 21.
				totalPlayTime += (content.length() / 2 + 1);
			}
		}
		
		currentTrafficModel = musicList.get(currentMusic);
		Intent intent = new Intent(ACTION_PLAYER_STATE_STARTED);
		intent.putExtra("TrafficModel", currentTrafficModel);
		sendBroadcast(intent);
		
	}

	/**
	 * reset() returns the player to its idle state so the next play() can set a new data source.
	 * The STOPED broadcast carries the model that was playing before it is cleared.
	 */
	private void stop() {
		isPlaying = false;
		if(mediaPlayer != null){
			mediaPlayer.pause();
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		if(mTts != null && mTts.isSpeaking()){
			mTts.stopSpeaking();
		}
		
		Intent intent = new Intent(ACTION_PLAYER_STATE_STOPED);
		intent.putExtra("TrafficModel", currentTrafficModel);
		sendBroadcast(intent);
		currentTrafficModel = null;
	}

	/**
	 * Sequence mode does nothing at the last index, and all-loop mode wraps to index 0.
	 */
	private void playNext() {
		
		if(currentMode == MODE_ONE_LOOP){
			play(currentMusic, 0);
			
		}else if(currentMode == MODE_ALL_LOOP){
			if(currentMusic + 1 == musicList.size()){
				play(0, 0);
			}else{
				play(currentMusic + 1, 0);
			}
			
		}else if(currentMode == MODE_SEQUENCE){
			if(currentMusic + 1 == musicList.size()){
				return;
			}
			play(currentMusic + 1, 0);
			
		}else if(currentMode == MODE_RANDOM){
			play(getRandomPosition(), 0);
		}
	}

	private void playPrevious() {
		
		if(currentMode == MODE_ONE_LOOP){
			play(currentMusic, 0);
			
		}else if(currentMode == MODE_ALL_LOOP){
			if(currentMusic - 1 < 0){
				// With 5 items, stepping back from index 0 goes to index 4.
				play(musicList.size() - 1, 0);
			}else{
				play(currentMusic - 1, 0);
			}
			
		}else if(currentMode == MODE_SEQUENCE){
			if(currentMusic - 1 < 0){
				Toast.makeText(this, "No previous song.", Toast.LENGTH_SHORT).show();
				return;
			}
			play(currentMusic - 1, 0);
			
		}else if(currentMode == MODE_RANDOM){
			play(getRandomPosition(), 0);
		}
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return playerBinder;
	}

	/**
	 * Listens only for list updates and stop requests; from API 33 the receiver is registered as
	 * not exported.
	 */
	private void registerReceiver() {
		dataReceiver = new DataReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_DATA_LIST);
		intentFilter.addAction(ACTION_UPDATE_STOP_PLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(dataReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Below API 33, only senders holding this app's signature permission reach it.
			registerReceiver(dataReceiver, intentFilter, PERMISSION_BROADCAST, null);
		}
	}
	
	/**
	 * Gives bound clients control; each method calls the service's private methods directly.
	 */
	public class PlayerBinder extends Binder {

		public void startPlay(int currentMusic, int currentPosition) {
			play(currentMusic, currentPosition);
		}

		public void stopPlay() {
			stop();
		}

		public void toNext() {
			playNext();
		}

		public void toPrevious() {
			playPrevious();
		}
		
		/**
		 * Cycles through the modes, so from sequence (3) it goes to (3 + 1) % 4 = 0, single loop.
		 */
		public void changeMode(){
			currentMode += 1;
			currentMode = currentMode % 4;
			LogUtill.i("[PlayerBinder] changeMode : " + currentMode);
			Toast.makeText(TrafficPlayerService.this, MODE_DESC[currentMode], Toast.LENGTH_SHORT).show();
		}
		
		public int getCurrentMode(){
			
			return currentMode;
		}
		
		public boolean isPlaying() {
			return isPlaying;
		}

		public void notifyActivity() {
			toUpdateCurrentMusic();
			toUpdateDuration();
		}

		/**
		 * Takes progress in seconds: 12 becomes 12000 ms. While audio is playing the player seeks
		 * there; otherwise the current item restarts and onPrepared applies the offset.
		 */
		public void changeProgress(int progress) {
			
			if(mediaPlayer != null){
				currentPosition = progress * 1000;
				if (isPlaying) {
					mediaPlayer.seekTo(currentPosition);
				} else {
					play(currentMusic, currentPosition);
				}
			}
			
		}

	}
	
	
	public class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (ACTION_UPDATE_DATA_LIST.equals(action)) {
				
				// Stops first so the STOPED broadcast reports the old item before the list is
				// replaced.
				stop();
				
				playType = intent.getIntExtra("PLAY_TYPE", PLAY_TYPE_NORMAL);
				
				audio_ad = intent.getStringExtra("audio_ad");
				
				@SuppressWarnings("unchecked")
				ArrayList<TrafficModel> mTrafficModelList = (ArrayList<TrafficModel>) intent.getSerializableExtra("data");
				musicList = mTrafficModelList;
				// The ad is spoken only once per service life and only when its text is non-empty
				// and not "null"; the list then starts from doPlayCompleted once the ad ends.
				if(isADPlayed == false && audio_ad != null && !"".equals(audio_ad) && !"null".equals(audio_ad)){
					playing = true;
					isPlayingAD = true;
					playAD(audio_ad);
				}else{
					if(musicList != null && musicList.size() > 0){
						playing = true;
						play(0, 0);
					}
				}
				
			}else if(ACTION_UPDATE_STOP_PLAY.equals(action)){
				// Clearing the flag keeps polling sequence playback from moving to the next item.
				stop();
				playing = false;
				
			}
		}
	}


}
