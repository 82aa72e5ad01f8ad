/*
 * Throws a BaseException with the given code and message when the object is null.
 */
package com.lc.ibps.base.core.exception;

/**
 * 断言工具，不满足时抛出 BaseException。
 */
public class Assert {

	public static void notNull(Object obj, String message, int code) throws BaseException {
		if (obj == null) {
			throw new BaseException(code, message);
		}
	}
}
