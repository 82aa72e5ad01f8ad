/*
 * Runs both form-data executor strategies, JSON and Jackson, over the same form options and data
 * and compares the results. OPTIONS describes date pickers and auto-numbers at top level, inside a
 * sub-table and inside a grid layout, and DATA gives matching values with blank numbers. rules
 * resets bo_auto_number before each test so that the counters start at 0. execute returns the
 * aliases of the auto-number rules it used, in field order, and writes formatted dates and
 * generated numbers back into the model.
 */
package com.lc.ibps.base.bo.strategy.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.strategy.AbstractFormDataExecutorStrategy;
import com.lc.ibps.base.core.exception.BaseException;

import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** 两种表单数据执行器策略的格式化。 */
@SpringJUnitConfig(BoConfig.class)
class FormDataExecutorStrategyTest {

	private static final String OPTIONS = "{\"fields\":["
			+ "{\"name\":\"d1\",\"field_type\":\"datePicker\",\"field_options\":{\"datefmt_type\":\"custom\",\"datefmt\":\"yyyy/MM/dd\"}},"
			+ "{\"name\":\"t1\",\"field_type\":\"datePicker\",\"field_options\":{\"datefmt_type\":\"time\"}},"
			+ "{\"name\":\"no\",\"field_type\":\"autoNumber\",\"field_options\":{\"init\":false,\"identity\":\"mainNo\"}},"
			+ "{\"name\":\"items\",\"field_type\":\"table\",\"field_options\":{\"columns\":["
			+ "{\"name\":\"sno\",\"field_type\":\"autoNumber\",\"field_options\":{\"init\":false,\"identity\":\"subNo\"}},"
			+ "{\"name\":\"sd\",\"field_type\":\"datePicker\",\"field_options\":{\"datefmt_type\":\"custom\",\"datefmt\":\"yyyy/MM/dd\"}}]}},"
			+ "{\"name\":\"g\",\"field_type\":\"grid\",\"field_options\":{\"columns\":[{\"fields\":["
			+ "{\"name\":\"gno\",\"field_type\":\"autoNumber\",\"field_options\":{\"init\":false,\"identity\":\"gridNo\"}}]}]}}]}";
	/**
	 * The blank no, gno and sno values are what the strategies fill in; each of the two items rows
	 * takes its own subNo number.
	 */
	private static final String DATA = "{\"d1\":\"2024/03/05\",\"t1\":\"10:20:30\",\"no\":\"\",\"gno\":\"\","
			+ "\"items\":[{\"sno\":\"\",\"sd\":\"2024/01/02\"},{\"sno\":\"\",\"sd\":\"2024/01/03\"}]}";

	@Resource
	private JsonFormDataExecutorStrategy jsonStrategy;
	@Resource
	private JacksonFormDataExecutorStrategy jacksonStrategy;
	@Resource
	private JdbcTemplate jdbcTemplate;

	@BeforeEach
	void rules() {
		// Clearing earlier rows makes every counter start at 0, so the first numbers are M1, S1
		// and G1, as formats checks.
		jdbcTemplate.update("DELETE FROM bo_auto_number");
		String sql = "INSERT INTO bo_auto_number (id_, alias_, regulation_, cur_value_) VALUES (?, ?, ?, 0)";
		jdbcTemplate.update(sql, "1", "mainNo", "M{NO}");
		jdbcTemplate.update(sql, "2", "subNo", "S{NO}");
		jdbcTemplate.update(sql, "3", "gridNo", "G{NO}");
	}

	/**
	 * With withDef false the model has no definition, which execute must reject. With a
	 * definition, the values are also readable under the prefix demo.
	 */
	private DataObjectModel model(String options, boolean withDef) {
		DataObjectModel model = new DataObjectModel();
		if (withDef) {
			BoDefPo def = new BoDefPo();
			def.setCode("demo");
			model.setBoDef(def);
		}
		model.setFormOptions(options);
		model.setData(DATA);
		return model;
	}

