/*
 * Sends a form-encoded POST with HttpURLConnection and returns the response body decoded as UTF-8;
 * every I/O failure inside the request becomes an empty string.
 */
package com.example.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单方式的POST请求
 */
public class HttpClientPost {
	/**
	 * 以UTF-8表单编码提交params，返回应答内容；连接失败或应答不是200时返回""（调用处据此提示网络连接失败）
	 */
	public static String executePost(String url, Map<String, String> params, int connectTimeout, int readTimeout,
			String type) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Pairs follow the map's iteration order. A null value keeps its key with nothing
			// after the equals sign, so {a: "x y", b: null} gives a=x+y&b=.
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			if (entry.getValue() != null) {
				body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A status other than 200 is turned into an IOException, so the catch below maps it to
			// the same "" as a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			// Runs after both the return and the catch, so the connection is released on every
			// path.
			conn.disconnect();
		}
	}
}
