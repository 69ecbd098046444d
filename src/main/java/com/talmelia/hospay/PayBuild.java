package com.talmelia.hospay;

import com.google.a.e;

import java.util.HashMap;

public class PayBuild {
	private String content = "";
	private Pojo urls;

	public String commit(HashMap<String, String> m) {
		content = new e().a(m);
		try {
			urls = JsonUtil.fromJson(content, Pojo.class);
		} catch (JsonConvertException e) {
			e.printStackTrace();
		}
		return content;
	}
}
