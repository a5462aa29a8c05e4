/*
 * Blocking form POST that returns the response body as UTF-8, or an empty string on any failure,
 * so callers run it off the main thread and treat "" as failure.
 */
package com.lanridex.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步POST请求
 */
public class GetPostUtil {

	/**
	 * 以表单形式POST,返回响应内容,失败时返回空串
	 */
	public static String doPost(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			// form is sent byte for byte, so callers must URL-encode the values themselves.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The whole body is collected before decoding, so a UTF-8 character split across reads
			// still decodes correctly.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Connection errors, timeouts and HTTP error statuses, for which getInputStream
			// throws, all end here.
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
