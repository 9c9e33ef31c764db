/*
 * Drives the app through one test method. The tab activity is built only to read the voice tab's
 * intent, and the voice activity is built from that intent and given a location fix. The main
 * looper is then pumped until the road list fills. Every row's visible text and the latest toast
 * are printed, and the window is laid out at 480 by 800 and rendered into a bitmap.
 */
package com.example.citytraffic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.citytraffic.activity.TrafficTabActivity;
import com.example.citytraffic.activity.TrafficVoiceActivity;
import com.example.citytraffic.http.TrafficRestService;
import com.example.trafficserver.TrafficServer;
import com.example.views.PullToRefreshListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the traffic server replacement, points the app at it, starts TrafficTabActivity
 * under Robolectric with a location fix at the default position, prints the voice tab and saves
 * a picture of it to target/traffic-start.png. Run it with: mvn test -Dtest=TrafficStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafficStart {

	@Test
	public void start() throws Exception {
		TrafficServer server = TrafficServer.start();
		// Both service addresses are static fields, so they are set before any activity exists
		// that could send a request.
		TrafficRestService.TRAFFIC_IP = server.getUrl();
		TrafficRestService.MYTRAFFIC_IP = server.getUrl();
		System.out.println("traffic server: " + server.getUrl());
		TrafficTabActivity home = Robolectric.buildActivity(TrafficTabActivity.class).setup().get();
		// The voice tab's content is an intent, read from its tab spec by tag; its activity is
		// then built separately from that intent.
		Intent voiceIntent = shadowOf(shadowOf(home.getTabHost()).getSpecByTag("voice"))
				.getContentAsIntent();
		TrafficVoiceActivity voice = Robolectric.buildActivity(TrafficVoiceActivity.class, voiceIntent).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.306656);
		fix.setLongitude(120.591546);
		fix.setTime(System.currentTimeMillis());
		// The fix is simulated on the voice activity's LocationManager after setup, once the
		// screen has gone through its lifecycle.
		shadowOf((LocationManager) voice.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ListView list = ((PullToRefreshListView) voice.findViewById(R.id.traffic_voice_road_list)).getRefreshableView();
		// Waits at most 500 rounds of 20 ms, about ten seconds, for the wrapped adapter to get
		// rows. If they never come, the loop just ends and zero data rows are printed. The cast
		// assumes the list wraps its adapter for header or footer views.
		for (int i = 0; i < 500 && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().isEmpty(); i++) {
			// Idling runs main-thread work posted by the request threads; the sleep gives those
			// threads time to get their answers.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle lets work posted along with the last answer run before anything is
		// printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("tab: " + home.getTabHost().getCurrentTabTag() + " (" + voice.getTitle() + ")");
		// Counting over the full adapter means header and footer views are printed as rows too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row to read.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			collectText(row, text);
			System.out.println("row " + i + ":" + text);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("message: " + ShadowToast.getTextOfLatestToast());
		}
		View root = voice.getWindow().getDecorView();
		// The decor view is measured and laid out explicitly at the bitmap's size of 480 by 800,
		// so drawing fills the whole image.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Native graphics mode, set on the class, makes this canvas render real pixels.
		root.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory, so target must exist there;
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/traffic-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: target/traffic-start.png");
		server.stop();
	}

	/**
	 * Appends the text of every visible TextView in the subtree, depth first, each text prefixed
	 * by " | ". A view that is not VISIBLE is skipped together with all its children, and empty
	 * texts are left out.
	 */
	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
