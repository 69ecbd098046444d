/*
 * commit turns the map into JSON with a fresh Gson, keeps that text in content, also parses it
 * into a Pojo kept in request, and returns the JSON.
 */
package com.talmelia.hospay;

import com.google.gson.Gson;

import java.util.HashMap;

public class PayBuild {
	private String content = "";
	private Pojo request;

	public String commit(HashMap<String, String> m) {
		content = new Gson().toJson(m);
		try {
			request = JsonUtil.fromJson(content, Pojo.class);
		} catch (JsonConvertException e) {
			// A parse failure only prints its stack trace, so request keeps its earlier value, and
			// the JSON text is still returned.
			e.printStackTrace();
		}
		return content;
	}
}
