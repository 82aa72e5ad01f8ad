/*
 * Runs SQL text with #{} placeholders through MyBatis without mapper files. getStatementId
 * registers one SELECT statement per distinct SQL text in the shared Configuration. query then
 * opens a session on the chosen data source and collects each row as a Map, with Clob values
 * turned into strings. Registered statements stay in the Configuration, so the same text is parsed
 * once.
 */
package com.lc.ibps.base.db.mybatis;

import com.lc.ibps.base.datasource.config.IDataSource;

import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.defaults.DefaultSqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.transaction.SpringManagedTransaction;
import org.springframework.stereotype.Component;
import org.springframework.util.DigestUtils;

/**
 * 通过 MyBatis 执行生成的查询SQL（#{} 占位符），每个SQL文本注册一次映射语句，结果为 Map。
 */
@Component
public class MybatisTemplateProvider {

	@Resource
	private SqlSessionTemplate sqlSessionTemplate;

	@Resource
	private IDataSource dataSource;

	/**
	 * 在别名数据源（空为默认）上执行查询，参与该数据源上已开启的事务；大文本值转为字符串。
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> query(String sql, Map<String, Object> param, String dsAlias) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Configuration configuration = sqlSessionTemplate.getConfiguration();
		String id = getStatementId(sql);
		// SpringManagedTransaction gets and releases the connection through Spring's
		// DataSourceUtils, which joins a transaction already active on this data source.
		// Try-with-resources closes the session after the rows are read.
		try (SqlSession session = new DefaultSqlSession(configuration, configuration.newExecutor(new SpringManagedTransaction(dataSource.getDataSource(dsAlias))))) {
			session.select(id, param, context -> {
				Map<String, Object> row = (Map<String, Object>) context.getResultObject();
				// Clobs are read inside the handler while the connection is still open.
				row.replaceAll((key, value) -> value instanceof Clob ? toString((Clob) value) : value);
				list.add(row);
			});
		}
		return list;
	}

	private String toString(Clob clob) {
		try {
			return clob.getSubString(1, (int) clob.length());
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private String getStatementId(String sql) {
		// The MD5 hex of the UTF-8 SQL gives a fixed-length id, so identical text reuses one
		// statement. Any change to the text, even whitespace, registers a new one.
		String id = "MybatisTemplateProvider.query_" + DigestUtils.md5DigestAsHex(sql.getBytes(StandardCharsets.UTF_8));
		Configuration configuration = sqlSessionTemplate.getConfiguration();
		// Locking the shared Configuration stops two threads from registering the same id, which
		// addMappedStatement would reject as a duplicate.
		synchronized (configuration) {
			if (!configuration.hasStatement(id, false)) {
				SqlSource sqlSource = configuration.getDefaultScriptingLanguageInstance().createSqlSource(configuration, sql, Map.class);
				// An empty result map of type Map makes MyBatis return each row as a map from
				// column label to value.
				ResultMap resultMap = new ResultMap.Builder(configuration, id + "-Inline", Map.class, new ArrayList<>()).build();
				MappedStatement statement = new MappedStatement.Builder(configuration, id, sqlSource, SqlCommandType.SELECT)
						.resultMaps(Collections.singletonList(resultMap)).build();
				configuration.addMappedStatement(statement);
			}
		}
		return id;
	}
}
