/*
 * Uploads a small PNG three times, attaches the three returned urls to a comment on report 1, and
 * opens that comment's second thumbnail in the picture viewer. The viewer titles it "2/3" and
 * caches the download under the url's hashCode. Its save button copies the cached file into
 * DOWNLOAD_DIR, and a second press is refused because the file already exists.
 */
package com.example.citytraffic.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.example.citytraffic.R;
import com.example.citytraffic.TrafficTestBase;
import com.example.citytraffic.http.TrafficRestService;
import com.example.mylib.base.Constant;
import com.example.util.MD5HashUtil;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TrafficPhotoTest extends TrafficTestBase {
	/** A 2x2 PNG. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEklEQVR4nGP4z8DAAMIM/4EAAB/uBfsL2WiLAAAAAElFTkSuQmCC");

	@Test
	public void thumbnailOpensPictureAndSaveCopiesIt() throws Exception {
		// The PNG is written under AUDIO_DIR, so uploadFile has a local path to read from.
		File png = new File(Constant.AUDIO_DIR, "photo.png");
		Files.write(png.toPath(), PNG);
		String[] urls = new String[3];
		for (int i = 0; i < 3; i++) {
			String answer = TrafficRestService.uploadFile("photo.png", "1", "image", "traffic_comment", MD5HashUtil.sign("1"), png.getPath());
			// Each upload answers with the stored file's url in "data", and those three urls
			// become img1 to img3 of the comment.
			urls[i] = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("url").getAsString();
		}
		TrafficDetailTest.comment("1", "现场照片", urls);
		TrafficDetailNewActivity detail = TrafficDetailTest.open(TrafficDetailTest.report("1"));
		ListView list = TrafficDetailTest.list(detail);
		waitFor(() -> rows(list).getCount() == 1);
		rows(list).getView(0, null, list).findViewById(R.id.img2).performClick();

		TrafficDisclosurePhotoActivity photo = start(TrafficDisclosurePhotoActivity.class, shadowOf(detail).getNextStartedActivity());
		TextView title = photo.findViewById(R.id.disclosure_picture_detail_top_title);
		waitFor(() -> "2/3".equals(title.getText().toString()));
		// The cache name is the url's String.hashCode plus ".png"; a url hashing to 12345 would be
		// cached as 12345.png.
		File cached = new File(Constant.IMAGE_CACHE_DIR, urls[1].hashCode() + ".png");
		waitFor(cached::exists);
		photo.findViewById(R.id.disclosure_picture_detail_top_all_image).performClick();
		waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		// The saved copy keeps the cache file's name and must match the uploaded bytes exactly.
		assertArrayEquals(PNG, Files.readAllBytes(new File(Constant.DOWNLOAD_DIR, cached.getName()).toPath()));
		photo.findViewById(R.id.disclosure_picture_detail_top_all_image).performClick();
		waitFor(() -> "文件已存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
