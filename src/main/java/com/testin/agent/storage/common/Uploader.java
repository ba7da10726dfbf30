/*
 * Sends one text body as an HTTP POST. Failures are reported only through the agent log, and the
 * caller gets no result.
 */
package com.testin.agent.storage.common;

import com.testin.agent.core.AgentLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Uploader {

	/**
	 * Ten seconds, applied both to connecting and to reading the response.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * POSTs the data to the url, as JSON when json is true, else as plain text.
	 */
	public void upload(String url, String data, boolean json) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Content-Type",
					json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");

			OutputStream out = connection.getOutputStream();
			out.write(data.getBytes(StandardCharsets.UTF_8));
			out.close();

			// Reading the response code completes the request; the response body is never read.
			int code = connection.getResponseCode();
			// Integer division keeps the hundreds digit: 204 gives 2 and passes, while 301 gives 3
			// and is logged as a failure.
			if (code / 100 != 2) {
				throw new IOException("upload failed: HTTP " + code);
			}
		} catch (IOException e) {
			AgentLogger.log(e);
		} finally {
			// Runs on success and failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
