/*
 * Checks the voice screen's auto-play against the local server and Robolectric's text-to-speech
 * and media player shadows. The first test runs the whole chain: the screen's list, the player and
 * polling services it starts, the play button toggling them, and the history table. The other
 * tests feed the player service broadcasts directly, or check the parameters the polling service
 * sends and which reports it forwards. Robolectric only records started services, so each one is
 * built here from the intent the app sent.
 */
package com.example.citytraffic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.citytraffic.R;
import com.example.citytraffic.TrafficTestBase;
import com.example.citytraffic.database.TrafficDataBase;
import com.example.citytraffic.http.TrafficRestService;
import com.example.citytraffic.model.TrafficModel;
import com.example.mylib.base.Constant;
import com.example.mylib.base.StaticMethod;
import com.example.views.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Auto-play on the voice screen: the polling service fetches the reports near a fix that are not
 * yet played, the player service reads them out and records them in traffic_history.
 */
public class TrafficAutoPlayTest extends TrafficTestBase {
	/**
	 * The row counts and report ids asserted below depend on the server's reports around this
	 * point.
	 */
	private static final double LAT = 31.306656, LNG = 120.591546;
	/**
	 * The server path whose last query parameters the polling test reads back.
	 */
	private static final String LIST_PATH = "api/traffic/get_traffic_by_location";
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void autoPlayReadsNewReportsAndThePlayButtonStopsAndRestartsIt() {
		// a voice report beside the user, newest, so it comes first
		String audio = server.getUrl() + "upload/voice.mp3";
		// The media shadow can only load a source that has a MediaInfo registered: here 3000 ms
		// long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new MediaInfo(3000, 0));
		Constant.userId = 1;
		TrafficRestService.submitTraffic("" + LAT, "" + LNG, "", "3", null, null, null, audio, "3", null, null);
		Constant.userId = 0;

		TrafficVoiceActivity voice = start(TrafficVoiceActivity.class, new Intent(mApp, TrafficVoiceActivity.class));
		fix(LAT, LNG);
		ListView list = ((PullToRefreshListView) voice.findViewById(R.id.traffic_voice_road_list)).getRefreshableView();
		// The list fills from a request on another thread, hence waitFor. Seven rows are the
		// reports near the fix, with the submitted voice report first.
		waitFor(() -> !rows(list).isEmpty());
		ListAdapter rows = rows(list);
		assertEquals(7, rows.getCount());

		// the voice screen starts the player and the polling service
		TrafficPlayerService player = Robolectric.buildService(TrafficPlayerService.class,
				started(TrafficPlayerService.class)).create().startCommand(0, 1).get();
		// The most recently created speech shadow is the one the player service made in create.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The player's media player is read from its mediaPlayer field through reflection.
		ShadowMediaPlayer media = shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer"));
		ServiceController<TrafficPollingService> polling = startPolling(started(TrafficPollingService.class));
		// The polling service was created after the first fix, so the fix is sent again for it.
		fix(LAT, LNG);
		// the ad first, then the voice report through the media player
		waitFor(() -> media.getState() == ShadowMediaPlayer.State.STARTED);
		// Row 0's voice report plays through the media player, while the ad and the text reports
		// are spoken.
		assertEquals(DataSource.toDataSource(audio), media.getDataSource());
		assertEquals(List.of("欢迎收听城市语音路况，出行请注意安全"), tts.getSpokenTextList());
		// isRead means the row's unread marker is hidden; so far only row 0, which is playing,
		// counts as read.
		assertTrue(isRead(list, 0));
		assertFalse(isRead(list, 1));

		// the play button stops auto-play: the player and the polling service stop
		voice.findViewById(R.id.traffic_voice_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Stopping the player puts the media shadow back in IDLE.
		assertEquals(ShadowMediaPlayer.State.IDLE, media.getState());
		// Stopped services form a queue as well: the first stop recorded must be the polling
		// service's.
		assertEquals(TrafficPollingService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
		// Robolectric only records the stop, so the service is destroyed by hand; the 800 ms idle
		// runs main-looper work due in that time.
		polling.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

		// pressed again it restarts polling: the reports play again, without the ad
		voice.findViewById(R.id.traffic_voice_play).performClick();
		// Pressing again queues another start, taken and built here like the first.
		startPolling(started(TrafficPollingService.class));
		fix(LAT, LNG);
		waitFor(() -> media.getState() == ShadowMediaPlayer.State.STARTED);
		// Still only the ad has been spoken: it is not repeated, and row 0 plays through the media
		// player again.
		assertEquals(1, tts.getSpokenTextList().size());
		// Advancing 3000 ms, the length registered for the audio, lets row 0 finish so the player
		// moves on to the spoken rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// Seven spoken lines are the ad plus rows 1 to 6.
		waitFor(() -> tts.getSpokenTextList().size() == 7);

		List<String> ids = new ArrayList<String>(), texts = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			TrafficModel model = (TrafficModel) rows.getItem(i);
			ids.add(model.getId());
			texts.add(model.getContent());
			assertTrue(isRead(list, i));
		}
		// Rows 1 to 6 were spoken in list order after the ad; row 0 is absent because it played as
		// audio.
		assertEquals(texts.subList(1, 7), tts.getSpokenTextList().subList(1, 7));
		TrafficDataBase db = new TrafficDataBase(mApp);
		db.open();
		// The history table holds every row once, in list order.
		assertEquals(ids, db.getAllTraffics().stream().map(TrafficModel::getId).collect(Collectors.toList()));
		db.close();
		// Seven entries, one per row, although row 0 played in both runs.
		assertEquals(7, TrafficPollingService.playedList.size());
	}

	@Test
	public void playerKeepsTheLastFiftyPlayed() {
		TrafficDataBase db = new TrafficDataBase(mApp);
		db.open();
		// Fills the history table and playedList with the 50 reports p0 to p49, so both start
		// full.
		for (int i = 0; i < 50; i++) {
			TrafficModel played = model("p" + i);
			db.saveTraffic(played);
			TrafficPollingService.playedList.add(played);
		}
		// create alone is enough for the player to receive the update broadcast.
		Robolectric.buildService(TrafficPlayerService.class).create();
		mApp.sendBroadcast(update(TrafficPlayerService.PLAY_TYPE_POLLING, null, model("a"), model("b")));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("a", "b"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
		List<String> ids = TrafficPollingService.playedList.stream().map(TrafficModel::getId).collect(Collectors.toList());
		assertEquals(50, ids.size());
		// Playing a and b in polling mode adds two more: p0 and p1 drop off the front, leaving p2
		// first and a and b last.
		assertEquals(List.of("p2", "a", "b"), List.of(ids.get(0), ids.get(48), ids.get(49)));
		// The history table is trimmed the same way and keeps the same order.
		assertEquals(ids, db.getAllTraffics().stream().map(TrafficModel::getId).collect(Collectors.toList()));
		db.close();
	}

	@Test
	public void playerStartsTheListAfterTheAdAndRepeatsAnItemInSingleLoop() {
		TrafficPlayerService player = Robolectric.buildService(TrafficPlayerService.class).create().get();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// a row's play (normal play type) with the ad: the ad, then the list, whose item completes
		mApp.sendBroadcast(update(null, "ad", model("a")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("ad", "a"), tts.getSpokenTextList());
		// Exactly one completed-state broadcast is sent for the ad and the list together.
		assertEquals(1, shadowOf(mApp).getBroadcastIntents().stream()
				.filter(i -> TrafficPlayerService.ACTION_PLAYER_STATE_COMPLETED.equals(i.getAction())).count());

		// audio that can't be loaded leaves the player stopped
		TrafficModel broken = model("b");
		// No MediaInfo is registered for this URL, so the media shadow cannot load it.
		broken.setAudio(server.getUrl() + "upload/missing.mp3");
		broken.setAudio_second(3);
		// onBind returns the binder a screen would hold; it reports whether the player is playing
		// and switches its mode.
		TrafficPlayerService.PlayerBinder binder = (TrafficPlayerService.PlayerBinder) player.onBind(null);
		// EMULATE makes calls made in the wrong state behave as a real player does instead of
		// throwing, so the player's own failure handling runs.
		shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		mApp.sendBroadcast(update(null, null, broken));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(binder.isPlaying());

		// single loop speaks a spoken item again
		binder.changeMode();
		mApp.sendBroadcast(update(null, null, model("c")));
		// Exactly four main-looper tasks run instead of an idle, which bounds how often a looping
		// item repeats.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Entries 0 and 1 are the earlier ad and a; the broken audio item spoke nothing, and c
		// follows twice.
		assertEquals(List.of("c", "c"), tts.getSpokenTextList().subList(2, 4));
	}

	@Test
	public void pollingSendsTheChosenCategoriesAndOnlyUnplayedReports() {
		TrafficDataBase db = new TrafficDataBase(mApp);
		db.open();
		// Report 7 goes into the history table and report 6 into playedList; both must be left out
		// of what is forwarded.
		db.saveTraffic(model("7"));
		db.close();
		TrafficPollingService.playedList.add(model("6"));
		// With shigu off, category 2 is missing from the cate parameter.
		StaticMethod.getSharedPreferences(mApp).edit().putBoolean("shigu", false).commit();
		// A null intent builds the polling service without any start intent.
		startPolling(null);
		fix(LAT, LNG);
		// One update broadcast means the first poll got its answer.
		waitFor(() -> updates().size() == 1);
		assertEquals("1,3,4,5,6,7", server.lastParams(LIST_PATH).get("cate"));
		// within 5 km, without category 2 (report 5), the one stored (7) and the one played (6)
		assertEquals(List.of("4", "2", "1"), updates().get(0));

		// With all seven category keys off, the cate parameter is not sent at all.
		String[] keys = { "changtong", "shigu", "yongdu", "guanzhi", "shigong", "zhangai", "yujing" };
		for (String key : keys) {
			StaticMethod.getSharedPreferences(mApp).edit().putBoolean(key, false).commit();
		}
		// The previous parameter map is kept so the identity check below shows a second request
		// arrived.
		Map<String, String> before = server.lastParams(LIST_PATH);
		startPolling(null);
		fix(LAT, LNG);
		waitFor(() -> updates().size() == 2);
		assertTrue(server.lastParams(LIST_PATH) != before);
		assertFalse(server.lastParams(LIST_PATH).containsKey("cate"));
		// Without a category filter report 5 comes back; 6 and 7 are still left out.
		assertEquals(List.of("5", "4", "2", "1"), updates().get(1));
	}

	/**
	 * Builds the intent the player listens for; a null playType leaves PLAY_TYPE out, which gives
	 * the normal play type.
	 */
	private static Intent update(Integer playType, String ad, TrafficModel... list) {
		Intent update = new Intent(TrafficPlayerService.ACTION_UPDATE_DATA_LIST);
		if (playType != null) {
			// Unboxed so the extra is stored as an int and not as a Serializable Integer.
			update.putExtra("PLAY_TYPE", (int) playType);
		}
		update.putExtra("audio_ad", ad);
		// An ArrayList has the Serializable static type that this putExtra overload takes; the
		// result of List.of is only typed as a List.
		update.putExtra("data", new ArrayList<TrafficModel>(List.of(list)));
		return update;
	}

	private Intent started(Class<?> service) {
		// Takes the next intent from the recorded started-service queue and fails unless it is for
		// the expected class, so calls have to follow start order.
		Intent intent = shadowOf(mApp).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private ServiceController<TrafficPollingService> startPolling(Intent intent) {
		// Creates the service, then delivers one start command with flags 0 and start id 1.
		return Robolectric.buildService(TrafficPollingService.class, intent).create().startCommand(0, 1);
	}

	/** The report ids of each list the polling service broadcast to the player. */
	@SuppressWarnings("unchecked")
	private List<List<String>> updates() {
		// Every update broadcast since the test began is included, so index 0 is the first list
		// sent.
		return shadowOf(mApp).getBroadcastIntents().stream()
				.filter(i -> TrafficPlayerService.ACTION_UPDATE_DATA_LIST.equals(i.getAction()))
				.map(i -> ((List<TrafficModel>) i.getSerializableExtra("data")).stream()
						.map(TrafficModel::getId).collect(Collectors.toList()))
				.collect(Collectors.toList());
	}

	private static boolean isRead(ListView list, int position) {
		// The row is inflated fresh from the adapter; it counts as read when its img_read view is
		// not VISIBLE.
		return rows(list).getView(position, null, list).findViewById(R.id.img_read).getVisibility() != View.VISIBLE;
	}

	private static TrafficModel model(String id) {
		TrafficModel model = new TrafficModel();
		model.setId(id);
		// Content equals the id, so the spoken text shows which report was read.
		model.setContent(id);
		return model;
	}
}
