/*
 * Builds SQL statements with their parameters for a business table tree. For writes, genSqlMap
 * turns nested form data keyed by definition code into an ordered list: inserts go parent before
 * children, deletes go children before parents, and the main-table statement is flagged and
 * carries its key. For reads it builds a single-table select by primary or foreign key, with the
 * placeholder style chosen per thread.
 */
package com.lc.ibps.base.bo.handler;

import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 生成业务表（主表及子表）数据的增、改、删与查询SQL。
 */
@Component
public class PhysicalTableDataHandler {
	/**
	 * Name of the single bind parameter in generated queries.
	 */
	private static final String PARAM = "p";

	/**
	 * 当前线程的查询SQL是否使用 MyBatis 占位符 #{p}（否则为命名参数 :p）
	 */
	private final ThreadLocal<Boolean> mybatisNamedParamter = new ThreadLocal<Boolean>();

	/**
	 * Callers that set this should call removeMybatisNamedParamter afterwards, since pooled
	 * threads keep thread-local values.
	 */
	public void setMybatisNamedParamter() {
		mybatisNamedParamter.set(true);
	}

	public void removeMybatisNamedParamter() {
		mybatisNamedParamter.remove();
	}

	/**
	 * 按操作（add 新增、upd 修改、del 删除）生成SQL，主表语句标记为主并带主键值。
	 * 
	 * @param table 主表定义（含子表）
	 * @param instDataMap {定义编码: {属性编码: 值, 子定义编码: [行] 或 {行}}}
	 * @param action add / upd / del
	 * @param extAttr 扩展字段值（tenantId、userId、ip、version、dataStatus）
	 */
	@SuppressWarnings("unchecked")
	public List<SqlMapVo> genSqlMap(BoTablePo table, Map<String, Object> instDataMap, String action, Map<String, Object> extAttr) {
		List<SqlMapVo> list = new ArrayList<SqlMapVo>();
		Map<String, Object> data = (Map<String, Object>) instDataMap.get(table.getDefCode());
		BoColumnPo pk = getPk(table);
		// The main key is read before any statement is built, so a missing key stays null in the
		// result.
		Object key = data.get(pk.getAttrCode());
		SqlMapVo main = null;
		if ("add".equals(action)) {
			// The main row's insert comes first so child rows follow their parent.
			main = genInsert(table, data, extAttr);
			list.add(main);
			genInsertSubs(table, data, extAttr, list);
		} else if ("upd".equals(action)) {
			main = genUpdate(table, pk, data, extAttr);
			list.add(main);
			// 只重写数据中带有的子表
			for (BoTablePo sub : table.getSubTableList()) {
				// Sub-tables absent from the data are left untouched; a present one, even an empty
				// list, is deleted and reinserted.
				if (data.containsKey(sub.getDefCode())) {
					genDelete(sub, getFk(sub).getName() + " = ?", getFkValue(sub, table, data), list);
				}
			}
			genInsertSubs(table, data, extAttr, list);
		} else if ("del".equals(action)) {
			// Children are deleted before the main row.
			for (BoTablePo sub : table.getSubTableList()) {
				genDelete(sub, getFk(sub).getName() + " = ?", getFkValue(sub, table, data), list);
			}
			main = newSqlMap(table, "DELETE FROM " + table.getName() + " WHERE " + pk.getName() + " = ?", key);
			list.add(main);
		}
		if (main != null) {
			main.setMain(true);
			// Example: adding {id: A1, name: x} gives mainKey A1; without an id, mainKey is null.
			main.setMainKey(key == null ? null : key.toString());
		}
		return list;
	}

	/**
	 * 查询一条主表数据（按主键），或某父数据下的子表数据（按外键）。
	 */
	public SqlMapVo genSqlMap(BoTablePo table, String bizId, boolean isMaster) {
		List<String> columns = new ArrayList<String>();
		for (BoColumnPo column : table.getBoColumnList()) {
			// 别名按字段定义原样返回，不受数据库大小写影响
			columns.add(column.getName() + " AS \"" + column.getName() + "\"");
		}
		return genSelect(table, "SELECT " + StringUtil.join(columns, ", "), bizId, isMaster);
	}

	/**
	 * 有数据时返回一行、没有数据时不返回行的查询。
	 */
	public SqlMapVo genCountSqlMap(BoTablePo table, String bizId, boolean isMaster) {
		// Used as an existence check: one row per match, with no column data.
		return genSelect(table, "SELECT 1 AS \"c\"", bizId, isMaster);
	}

	private SqlMapVo genSelect(BoTablePo table, String select, String bizId, boolean isMaster) {
		BoColumnPo column = isMaster ? getPk(table) : getFk(table);
		// Example: table t_order with key id_ gives WHERE id_ = :p, or = #{p} when this thread set
		// the MyBatis flag.
		String holder = Boolean.TRUE.equals(mybatisNamedParamter.get()) ? "#{" + PARAM + "}" : ":" + PARAM;
		SqlMapVo sqlMap = new SqlMapVo();
		sqlMap.setSql(select + " FROM " + table.getName() + " WHERE " + column.getName() + " = " + holder);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put(PARAM, bizId);
		sqlMap.setParam(param);
		sqlMap.setDsAlias(table.getDsAlias());
		return sqlMap;
	}

