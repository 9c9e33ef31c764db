/*
 * Checks the tab home. Started without extras it shows the voice tab, and clicks on the tab icons
 * switch the current tab and swap each icon between its focus and unfocus drawables. A "select"
 * extra of 1 opens the video tab instead. tab() reads a tab spec's content intent through
 * Robolectric shadows, so a test can check which activity a tab hosts or start that activity
 * itself.
 */
package com.example.citytraffic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.citytraffic.R;
import com.example.citytraffic.TrafficTestBase;
import com.example.citytraffic.http.TrafficRestService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The home's tabs — voice first, the filtrate icon opens settings, "select" 1 the video page.
 */
public class TrafficHomeTest extends TrafficTestBase {
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void homeOpensOnVoiceAndTheFiltrateIconSwitchesToSettings() {
		TrafficTabActivity home = start(TrafficTabActivity.class, new Intent(mApp, TrafficTabActivity.class));
		assertEquals("voice", home.getTabHost().getCurrentTabTag());
		// The voice tab hosts TrafficVoiceActivity, checked by the class name in the tab's content
		// intent.
		assertEquals(TrafficVoiceActivity.class.getName(), tab(home, "voice").getComponent().getClassName());
		assertIcons(home, R.drawable.traffic_tab_voice_focus, R.drawable.traffic_tab_filtrate_unfocus);

		home.findViewById(R.id.traffic_tab_filtrate).performClick();
		assertEquals("filtrate", home.getTabHost().getCurrentTabTag());
		assertEquals(TrafficSettingActivity.class.getName(), tab(home, "filtrate").getComponent().getClassName());
		assertIcons(home, R.drawable.traffic_tab_voice_unfocus, R.drawable.traffic_tab_filtrate_focus);

		home.findViewById(R.id.traffic_tab_voice).performClick();
		assertEquals("voice", home.getTabHost().getCurrentTabTag());
		assertIcons(home, R.drawable.traffic_tab_voice_focus, R.drawable.traffic_tab_filtrate_unfocus);
	}

	@Test
	public void selectOneOpensTheVideoPage() {
		TrafficTabActivity home = start(TrafficTabActivity.class,
				new Intent(mApp, TrafficTabActivity.class).putExtra("select", 1));
		assertEquals("video", home.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.traffic_tab_voice_unfocus, icon(home, R.id.traffic_tab_voice));

		// The video tab's own intent is started as a real activity, and its web view must have
		// loaded m/traffic/video from TRAFFIC_IP.
		TrafficVideoWebActivity video = start(TrafficVideoWebActivity.class, tab(home, "video"));
		WebView web = (WebView) video.findViewById(R.id.violation_search_webview);
		assertEquals(TrafficRestService.TRAFFIC_IP + "m/traffic/video", shadowOf(web).getLastLoadedUrl());
	}

	private static Intent tab(TrafficTabActivity home, String tag) {
		return shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	private static int icon(TrafficTabActivity home, int id) {
		// getCreatedFromResId gives the resource an ImageView's drawable was made from, so icons
		// can be compared with R.drawable ids.
		return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void assertIcons(TrafficTabActivity home, int voice, int filtrate) {
		assertEquals(voice, icon(home, R.id.traffic_tab_voice));
		// The video icon stays unfocused in every state these tests check.
		assertEquals(R.drawable.traffic_tab_video_unfocus, icon(home, R.id.traffic_tab_video));
		assertEquals(filtrate, icon(home, R.id.traffic_tab_filtrate));
	}
}
