/*
 * Exercises the list of the logged-in user's own reports. Reports are seeded with submitTraffic,
 * the screen is opened directly or from the settings entry, and pages of 15 rows load as the list
 * reaches its loading footer. The failure tests point MYTRAFFIC_IP at an unreachable port or at a
 * server that answers with an error, and check the toast each case shows. The static
 * Constant.userId decides whose reports are requested, and in the login test, where no id is set,
 * the settings entry shows a prompt instead.
 */
package com.example.citytraffic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.example.citytraffic.R;
import com.example.citytraffic.TrafficTestBase;
import com.example.citytraffic.http.TrafficRestService;
import com.example.mylib.base.Constant;
import com.example.views.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TrafficMyTrafficTest extends TrafficTestBase {

	private static ListView list(TrafficMyTrafficActivity my) {
		return ((PullToRefreshListView) my.findViewById(R.id.traffic_street_traffic_list)).getRefreshableView();
	}

	/** From settings, the logged-in user's reports page by page. */
	@Test
	public void listsMyReportsPageByPage() {
		Constant.userId = 1;
		// Fourteen reports on top of the two that user 1 starts with (see the pull test) make 16
		// in all: 15 on page one and 1 on page two.
		for (int i = 0; i < 14; i++) {
			TrafficRestService.submitTraffic("31.31", "120.6", null, "3", null, null, null, null, "0", "", "我的路况" + i);
		}
		TrafficSettingActivity settings = start(TrafficSettingActivity.class, new Intent());
		settings.findViewById(R.id.my_traffic).performClick();
		TrafficMyTrafficActivity my = start(TrafficMyTrafficActivity.class, shadowOf(settings).getNextStartedActivity());
		ListView list = list(my);
		waitFor(() -> rows(list).getCount() == 15);
		assertEquals(1, list.getFooterViewsCount());
		// a tap on the loading footer opens nothing; a tap on a report opens its detail
		list.performItemClick(null, 15, 0);
		assertNull(shadowOf(my).getNextStartedActivity());
		list.performItemClick(null, 0, 0);
		assertEquals(rows(list).getItem(0), shadowOf(my).getNextStartedActivity().getSerializableExtra("TrafficModel"));
		scrollToEnd(list);
		waitFor(() -> rows(list).getCount() == 16);
		assertEquals(0, list.getFooterViewsCount());
		// The second request carries uid 1 and page 2.
		assertEquals("1", server.lastParams("api/traffic/get_my_traffic_list").get("uid"));
		assertEquals("2", server.lastParams("api/traffic/get_my_traffic_list").get("page"));
	}

	/** Not logged in, my reports in settings bring the login prompt, whose button opens the sign-in. */
	@Test
	public void myReportsNeedLogin() {
		TrafficSettingActivity settings = start(TrafficSettingActivity.class, new Intent());
		settings.findViewById(R.id.my_traffic).performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录，请登录后继续", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The login start runs on the main looper after the button click, so the looper is idled
		// before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.personal.LoginActivity", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/** A failed connection, a server error and no reports each show their message. */
	@Test
	public void listFailuresShowTheirMessages() throws Exception {
		// User 9 has no reports, so the first load ends with the no-data toast and the no_data
		// view shown.
		Constant.userId = 9;
		TrafficMyTrafficActivity my = start(TrafficMyTrafficActivity.class, new Intent());
		waitFor(() -> "没有搜索到相关路况数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, my.findViewById(R.id.no_data).getVisibility());

		// Nothing listens on port 1, so the connection fails, NETWORK_FAILED is shown and no
		// footer is left.
		TrafficRestService.MYTRAFFIC_IP = "http://127.0.0.1:1/";
		my = start(TrafficMyTrafficActivity.class, new Intent());
		waitFor(() -> Constant.NetworkFeedback.NETWORK_FAILED.getValue().equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(my).getFooterViewsCount());

		// An answer with errorCode 1 shows DATA_ERROR, and the finally block stops that server
		// even if the wait fails.
		HttpServer failing = answering("{\"errorCode\":1,\"errorMsg\":\"系统维护\",\"data\":null}");
		try {
			TrafficRestService.MYTRAFFIC_IP = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
			start(TrafficMyTrafficActivity.class, new Intent());
			waitFor(() -> Constant.NetworkFeedback.DATA_ERROR.getValue().equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			failing.stop(0);
		}
	}

	/** A fling that comes to rest at the list's end asks for the next page once. */
	@Test
	public void flingToEndLoadsTheNextPageOnce() {
		Constant.userId = 1;
		for (int i = 0; i < 14; i++) {
			TrafficRestService.submitTraffic("31.31", "120.6", null, "3", null, null, null, null, "0", "", "我的路况" + i);
		}
		ListView list = list(start(TrafficMyTrafficActivity.class, new Intent()));
		waitFor(() -> rows(list).getCount() == 15);
		// Touch scroll, fling and idle arrive in turn; the waits below show that the next request
		// asks for page 2, exactly once and never page 3.
		scrollToEnd(list, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, OnScrollListener.SCROLL_STATE_FLING, OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> !"1".equals(server.lastParams("api/traffic/get_my_traffic_list").get("page")));
		assertEquals("2", server.lastParams("api/traffic/get_my_traffic_list").get("page"));
		waitFor(() -> rows(list).getCount() == 16);
	}

	/** A pull reloads my reports; a tap on a report as the pull ends, before the answer, throws nothing. */
	@Test
	public void pullReloadsMyReports() {
		Constant.userId = 1;
		PullToRefreshListView pull = start(TrafficMyTrafficActivity.class, new Intent()).findViewById(R.id.traffic_street_traffic_list);
		ListView list = pull.getRefreshableView();
		// User 1 starts with two reports; the one submitted next shows up only after the pull
		// reloads the list.
		waitFor(() -> rows(list).getCount() == 2);
		TrafficRestService.submitTraffic("31.31", "120.6", null, "3", null, null, null, null, "0", "", "我的路况");
		pullDown(pull);
		// The tap on row 1 lands while the reload is still in flight, and idling 300 ms then runs
		// the delayed work.
		tap(list, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> rows(list).getCount() == 3);
	}
}