	private SqlMapVo genInsert(BoTablePo table, Map<String, Object> row, Map<String, Object> extAttr) {
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (BoColumnPo column : table.getBoColumnList()) {
			// A column is included when its code is a key in the row, even with a null value, or
			// is in the extension values; other columns get database defaults.
			if (row.containsKey(column.getAttrCode()) || extAttr.containsKey(column.getAttrCode())) {
				names.add(column.getName());
				values.add(getValue(column, row, extAttr));
			}
		}
		String sql = "INSERT INTO " + table.getName() + " (" + StringUtil.join(names, ", ") + ") VALUES ("
				+ StringUtil.join(Collections.nCopies(names.size(), "?"), ", ") + ")";
		return newSqlMap(table, sql, values.toArray());
	}

	private SqlMapVo genUpdate(BoTablePo table, BoColumnPo pk, Map<String, Object> row, Map<String, Object> extAttr) {
		List<String> sets = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (BoColumnPo column : table.getBoColumnList()) {
			// 没有给值的扩展字段保持原值
			if (column != pk && (row.containsKey(column.getAttrCode()) || extAttr.get(column.getAttrCode()) != null)) {
				sets.add(column.getName() + " = ?");
				values.add(getValue(column, row, extAttr));
			}
		}
		// The key value goes last to bind the WHERE placeholder.
		values.add(row.get(pk.getAttrCode()));
		// 主表没有要改的字段时（只带子表数据）不生成SQL，只带主键
		String sql = sets.isEmpty() ? null : "UPDATE " + table.getName() + " SET " + StringUtil.join(sets, ", ") + " WHERE " + pk.getName() + " = ?";
		return newSqlMap(table, sql, values.toArray());
	}

	/**
	 * 子表各行：补主键与外键后新增，再处理其子表。
	 */
	private void genInsertSubs(BoTablePo table, Map<String, Object> data, Map<String, Object> extAttr, List<SqlMapVo> list) {
		for (BoTablePo sub : table.getSubTableList()) {
			Object fkValue = getFkValue(sub, table, data);
			String pkCode = getPk(sub).getAttrCode();
			for (Map<String, Object> row : getRows(data.get(sub.getDefCode()))) {
				// Rows without a primary key get a new id, written into the row so its own
				// children can reference it.
				if (BeanUtils.isEmpty(row.get(pkCode))) {
					row.put(pkCode, UniqueIdUtil.getId());
				}
				// The foreign key is always overwritten with the parent's value, ignoring any
				// value in the row.
				row.put(getFk(sub).getAttrCode(), fkValue);
				list.add(genInsert(sub, row, extAttr));
				// Recursing per row puts each row's children right after its insert.
				genInsertSubs(sub, row, extAttr, list);
			}
		}
	}

	/**
	 * 删除表中满足条件的行，先删其子表中属于这些行的数据。
	 */
	private void genDelete(BoTablePo table, String where, Object value, List<SqlMapVo> list) {
		for (BoTablePo sub : table.getSubTableList()) {
			// Example: for order, item and detail, deleting items where orderId_ = ? first deletes
			// details whose foreign key is among the selected item keys, bound to the same value.
			String subWhere = getFk(sub).getName() + " IN (SELECT " + getRelColumn(sub, table).getName() + " FROM " + table.getName() + " WHERE " + where + ")";
			genDelete(sub, subWhere, value, list);
		}
		list.add(newSqlMap(table, "DELETE FROM " + table.getName() + " WHERE " + where, value));
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getRows(Object subData) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// A single map is one one-to-one row, a collection holds one-to-many rows with non-map
		// entries skipped, and anything else gives no rows.
		if (subData instanceof Map) {
			rows.add((Map<String, Object>) subData);
		} else if (subData instanceof Collection) {
			for (Object row : (Collection<?>) subData) {
				if (row instanceof Map) {
					rows.add((Map<String, Object>) row);
				}
			}
		}
		return rows;
	}

	private Object getValue(BoColumnPo column, Map<String, Object> row, Map<String, Object> extAttr) {
		// A non-null extension value wins over the row's value.
		Object value = extAttr.get(column.getAttrCode()) != null ? extAttr.get(column.getAttrCode()) : row.get(column.getAttrCode());
		if (value instanceof Map || value instanceof Collection) {
			return JacksonUtil.toJsonString(value);
		}
		// Example: an empty date field is bound as null rather than an empty string.
		if ("".equals(value) && ("number".equals(column.getColumnType()) || "date".equals(column.getColumnType()))) {
			return null;
		}
		return value;
	}

	private BoColumnPo getPk(BoTablePo table) {
		return table.getPrimayKey().get(0);
	}

	private BoColumnPo getFk(BoTablePo table) {
		for (BoColumnPo column : table.getBoColumnList()) {
			if ("Y".equals(column.getIsFk())) {
				return column;
			}
		}
		// Null when the table has no column flagged as foreign key.
		return null;
	}

	/**
	 * 子表外键引用的父表字段：设置的关联字段，或父表主键。
	 */
	private BoColumnPo getRelColumn(BoTablePo sub, BoTablePo parent) {
		return sub.getFkRelColumn() != null ? sub.getFkRelColumn() : getPk(parent);
	}

	private Object getFkValue(BoTablePo sub, BoTablePo parent, Map<String, Object> parentData) {
		return parentData.get(getRelColumn(sub, parent).getAttrCode());
	}

	private SqlMapVo newSqlMap(BoTablePo table, String sql, Object... params) {
		SqlMapVo sqlMap = new SqlMapVo();
		sqlMap.setSql(sql);
		List<Object[]> list = new ArrayList<Object[]>();
		// One parameter row, wrapped in a list like a batch.
		list.add(params);
		sqlMap.setParams(list);
		sqlMap.setDsAlias(table.getDsAlias());
		return sqlMap;
	}
}
