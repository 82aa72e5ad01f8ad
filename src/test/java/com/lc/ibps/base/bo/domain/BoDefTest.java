/*
 * Integration tests for BoDef against a live database. They check results with direct SQL through
 * JdbcTemplate rather than through the repositories. Helpers build definitions from a compact JSON
 * template, save them as object type, read single values, and assert a refusal by its state code.
 * Each test uses its own codes, so the tests share one database without colliding.
 */
package com.lc.ibps.base.bo.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.core.exception.BaseException;

import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** 定义的保存、主版本、建表、删除、分类、复制与记录维护。 */
@SpringJUnitConfig(BoConfig.class)
class BoDefTest {
	@Resource
	private BoDef boDef;
	@Resource
	private BoDefRepository repo;
	@Resource
	private BoAttribute boAttribute;
	@Resource
	private BoAttrColumn boAttrColumn;
	@Resource
	private BoDefRel boDefRel;
	@Resource
	private BoColumnRepository columnRepo;
	@Resource
	private BoTableRelRepository tableRelRepo;
	@Resource
	private JdbcTemplate jdbc;

	/** 属性 id、title 的定义；sub 非空时带一个新子定义（外键 pid，属性 qty）。 */
	private BoDefPo def(String code, String boType, String sub) {
		// The child joins through foreign key pid on the parent's id attribute, in a one-to-many
		// relation.
		String subs = sub == null ? "" : ",'subBoDefs':[{'code':'" + sub + "','name':'" + sub
				+ "','fk':'pid','fromAttr':'id','relation':'one2many','attrs':[{'code':'qty','fieldName':'qty_','dataType':'number'}]}]";
		// The template is written with single quotes and converted to double quotes before
		// parsing, so codes must not contain a quote.
		return repo.parse(("{'code':'" + code + "','name':'" + code + "','boType':'" + boType + "','attrs':[{'code':'id','fieldName':'id_',"
				+ "'dataType':'varchar'},{'code':'title','fieldName':'title_','dataType':'varchar'}]" + subs + "}").replace('\'', '"'), DataFormat.JSON);
	}

	private BoDefPo saved(String code, String sub) {
		BoDefPo po = def(code, "object", sub);
		boDef.save(po);
		return po;
	}

