/*
 * Exercises the voice screen opened as the home tab gives it. load starts the tab host, takes the
 * "voice" tab's intent, starts that activity and feeds it a location fix, after which the list
 * fills with reports near the fix. mVoice and mList hold the screen and list from the latest load,
 * so every test loads before reading them. Reports are added either through post, straight to the
 * test server, or before loading. Map markers, the info window, the unread banner's polling thread
 * and the player service are reached through shadows and reflection, while fixes, toasts and
 * main-looper idling decide when each assertion may run.
 */
package com.example.citytraffic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.example.citytraffic.R;
import com.example.citytraffic.TrafficTestBase;
import com.example.citytraffic.http.TrafficRestService;
import com.example.citytraffic.model.TrafficModel;
import com.example.http.HttpClientPost;
import com.example.views.PullToRefreshListView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The voice screen: the reports near a fix in the list and on the map, the unread banner, a
 * row's single play, and the list's error messages.
 */
public class TrafficVoiceActivityTest extends TrafficTestBase {
	/**
	 * The fix most tests use; the reports seeded beside it fall inside the screen's search radius.
	 */
	private static final double LAT = 31.306656, LNG = 120.591546;
	/** The map icon of each category, 1 to 7. */
	private static final int[] ICONS = { R.drawable.traffic_map_icon_changtong, R.drawable.traffic_map_icon_shigu,
			R.drawable.traffic_map_icon_yongdu, R.drawable.traffic_map_icon_guanzhi,
			R.drawable.traffic_map_icon_shigong, R.drawable.traffic_map_icon_luzhang,
			R.drawable.traffic_map_icon_yujing };
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Set by load; null until the first call.
	 */
	private TrafficVoiceActivity mVoice;
	private ListView mList;

