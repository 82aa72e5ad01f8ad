/*
 * Exercises BoDefRepository together with BoDef (save, table generation, import) and
 * BoTableRelRepository against the shared test database. def builds a definition from JSON with
 * attributes id and title and an optional one-to-many sub-definition, and saved also persists it.
 * Tests cover the JSON round trip and loading a tree by id, by code, by code and version, and by
 * form id. They also cover existence and version queries, export to one XML file with re-import as
 * new versions, and lookups of parent-child table relations.
 */
package com.lc.ibps.base.bo.repository.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.core.exception.BaseException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** 定义的解析、加载、查询、导出导入，以及表关系查询。 */
@SpringJUnitConfig(BoConfig.class)
class BoDefRepositoryImplTest {
	@Resource
	private BoDefRepository repo;
	@Resource
	private BoDef boDef;
	@Resource
	private BoTableRelRepository tableRelRepo;
	@Resource
	private JdbcTemplate jdbc;

	/** 属性 id、title 的定义；sub 非空时带一个新子定义（外键 pid，属性 qty）。 */
	private BoDefPo def(String code, String sub) {
		// Single quotes keep the literal readable, and replace turns them into double quotes
		// before parsing, so no code passed in may contain an apostrophe.
		String subs = sub == null ? "" : ",'subBoDefs':[{'code':'" + sub + "','name':'" + sub
				+ "','fk':'pid','fromAttr':'id','relation':'one2many','attrs':[{'code':'qty','fieldName':'qty_','dataType':'number'}]}]";
		return repo.parse(("{'code':'" + code + "','name':'" + code + "','attrs':[{'code':'id','fieldName':'id_','dataType':'varchar'},"
				+ "{'code':'title','fieldName':'title_','dataType':'varchar'}]" + subs + "}").replace('\'', '"'), DataFormat.JSON);
	}

	private BoDefPo saved(String code, String sub) {
		BoDefPo po = def(code, sub);
		boDef.save(po);
		return po;
	}

	private static List<String> ids(List<BoDefPo> list) {
		// Reduces a result to its ids so that lists compare in order.
		return list.stream().map(BoDefPo::getId).collect(Collectors.toList());
	}

	@Test
	void parseLoadRoundTrip() {
		// load serialises to JSON and parse reads it back. The sub-definition's foreign-key
		// attribute must resolve to the parent's id attribute, showing that fromAttr survives the
		// trip.
		BoDefPo po = repo.parse(repo.load(def("br_json", "br_json_item"), DataFormat.JSON), DataFormat.JSON);
		assertEquals("br_json", po.getCode());
		assertEquals("title_", po.getAttr("title").getFieldName());
		BoDefPo sub = po.getSubDefList().get(0);
		assertEquals("pid", sub.getFk());
		assertEquals(po.getAttr("id"), sub.getFkRelAttribute());
	}

	@Test
	void loadTrees() {
		BoDefPo po = saved("br_load", "br_load_item");
		boDef.genBoTable(po);
		// All three loaders must yield the same tree; getByCode without a version finds the only
		// existing version, 1.
		for (BoDefPo tree : List.of(repo.getByDefId(po.getId()), repo.getByCode("br_load"), repo.getByCode("br_load", 1))) {
			assertEquals(po.getId(), tree.getId());
			assertEquals("title_", tree.getAttr("title").getFieldName());
			BoDefPo sub = tree.getSubDefList().get(0);
			assertEquals("pid", sub.getFk());
			assertEquals("id", sub.getFromAttr());
			assertEquals("one2many", sub.getRelation());
			assertEquals("qty_", sub.getAttr("qty").getFieldName());
		}
		// This loader returns the structure without attributes at any level. loadAttr then fills
		// in the main definition's two attributes, id and title.
		BoDefPo bare = repo.loadSubWithoutAttrByCode("br_load", 1);
		assertTrue(bare.getAttrList().isEmpty());
		assertEquals("pid", bare.getSubDefList().get(0).getFk());
		assertTrue(bare.getSubDefList().get(0).getAttrList().isEmpty());
		assertEquals(2, repo.loadAttr(bare).getAttrList().size());

		// A form row pointing at bo code br_load lets getByFormId resolve the definition, whose
		// table name is t_ plus the code.
		jdbc.update("INSERT INTO form_def (id_, code_, name_, bo_code_) VALUES (?, ?, ?, ?)", "brForm", "brForm", "Form", "br_load");
		BoDefPo formBo = repo.getByFormId("brForm");
		assertEquals(po.getId(), formBo.getId());
		assertEquals("t_br_load", formBo.getTblName());
	}

