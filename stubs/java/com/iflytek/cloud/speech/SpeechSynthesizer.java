// Stand-in for the iFlytek speech SDK: speaking a text over the platform's
// android.speech.tts.TextToSpeech; the listener hears onCompleted(null) when the utterance is done.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class SpeechSynthesizer {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final TextToSpeech mTts;
	private SynthesizerListener mListener;
	private int mUtteranceCount;
	/**
	 * The utterance being spoken, null when none.
	 */
	private String mUtteranceId;

	private SpeechSynthesizer(Context context) {
		mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					// The voice is fixed to Chinese here, while the SDK chooses it through
					// parameters.
					mTts.setLanguage(Locale.CHINESE);
				}
			}
		});
		mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				complete(utteranceId, null);
			}

			@Override
			public void onError(String utteranceId) {
				complete(utteranceId, new SpeechError(TextToSpeech.ERROR));
			}
		});
	}

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer(context);
	}

	/**
	 * Unlike the iFlytek SDK, this stub never calls onSpeakBegin or the progress callbacks; only
	 * onCompleted reaches the listener.
	 */
	public void startSpeaking(String text, SynthesizerListener listener) {
		mListener = listener;
		mUtteranceId = String.valueOf(++mUtteranceCount);
		if (mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, mUtteranceId) == TextToSpeech.ERROR) {
			complete(mUtteranceId, new SpeechError(TextToSpeech.ERROR));
		}
	}

	public boolean isSpeaking() {
		return mUtteranceId != null;
	}

	public void stopSpeaking() {
		mUtteranceId = null;
		mTts.stop();
	}

	public void destroy() {
		mTts.shutdown();
	}

	/**
	 * The platform reports on its own thread; the listener hears it on the main thread, and only
	 * for the utterance still being spoken (a stopped or replaced one is dropped).
	 */
	private void complete(final String utteranceId, final SpeechError error) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (utteranceId.equals(mUtteranceId)) {
					mUtteranceId = null;
					mListener.onCompleted(error);
				}
			}
		});
	}
}
