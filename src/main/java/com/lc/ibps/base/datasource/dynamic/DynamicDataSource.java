/*
 * Routing data source. Each connection request goes to the source named by the current thread's
 * alias in DbContextHolder, or to the default source when the alias is null or unknown. All
 * sources are built once in the constructor from environment properties as
 * DriverManagerDataSource, which opens a new connection for each request.
 */
package com.lc.ibps.base.datasource.dynamic;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 按线程别名（DbContextHolder）路由的数据源：默认数据源取设置 db.url，
 * 别名取设置 db.aliases 所列的 db.&lt;alias&gt;.url / username / password / type。
 */
public class DynamicDataSource extends AbstractRoutingDataSource implements IDataSource {
	private final Environment env;
	private final Map<String, DataSource> dataSources = new HashMap<String, DataSource>();

	public DynamicDataSource(Environment env) {
		this.env = env;
		Map<Object, Object> targets = new HashMap<Object, Object>();
		// Empty db.aliases gives no aliases, since split returns an empty array. Each alias is
		// trimmed, so "a, b" registers a and b with properties under db.a. and db.b.
		for (String alias : StringUtil.split(env.getProperty("db.aliases", ""), ",")) {
			dataSources.put(alias.trim(), create("db." + alias.trim() + "."));
			targets.put(alias.trim(), dataSources.get(alias.trim()));
		}
		setDefaultTargetDataSource(create("db."));
		setTargetDataSources(targets);
		// Resolves the targets set above. It must run after both setters, or routing would fail.
		afterPropertiesSet();
	}

	private DataSource create(String prefix) {
		return new DriverManagerDataSource(env.getProperty(prefix + "url"), env.getProperty(prefix + "username"), env.getProperty(prefix + "password", ""));
	}

	@Override
	protected Object determineCurrentLookupKey() {
		return DbContextHolder.getDataSource();
	}

	@Override
	public DataSource getDataSource(String alias) {
		// A blank alias returns this routing source itself, and an unknown alias returns null.
		return StringUtil.isBlank(alias) ? this : dataSources.get(alias);
	}

	@Override
	public String getDbType(String alias) {
		// The database type defaults to "h2" when its property is unset.
		return env.getProperty(StringUtil.isBlank(alias) ? "db.type" : "db." + alias + ".type", "h2");
	}
}
