/*
 * Drives the street search screen end to end: the home list of favourite and recommended streets,
 * a typed search, a spoken search fed through the shadow speech recognizer, and the intents a
 * tapped street starts. Each step reads the list through streets, which renders every adapter row,
 * so section headers count as rows. The steps wait on the rendered texts because the data arrives
 * asynchronously from the test server. The favourite added before the screen starts is what makes
 * the home list open with the favourites section.
 */
package com.example.citytraffic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.citytraffic.R;
import com.example.citytraffic.TrafficTestBase;
import com.example.citytraffic.http.TrafficRestService;
import com.example.mylib.base.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSpeechRecognizer;

public class TrafficSearchTest extends TrafficTestBase {

	/** The texts of the search list's rows, as the screen shows them. */
	static List<String> streets(ListView list) {
		// Each row is inflated afresh with a null convertView, so nothing depends on which rows
		// are laid out. A missing adapter gives an empty list rather than an exception.
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.street_text)).getText().toString());
		}
		return names;
	}

	/** Favourite and recommended streets, a typed and a spoken search, a street opening its reports. */
	@Test
	public void listsSearchesAndOpensStreets() {
		Constant.userId = 1;
		// Street "8" becomes user 1's favourite before the screen loads. That is why the home list
		// starts with the favourites header and 三香路, and why row 1 later opens roadId "8".
		TrafficRestService.addFavoriteStreet("8");
		TrafficSearchActivity search = start(TrafficSearchActivity.class, new Intent());
		ListView list = (ListView) search.findViewById(R.id.listView);
		List<String> home = Arrays.asList("收藏道路", "三香路", "推荐道路", "干将东路", "人民路", "临顿路", "凤凰街", "平江路", "十全街", "星湖街");
		// Headers are rows here: position 0 is "收藏道路" and the recommended header sits at position
		// 2.
		waitFor(() -> streets(list).equals(home));

		EditText edit = (EditText) search.findViewById(R.id.traffic_voice_search_edt);
		Button right = (Button) search.findViewById(R.id.right_btn);
		edit.setText("路");
		// The right button reads "搜索" while the field holds text and "取消" once the results show.
		assertEquals("搜索", right.getText().toString());
		right.performClick();
		waitFor(() -> streets(list).equals(Arrays.asList("搜索结果", "干将东路", "人民路", "临顿路", "平江路", "东环路", "三香路")));
		assertEquals("取消", right.getText().toString());

		// held speak button, what the recognizer hears, then the keyboard's search key
		search.findViewById(R.id.left_btn).performClick();
		View speak = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.traffic_search_voice_speek_button);
		// A press on the pop-up's speak button and a release 100 ms later.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("人民路。")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		// The recognizer's "人民路。" lands in the field without its trailing full stop.
		assertEquals("人民路", edit.getText().toString());
		// The keyboard's search action runs the search too, and the request's street_name shows
		// that the trimmed text was sent.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> streets(list).equals(Arrays.asList("搜索结果", "人民路")));
		assertEquals("人民路", server.lastParams("api/traffic/search_street").get("street_name"));

		// Position 1 is the first street under the "搜索结果" header.
		list.getAdapter().getView(1, null, list).performClick();
		IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(TrafficSearchActivity.RESULT_TYPE_FAVORITE, opened.requestCode);
		assertEquals(TrafficStreetTrafficActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals("2", opened.intent.getStringExtra("roadId"));
		assertEquals("人民路", opened.intent.getStringExtra("roadTitle"));
		// Reading with default true proves the extra was put as false rather than left out. The
		// favourite check below reads with default false for the same reason.
		assertEquals(false, opened.intent.getBooleanExtra("isFavorite", true));

		// clearing the field brings the favourites back; a favourite opens as one
		edit.setText("");
		// Clearing the field restores the home list at once, so no wait is needed.
		assertEquals(home, streets(list));
		list.getAdapter().getView(1, null, list).performClick();
		opened = shadowOf(search).getNextStartedActivityForResult();
		assertEquals("8", opened.intent.getStringExtra("roadId"));
		assertEquals(true, opened.intent.getBooleanExtra("isFavorite", false));
	}
}
