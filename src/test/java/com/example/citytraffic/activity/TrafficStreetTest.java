/*
 * Follows one street from the search screen into its reports screen: the first page, the loading
 * footer, the second page fetched by scrolling, and the favourite button whose result the search
 * screen receives back. Reports are submitted through TrafficRestService before either screen
 * starts, which makes 人民路 the top recommended street with roadId "2". Results are handed back with
 * receiveResult, using the street activity's shadow result code and intent, in the order the
 * favourite toggles happened. The second test starts the reports screen directly and checks what a
 * pull and a fling each fetch.
 */
package com.example.citytraffic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.example.citytraffic.R;
import com.example.citytraffic.TrafficTestBase;
import com.example.citytraffic.http.TrafficRestService;
import com.example.citytraffic.model.TrafficModel;
import com.example.mylib.base.Constant;
import com.example.views.PullToRefreshListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class TrafficStreetTest extends TrafficTestBase {

	/** A street's reports page by page; the favourite button adds and cancels it and the search screen follows. */
	@Test
	public void pagesReportsAndTogglesFavourite() {
		Constant.userId = 1;
		// every second report has no category (cate 0), as the upload panel sends it
		for (int i = 0; i < 10; i++) {
			// i % 2 + "" alternates the category between "0" and "1": i=0 gives "0", i=1 gives
			// "1".
			TrafficRestService.submitTraffic("31.305", "120.588", null, i % 2 + "", null, null, null, null, "0", "", "人民路车多" + i);
		}
		TrafficSearchActivity search = start(TrafficSearchActivity.class, new Intent());
		ListView streets = (ListView) search.findViewById(R.id.listView);
		List<String> recommended = Arrays.asList("推荐道路", "人民路", "干将东路", "临顿路", "凤凰街", "平江路", "十全街", "星湖街");
		// No favourite exists yet, so the list opens on the recommended header with 人民路 first.
		waitFor(() -> TrafficSearchTest.streets(streets).equals(recommended));
		streets.getAdapter().getView(1, null, streets).performClick();
		IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();

		// Started with the search screen's own intent, so the roadId it carries is what the
		// reports request sends.
		TrafficStreetTrafficActivity street = start(TrafficStreetTrafficActivity.class, opened.intent);
		ListView list = ((PullToRefreshListView) street.findViewById(R.id.traffic_street_traffic_list)).getRefreshableView();
		// The first page holds ten rows.
		waitFor(() -> rows(list).getCount() == 10);
		// Newest first: the last report submitted heads the list.
		assertEquals("人民路车多9", ((TrafficModel) rows(list).getItem(0)).getContent());
		// There is one footer while more pages remain; it is gone once the last page arrives.
		assertEquals(1, list.getFooterViewsCount());
		// a tap on the loading footer opens nothing; a tap on a report opens its detail
		shadowOf(street).clearNextStartedActivities();
		// Position 10 lies after the ten rows, on the footer.
		list.performItemClick(null, 10, 0);
		assertNull(shadowOf(street).getNextStartedActivity());
		list.performItemClick(null, 0, 0);
		// The detail intent carries the tapped row's model under "TrafficModel".
		assertEquals(rows(list).getItem(0), shadowOf(street).getNextStartedActivity().getSerializableExtra("TrafficModel"));
		scrollToEnd(list);
		// Page 2 brings one more row, eleven in all, and the footer is removed.
		waitFor(() -> rows(list).getCount() == 11);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("2", server.lastParams("api/traffic/get_traffic_by_street").get("street_id"));
		assertEquals("2", server.lastParams("api/traffic/get_traffic_by_street").get("page"));

		ShadowActivity shadow = shadowOf(street);
		// added and cancelled before going back: the search screen lists no favourite
		street.findViewById(R.id.right_btn).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		street.findViewById(R.id.right_btn).performClick();
		waitFor(() -> "收藏已取消！".equals(ShadowToast.getTextOfLatestToast()));
		// The search screen receives what the street screen would return, together with the
		// request's intent as sent.
		shadowOf(search).receiveResult(opened.intent, shadow.getResultCode(), shadow.getResultIntent());
		// Adding and then cancelling leaves the favourites unchanged, so the list again shows only
		// the recommended streets.
		assertEquals(recommended, TrafficSearchTest.streets(streets));

		street.findViewById(R.id.right_btn).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The server now holds one favourite for user "1".
		assertEquals(1, TrafficRestService.getFavoriteStreet("1").getData().size());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		shadowOf(search).receiveResult(opened.intent, shadow.getResultCode(), shadow.getResultIntent());
		// A favourite adds a header and its street ahead of the eight recommended rows, which stay
		// unchanged.
		assertEquals(Arrays.asList("收藏道路", "人民路"), TrafficSearchTest.streets(streets).subList(0, 2));
		assertEquals(recommended, TrafficSearchTest.streets(streets).subList(2, 10));

		street.findViewById(R.id.right_btn).performClick();
		waitFor(() -> "收藏已取消！".equals(ShadowToast.getTextOfLatestToast()));
		// Cancelling removes the favourite on the server as well.
		assertEquals(0, TrafficRestService.getFavoriteStreet("1").getData().size());
		shadowOf(search).receiveResult(opened.intent, shadow.getResultCode(), shadow.getResultIntent());
		assertEquals(recommended, TrafficSearchTest.streets(streets));
	}

	/** A pull reloads a street's reports, a tap on a report as the pull ends throws nothing; a fling to the end asks for page 2 once. */
	@Test
	public void pullReloadsAndFlingLoadsOnePage() {
		Constant.userId = 1;
		for (int i = 0; i < 10; i++) {
			TrafficRestService.submitTraffic("31.305", "120.588", null, "3", null, null, null, null, "0", "", "人民路车多" + i);
		}
		// Opened directly with roadId "2" rather than through the search screen.
		TrafficStreetTrafficActivity street = start(TrafficStreetTrafficActivity.class, new Intent().putExtra("roadId", "2"));
		PullToRefreshListView pull = street.findViewById(R.id.traffic_street_traffic_list);
		ListView list = pull.getRefreshableView();
		waitFor(() -> rows(list).getCount() == 10);
		pullDown(pull);
		// The tap lands while the pull's reload is still running. The 300 ms of idle lets the
		// reload end, after which the list must again hold ten rows.
		tap(list, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> rows(list).getCount() == 10);

		// Touch scroll, fling, then idle: the scroll states a real fling passes through on
		// reaching the list's end.
		scrollToEnd(list, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, OnScrollListener.SCROLL_STATE_FLING, OnScrollListener.SCROLL_STATE_IDLE);
		// Waits for any request past page 1, then checks that it asked for page 2 and not a later
		// page.
		waitFor(() -> !"1".equals(server.lastParams("api/traffic/get_traffic_by_street").get("page")));
		assertEquals("2", server.lastParams("api/traffic/get_traffic_by_street").get("page"));
		waitFor(() -> rows(list).getCount() == 11);
	}
}
