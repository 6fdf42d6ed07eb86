/*
 * Builds a form-encoded query from params and either sends it as the request body, when method is
 * "post" in any case, or appends it to the URL. It returns the whole reply decoded as UTF-8 text,
 * and errors from connecting, writing or reading propagate to the caller.
 */
package com.fxlib.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 请求：参数以表单编码，"post" 放在请求体，其余放在 URL 上；返回应答文本
 */
public class FJHttp {
	public static String request(String url, Map<String, String> params, String method) throws Exception {
		StringBuilder query = new StringBuilder();
		// Keys are appended as given and only values are URL-encoded; a null value becomes empty,
		// so {a=null, b="x y"} yields "a=&b=x+y".
		if (params != null)
			for (Map.Entry<String, String> e : params.entrySet())
				query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append("=")
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		boolean post = "post".equalsIgnoreCase(method);
		// With no params, or with a POST, the URL is used unchanged; otherwise "?" and the query
		// are appended to it.
		HttpURLConnection conn = (HttpURLConnection) new URL(post || query.length() == 0 ? url : url + "?" + query)
				.openConnection();
		// Timeouts are in milliseconds: 10 s to connect and 20 s for each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (post) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(query.toString().getBytes("UTF-8"));
			}
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				reply.write(buf, 0, n);
		}
		return reply.toString("UTF-8");
	}
}
