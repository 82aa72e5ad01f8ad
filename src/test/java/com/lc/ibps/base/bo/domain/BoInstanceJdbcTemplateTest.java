/*
 * Exercises BoInstanceJdbcTemplate.save and remove in table mode against the default data source,
 * checking results with plain SQL. The static define helper, also used by the cache and alias
 * tests, saves a main definition with a one-to-many sub-definition and can generate its tables.
 * save builds a model from JSON with an id and an operation mode, and value flattens the first
 * column of each result row into a list string. The tests cover insert then update, the rules used
 * when no mode is given, refusal when no table exists, and deleting main and child rows.
 */
package com.lc.ibps.base.bo.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.core.exception.BaseException;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** 表单数据存入业务表（新增、修改）与从业务表删除。 */
@SpringJUnitConfig(BoConfig.class)
class BoInstanceJdbcTemplateTest {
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

	/** 保存定义 code（属性 name，一对多子定义 code_i：属性 sku，外键 pid；数据源别名只设在主定义上），genTable 时生成业务表 t_code、t_code_i。 */
	static void define(BoDef boDef, BoDefRepository repo, String code, String dsAlias, boolean genTable) {
		// The fragment is empty when no alias is given, so the JSON simply omits dsAlias;
		// otherwise it ends with a comma so that attrs can follow.
		String ds = dsAlias == null ? "" : "\"dsAlias\":\"" + dsAlias + "\",";
		boDef.save(repo.parse("{\"code\":\"" + code + "\"," + ds + "\"attrs\":[{\"code\":\"name\",\"fieldName\":\"name_\",\"dataType\":\"varchar\"}],"
				+ "\"subBoDefs\":[{\"code\":\"" + code + "_i\",\"fk\":\"pid\",\"fromAttr\":\"id\",\"relation\":\"one2many\","
				+ "\"attrs\":[{\"code\":\"sku\",\"fieldName\":\"sku_\",\"dataType\":\"varchar\"}]}]}", DataFormat.JSON));
		// Without genTable the definition is stored but t_code is never created, which
		// saveWithoutGeneratedTableIsRefused relies on.
		if (genTable) {
			boDef.genBoTable(repo.getByCode(code, 1));
		}
	}

	private String save(String code, String id, String mode, String data) {
		DataObjectModel model = repository.getDataObjectModelByCode(code, 1, data);
		model.setId(id);
		model.setOperationMode(mode);
		return boInstance.save("table", model);
	}

	private String value(String sql, Object... args) {
		// queryForList returns each row as a map, and only its first value is kept, in row order;
		// for example, rows with a and b give the string [a, b].
		return String.valueOf(jdbcTemplate.queryForList(sql, args).stream().map(row -> row.values().iterator().next()).toList());
	}

	@Test
	void saveInsertsThenUpdates() {
		define(boDef, boDefRepository, "ji1", null, true);
		DataObjectModel model = repository.getDataObjectModelByCode("ji1", 1, "{\"name\":\"a\",\"ji1_i\":[{\"sku\":\"s1\"},{\"sku\":\"s2\"}]}");
		model.setId("k1");
		// The tenant id is set only on this first insert. Later saves without it must leave
		// tenant_id_ as tn, as checked below.
		model.setTenantId("tn");
		assertEquals("k1", boInstance.save("table", model));
		assertEquals("[a]", value("SELECT name_ FROM t_ji1 WHERE id_ = ?", "k1"));
		assertEquals("[s1, s2]", value("SELECT sku_ FROM t_ji1_i WHERE pid_ = ? ORDER BY sku_", "k1"));

		// Explicit update mode replaces the child rows: s1 and s2 become just s3.
		assertEquals("k1", save("ji1", null, "update", "{\"id\":\"k1\",\"name\":\"b\",\"ji1_i\":[{\"sku\":\"s3\"}]}"));
		assertEquals("[b]", value("SELECT name_ FROM t_ji1"));
		assertEquals("[s3]", value("SELECT sku_ FROM t_ji1_i"));
		// 没有操作类型：主键已存在时修改（没给的子表与扩展值不变），不存在时新增
		save("ji1", null, null, "{\"id\":\"k1\",\"name\":\"c\"}");
		save("ji1", null, null, "{\"id\":\"k2\",\"name\":\"d\"}");
		assertEquals("[c, d]", value("SELECT name_ FROM t_ji1 ORDER BY id_"));
		assertEquals("[tn]", value("SELECT tenant_id_ FROM t_ji1 WHERE id_ = 'k1'"));
		assertEquals("[s3]", value("SELECT sku_ FROM t_ji1_i"));
		// 只带子表数据：不改主表，重写子表，返回数据的主键；空表单以模型的id新增
		assertEquals("k1", save("ji1", null, null, "{\"id\":\"k1\",\"ji1_i\":[{\"sku\":\"s4\"}]}"));
		assertEquals("[s4]", value("SELECT sku_ FROM t_ji1_i"));
		// The id k3 comes from the model, not from the empty JSON, and still creates a main row.
		assertEquals("k3", save("ji1", "k3", null, "{}"));
		assertEquals("[k1, k2, k3]", value("SELECT id_ FROM t_ji1 ORDER BY id_"));
	}

	@Test
	void saveWithoutGeneratedTableIsRefused() {
		define(boDef, boDefRepository, "ji2", null, false);
		// t_ji2 was never generated, so saving fails with BaseException.
		assertThrows(BaseException.class, () -> save("ji2", "k1", null, "{\"name\":\"a\"}"));
	}

	@Test
	void removeDeletesRowsAndSubRows() {
		define(boDef, boDefRepository, "ji3", null, true);
		for (String id : new String[] { "r1", "r2", "r3" }) {
			save("ji3", id, null, "{\"name\":\"" + id + "\",\"ji3_i\":[{\"sku\":\"" + id + "\"}]}");
		}
		// The ids are varargs. r1 and r2 are removed along with their child rows, found through
		// pid_, leaving only r3 in both tables.
		boInstance.remove("table", "ji3", 1, "r1", "r2");
		assertEquals("[r3]", value("SELECT id_ FROM t_ji3"));
		assertEquals("[r3]", value("SELECT pid_ FROM t_ji3_i"));
	}
}
