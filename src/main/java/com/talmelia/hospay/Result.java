/*
 * Wraps a response as code and msg strings plus a list of Pojo records; setList keeps the given
 * list reference, and getList returns null until set.
 */
package com.talmelia.hospay;

import java.io.Serializable;
import java.util.List;

public class Result implements Serializable{

	private static final long serialVersionUID = 2798027918376292161L;
	private String code;
	private String msg;
	
	private List<Pojo> list;

	public String getCode() {
		return code;
	}

	public List<Pojo> getList() {
		return list;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setList(List<Pojo> list) {
		this.list = list;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
}
