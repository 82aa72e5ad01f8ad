/*
 * Repeats the table-mode read checks with tenants enabled and tenant data read through
 * JdbcTemplate, using the shared saved helper under tenant t1. The tenant id lives in
 * TenantContext, so reset clears it after each test to keep it from leaking into later tests.
 */
package com.lc.ibps.base.bo.repository.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.domain.BoInstanceJdbcTemplate;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.saas.context.TenantContext;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** 租户开启且设置走 JdbcTemplate 时，经 JdbcTemplate 读取业务表数据。 */
@SpringJUnitConfig(BoConfig.class)
@TestPropertySource(properties = { "tenant.enabled=true", "db.tenant.datasource.jdbctemplate=true", "tenant.datasource.auth=default" })
class BoInstanceRepositoryTenantTest {
	@Resource
	BoInstanceRepository repository;
	@Resource
	BoInstanceJdbcTemplate boInstance;
	@Resource
	BoDefRepository boDefRepository;
	@Resource
	BoDef boDef;

	@AfterEach
	void reset() {
		TenantContext.setCurrentTenantId(null);
	}

	@Test
	void readThroughJdbcTemplate() {
		// Set before saved, so both the writes and the reads run with tenant t1 current.
		TenantContext.setCurrentTenantId("t1");
		BoInstanceRepositoryImplTest.saved(boDef, boDefRepository, repository, boInstance, "jt1", "t1");
		DataObjectModel model = repository.getDataObjectModel("table", "t1", "jt1", 1);
		assertEquals("a", model.getString("name"));
		assertEquals("s2", model.getString("jt1_i[1].sku"));
		assertEquals(3, model.getVersion());
		// The five-argument overload with a null alias reads the same row.
		assertEquals("a", repository.getDataObjectModel("table", "t1", "jt1", 1, null).getString("name"));
		assertTrue(repository.hasData("table", "t1", "jt1", 1));
		// An unknown id reports no data through this path too.
		assertFalse(repository.hasData("table", "none", "jt1", 1));
	}
}
