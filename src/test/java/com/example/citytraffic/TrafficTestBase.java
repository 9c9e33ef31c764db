/*
 * Shared setup and helpers for the Robolectric tests. Before each test a new TrafficServer is
 * started and the static app state that tests change is reset. External storage is marked mounted,
 * and the app's audio, download and image cache directories are placed under the shadow storage
 * root. The helpers then act on the app from outside: waitFor pumps the main looper, fix feeds a
 * location, and tap, pullDown and scrollToEnd produce the touches and scroll states the screens
 * respond to.
 */
package com.example.citytraffic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.citytraffic.activity.TrafficPollingService;
import com.example.citytraffic.http.TrafficRestService;
import com.example.mylib.base.Constant;
import com.example.trafficserver.TrafficServer;
import com.example.views.PullToRefreshListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the traffic server replacement on loopback for each test and points the app at it;
 * the app's requests run on real threads, so a test waits for their answers with waitFor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TrafficTestBase {
	protected TrafficServer server;

	@Before
	public void startServer() throws Exception {
		server = TrafficServer.start();
		TrafficRestService.TRAFFIC_IP = server.getUrl();
		TrafficRestService.MYTRAFFIC_IP = server.getUrl();
		// These are static fields of the app, so values left by an earlier test would otherwise
		// carry over. userId 0 is the state every test starts from.
		Constant.userId = 0;
		// playedList is static, so reports played in one test would otherwise count as already
		// played in the next and be filtered out.
		TrafficPollingService.playedList.clear();
		// Without a mounted state FileUtil.copyFile returns 3 before it touches any file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The directories sit under Robolectric's external storage directory rather than any fixed
		// device path.
		File root = new File(Environment.getExternalStorageDirectory(), "WISECITY");
		Constant.AUDIO_DIR = new File(root, "audio").getAbsolutePath();
		Constant.DOWNLOAD_DIR = new File(root, "download").getAbsolutePath();
		Constant.IMAGE_CACHE_DIR = new File(root, "imagecache").getAbsolutePath();
		// Only the audio directory is created up front. FileUtil creates the download directory
		// itself, but Mp3EncodeThread writes into the audio directory without creating it.
		new File(Constant.AUDIO_DIR).mkdirs();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is ten seconds in nanoseconds; nanoTime does not jump when the wall clock
		// is changed.
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			// Idling first lets main-thread work posted by the request threads reach the views.
			// The condition is checked after every idle, so one that already holds returns without
			// sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is only checked after the condition has failed, and fail throws an
			// AssertionError that ends the loop.
			if (System.nanoTime() > end) {
				fail("condition not met in time");
			}
			try {
				// Sleeping gives the request threads time to run between looper rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Gives the device a GPS fix. */
	protected static void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup takes the activity through create, start, postCreate, resume and visible before
		// the instance is returned.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** The list's own adapter, without its header and footer views. */
	protected static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// With a header or footer the list's adapter is a wrapper whose count and positions
		// include those views. Unwrapping makes position 0 the first data row; a list without the
		// wrapper returns its adapter as is.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A server that gives every request the same answer, for the screens' error paths. */
	protected static HttpServer answering(String json) throws IOException {
		// Port 0 lets the system pick a free port on loopback. The caller reads the port from
		// getAddress and has to stop the server itself.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The single context at the root path matches every request path, so every endpoint gets
		// the same JSON.
		server.createContext("/", ex -> {
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			// The exact byte length is sent as the content length; closing the exchange ends the
			// response.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	/** Scrolls the list to its last row and lets it come to rest there, as the end of a drag does. */
	protected static void scrollToEnd(ListView list) {
		scrollToEnd(list, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls the list to its last row and reports the given scroll states there, e.g. touch, fling and idle for a fling. */
	protected static void scrollToEnd(ListView list, int... states) {
		// setSelection moves the list to its last row. The 100 ms idle lets it lay out there
		// before any scroll state is reported.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int state : states) {
			// reportScrollStateChange is not public, so it is called through reflection, once for
			// each state in the order given.
			ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
					ClassParameter.from(int.class, state));
		}
		// The 300 ms idle runs main-looper work that the scroll listener posted in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** A finger taps the list's child view at index child. */
	protected static void tap(ListView list, int child) {
		// Both events carry the same time, so the pair arrives as a quick tap rather than a long
		// press.
		long now = SystemClock.uptimeMillis();
		// child is an index among the rows now on screen, not an adapter position. Touching at x
		// 10, 1 px below that row's top lands inside it.
		int y = list.getChildAt(child).getTop() + 1;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Dispatching through the list lets its own touch handling decide which row was
			// clicked.
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
		}
	}

	/** A finger drags the list down from its top and lets go. */
	protected static void pullDown(PullToRefreshListView pull) {
		// DOWN at y 0, then MOVE and UP at y 1000. The MOVE is past the touch slop, so if the list
		// is at its top the wrapper intercepts it and pulls the header 500 px. UP then reaches the
		// wrapper's onTouchEvent, which starts a refresh unless the header is taller than 500 px.
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10, i == 0 ? 0 : 1000, 0));
		}
	}
}
