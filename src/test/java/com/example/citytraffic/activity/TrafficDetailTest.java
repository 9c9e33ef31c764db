/*
 * Drives the report detail screen against the test server from TrafficTestBase. Static helpers
 * post comments, fetch a report over the REST service and open the detail activity with that
 * report as its "TrafficModel" extra, and the photo test reuses them. Each test first seeds the
 * server, then uses waitFor until the background loads reach the list. Position 0 of the list
 * adapter is the report header, while comment rows are counted and read through rows(list). The
 * tests also set Constant.userId and TrafficRestService.MYTRAFFIC_IP, which are static fields, so
 * each test sets what it needs for itself.
 */
package com.example.citytraffic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.citytraffic.R;
import com.example.citytraffic.TrafficTestBase;
import com.example.citytraffic.http.TrafficRestService;
import com.example.citytraffic.model.TrafficModel;
import com.example.citytraffic.util.TrafficImageUtil;
import com.example.http.HttpClientPost;
import com.example.mylib.base.Constant;
import com.example.views.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class TrafficDetailTest extends TrafficTestBase {

	/** Adds a comment of user 1 to a report on the server, with pictures img1, img2, … */
	static void comment(String trafficId, String content, String... imgs) throws Exception {
		// Fields are posted as a form, and pictures become img1, img2 and so on in argument order,
		// so three urls give img1 to img3.
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", "1");
		p.put("traffic_id", trafficId);
		p.put("content", content);
		for (int i = 0; i < imgs.length; i++) {
			p.put("img" + (i + 1), imgs[i]);
		}
		// The comment goes straight to the server, without the activity, so it exists before any
		// screen loads the list.
		HttpClientPost.executePost(TrafficRestService.TRAFFIC_IP + "api/traffic/add_comment", p, 5000, 5000, "2");
	}

	/** The report as the server lists it. */
	static TrafficModel report(String id) {
		String info = TrafficRestService.getTrafficInfo(id, "1");
		// Only the answer's "data" member is mapped onto TrafficModel with Gson.
		return new Gson().fromJson(JsonParser.parseString(info).getAsJsonObject().get("data"), TrafficModel.class);
	}

	/** Starts the detail screen as the voice list does. */
	static TrafficDetailNewActivity open(TrafficModel model) {
		return start(TrafficDetailNewActivity.class, new Intent().putExtra("TrafficModel", model));
	}

	static ListView list(TrafficDetailNewActivity detail) {
		// The inner ListView of the pull-to-refresh wrapper is returned; its adapter also holds
		// the header and footer, which is why comment rows are read through rows(list).
		return ((PullToRefreshListView) detail.findViewById(R.id.traffic_street_traffic_list)).getRefreshableView();
	}

	/** Logs in, opens the comment panel, types text and sends it. */
	private static PopupWindow send(TrafficDetailNewActivity detail, String text) {
		// The click on comment_btn comes after user 1 is set as logged in, so the comment is sent
		// under that id.
		Constant.userId = 1;
		detail.findViewById(R.id.comment_btn).performClick();
		// The panel is taken as the application's latest popup, so any popup opened after it would
		// be returned instead.
		PopupWindow panel = shadowOf(detail.getApplication()).getLatestPopupWindow();
		((EditText) panel.getContentView().findViewById(R.id.traffic_upload_input)).setText(text);
		panel.getContentView().findViewById(R.id.traffic_upload_sendbtn).performClick();
		// The panel is returned so callers can check whether it closed after a success or stayed
		// open after a refusal.
		return panel;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void detailPagesCommentsAndShares() throws Exception {
		// Seventeen comments make two pages: 15 rows on the first and the remaining 2 on the
		// second, as the waits below expect.
		for (int i = 1; i <= 17; i++) {
			comment("2", "评论" + i);
		}
		TrafficDetailNewActivity detail = open(report("2"));
		ListView list = list(detail);
		// Adapter position 0 is the header, filled from the model passed in the intent.
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("老司机小王", text(head, R.id.traffic_detail_name));
		assertEquals("平江路北段道路施工，只留一条车道，请绕行", text(head, R.id.traffic_detail_content));
		waitFor(() -> rows(list).getCount() == 15);
		// Newest first: comment 17 heads page one, and comment 1 ends page two at index 16.
		assertEquals("评论17", text(rows(list).getView(0, null, list), R.id.traffic_list_item_content));

		// scrolled to the footer, the next page comes and the footer goes
		scrollToEnd(list);
		waitFor(() -> rows(list).getCount() == 17);
		assertEquals("评论1", text(rows(list).getView(16, null, list), R.id.traffic_list_item_content));
		// Once all 17 rows are loaded the footer is removed, so no further page is requested.
		assertEquals(0, list.getFooterViewsCount());

		// the success sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		PopupWindow panel = send(detail, "前方已恢复通行");
		waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("前方已恢复通行", server.lastParams("api/traffic/add_comment").get("content"));
		assertFalse(panel.isShowing());
		// Advancing the main looper by 300 ms lets the delayed work after the submit run; the list
		// then holds 15 rows again, with the new comment first, which shows it reloaded from page
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> rows(list).getCount() == 15
				&& "前方已恢复通行".equals(text(rows(list).getView(0, null, list), R.id.traffic_list_item_content)));

		detail.findViewById(R.id.right_btn).performClick();
		// The share button starts a chooser that wraps an ACTION_SEND intent, whose text ends with
		// the report's web page on the test server.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.getUrl() + "m/traffic/detail/2"));

		// an error answer on the next page takes the footer away and rolls the page back
		HttpServer busy = answering("{\"errorCode\":1,\"errorMsg\":\"busy\"}");
		TrafficRestService.MYTRAFFIC_IP = "http://127.0.0.1:" + busy.getAddress().getPort() + "/";
		scrollToEnd(list);
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(1, (int) ReflectionHelpers.getField(detail, "mPageNum"));
		busy.stop(0);
	}

	@Test
	public void refusedOrFailedCommentShowsItsMessage() throws Exception {
		// a report the server no longer has
		TrafficModel model = report("2");
		// The real report 2 is loaded and its id changed to 99, so the comment is sent for a
		// report the server answers with 路况不存在.
		model.setId("99");
		PopupWindow panel = send(open(model), "前方拥堵");
		waitFor(() -> "路况不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the panel stays open with its text, so the same send button can be
		// pressed again.
		assertTrue(panel.isShowing());
		// With the test server stopped, the second send cannot connect and shows the
		// NETWORK_FAILED text.
		server.stop();
		panel.getContentView().findViewById(R.id.traffic_upload_sendbtn).performClick();
		waitFor(() -> Constant.NetworkFeedback.NETWORK_FAILED.getValue().equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pushBuildsTheHeaderWithVoiceCategoryAndLevel() throws Exception {
		// a police officer's voice report about traffic control, opened from a push
		String audio = server.getUrl() + "upload/voice.mp3";
		Constant.userId = 2;
		// The report is created through submitTraffic with an audio url on the test server, and
		// the id in the answer's data is passed as "newsId" with "push" set to "1", so the screen
		// must fetch the report itself instead of receiving a model.
		String answer = TrafficRestService.submitTraffic("31.3", "120.6", "", "4", null, null, null, audio, "3", null, "前方管制");
		String id = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
		TrafficDetailNewActivity detail = start(TrafficDetailNewActivity.class, new Intent().putExtra("push", "1").putExtra("newsId", id));
		ListView list = list(detail);
		// With no model in the intent, the header appears only after the fetch, so the test waits
		// for it before reading position 0.
		waitFor(() -> list.getHeaderViewsCount() > 0);
		View head = list.getAdapter().getView(0, null, list);
		// The seconds field shows the "3" that was passed to submitTraffic right after the audio
		// url.
		assertEquals("3", text(head, R.id.traffic_detail_time_seconds));
		assertEquals(View.VISIBLE, head.findViewById(R.id.traffic_detail_traffictype).getVisibility());
		assertEquals(View.VISIBLE, head.findViewById(R.id.traffic_detail_vip).getVisibility());
		// the voice bubble hands the report's audio to the player
		head.findViewById(R.id.traffic_detail_voice_layout).performClick();
		// The voice click broadcasts a list of models as "data"; the last broadcast is read, and
		// its first model must carry the report's audio url.
		List<Intent> sent = shadowOf(detail.getApplication()).getBroadcastIntents();
		List<TrafficModel> play = (List<TrafficModel>) sent.get(sent.size() - 1).getSerializableExtra("data");
		assertEquals(audio, play.get(0).getAudio());
	}

	@Test
	public void flingToTheEndLoadsTheNextPageOnce() throws Exception {
		for (int i = 1; i <= 17; i++) {
			comment("2", "评论" + i);
		}
		ListView list = list(open(report("2")));
		waitFor(() -> rows(list).getCount() == 15);
		// a fling comes to rest at the footer: fling and idle arrive within the 300 ms delay
		scrollToEnd(list, OnScrollListener.SCROLL_STATE_FLING, OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list).getCount() == 17);
		assertEquals("2", server.lastParams("api/traffic/get_traffic_info").get("page"));
	}

	@Test
	public void aPhotoTakenAfterADeletedOneLeavesRoomForAnother() throws Exception {
		TrafficDetailNewActivity detail = open(report("2"));
		Constant.userId = 1;
		detail.findViewById(R.id.comment_btn).performClick();
		View view = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
		// The camera button shows the image slots; a tap on img1 then starts a capture with an
		// EXTRA_OUTPUT uri.
		view.findViewById(R.id.traffic_upload_camerabtn).performClick();
		View delete1 = view.findViewById(R.id.traffic_upload_image_delete1);
		// a photo, deleted, then a new photo in the first slot
		for (int i = 0; i < 2; i++) {
			// Two rounds: the first fills slot 1, and the second, after delete1 has cleared it,
			// fills slot 1 again.
			if (i == 1) {
				delete1.performClick();
			}
			view.findViewById(R.id.traffic_upload_image_img1).performClick();
			Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
			// The capture is faked by writing a 64x48 JPEG to the path resolved from the
			// EXTRA_OUTPUT uri before RESULT_OK is delivered.
			File photo = new File(TrafficImageUtil.getPath(detail, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
			photo.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
			waitFor(() -> delete1.getVisibility() == View.VISIBLE);
		}
		// Slot 2 being visible shows that the deleted photo no longer counts as a filled slot.
		assertEquals(View.VISIBLE, view.findViewById(R.id.traffic_upload_image_img2).getVisibility());
	}

	@Test
	public void aVoiceHeldToTheTimeLimitIsSentAfterTheRelease() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		TrafficDetailNewActivity detail = open(report("2"));
		Constant.userId = 1;
		detail.findViewById(R.id.comment_btn).performClick();
		View mic = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.traffic_upload_voice_me_cbutton);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// The recognizer's listener is taken from the shadow's state by reflection, so audio bytes
		// can be fed to the screen as if recorded.
		RecognitionListener ear = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(recognizer, "getState"), "recognitionListener");
		ear.onBufferReceived(new byte[64000]);
		// the recording timer's thirty ticks reach the limit, then the finger lifts before the upload
		Handler ticks = ReflectionHelpers.getField(detail, "timeHandler");
		// Thirty empty messages to timeHandler carry the recording timer to its limit, and idle()
		// runs them all before the finger lifts.
		for (int i = 0; i < 30; i++) {
			ticks.sendEmptyMessage(0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The release comes after the limit and before the recognizer's result, and the comment
		// must still be sent, with an audio name ending in .mp3.
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("前方拥堵")));
		recognizer.triggerOnResults(heard);
		waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.lastParams("api/traffic/add_comment").get("audio").endsWith(".mp3"));
	}
}
