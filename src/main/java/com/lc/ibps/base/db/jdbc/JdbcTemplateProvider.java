/*
 * Keeps one JdbcTemplate per data source alias, created lazily from IDataSource and held for the
 * bean's life. It also runs groups of batched statements in one transaction and runs
 * named-parameter queries on a template.
 */
package com.lc.ibps.base.db.jdbc;

import com.lc.ibps.base.datasource.config.IDataSource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 按数据源别名提供 JdbcTemplate，并在该数据源的事务中执行成组的SQL。
 */
@Component
public class JdbcTemplateProvider {
	private final Map<String, JdbcTemplate> templates = new ConcurrentHashMap<String, JdbcTemplate>();

	@Resource
	private IDataSource dataSource;

	public JdbcTemplate getJdbcTemplate(String alias) {
		// A null alias is stored under "", the default source. computeIfAbsent builds each
		// template at most once, even when calls overlap.
		return templates.computeIfAbsent(alias == null ? "" : alias, key -> new JdbcTemplate(dataSource.getDataSource(key)));
	}

	/**
	 * 每条SQL以其参数行批量执行，全部在一个事务中。
	 */
	public void executeSqlsInTranscation(JdbcTemplate jdbcTemplate, Map<String, List<Object[]>> sqls) {
		// Each call makes a new transaction manager on the template's DataSource. A runtime
		// exception from any batch rolls back every statement run so far.
		new TransactionTemplate(new DataSourceTransactionManager(jdbcTemplate.getDataSource())).executeWithoutResult(status -> {
			for (Map.Entry<String, List<Object[]>> entry : sqls.entrySet()) {
				// Statements run in the map's iteration order, so a LinkedHashMap keeps them in
				// insertion order.
				jdbcTemplate.batchUpdate(entry.getKey(), entry.getValue());
			}
		});
	}

	/**
	 * 以命名参数（:name）查询。
	 */
	public SqlRowSet queryForRowSetByPrimary(JdbcTemplate jdbcTemplate, String sql, Map<String, Object> params) {
		return new NamedParameterJdbcTemplate(jdbcTemplate).queryForRowSet(sql, params);
	}
}
