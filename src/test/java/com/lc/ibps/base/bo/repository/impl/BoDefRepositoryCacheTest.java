/*
 * Runs with cache.open=true in a fresh Spring context (DirtiesContext before the class), so
 * start-up preloading sees a definition inserted beforehand. storeBeforeStart writes that row
 * straight over JDBC before the context exists, and definitionsCachedAtStart then finds it in the
 * ibps.bo region, keyed by its id. getByCodeVersionServedFromCache shows that reads by code and
 * version return the cached tree after a direct SQL change.
 */
package com.lc.ibps.base.bo.repository.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javax.annotation.Resource;

import net.oschina.j2cache.CacheChannel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.annotation.DirtiesContext.ClassMode;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** 缓存开启时按编码版本读取走缓存；启动时预加载定义（新上下文，库中已有定义）。 */
@SpringJUnitConfig(BoConfig.class)
@TestPropertySource(properties = "cache.open=true")
@DirtiesContext(classMode = ClassMode.BEFORE_CLASS)
class BoDefRepositoryCacheTest {
	static final String STORED_ID = UniqueIdUtil.getId();

	@Resource
	private BoDefRepository repo;
	@Resource
	private BoDef boDef;
	@Resource
	private CacheChannel cache;
	@Resource
	private JdbcTemplate jdbc;

	/** 上下文启动前已在库中的定义。 */
	@BeforeAll
	static void storeBeforeStart() throws Exception {
		// Reads db.url from ibps-bo.properties, so the row lands in the database the context later
		// opens.
		String url = PropertiesLoaderUtils.loadAllProperties("ibps-bo.properties").getProperty("db.url");
		try (Connection con = DriverManager.getConnection(url, "sa", "")) {
			// The schema must exist before the insert, because this runs before any Spring context
			// is created.
			con.createStatement().execute("RUNSCRIPT FROM 'classpath:db/schema.sql'");
			PreparedStatement ps = con.prepareStatement("INSERT INTO bo_def (id_, code_, version_, is_main_) VALUES (?, ?, 1, 'Y')");
			ps.setString(1, STORED_ID);
			ps.setString(2, STORED_ID);
			ps.executeUpdate();
		}
	}

	@Test
	void definitionsCachedAtStart() {
		assertEquals(STORED_ID, ((BoDefPo) cache.get("ibps.bo", STORED_ID).getValue()).getCode());
	}

	@Test
	void getByCodeVersionServedFromCache() {
		BoDefPo po = repo.parse("{'code':'bc_cache','name':'Cached','attrs':[{'code':'title','fieldName':'title_'}],'subBoDefs':[{'code':'bc_cache_item','fk':'pid'}]}"
				.replace('\'', '"'), DataFormat.JSON);
		boDef.save(po);
		BoDefPo first = repo.getByCode("bc_cache", 1);
		assertEquals("title_", first.getAttr("title").getFieldName());
		// Changes the name directly in bo_def, bypassing the cache.
		jdbc.update("UPDATE bo_def SET name_ = ? WHERE id_ = ?", "Changed", po.getId());
		BoDefPo second = repo.getByCode("bc_cache", 1);
		// The name is still Cached and the attrs and sub-definitions are intact, so the second
		// call returned the cached tree instead of reloading it.
		assertEquals("Cached", second.getName());
		assertEquals("title_", second.getAttr("title").getFieldName());
		assertEquals("pid", second.getSubDefList().get(0).getFk());
	}
}
