/*
 * Walks the JSON adapter through loading a map, loading a JSON string, serializing, and creating a
 * fresh data object from one model.
 */
package com.lc.ibps.base.bo.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** JSON 适配器装载、解析数据与新建数据对象。 */
@SpringJUnitConfig(BoConfig.class)
class JsonBoModelAdapterTest {

	@Test
	void loadParseAndNewDataObject() {
		AbstractBoModelAdapter adapter = (AbstractBoModelAdapter) BoModelAdapterFactory.get("json");
		BoDefPo def = new BoDefPo();
		def.setId("def1");
		def.setCode("demo");
		DataObjectModel model = new DataObjectModel();
		model.setBoDef(def);
		model.setAttrName("order");

		adapter.loadData(Map.of("name", "x"), model);
		// Map keys are read back under the definition code prefix.
		assertEquals("x", model.getString("demo.name"));
		adapter.loadData("{\"demo\":{\"name\":\"y\"}}", model);
		// The string is keyed by the definition code, and parseData returns only the inner object.
		assertEquals("{\"name\":\"y\"}", adapter.parseData(model));

		DataObjectModel created = adapter.newDataObject(model);
		assertNotSame(model, created);
		assertSame(def, created.getBoDef());
		assertEquals("def1", created.getDefId());
		assertEquals("order", created.getAttrName());
		// The new object shares the definition and attribute name but starts with no data.
		assertEquals("{}", adapter.parseData(created));
	}
}
