/*
 * Drives the upload panel of the voice screen. tapUpload sets the user, starts the voice activity,
 * gives it a location fix through the base class, waits for the road list and presses upload;
 * panelWithText then clicks voicebtn and types into the input. Tests submit and check the form
 * fields the test server got at api/traffic/sub_form and api/usercenter/file_upload. The photo and
 * voice test fakes the camera file and feeds PCM to the recognizer's listener, then compares the
 * local iat.mp3 with the file fetched back from the uploaded url. mVoice holds the activity
 * started by the latest tapUpload.
 */
package com.example.citytraffic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.citytraffic.R;
import com.example.citytraffic.TrafficTestBase;
import com.example.citytraffic.model.TrafficModel;
import com.example.citytraffic.util.TrafficImageUtil;
import com.example.mylib.base.Constant;
import com.example.views.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The voice screen's upload panel sends a report with text, a camera photo and a recorded
 * voice; without login the prompt comes; a refused or failed submit shows its message.
 */
public class TrafficReportTest extends TrafficTestBase {
	/**
	 * The position handed to fix(), which must come back in baidu_lat and baidu_lng.
	 */
	private static final double LAT = 31.306656, LNG = 120.591546;
	private TrafficVoiceActivity mVoice;

	/** Starts the voice screen as its tab does, waits for the first list and taps the upload button. */
	private void tapUpload(int uid) {
		// a submit plays comment_success.mp3 from the assets
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Constant.userId = uid;
		mVoice = start(TrafficVoiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrafficVoiceActivity.class));
		fix(LAT, LNG);
		ListView list = ((PullToRefreshListView) mVoice.findViewById(R.id.traffic_voice_road_list)).getRefreshableView();
		// The upload button is pressed only once the road list has rows, which shows the first
		// load after the fix has finished.
		waitFor(() -> !rows(list).isEmpty());
		mVoice.findViewById(R.id.traffic_voice_upload).performClick();
	}

	/** Opens the panel as user 4 and types the text on its keyboard. */
	private PopupWindow panelWithText(String text) {
		tapUpload(4);
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		panel.getContentView().findViewById(R.id.traffic_upload_voicebtn).performClick();
		((EditText) panel.getContentView().findViewById(R.id.traffic_upload_input)).setText(text);
		return panel;
	}

	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void textReportIsSentAtTheUsersPosition() throws Exception {
		PopupWindow panel = panelWithText("人民路南段拥堵");
		panel.getContentView().findViewById(R.id.traffic_upload_sendbtn).performClick();
		waitForToast("提交成功！");
		assertFalse(panel.isShowing());
		Map<String, String> sent = server.lastParams("api/traffic/sub_form");
		assertEquals("4", sent.get("uid"));
		assertEquals("人民路南段拥堵", sent.get("content"));
		// The coordinates come back as strings, so they are parsed and compared within 1e-6.
		assertEquals(LAT, Double.parseDouble(sent.get("baidu_lat")), 1e-6);
		assertEquals(LNG, Double.parseDouble(sent.get("baidu_lng")), 1e-6);
		// the panel gives no category (cate 0); the list's own reload asks with the filter's categories
		PullToRefreshListView pull = mVoice.findViewById(R.id.traffic_voice_road_list);
		pullDown(pull);
		// The pull's reload runs after a 300 ms delay and needs a fresh fix before it asks by
		// location; the new report then heads the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		fix(LAT, LNG);
		waitFor(() -> "人民路南段拥堵".equals(((TrafficModel) rows(pull.getRefreshableView()).getItem(0)).getContent()));
		// The panel's report has cate 0, while the list asks with every category from 1 to 7 in
		// its filter.
		assertEquals("1,2,3,4,5,6,7", server.lastParams("api/traffic/get_traffic_by_location").get("cate"));
	}

	@Test
	public void photoAndVoiceAreUploadedWithTheReport() throws Exception {
		PopupWindow panel = panelWithText("干将路车多");
		View view = panel.getContentView();
		// the camera writes its photo to the file of the MediaStore row it was given
		view.findViewById(R.id.traffic_upload_camerabtn).performClick();
		view.findViewById(R.id.traffic_upload_image_img1).performClick();
		Intent camera = shadowOf(mVoice).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri row = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo file is the path that TrafficImageUtil.getPath resolves from the MediaStore
		// uri, so the screen reads the same file.
		File photo = new File(TrafficImageUtil.getPath(mVoice, row));
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(mVoice).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> view.findViewById(R.id.traffic_upload_image_delete1).getVisibility() == View.VISIBLE);
		// The photo is uploaded as soon as it is taken, and the last file field on the server ends
		// with its name.
		String image = server.lastParams("api/usercenter/file_upload").get("file");
		assertTrue(image.endsWith(photo.getName()));

		// hold the mic for two seconds of speech, then the recognizer's result comes
		View mic = view.findViewById(R.id.traffic_upload_voice_me_cbutton);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		RecognitionListener ear = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(recognizer, "getState"), "recognitionListener");
		byte[] pcm = new byte[64000];
		// Every second byte, the high byte of a little-endian 16-bit sample, gets a sine value, so
		// the 64000 bytes make 32000 samples that are not silent.
		for (int i = 0; i < pcm.length; i += 2) {
			pcm[i + 1] = (byte) (40 * Math.sin(i * Math.PI / 40));
		}
		ear.onBufferReceived(pcm);
		TextView seconds = view.findViewById(R.id.traffic_upload_voice_me_top_time);
		// The quote marks are stripped from the time text, so 2" becomes 2, and the wait holds
		// until at least 2 seconds show.
		waitFor(() -> Integer.parseInt(seconds.getText().toString().replace("\"", "")) >= 2);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("前方事故")));
		recognizer.triggerOnResults(heard);
		waitForToast("提交成功！");

		Map<String, String> sent = server.lastParams("api/traffic/sub_form");
		assertEquals("干将路车多", sent.get("content"));
		assertEquals("前方事故", sent.get("xf_content"));
		assertTrue(Integer.parseInt(sent.get("audio_second")) >= 2);
		assertTrue(sent.get("img1").startsWith(server.getUrl() + "upload/"));
		assertTrue(sent.get("audio").endsWith(".mp3"));
		// the voice, uploaded last, goes under the signed-in user as the photo does
		assertEquals("4", server.lastParams("api/usercenter/file_upload").get("uid"));
		byte[] mp3 = Files.readAllBytes(new File(Constant.AUDIO_DIR, "iat.mp3").toPath());
		// iat.mp3 must be over 1000 bytes and start with 0xFF, the first byte of an MPEG frame
		// sync, and the file behind the audio url must equal it byte for byte.
		assertTrue(mp3.length > 1000 && (mp3[0] & 0xFF) == 0xFF);
		try (InputStream in = new URL(sent.get("audio")).openStream()) {
			assertTrue(Arrays.equals(mp3, in.readAllBytes()));
		}
	}

	@Test
	public void withoutLoginThePromptLeadsToLogin() {
		tapUpload(0);
		// With user 0 no panel opens, so the latest popup is null and only the prompt is shown.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(prompt).getTitle());
		assertEquals("您还没有登录，请登录后继续", shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The login start runs on the main looper after the button click, so the looper is idled
		// first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.personal.LoginActivity",
				shadowOf(mVoice).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedAndFailedSubmitsShowTheirMessages() {
		PopupWindow panel = panelWithText("临顿路施工");
		View send = panel.getContentView().findViewById(R.id.traffic_upload_sendbtn);
		// the session ends while the panel is open: the server refuses uid 0
		Constant.userId = 0;
		send.performClick();
		waitForToast("请先登录");
		assertTrue(panel.isShowing());
		Constant.userId = 1;
		// With the server stopped, the same send cannot connect and shows NETWORK_FAILED, and the
		// panel still stays open.
		server.stop();
		send.performClick();
		waitForToast(Constant.NetworkFeedback.NETWORK_FAILED.getValue());
		assertTrue(panel.isShowing());
	}
}
