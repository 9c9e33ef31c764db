// Stand-in for the iFlytek speech SDK: an error of the recognizer or the synthesizer, with the
// platform's error code.
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {

	SpeechError(int errorCode) {
		super("speech error " + errorCode);
	}
}
