// Stand-in for the iFlytek speech SDK: one dictation result, as the SDK's JSON
// ({"ws":[{"cw":[{"w":text}]}]}).
package com.iflytek.cloud.speech;

public class RecognizerResult {

	private final String mResultString;

	RecognizerResult(String resultString) {
		mResultString = resultString;
	}

	public String getResultString() {
		return mResultString;
	}
}