	@Test
	public void reportsNearTheFixFillTheListAndTheMap() {
		// Six reports lie near the fix.
		load(LAT, LNG, 6);
		// newest first: the seed's reports within 5 km
		TrafficModel first = (TrafficModel) rows(mList).getItem(0);
		assertEquals("十全街东口有掉落货物，注意避让", first.getContent());
		assertEquals(first.getContent(), text(row(0), R.id.traffic_list_item_content));

		mVoice.findViewById(R.id.right_btn).performClick();
		assertEquals(View.VISIBLE, mVoice.findViewById(R.id.traffic_voice_road_map_layout).getVisibility());
		assertEquals(View.GONE, mVoice.findViewById(R.id.traffic_voice_road_list_layout).getVisibility());
		BaiduMap map = ((MapView) mVoice.findViewById(R.id.traffic_voice_road_map)).getMap();
		// One marker per report, six in all.
		assertEquals(6, map.getOverlays().size());
		Marker changtong = null;
		for (Overlay overlay : map.getOverlays()) {
			// Every overlay is taken to be a marker; any other overlay type would fail the cast.
			Marker marker = (Marker) overlay;
			TrafficModel model = (TrafficModel) marker.getExtraInfo().getSerializable("data");
			Object icon = ReflectionHelpers.getField(marker, "mIcon");
			// Category n maps to ICONS[n - 1]: cate 1 is the changtong icon and cate 7 the yujing
			// one.
			assertEquals(ICONS[model.getCate() - 1], (int) ReflectionHelpers.getField(icon, "mResourceId"));
			if (model.getCate() == 1) {
				changtong = marker;
			}
		}
		assertNotNull(changtong);

		float zoom = map.getMapStatus().zoom;
		mVoice.findViewById(R.id.traffic_voice_road_map_increase).performClick();
		// Each zoom button steps the zoom by exactly one level.
		assertEquals(zoom + 1, map.getMapStatus().zoom, 0);
		mVoice.findViewById(R.id.traffic_voice_road_map_decrease).performClick();
		assertEquals(zoom, map.getMapStatus().zoom, 0);
		// tapped twice before the fix: both requests end with it
		LocationManager locations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		// The listener count before the taps. Matching it after the fix shows the two pending
		// requests left no listener registered.
		int listening = shadowOf(locations).getLocationUpdateListeners().size();
		mVoice.findViewById(R.id.traffic_voice_road_map_loaction).performClick();
		mVoice.findViewById(R.id.traffic_voice_road_map_loaction).performClick();
		// Until a fix arrives, the location button only shows this toast.
		assertEquals("正在更新您的位置，请稍后...", ShadowToast.getTextOfLatestToast());
		fix(31.3, 120.6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(listening, shadowOf(locations).getLocationUpdateListeners().size());
		assertEquals(31.3, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(120.6, map.getMapStatus().target.longitude, 1e-9);
		// Both requests end with the map centred on the new fix at zoom 16.
		assertEquals(16, map.getMapStatus().zoom, 0);

		// markers answer once auto-play is stopped (the play button, past its double-click guard)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		mVoice.findViewById(R.id.traffic_voice_play).performClick();
		map.performMarkerClick(changtong);
		// The info window's content view is reached through its bitmap descriptor's private
		// fields.
		View pop = (View) ReflectionHelpers.getField(ReflectionHelpers.getField(map.getInfoWindow(), "mBitmapDescriptor"), "mView");
		assertEquals("人民路南向北车流顺畅，一路绿灯", text(pop, R.id.traffic_pop_content));
		// A tap on the info window opens the report's detail.
		map.performInfoWindowClick();
		Intent detail = shadowOf(mVoice).getNextStartedActivity();
		assertEquals(TrafficDetailNewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("人民路南向北车流顺畅，一路绿灯", ((TrafficModel) detail.getSerializableExtra("TrafficModel")).getContent());
		// the pop-up's play button hands that report to the player; a map tap closes the pop-up
		pop.findViewById(R.id.traffic_pop_voice_play).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is the one the pop-up's button sent.
		Intent play = sent.get(sent.size() - 1);
		assertEquals("com.wxlz.lanzhoutv.UPDATE_DATA_LIST", play.getAction());
		assertEquals(1001, play.getIntExtra("PLAY_TYPE", 0));
		map.performMapClick(new LatLng(LAT, LNG));
		// A map tap leaves no info window.
		assertNull(map.getInfoWindow());
	}

	@Test
	public void aReportAddedLaterShowsTheUnreadBannerAndItsTapReloads() throws Exception {
		load(LAT, LNG, 6);
		// A new report is posted beside the fix after the list has loaded, so only polling can
		// find it.
		post("五卅路口红绿灯故障，注意慢行", null);
		// the polling thread sleeps refresh_seconds between polls: wake it as the time passing would
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only this screen's polling thread is woken. The class name picks the thread type and
			// its outer instance must be mVoice, so threads of screens started in earlier tests
			// stay asleep.
			if (thread.getClass().getName().endsWith("TrafficVoiceActivity$PollingThread")
					&& ReflectionHelpers.getField(thread, "this$0") == mVoice) {
				thread.interrupt();
			}
		}
		TextView banner = (TextView) mVoice.findViewById(R.id.un_read_count_text);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		// One report was added, so one is unread.
		assertEquals("您有1条新路况未读", banner.getText().toString());

		banner.performClick();
		// The tap hides the banner at once; the reload follows the next fix.
		assertEquals(View.GONE, banner.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		fix(LAT, LNG);
		// The reload now holds seven rows, with the new report first.
		waitFor(() -> rows(mList).getCount() == 7);
		assertEquals("五卅路口红绿灯故障，注意慢行", ((TrafficModel) rows(mList).getItem(0)).getContent());
	}

	@Test
	public void aRowsVoiceBubblePlaysThatReportAndASecondTapStopsIt() throws Exception {
		String audio = server.getUrl() + "upload/voice.mp3";
		// The shadow player needs a duration for this source before it can prepare it; 5000 ms
		// matches the five seconds post sends.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new MediaInfo(5000, 0));
		// Posted before loading, so it is the newest of the seven rows.
		post("", audio);
		load(LAT, LNG, 7);
		// the voice-only report, drawn into a row that showed text, shows none
		View reused = rows(mList).getView(0, rows(mList).getView(1, null, mList), mList);
		assertEquals(View.GONE, reused.findViewById(R.id.traffic_list_item_content).getVisibility());
		// The player service is built from the intent the screen started.
		TrafficPlayerService player = Robolectric.buildService(TrafficPlayerService.class,
				shadowOf(mApp).getNextStartedService()).create().get();
		ShadowMediaPlayer media = shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer"));

		row(0).findViewById(R.id.traffic_list_item_voice_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
		assertEquals(DataSource.toDataSource(audio), media.getDataSource());
		// The row's model and its animation both follow the player's state.
		assertTrue(((TrafficModel) rows(mList).getItem(0)).isPlay());
		assertTrue(animation(row(0)).isRunning());

		row(0).findViewById(R.id.traffic_list_item_voice_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second tap on the same bubble stops playback instead of restarting it.
		assertEquals(ShadowMediaPlayer.State.IDLE, media.getState());
		assertFalse(((TrafficModel) rows(mList).getItem(0)).isPlay());
		assertFalse(animation(row(0)).isRunning());
	}

	@Test
	public void listErrorsShowTheirMessages() throws Exception {
		// errorCode 4: nothing within 5 km
		load(40.0, 116.4, -1);
		waitFor(() -> "没有搜索到相关路况数据".equals(ShadowToast.getTextOfLatestToast()));
		// The empty-state view shows alongside the toast.
		assertEquals(View.VISIBLE, mVoice.findViewById(R.id.no_data).getVisibility());

		// no server on the port
		try (ServerSocket socket = new ServerSocket(0)) {
			TrafficRestService.TRAFFIC_IP = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
		load(LAT, LNG, -1);
		waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		// A failed load leaves the list empty.
		assertEquals(0, rows(mList).getCount());
	}

	/** Starts the voice tab as the home gives it, fixes the position and waits for count rows (-1: none expected). */
	private void load(double lat, double lng, int count) {
		// The voice screen starts from the intent the tab host builds for its "voice" tab.
		TrafficTabActivity home = start(TrafficTabActivity.class, new Intent(mApp, TrafficTabActivity.class));
		mVoice = start(TrafficVoiceActivity.class,
				shadowOf(shadowOf(home.getTabHost()).getSpecByTag("voice")).getContentAsIntent());
		mList = ((PullToRefreshListView) mVoice.findViewById(R.id.traffic_voice_road_list)).getRefreshableView();
		fix(lat, lng);
		// A count of -1 skips the wait, for tests that expect an error instead of rows.
		if (count >= 0) {
			waitFor(() -> rows(mList).getCount() == count);
		}
	}

	/** A logged-in user's report beside the fix, sent to the server directly. */
	private void post(String content, String audio) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", "1");
		p.put("cate", "3");
		// "" + LAT uses Double.toString, giving "31.306656".
		p.put("baidu_lat", "" + LAT);
		p.put("baidu_lng", "" + LNG);
		p.put("content", content);
		if (audio != null) {
			// Audio reports also carry a length in seconds, here five.
			p.put("audio", audio);
			p.put("audio_second", "5");
		}
		// Sent straight to the test server's form endpoint rather than through any screen.
		HttpClientPost.executePost(server.getUrl() + "api/traffic/sub_form", p, 5000, 5000, "2");
	}

	/** The list's laid-out view of the report at position. */
	private View row(int position) {
		// Idling first lets the list lay out pending rows.
		shadowOf(Looper.getMainLooper()).idle();
		// Child views are counted from the first visible one and include headers. For example,
		// with one header, position 0 and first visible 0, this returns child 1.
		return mList.getChildAt(mList.getHeaderViewsCount() + position - mList.getFirstVisiblePosition());
	}

	private static AnimationDrawable animation(View row) {
		// The row's progress view has an AnimationDrawable background, which runs while its report
		// plays.
		return (AnimationDrawable) row.findViewById(R.id.traffic_list_item_play_progress).getBackground();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
