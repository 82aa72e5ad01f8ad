/*
 * Checks that a definition whose main part carries data-source alias ds2 keeps its business tables
 * in the ds2 H2 database. Writes set the thread alias with setDsAliasLocal and clear it with
 * removeDsAliasLocal in a finally block, so the alias is cleared even when save or remove throws.
 * Reads pass the alias as an argument instead. The test then checks existence, update and delete
 * against ds2, and checks that a failed read leaves no data source on the thread.
 */
package com.lc.ibps.base.bo.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** 主定义的数据源别名 ds2（子定义随主定义）：数据写入 ds2，按别名读回（失败时也清除线程数据源），存在判断、修改与删除。 */
@SpringJUnitConfig(BoConfig.class)
@TestPropertySource(properties = { "db.aliases=ds2", "db.ds2.url=jdbc:h2:mem:ds2;DB_CLOSE_DELAY=-1", "db.ds2.username=sa" })
class BoInstanceDsAliasTest {
	@Resource
	BoInstanceJdbcTemplate boInstance;
	@Resource
	BoInstanceRepository repository;
	@Resource
	BoDefRepository boDefRepository;
	@Resource
	BoDef boDef;
	@Resource
	JdbcTemplateProvider provider;

	@Test
	void saveAndReadInAliasDataSource() {
		// The alias is given only to the main definition; the sub-definition jd1_i follows it, as
		// the t_jd1_i count in ds2 later confirms.
		BoInstanceJdbcTemplateTest.define(boDef, boDefRepository, "jd1", "ds2", true);
		DataObjectModel model = repository.getDataObjectModelByCode("jd1", 1, "{\"name\":\"a\",\"jd1_i\":[{\"sku\":\"s1\"}]}");
		model.setId("d1");
		boInstance.setDsAliasLocal("ds2");
		try {
			boInstance.save("table", model);
		} finally {
			boInstance.removeDsAliasLocal();
		}
		// The row lands in ds2, while the default data source (null alias) has no T_JD1 table at
		// all; the UPPER comparison matches however the table name is stored.
		assertEquals("[d1]", provider.getJdbcTemplate("ds2").queryForList("SELECT id_ FROM t_jd1", String.class).toString());
		assertEquals(0, provider.getJdbcTemplate(null).queryForObject(
				"SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_NAME) = 'T_JD1'", Integer.class));

		DataObjectModel read = repository.getDataObjectModel("table", "d1", "jd1", 1, "ds2");
		assertEquals("a", read.getString("name"));
		assertEquals("s1", read.getString("jd1_i[0].sku"));

		// 存在判断、修改前的存在判断与删除前的读取都在定义的数据源上
		assertTrue(repository.hasData("table", "d1", "jd1", 1));
		// The update and the remove run under the same thread alias. The remove must also delete
		// the child row in t_jd1_i.
		read.set("name", "b");
		boInstance.setDsAliasLocal("ds2");
		try {
			boInstance.save("table", read);
			assertEquals("[b]", provider.getJdbcTemplate("ds2").queryForList("SELECT name_ FROM t_jd1", String.class).toString());
			boInstance.remove("table", "jd1", 1, "d1");
		} finally {
			boInstance.removeDsAliasLocal();
		}
		// Zero child rows means the remove reached the sub table in ds2 as well.
		assertEquals(0, provider.getJdbcTemplate("ds2").queryForObject("SELECT COUNT(*) FROM t_jd1_i", Integer.class));

		// 读取失败时线程上的数据源同样清除
		provider.getJdbcTemplate("ds2").execute("DROP TABLE t_jd1");
		// With the main table gone, the read with alias ds2 must throw BaseException instead of
		// returning a model.
		assertThrows(BaseException.class, () -> repository.getDataObjectModel("table", "d1", "jd1", 1, "ds2"));
		assertNull(DbContextHolder.getDataSource());
	}
}