	private DataObjectModel formats(AbstractFormDataExecutorStrategy strategy) {
		DataObjectModel model = model(OPTIONS, true);
		// subNo appears twice, once per items row. gridNo comes last even though gno sits inside a
		// grid, showing that layout columns are walked too.
		assertEquals(List.of("mainNo", "subNo", "subNo", "gridNo"), strategy.execute(model));
		// The custom format yyyy/MM/dd is parsed and rewritten with time, so 2024/03/05 becomes
		// 2024-03-05 00:00:00.
		assertEquals("2024-03-05 00:00:00", model.getString("demo.d1"));
		assertEquals("M1", model.getString("demo.no"));
		assertEquals("S1", model.getString("$.items[0].sno"));
		assertEquals("S2", model.getString("$.items[1].sno"));
		assertEquals("2024-01-03 00:00:00", model.getString("$.items[1].sd"));
		// Grid fields are stored flat at the top level, so gno is read without a prefix.
		assertEquals("G1", model.getString("gno"));

		// A second run continues the counters: M2, and S3 because the first run used S1 and S2.
		DataObjectModel second = model(OPTIONS, true);
		strategy.execute(second);
		assertEquals("M2", second.getString("demo.no"));
		assertEquals("S3", second.getString("$.items[0].sno"));
		return model;
	}

	@Test
	void jsonStrategyFormats() {
		formats(jsonStrategy);
	}

	@Test
	void jacksonStrategyFormats() {
		// The time-only field is checked for the Jackson strategy only; 10:20:30 gains the date
		// part 1971-01-01.
		assertEquals("1971-01-01 10:20:30", formats(jacksonStrategy).getString("demo.t1"));
	}

	@Test
	void subTableInGroupRowsOrObjectWithLayout() {
		String options = "{\"fields\":[{\"name\":\"lines\",\"field_type\":\"table\",\"field_options\":{\"parentKey\":\"grp\",\"columns\":["
				+ "{\"name\":\"lg\",\"field_type\":\"grid\",\"field_options\":{\"columns\":[{\"fields\":[{\"name\":\"ld\",\"field_type\":\"datePicker\","
				+ "\"field_options\":{\"datefmt_type\":\"custom\",\"datefmt\":\"yyyy/MM/dd\"}}]}]}},"
				+ "{\"name\":\"lno\",\"field_type\":\"autoNumber\",\"field_options\":{\"init\":false,\"identity\":\"subNo\"}}]}}]}";
		String lines = "{\"lines\":[{\"lno\":\"\",\"ld\":\"2024/02/01\"}]}";
		for (AbstractFormDataExecutorStrategy strategy : List.of(jsonStrategy, jacksonStrategy)) {
			// The sub-table sits under parentKey grp, which the data gives either as an object or
			// as a one-element array; both forms must be found.
			for (String group : List.of("grp", "grp[0]")) {
				DataObjectModel model = model(options, true);
				model.setData("{\"grp\":" + (group.endsWith("]") ? "[" + lines + "]" : lines) + "}");
				// Only the auto-number appears in the result. Its counter keeps rising across the
				// four loop runs, so only the S prefix is checked.
				assertEquals(List.of("subNo"), strategy.execute(model));
				assertTrue(model.getString("$." + group + ".lines[0].lno").startsWith("S"));
				assertEquals("2024-02-01 00:00:00", model.getString("$." + group + ".lines[0].ld"));
			}
		}
	}

	@Test
	void emptyOptionsAndMissingDefinition() {
		for (AbstractFormDataExecutorStrategy strategy : List.of(jsonStrategy, jacksonStrategy)) {
			// Null options leave nothing to do and return an empty list, while options without a
			// definition raise BaseException.
			assertTrue(strategy.execute(model(null, true)).isEmpty());
			assertThrows(BaseException.class, () -> strategy.execute(model(OPTIONS, false)));
		}
	}

	@Test
	void conflictAndEsSync() {
		// The JSON strategy accepts conflict as the string Y and the Jackson strategy as boolean
		// true. N is false for both, and options with no attrs block leave ES online sync off.
		assertTrue(jsonStrategy.isOpenConflict("{\"attrs\":{\"conflict\":\"Y\"}}"));
		assertTrue(jacksonStrategy.isOpenConflict("{\"attrs\":{\"conflict\":true}}"));
		for (AbstractFormDataExecutorStrategy strategy : List.of(jsonStrategy, jacksonStrategy)) {
			assertTrue(strategy.isOpenEsSyncOnline("{\"attrs\":{\"es_sync_online_enable\":true}}"));
			assertFalse(strategy.isOpenConflict("{\"attrs\":{\"conflict\":\"N\"}}"));
			assertFalse(strategy.isOpenEsSyncOnline("{\"fields\":[]}"));
		}
	}
}
