/*
 * Tests that the JSON definition strategy, wired by Spring from BoConfig, turns JSON into a
 * BoDefPo and back. The first test parses a JSON definition, checks the defaults and normalised
 * values the parser fills in, then loads it back to JSON. The second builds a definition from
 * table-style JSON, then refreshes its attributes from a Table found by the definition's id.
 */
package com.lc.ibps.base.bo.strategy.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** JSON 定义的解析与输出，以及由表结构构建定义。 */
@SpringJUnitConfig(BoConfig.class)
class JsonBoDefStrategyTest {
	/**
	 * Main "order" definition with two attributes and one one-to-many "item" child whose fromAttr
	 * "id" names a main attribute; "no" has attrLength 0 and precision -1 and "sku" has dataType
	 * timestamp, so normalisation can be checked.
	 */
	static final String JSON = "{\"code\":\"order\",\"name\":\"Order\",\"attrs\":[{\"code\":\"id\",\"fieldName\":\"id_\",\"dataType\":\"varchar\"},"
			+ "{\"code\":\"no\",\"fieldName\":\"no_\",\"dataType\":\"number\",\"attrLength\":0,\"precision\":-1}],"
			+ "\"subBoDefs\":[{\"code\":\"item\",\"fk\":\"orderId\",\"fromAttr\":\"id\",\"relation\":\"one2many\","
			+ "\"attrs\":[{\"code\":\"sku\",\"fieldName\":\"sku_\",\"dataType\":\"timestamp\"}]}]}";

	@Resource
	private JsonBoDefStrategy strategy;

	@Test
	void parseAndLoad() {
		BoDefPo po = strategy.parse(JSON);
		// Status, boType, state and isCreateTable are absent from the JSON, so these values are
		// the defaults the parser is expected to fill in.
		assertEquals("actived", po.getStatus());
		assertEquals("object", po.getBoType());
		assertEquals("new", po.getState());
		assertEquals("N", po.getIsCreateTable());
		// A zero length is expected to become 18, and a negative precision to become 0.
		assertEquals(18, po.getAttr("no").getAttrLength());
		assertEquals(0, po.getAttr("no").getPrecision());
		BoDefPo sub = po.getSubDefList().get(0);
		// Must be the same instance as the main "id" attribute, resolved through the child's
		// fromAttr, not an equal copy.
		assertSame(po.getAttr("id"), sub.getFkRelAttribute());
		// A timestamp data type is expected to be stored as date.
		assertEquals("date", sub.getAttr("sku").getDataType());

		// Round trip: load is expected to mark the root isMain "Y" and each child "N", and keep
		// both attributes and the child's fk.
		JSONObject json = JSONObject.fromObject(strategy.load(po));
		assertEquals("Y", json.getString("isMain"));
		assertEquals("order", json.getString("code"));
		assertEquals(2, json.getJSONArray("attrs").size());
		JSONObject subJson = json.getJSONArray("subBoDefs").getJSONObject(0);
		assertEquals("N", subJson.getString("isMain"));
		assertEquals("orderId", subJson.getString("fk"));
	}

	@Test
	void parseFromDbAndUpdateFromTable() {
		// Upper snake case column names: tableName becomes the code, while pk, attribute codes, fk
		// and fromAttr are expected in camel case (ORDER_ID to orderId); fieldName keeps the raw
		// column name.
		BoDefPo po = strategy.parseFromDB("{\"tableName\":\"T_ORDER\",\"tableDesc\":\"Order\",\"pk\":\"ORDER_ID\",\"attrs\":[{\"code\":\"ORDER_NO\",\"name\":\"No\"}],"
				+ "\"subBoDefs\":[{\"tableName\":\"T_ITEM\",\"pk\":\"ID\",\"fk\":\"ORDER_ID\",\"fromAttr\":\"ORDER_ID\"}]}");
		assertEquals("T_ORDER", po.getCode());
		assertEquals("orderId", po.getPk());
		assertEquals("orderNo", po.getAttrList().get(0).getCode());
		assertEquals("ORDER_NO", po.getAttrList().get(0).getFieldName());
		assertEquals("orderId", po.getSubDefList().get(0).getFk());
		assertEquals("orderId", po.getSubDefList().get(0).getFromAttr());

		// updateFromTable finds the table by the definition id, so the id must match the map key
		// "t1".
		po.setId("t1");
		DefaultColumn name = new DefaultColumn(null, "CUST_NAME", "Customer");
		name.setColumnType("varchar");
		DefaultColumn amount = new DefaultColumn(null, "AMOUNT", "Amount");
		amount.setColumnType("number");
		amount.setDecimalLen(-2);
		Table table = new Table();
		table.setColumnList(List.of(name, amount));
		strategy.updateFromTable(po, new HashMap<String, Table>(Map.of("t1", table)));
		List<BoAttributePo> attrs = po.getAttrList();
		assertEquals("custName", attrs.get(0).getCode());
		// A varchar column with no length is expected to get 200, a number column 18, and its
		// decimalLen of -2 a precision of 0.
		assertEquals(200, attrs.get(0).getAttrLength());
		assertEquals(18, attrs.get(1).getAttrLength());
		assertEquals(0, attrs.get(1).getPrecision());
	}
}
