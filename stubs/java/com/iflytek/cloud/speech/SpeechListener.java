// Stand-in for the iFlytek speech SDK: the answer to SpeechUser.login.
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onEvent(int eventType, Bundle param);

	void onData(byte[] data);

	void onCompleted(SpeechError error);
}