	@Test
	void queries() {
		BoDefPo po = saved("br_q", "br_q_item");
		String v1 = po.getId();
		String sub1 = po.getSubDefList().get(0).getId();
		assertTrue(repo.isExists(def("br_q", null)));
		assertFalse(repo.isExists(def("br_q_none", null)));
		assertTrue(repo.isExistsCode("br_q", "Y", null));
		// Passing v1 as the last argument stops the only br_q definition from counting, so the
		// answer flips to false.
		assertFalse(repo.isExistsCode("br_q", "Y", v1));
		// The four-argument form with v1 still finds br_q_item, the sub-definition saved with v1,
		// but not br_q itself.
		assertTrue(repo.isExistsCode("br_q_item", "Y", v1, null));
		assertFalse(repo.isExistsCode("br_q", "Y", v1, null));

		// The deploy save type creates a second version, so po gets new ids v2 and sub2, and br_q
		// now counts two versions.
		po.setSaveType("deploy");
		boDef.save(po);
		String v2 = po.getId();
		String sub2 = po.getSubDefList().get(0).getId();
		assertEquals(2, repo.getVersionCountCode("br_q"));
		// findById with parent returns the sub-definitions of a main id, and with sub it returns
		// the mains of a sub id. findByCode lists versions oldest first, and a version argument
		// narrows the result to one.
		assertEquals(List.of(sub1), ids(repo.findById(v1, "parent")));
		assertEquals(List.of(v2), ids(repo.findById(sub2, "sub")));
		assertEquals(List.of(v1, v2), ids(repo.findByCode("br_q")));
		assertEquals(List.of(v1, v2), ids(repo.findByCode("br_q_item", "sub")));
		assertEquals(List.of(sub1, sub2), ids(repo.findByCode("br_q", "parent")));
		assertEquals(List.of(sub2), ids(repo.findByCode("br_q", 2, "parent")));
		assertEquals(List.of(v1), ids(repo.findByCode("br_q_item", 1, "sub")));
		// Asking for the children of a sub-definition code yields null, not an empty list.
		assertNull(repo.findByCode("br_q_item", "parent"));
	}

	@Test
	void exportAndImport(@TempDir Path dir) throws Exception {
		BoDefPo po = saved("br_exp", "br_exp_item");
		String other = saved("br_exp2", null).getId();
		// Two exported ids produce a single XML file in the directory.
		repo.exportBo(List.of(po.getId(), other), dir.toString());
		File[] files = dir.toFile().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".xml"));

		// Importing definitions that are already stored adds version 2 of each, while version 1
		// stays reachable by explicit version.
		boDef.importBo(dir.toString());
		BoDefPo main = repo.getByCode("br_exp");
		assertEquals(2, main.getVersion());
		assertEquals("title_", main.getAttr("title").getFieldName());
		BoDefPo sub = main.getSubDefList().get(0);
		assertEquals(2, sub.getVersion());
		assertEquals("pid", sub.getFk());
		assertEquals(2, repo.getByCode("br_exp2").getVersion());
		assertEquals(1, repo.getByCode("br_exp2", 1).getVersion());

		// A directory holding only bo.txt with content x must fail with the form-bo data-format
		// error code.
		Path bad = Files.createDirectory(dir.resolve("bad"));
		Files.writeString(bad.resolve("bo.txt"), "x");
		assertEquals(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getCode(), assertThrows(BaseException.class, () -> boDef.importBo(bad.toString())).getCode());
	}

	@Test
	void tableRelationFinds() {
		BoDefPo po = saved("br_rel", "br_rel_item");
		boDef.genBoTable(po);
		// genBoTable gives each definition its own bo_table row, and their ids feed the relation
		// lookups.
		String table = jdbc.queryForObject("SELECT id_ FROM bo_table WHERE def_id_ = ?", String.class, po.getId());
		String subTable = jdbc.queryForObject("SELECT id_ FROM bo_table WHERE def_id_ = ?", String.class, po.getSubDefList().get(0).getId());
		assertEquals(subTable, tableRelRepo.findByParentId(table).get(0).getSubId());
		// The path is the parent table id, a dot, then the child table id.
		assertEquals(table + "." + subTable, tableRelRepo.findByPath(table).get(0).getPath());
		assertEquals(1, tableRelRepo.findByPP(table, table).size());
		assertEquals("pid", tableRelRepo.getByPSID(table, subTable).getFk());
		// With parent and child ids swapped, no relation is found.
		assertNull(tableRelRepo.getByPSID(subTable, table));
	}
}
