/*
 * Checks, with cache.open=true, that a record read through the repository is served from cache
 * until it is saved again through BoInstanceJdbcTemplate. A direct SQL update goes unseen, while a
 * save replaces the cached value.
 */
package com.lc.ibps.base.bo.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** 缓存打开时，修改数据清除该数据的缓存。 */
@SpringJUnitConfig(BoConfig.class)
@TestPropertySource(properties = "cache.open=true")
class BoInstanceCacheTest {
	@Resource
	BoInstanceJdbcTemplate boInstance;
	@Resource
	BoInstanceRepository repository;
	@Resource
	BoDefRepository boDefRepository;
	@Resource
	BoDef boDef;
	@Resource
	JdbcTemplate jdbcTemplate;

	/**
	 * Reads attribute name of record c1 in table mode for definition jc1 version 1. Every
	 * assertion goes through this helper, so each read can be answered from the cache.
	 */
	private String name() {
		return repository.getDataObjectModel("table", "c1", "jc1", 1).getString("name");
	}

	@Test
	void updateEvictsCachedRecord() {
		BoInstanceJdbcTemplateTest.define(boDef, boDefRepository, "jc1", null, true);
		boInstance.save("table", repository.getDataObjectModelByCode("jc1", 1, "{\"id\":\"c1\",\"name\":\"a\"}"));
		assertEquals("a", name());
		// Writes x behind the repository's back; the next read still returning a proves the first
		// read was cached.
		jdbcTemplate.update("UPDATE t_jc1 SET name_ = 'x'");
		assertEquals("a", name());

		// Saving through boInstance must evict c1, so the following read sees b and not the stale
		// a.
		boInstance.save("table", repository.getDataObjectModelByCode("jc1", 1, "{\"id\":\"c1\",\"name\":\"b\"}"));
		assertEquals("b", name());
	}
}
