/*
 * Reads the db.business.table.case setting through AppUtil, giving an empty string when it is
 * unset.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 数据库相关设置。
 */
public class DbUtil {

	/** 业务表名大小写：upper、lower 或空（不转换）。 */
	public static String getBusinessTableUpperOrLower() {
		return AppUtil.getProperty("db.business.table.case", "");
	}
}
