/*
 * Fetches a response body over HTTP with the Apache client and pulls suggestion strings out of a
 * JSON array. makeHttpRequest strips the callback wrapper and parentheses from the body so that
 * its result can be passed to getSearchList, which reads the second element of the top-level
 * array.
 */
package com.pelvevex.http;

import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class YoutubeJSONParserHttp {
	/**
	 * For input such as ["q",[["a",0],["b",0]]] the result is ["a","b"]: the first string of each
	 * inner array. An empty string gives an empty list, and a parse error keeps whatever was added
	 * before it.
	 */
	public static ArrayList<String> getSearchList(String json) {
		ArrayList<String> list = new ArrayList<String>();
		if (!json.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(json);
				JSONArray childJson = jsonArray.getJSONArray(1);
				for (int i = 0; i < childJson.length(); i++) {
					list.add(childJson.getJSONArray(i).getString(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Only the exact strings "POST" and "GET" send a request; any other type leaves the stream
	 * null and returns "". Because html is set only after the full read, an exception or Error
	 * also returns "".
	 */
	public static String makeHttpRequest(String url, String type) {
		String html = "";
		InputStream inputStream = null;
		try {
			if (type.equals("POST")) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
			} else if (type.equals("GET")) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);

				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
			}
			if (inputStream != null) {
				BufferedReader reader = null;
				// From KitKat on, bytes are decoded as ISO-8859-1; older versions use the platform
				// default charset. The reader buffer is 8 characters.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1), 8);
				else
					reader = new BufferedReader(new InputStreamReader(inputStream), 8);
				StringBuilder builder = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line).append("\n");
				}
				inputStream.close();
				html = builder.toString();
				// Removing the callback name and every parenthesis turns a body of the form
				// name(json) into bare JSON; parentheses inside the suggestion text are removed as
				// well.
				html = html.replace("window.google.ac.h", "");
				html = html.replace("(", "");
				html = html.replace(")", "");
			}
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		return html;
	}

}
