/*
 * Calls TrafficRestService methods directly against the test server, for the accident, upload,
 * push-setting and street-detail calls that no screen covers. Each test writes through one call
 * and reads back through another. A committed accident appears in the user's history and the
 * claims list, an uploaded file downloads unchanged, and closing push flips the setting. Models
 * are read through getters or, where the fields are private, by reflection.
 */
package com.example.citytraffic.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.os.Environment;

import com.example.citytraffic.TrafficTestBase;
import com.example.citytraffic.model.TrafficAccidentHistoryModel.AccidentHistoryItem;
import com.example.citytraffic.model.TrafficAccidentServiceModel;
import com.example.citytraffic.model.TrafficStreetDetailModel;
import com.example.mylib.base.Constant;
import com.example.util.MD5HashUtil;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** The calls of TrafficRestService that no screen makes. */
public class TrafficRestServiceTest extends TrafficTestBase {

	@Test
	public void accidentIsInTheUsersHistoryAndTheClaims() throws Exception {
		Constant.userId = 1;
		// commitAccident returns the raw JSON answer, parsed here to get the accident number.
		JSONObject sent = new JSONObject(TrafficRestService.commitAccident("1", "f.jpg", "b.jpg", "c.jpg", "l.jpg",
				"l2.jpg", "m.jpg", "苏E12345", "13800000001", "苏E54321", "13800000002", "31.3", "120.6", "人民路",
				"31.29", "120.59"));
		assertEquals(0, sent.getInt("errorCode"));
		String no = sent.getJSONObject("data").getString("accident_no");
		// Both the user's history and the claims list must show this accident first, with the
		// fields sent.
		for (TrafficAccidentServiceModel model : Arrays.asList(TrafficRestService.getAccidentHistory("1", "1"),
				TrafficRestService.getAccidentService())) {
			assertEquals("0", model.getErrorCode());
			AccidentHistoryItem item = model.getData().getList().get(0);
			assertEquals(no, item.getAccident_no());
			assertEquals("苏E54321", item.getB_plate());
			assertEquals("120.6", item.getBaidu_lng());
			assertEquals("人民路", item.getAddress());
		}
		// User "2" has no accidents, which the server answers with errorCode "4".
		assertEquals("4", TrafficRestService.getAccidentHistory("2", "1").getErrorCode());
	}

	@Test
	public void accidentPictureIsUploadedFromExternalStorage() throws Exception {
		byte[] picture = { (byte) 0xFF, (byte) 0xD8, 13, 10, 45, 45, 0, (byte) 0xFF, (byte) 0xD9 };
		// uploadFile is given only the name, so the file must sit in WISECITY on external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "WISECITY/crash.jpg");
		Files.write(file.toPath(), picture);
		Object model = TrafficRestService.uploadFile("crash.jpg", "1", "image", "accident", MD5HashUtil.sign("1"));
		assertEquals("0", getField(model, "errorCode"));
		// the answer is UTF-8: its Chinese text comes through whole, here and in the screens' upload
		assertEquals("上传成功", getField(model, "errorMsg"));
		String url = getField(getField(model, "data"), "url");
		// The returned URL serves back exactly the bytes written.
		assertArrayEquals(picture, new URL(url).openStream().readAllBytes());
		Map<String, String> sent = server.lastParams("api/usercenter/file_upload");
		assertEquals("accident", sent.get("category"));
		assertEquals(MD5HashUtil.sign("1"), sent.get("sign"));
		// This overload takes an explicit path and returns the answer as a string.
		String answer = TrafficRestService.uploadFile("crash.jpg", "1", "image", "traffic", MD5HashUtil.sign("1"), file.getPath());
		assertEquals("上传成功", new JSONObject(answer).getString("errorMsg"));
	}

	@Test
	public void pushCloseIsTheUsersSetting() {
		Constant.userId = 1;
		assertEquals("0", getField(getField(TrafficRestService.get_push_setting(), "data"), "is_close"));
		assertEquals("0", getField(TrafficRestService.set_push_close("1"), "errorCode"));
		// After set_push_close, is_close reads "1".
		assertEquals("1", getField(getField(TrafficRestService.get_push_setting(), "data"), "is_close"));
	}

	@Test
	public void streetDetailIsTheReport() {
		TrafficStreetDetailModel detail = TrafficRestService.getStreetDetail("3");
		assertEquals("0", detail.getErrorCode());
		assertEquals("星湖街路口积水较深，小型车辆谨慎通过", detail.data.content);
		assertEquals("李女士", detail.data.user_name);
		// An unknown id answers "4".
		assertEquals("4", TrafficRestService.getStreetDetail("99").getErrorCode());
	}
}
