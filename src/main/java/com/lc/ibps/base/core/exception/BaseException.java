/*
 * Runtime exception that carries an integer status code with its message.
 */
package com.lc.ibps.base.core.exception;

/**
 * 带状态码的运行时异常；最后一个参数是异常时作为原因。
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public BaseException(int code, String message, Object... args) {
		// new BaseException(500, "msg", id, e) takes e as the cause. The other arguments are not
		// kept.
		super(message, args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
				? (Throwable) args[args.length - 1] : null);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