	private int count(String sql, Object... args) {
		// queryForObject fails unless exactly one row comes back. The helper is also used to read
		// plain integers such as versions.
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	private String value(String sql, Object... args) {
		return jdbc.queryForObject(sql, String.class, args);
	}

	private static void refused(StateEnum state, Executable job) {
		// Compares the state codes, not the messages, of the thrown BaseException.
		assertEquals(state.getCode(), assertThrows(BaseException.class, job).getCode());
	}

	private boolean hasTable(String name) {
		// The name is upper-cased before the metadata lookup, so callers can pass it in any case.
		return count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?", name.toUpperCase()) == 1;
	}

	@Test
	void saveUpdateDeployAndMainVersion() {
		BoDefPo po = saved("bd_save", "bd_save_item");
		String id = po.getId();
		String subId = po.getSubDefList().get(0).getId();
		// A first save yields version 1 as the main version, and the relation path joins the
		// parent and child ids with a dot.
		assertEquals("Y", value("SELECT is_main_ FROM bo_def WHERE code_ = 'bd_save' AND version_ = 1"));
		assertEquals(2, count("SELECT COUNT(*) FROM bo_attr WHERE def_id_ = ?", id));
		assertEquals("qty_", value("SELECT field_name_ FROM bo_attr_column WHERE def_id_ = ?", subId));
		assertEquals(id + "." + subId, value("SELECT path_ FROM bo_def_rel WHERE parent_id_ = ? AND sub_id_ = ? AND fk_ = 'pid'", id, subId));

		po.setName("renamed");
		boDef.save(po);
		assertEquals("renamed", value("SELECT name_ FROM bo_def WHERE id_ = ?", id));
		// Resaving keeps a single relation row instead of adding another.
		assertEquals(1, count("SELECT COUNT(*) FROM bo_def_rel WHERE parent_id_ = ?", id));

		BoDefPo loaded = repo.getByDefId(id);
		loaded.setSaveType("deploy");
		boDef.save(loaded);
		// Deploying saves a new version 2 under a new id and demotes the old version. The child
		// definition is versioned along with it.
		assertNotEquals(id, loaded.getId());
		// Here the count helper reads the version number itself.
		assertEquals(2, count("SELECT version_ FROM bo_def WHERE id_ = ?", loaded.getId()));
		assertEquals("N", value("SELECT is_main_ FROM bo_def WHERE id_ = ?", id));
		assertEquals("Y", value("SELECT is_main_ FROM bo_def WHERE id_ = ?", loaded.getId()));
		String subId2 = loaded.getSubDefList().get(0).getId();
		assertNotEquals(subId, subId2);
		assertEquals(2, count("SELECT version_ FROM bo_def WHERE id_ = ?", subId2));
		assertEquals(loaded.getId() + "." + subId2, value("SELECT path_ FROM bo_def_rel WHERE parent_id_ = ?", loaded.getId()));

		// setMainVersion switches the main flag both ways between the two versions.
		boDef.setMainVersion(id);
		assertEquals("Y", value("SELECT is_main_ FROM bo_def WHERE id_ = ?", id));
		assertEquals("N", value("SELECT is_main_ FROM bo_def WHERE id_ = ?", loaded.getId()));
		boDef.setMainVersion(loaded.getId());
		assertEquals("Y", value("SELECT is_main_ FROM bo_def WHERE id_ = ?", loaded.getId()));
		assertEquals("N", value("SELECT is_main_ FROM bo_def WHERE id_ = ?", id));
	}

	@Test
	void refusedSaves() {
		BoDefPo po = saved("bd_ref", "bd_ref_item");
		// A second definition with the same code is refused by the unique check and leaves only
		// one row.
		refused(StateEnum.ERROR_FORM_BO_UNIQUE, () -> boDef.save(def("bd_ref", "object", null)));
		assertEquals(1, count("SELECT COUNT(*) FROM bo_def WHERE code_ = 'bd_ref'"));
		po.getSubDefList().get(0).setFk(null);
		// A child without a foreign key is refused on update as well as on insert.
		refused(StateEnum.ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY, () -> boDef.save(po));

		BoDefPo bad = def("bd_ref2", "object", "bd_ref2_item");
		bad.getSubDefList().get(0).setFk(null);
		refused(StateEnum.ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY, () -> boDef.save(bad));
		// No definition row remains for the refused new code, so the same code can be saved
		// afterwards with its two attributes.
		assertEquals(0, count("SELECT COUNT(*) FROM bo_def WHERE code_ = 'bd_ref2'"));
		assertEquals(2, count("SELECT COUNT(*) FROM bo_attr WHERE def_id_ = ?", saved("bd_ref2", "bd_ref2_item").getId()));
	}

	@Test
	void outTypeSaveSyncAndDeprecatedSave() {
		BoDefPo out = def("bd_out", "out", null);
		boDef.save(out);
		// The out type creates its table at save time and marks it external.
		assertTrue(hasTable("t_bd_out"));
		assertEquals("Y", value("SELECT is_external_ FROM bo_table WHERE def_id_ = ?", out.getId()));

		BoAttributePo extra = new BoAttributePo();
		extra.setCode("note");
		extra.setFieldName("note_");
		extra.setDataType("varchar");
		out.getAttrList().add(extra);
		boDef.setData(out);
		// sync adds the new attribute's column to the existing table.
		boDef.sync();
		assertEquals(1, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'T_BD_OUT' AND COLUMN_NAME = 'NOTE_'"));

		boDef.setData(def("bd_old", "object", null));
		// The no-argument save persists the data set through setData.
		boDef.save();
		assertEquals(2, count("SELECT COUNT(*) FROM bo_attr a JOIN bo_def d ON d.id_ = a.def_id_ WHERE d.code_ = 'bd_old'"));
	}

	@Test
	void genBoTableAndKeepRelation() {
		BoDefPo po = saved("bd_gen", "bd_gen_item");
		boDef.genBoTable(repo.getByDefId(po.getId()));
		assertTrue(hasTable("t_bd_gen"));
		// The child table gets the foreign key column pid_ alongside its own qty_.
		assertEquals(2, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'T_BD_GEN_ITEM' AND COLUMN_NAME IN ('PID_', 'QTY_')"));
		assertEquals(2, count("SELECT COUNT(*) FROM bo_def WHERE code_ IN ('bd_gen', 'bd_gen_item') AND is_create_table_ = 'Y'"));

		BoDefPo other = saved("bd_keep", "bd_keep_item");
		// Given only the child id, keepRelation creates both the parent and child tables.
		boDef.keepRelation(new String[] {other.getSubDefList().get(0).getId()});
		assertTrue(hasTable("t_bd_keep"));
		assertTrue(hasTable("t_bd_keep_item"));
	}

	@Test
	void deleteAllVersionsAndSingle() {
		BoDefPo po = saved("bd_del", null);
		String v1 = po.getId();
		boDef.genBoTable(po);
		po.setSaveType("deploy");
		boDef.save(po);
		// "all" with true removes every version of the code and drops its table.
		boDef.deleteByIds("all", true, v1);
		assertEquals(0, count("SELECT COUNT(*) FROM bo_def WHERE code_ = 'bd_del'"));
		assertFalse(hasTable("t_bd_del"));

		BoDefPo one = saved("bd_del1", null);
		String first = one.getId();
		one.setSaveType("deploy");
		boDef.save(one);
		// "single" removes only the given version and leaves the deployed one.
		boDef.deleteByIds("single", false, first);
		assertEquals(one.getId(), value("SELECT id_ FROM bo_def WHERE code_ = 'bd_del1'"));
	}

	@Test
	void updateDefineType() {
		// Both definitions move to type bdType.
		boDef.updateDefineType("bdType", List.of(saved("bd_type1", null).getId(), saved("bd_type2", null).getId()));
		assertEquals(2, count("SELECT COUNT(*) FROM bo_def WHERE type_id_ = 'bdType'"));
	}

	@Test
	void copyBothFormsAndRefusals() {
		String id = saved("bd_copy", null).getId();
		// The array form derives a new code starting with bd_copy_ and records u1 as creator. The
		// LIKE pattern escapes the underscore.
		boDef.copy(new String[] {id}, false, "u1");
		assertEquals(2, count("SELECT COUNT(*) FROM bo_attr a JOIN bo_def d ON d.id_ = a.def_id_ WHERE d.code_ LIKE 'bd_copy\\_%' AND d.create_by_ = 'u1'"));
		boDef.copy(id, "bd_copy2", "Copy", false, "u1");
		assertEquals(2, count("SELECT COUNT(*) FROM bo_attr a JOIN bo_def d ON d.id_ = a.def_id_ WHERE d.code_ = 'bd_copy2'"));
		// Copying again to a code that already exists is refused.
		refused(StateEnum.ERROR_FORM_BO_ALREADY_EXIST, () -> boDef.copy(id, "bd_copy2", "Copy", false, "u1"));

		BoDefPo out = def("bd_copy_out", "out", null);
		boDef.save(out);
		// External definitions cannot be copied.
		refused(StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY, () -> boDef.copy(new String[] {out.getId()}, false, "u1"));
	}

	@Test
	void recordDeletes() {
		BoDefPo po = saved("bd_rec", "bd_rec_item");
		String id = po.getId();
		String subId = po.getSubDefList().get(0).getId();
		String rel = "SELECT COUNT(*) FROM bo_def_rel WHERE sub_id_ = ?";
		// Each relation delete after this one is preceded by a resave that restores the row, so
		// every delete form starts from the same state.
		boDefRel.deleteByPath(id);
		assertEquals(0, count(rel, subId));
		boDef.save(po);
		boDefRel.deleteByParentId(id);
		assertEquals(0, count(rel, subId));
		boDef.save(po);
		boDefRel.deleteBySubId(subId);
		assertEquals(0, count(rel, subId));
		boAttribute.deleteByDefId(id);
		boAttrColumn.deleteByDefId(id);
		// Both the attributes and the attribute columns are gone for the definition.
		assertEquals(0, count("SELECT COUNT(*) FROM bo_attr WHERE def_id_ = ?", id) + count("SELECT COUNT(*) FROM bo_attr_column WHERE def_id_ = ?", id));

		boDef.genBoTable(po);
		String tableId = value("SELECT id_ FROM bo_table WHERE def_id_ = ?", id);
		String tableRel = "SELECT COUNT(*) FROM bo_table_rel WHERE parent_id_ = ?";
		// genBoTable records one table relation under the parent table.
		assertEquals(1, count(tableRel, tableId));
		columnRepo.newInstance().deleteByTableId(tableId);
		assertEquals(0, count("SELECT COUNT(*) FROM bo_column WHERE table_id_ = ?", tableId));
		tableRelRepo.newInstance().deleteByPath(tableId);
		assertEquals(0, count(tableRel, tableId));
		// Generating again restores the relation, and the table id stays the same.
		boDef.genBoTable(po);
		assertEquals(1, count(tableRel, tableId));
		tableRelRepo.newInstance().deleteByParentId(tableId);
		assertEquals(0, count(tableRel, tableId));
	}
}
