/*
 * Sends a JSON body as UTF-8 by POST and returns the reply decoded as UTF-8 text, with lines
 * joined by \n.
 */
package utility.tools;

import common.YosException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/**
 * HTTP请求
 */
public class WebRequest {

	/**
	 * 以UTF-8 POST JSON，返回应答文本
	 */
	public String doPost(String body, String url) throws YosException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Output must be enabled before getOutputStream(), and the body is fully written and
			// closed before the response is read.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			try (OutputStream outputStream = connection.getOutputStream()) {
				outputStream.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream() throws for HTTP error statuses, which surfaces here as a
			// YosException.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				return reader.lines().collect(Collectors.joining("\n"));
			}
		} catch (IOException e) {
			// The message includes the URL and the exception's class and text.
			throw new YosException("请求" + url + "失败：" + e);
		}
	}
}
