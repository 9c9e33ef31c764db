// Stand-in for the iFlytek speech SDK: dictation over the platform's android.speech.SpeechRecognizer.
// The platform's final result comes back as one last RecognizerResult in the SDK's dictation JSON;
// the audio buffers the platform hands over while listening are written as they come (16-bit PCM)
// to the file of the asr_audio_path parameter.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

	private final android.speech.SpeechRecognizer mRecognizer;
	private final Map<String, String> mParams = new HashMap<String, String>();
	private RecognizerListener mListener;
	private FileOutputStream mAudio;
	private boolean mListening;

	private final RecognitionListener mPlatformListener = new RecognitionListener() {

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onBeginningOfSpeech() {
			mListener.onBeginOfSpeech();
		}

		/**
		 * The platform's level in dB (about -2 to 10) on the SDK's volume scale of 0 to 30.
		 */
		@Override
		public void onRmsChanged(float rmsdB) {
			mListener.onVolumeChanged((int) (rmsdB * 3));
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			try {
				if (mAudio != null) {
					mAudio.write(buffer);
				}
			} catch (IOException e) {
				closeAudio();
			}
		}

		@Override
		public void onEndOfSpeech() {
			mListener.onEndOfSpeech();
		}

		@Override
		public void onError(int error) {
			finish();
			mListener.onError(new SpeechError(error));
		}

		@Override
		public void onResults(Bundle results) {
			ArrayList<String> texts = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
			String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
			finish();
			mListener.onResult(new RecognizerResult(new Gson().toJson(Collections.singletonMap("ws",
					Collections.singletonList(Collections.singletonMap("cw",
							Collections.singletonList(Collections.singletonMap("w", text))))))), true);
		}

		// Unlike the iFlytek SDK, which reports interim dictation results with isLast false, this
		// stub drops partial results, so onResult fires only once.
		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	};

	private SpeechRecognizer(Context context) {
		mRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
		mRecognizer.setRecognitionListener(mPlatformListener);
	}

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer(context);
	}

	public void setParameter(String key, String value) {
		mParams.put(key, value);
	}

	public void startListening(RecognizerListener listener) {
		mListener = listener;
		mListening = true;
		String path = mParams.get("asr_audio_path");
		try {
			mAudio = path == null ? null : new FileOutputStream(path);
		} catch (IOException e) {
			mAudio = null;
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// The language is fixed here, and every parameter but asr_audio_path is ignored, unlike
		// the SDK, which reads them from setParameter.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		mRecognizer.startListening(intent);
	}

	/**
	 * Stops taking audio; the result still comes.
	 */
	public void stopListening() {
		mRecognizer.stopListening();
	}

	public void cancel() {
		mRecognizer.cancel();
		finish();
	}

	public boolean isListening() {
		return mListening;
	}

	private void finish() {
		mListening = false;
		closeAudio();
	}

	private void closeAudio() {
		try {
			if (mAudio != null) {
				mAudio.close();
			}
		} catch (IOException e) {
		}
		mAudio = null;
	}
}
