/*
 * Exercises BoInstanceRepository reads in table mode (rows in generated business tables) and
 * instance mode (JSON in bo_instance). It also covers building models from definitions and JSON,
 * navigating and adding sub-models, and control-value transfer. The static saved helper, shared
 * with the tenant test, defines code with a one-to-many sub-definition code_i and generates the
 * tables. It then saves record id with name a, two child rows and version 3; the private saved
 * passes this class's beans to it.
 */
package com.lc.ibps.base.bo.repository.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.domain.BoInstanceJdbcTemplate;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.core.exception.BaseException;

import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** 读取表单数据（业务表、实例两种方式），数据对象与子对象的组装，控件值转换。 */
@SpringJUnitConfig(BoConfig.class)
class BoInstanceRepositoryImplTest {
	@Resource
	BoInstanceRepository repository;
	@Resource
	BoInstanceJdbcTemplate boInstance;
	@Resource
	BoDefRepository boDefRepository;
	@Resource
	BoDef boDef;
	@Resource
	JdbcTemplate jdbcTemplate;

	/** 定义 code（属性 name，一对多子定义 code_i：属性 sku），生成业务表，存入一条版本 3 的数据 id（两行子数据）。 */
	static void saved(BoDef boDef, BoDefRepository defs, BoInstanceRepository repository, BoInstanceJdbcTemplate boInstance, String code, String id) {
		// No dsAlias is given, so the tables are created in the default data source.
		boDef.save(defs.parse("{\"code\":\"" + code + "\",\"attrs\":[{\"code\":\"name\",\"fieldName\":\"name_\",\"dataType\":\"varchar\"}],"
				+ "\"subBoDefs\":[{\"code\":\"" + code + "_i\",\"fk\":\"pid\",\"fromAttr\":\"id\",\"relation\":\"one2many\","
				+ "\"attrs\":[{\"code\":\"sku\",\"fieldName\":\"sku_\",\"dataType\":\"varchar\"}]}]}", DataFormat.JSON));
		boDef.genBoTable(defs.getByCode(code, 1));
		DataObjectModel model = repository.getDataObjectModelByCode(code, 1, "{\"name\":\"a\",\"" + code + "_i\":[{\"sku\":\"s1\"},{\"sku\":\"s2\"}]}");
		model.setId(id);
		// Version 3 differs from definition version 1, so reading 3 back shows that the row's own
		// version is stored.
		model.setVersion(3);
		boInstance.save("table", model);
	}

	private void saved(String code, String id) {
		saved(boDef, boDefRepository, repository, boInstance, code, id);
	}

	@Test
	void readTableMode() {
		saved("jr1", "t1");
		DataObjectModel model = repository.getDataObjectModel("table", "t1", "jr1", 1);
		assertEquals("t1", model.getId());
		assertEquals("a", model.getString("name"));
		// Child rows are indexed from zero in save order, so [1] is s2.
		assertEquals("s2", model.getString("jr1_i[1].sku"));
		assertEquals(3, model.getVersion());
		// Without a version argument the values sit under the definition code, so name is read as
		// jr1.name.
		assertEquals("a", repository.getDataObjectModel("table", "t1", "jr1").getString("jr1.name"));

		assertTrue(repository.hasData("table", "t1", "jr1", 1));
		assertFalse(repository.hasData("table", "none", "jr1", 1));
		// A missing id gives an empty model, not null or an exception.
		assertTrue(repository.getDataObjectModel("table", "none", "jr1", 1).isEmpty());
	}

	@Test
	void saveAndReadInstanceMode() {
		saved("jr2", "t1");
		DataObjectModel model = repository.getDataObjectModelByCode("jr2", 1, "{\"name\":\"i\"}");
		// Instance mode stores the model data as JSON in bo_instance and returns the id of the new
		// row.
		String id = boInstance.save("instance", model);
		assertEquals("{\"name\":\"i\"}", jdbcTemplate.queryForObject("SELECT data_ FROM bo_instance WHERE id_ = ?", String.class, id));

		assertEquals("i", repository.getDataObjectModel("instance", id, "jr2", 1).getString("name"));
		assertTrue(repository.hasData("instance", id, "jr2", 1));
		assertFalse(repository.hasData("instance", "none", "jr2", 1));
	}

	@Test
	void buildModels() {
		saved("jr3", "t1");
		assertEquals("jr3", repository.getDataObjectModelByCode("jr3").getBoDef().getCode());
		// With a version but no data the model is empty; with data, its values are readable
		// directly.
		assertTrue(repository.getDataObjectModelByCode("jr3", 1).isEmpty());
		assertEquals("x", repository.getDataObjectModelByCode("jr3", "{\"name\":\"x\"}").getString("name"));
		// An unknown code yields null from the one-argument form, but BaseException once a version
		// and data are given.
		assertNull(repository.getDataObjectModelByCode("nojr"));
		assertThrows(BaseException.class, () -> repository.getDataObjectModelByCode("nojr", 1, "{}"));

		// The third argument becomes the model's attribute name; mergeDataObjectModel then
		// overwrites name from the JSON.
		DataObjectModel model = repository.getDataObjectModelFromDefData(boDefRepository.getByCode("jr3", 1), "{\"name\":\"y\"}", "order");
		assertEquals("order", model.getAttrName());
		repository.mergeDataObjectModel(model, "{\"name\":\"z\"}");
		assertEquals("z", model.getString("name"));
	}

	@Test
	void subModels() {
		saved("jr4", "t1");
		DataObjectModel model = repository.getDataObjectModel("table", "t1", "jr4", 1);
		// Returns one model per child row, each tied to the sub-definition jr4_i.
		List<DataObjectModel> items = repository.getDataObjectModels(model, "jr4_i");
		assertEquals(2, items.size());
		assertEquals("s1", items.get(0).getString("sku"));
		assertEquals("jr4_i", items.get(0).getBoDef().getCode());
		assertEquals("s1", repository.getDataObjectModel(model, "jr4_i[0]").getString("sku"));

		// Builds a child model from the first sub-definition. putDataObjectModel appends it after
		// the two stored rows, at index 2.
		DataObjectModel item = repository.createSubDataObjectModel(model.getBoDef().getSubDefList().get(0), "{\"sku\":\"s3\"}");
		repository.putDataObjectModel(model, "jr4_i", item);
		assertEquals("s3", model.getString("jr4_i[2].sku"));
		assertEquals(3, repository.getDataObjectModels(model, "jr4_i").size());
	}

	@Test
	void controlTransfer() {
		DataObjectModel model = new DataObjectModel();
		model.setData("{\"kind\":\"a\"}");
		model.setFormOptions("{\"fields\":[{\"name\":\"kind\",\"field_type\":\"select\",\"field_options\":{\"options\":[{\"val\":\"a\",\"label\":\"Apple\"}]}}]}");
		// Transfer is off by default, so the stored value a stays. Once it is enabled, the select
		// option's label Apple replaces the value.
		repository.executeControlTransfer(model);
		assertEquals("a", model.getString("kind"));
		model.setControlTransferEnabled(true);
		repository.executeControlTransfer(model);
		assertEquals("Apple", model.getString("kind"));
	}
}
