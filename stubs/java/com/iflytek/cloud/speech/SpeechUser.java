// Stand-in for the iFlytek speech SDK: the cloud login. The speech here is the platform's, which
// needs none, so every login succeeds at once.
package com.iflytek.cloud.speech;

import android.content.Context;

public class SpeechUser {

	private static final SpeechUser USER = new SpeechUser();

	public static SpeechUser getUser() {
		return USER;
	}

	public void login(Context context, String user, String password, String param, SpeechListener listener) {
		// The user, password and param are ignored.
		listener.onCompleted(null);
	}
}
