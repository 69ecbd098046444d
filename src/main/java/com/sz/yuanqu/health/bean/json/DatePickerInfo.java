/*
 * Holds a date picker's settings as plain strings: upper and lower bounds, a format, a callback
 * name and a text. Each one is read and written only through its getter and setter, with no
 * checking.
 */
package com.sz.yuanqu.health.bean.json;

public class DatePickerInfo {

	private String max;
	private String min;
	private String format;
	private String callback;
	private String text;


	public String getCallback() {
		return callback;
	}

	public String getFormat() {
		return format;
	}

	public String getMax() {
		return max;
	}

	public String getMin() {
		return min;
	}

	public String getText() {
		return text;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public void setText(String text) {
		this.text = text;
	}


}
