/*
 * A checked exception that JsonUtil.fromJson throws in place of Gson's unchecked
 * JsonSyntaxException, so callers have to handle parse failures.
 */
package com.talmelia.hospay;

/**
 * Json转换异常类
 */
public class JsonConvertException extends Exception {

	private static final long serialVersionUID = -3165198006509494272L;

	public JsonConvertException(String message) {
		super(message);
	}

	public JsonConvertException(String message, Throwable cause) {
		super(message, cause);
	}

	public JsonConvertException(Throwable cause) {
		super(cause);
	}

}
