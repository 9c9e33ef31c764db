/*
 * Checks the settings screen and the two screens it opens, the filter and the ranking. Settings
 * are observed through their effect on another screen's request. voiceList opens a voice screen,
 * gives it a position fix and captures the fields of its location request from the test server.
 * The do-not-disturb radius and the filter categories are therefore read off what was actually
 * sent. The ranking tests also go through the settings row, then use pullDown to reload and use
 * toasts and row counts to tell success from failure.
 */
package com.example.citytraffic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.citytraffic.R;
import com.example.citytraffic.TrafficTestBase;
import com.example.citytraffic.http.TrafficRestService;
import com.example.mylib.base.Constant;
import com.example.mylib.base.StaticMethod;
import com.example.views.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, the filter and the ranking it opens. */
public class TrafficSettingTest extends TrafficTestBase {

	@Test
	public void doNotDisturbSetsTheRadiusAndRowsOpenTheirScreens() {
		Constant.userId = 1;
		TrafficSettingActivity setting = start(TrafficSettingActivity.class, null);
		// With do-not-disturb on by default, the location request carries a radius of "5" in
		// "long".
		assertEquals("5", voiceList(31.306656, 120.591546).get("long"));
		ImageView wurao = setting.findViewById(R.id.switch_1);
		wurao.performClick();
		assertEquals(R.drawable.traffic_setting_off, shadowOf(wurao.getDrawable()).getCreatedFromResId());
		// The default true means false here can only come from a stored value; the same holds for
		// the filter keys below.
		assertFalse(StaticMethod.getSharedPreferences(setting).getBoolean("wurao", true));
		// Once do-not-disturb is switched off, the request leaves "long" out.
		assertFalse(voiceList(31.2, 120.7).containsKey("long"));

		// rows and screens are parallel: row i must open screens[i], so both arrays change
		// together.
		int[] rows = { R.id.ranking_text, R.id.my_traffic, R.id.filter_text, R.id.ignore_text };
		Class<?>[] screens = { TrafficRankActivity.class, TrafficMyTrafficActivity.class,
				TrafficFilterActivity.class, TrafficIgnoreActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), open(setting, rows[i]).getComponent().getClassName());
		}
	}

	@Test
	public void filterSwitchesPersistAndChooseTheCategories() {
		TrafficFilterActivity filter = start(TrafficFilterActivity.class,
				open(start(TrafficSettingActivity.class, null), R.id.filter_text));
		int[] ids = { R.id.switch_0, R.id.switch_1, R.id.switch_2, R.id.switch_3, R.id.switch_4, R.id.switch_5,
				R.id.switch_6, R.id.switch_7 };
		String[] keys = { "all", "changtong", "shigu", "yongdu", "guanzhi", "shigong", "zhangai", "yujing" };
		// One click on each of the eight switches leaves every key false, "all" included.
		for (int id : ids) {
			filter.findViewById(id).performClick();
		}
		// shigu (2), guanzhi (4) and zhangai (6) on again
		for (int i = 2; i < ids.length; i += 2) {
			filter.findViewById(ids[i]).performClick();
		}
		SharedPreferences share = StaticMethod.getSharedPreferences(filter);
		for (int i = 0; i < keys.length; i++) {
			// The expected value is true only for even indexes above 0: i=2 shigu is true, i=3
			// yongdu is false, i=0 all is false.
			assertEquals(keys[i], i > 0 && i % 2 == 0, share.getBoolean(keys[i], true));
		}
		// The enabled switch indexes 2, 4 and 6 are sent as the categories.
		assertEquals("2,4,6", voiceList(31.306656, 120.591546).get("cate"));
	}

	@Test
	public void rankingShowsTheLeaderboardAndPullingReloads() {
		PullToRefreshListView pull = rank();
		ListView list = pull.getRefreshableView();
		// The leaderboard starts with five rows, headed by 老司机小王 at 2.
		waitFor(() -> rows(list).getCount() == 5);
		assertRow(list, "老司机小王", "2");
		// Two reports by user 5 lift 李女士 to the top with 3, so the pull must fetch fresh data for
		// the test to pass.
		Constant.userId = 5;
		for (int i = 0; i < 2; i++) {
			TrafficRestService.submitTraffic("31.2951", "120.7348", null, "7", null, null, null, null, "0", null, "积水");
		}
		pullDown(pull);
		waitFor(() -> "李女士".equals(text(list, 0, R.id.tv_nickname)));
		assertRow(list, "李女士", "3");
	}

	@Test
	public void rankingFailuresShowTheirMessage() throws Exception {
		// A second server always answers errorCode 1. One failure is therefore an error reply and
		// the other a port with nothing listening.
		HttpServer busy = answering("{\"errorCode\":1,\"errorMsg\":\"busy\",\"data\":[]}");
		PullToRefreshListView pull = rank();
		waitFor(() -> rows(pull.getRefreshableView()).getCount() == 5);
		String[] failing = { "http://127.0.0.1:" + busy.getAddress().getPort() + "/", "http://127.0.0.1:1/" };
		for (int i = 0; i < failing.length; i++) {
			TrafficRestService.TRAFFIC_IP = failing[i];
			pullDown(pull);
			// shown copies i + 1 for the lambda; each failed pull adds exactly one toast.
			int shown = i + 1;
			waitFor(() -> ShadowToast.shownToastCount() == shown);
			assertEquals("加载失败，请重试", ShadowToast.getTextOfLatestToast());
			// A failed reload keeps the five rows already shown.
			assertEquals(5, rows(pull.getRefreshableView()).getCount());
		}
		busy.stop(0);
	}

	/** Opens a voice screen, gives it a fix and returns the fields its list request sent from there. */
	private Map<String, String> voiceList(double lat, double lng) {
		start(TrafficVoiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrafficVoiceActivity.class));
		fix(lat, lng);
		AtomicReference<Map<String, String>> sent = new AtomicReference<>();
		// The wait matches long_type "2" and the given latitude, so a request left by an earlier
		// voice screen in the same test is not taken. "" + lat uses Double.toString, so 31.2 gives
		// "31.2".
		waitFor(() -> {
			sent.set(server.lastParams("api/traffic/get_traffic_by_location"));
			return sent.get() != null && "2".equals(sent.get().get("long_type"))
					&& ("" + lat).equals(sent.get().get("baidu_lat"));
		});
		return sent.get();
	}

	private PullToRefreshListView rank() {
		// The intent comes from the settings row, so the ranking starts as the app opens it.
		Activity rank = start(TrafficRankActivity.class, open(start(TrafficSettingActivity.class, null), R.id.ranking_text));
		return rank.findViewById(R.id.rank_list);
	}

	private static Intent open(Activity from, int row) {
		from.findViewById(row).performClick();
		// Takes the next intent the click started off the queue, so repeated calls never see an
		// older one.
		return shadowOf(from).getNextStartedActivity();
	}

	private static void assertRow(ListView list, String name, String number) {
		assertEquals("1", text(list, 0, R.id.tv_no));
		assertEquals(name, text(list, 0, R.id.tv_nickname));
		assertEquals(number, text(list, 0, R.id.tv_number));
	}

	private static String text(ListView list, int row, int id) {
		// Row views are inflated fresh from the adapter with a null convertView, so any position
		// can be read without scrolling.
		return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText().toString();
	}
}
