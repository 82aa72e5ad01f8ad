/*
 * Looks up data sources and their database types by alias.
 */
package com.lc.ibps.base.datasource.config;

import javax.sql.DataSource;

/**
 * 按别名取得数据源与其数据库类型；空别名为默认数据源。
 */
public interface IDataSource {

	DataSource getDataSource(String alias);

	String getDbType(String alias);
}
