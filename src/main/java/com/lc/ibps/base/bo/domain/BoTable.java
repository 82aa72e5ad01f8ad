/*
 * Turns a business object definition tree into BO_TABLE records, column records, parent-sub
 * relation records and real database tables. saveTable walks the definition depth first: it reuses
 * or creates the table record, rebuilds its columns from buildColumns, creates the physical table
 * or adds missing columns using JDBC metadata, then recurses into sub-definitions and rebuilds
 * relations with dotted id paths. deleteWithPhysicalTable reverses this: it removes records, drops
 * non-external tables and recurses into sub-tables that no other table still references. Names
 * pass through toCase so the DDL follows the configured letter case.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.base.bo.persistence.dao.BoTableDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * 业务表(BO_TABLE)：由业务定义生成表记录、字段记录、表关系与物理表；同步；连同物理表删除。
 */
@Transactional
public class BoTable extends AbstractDomain<String, BoTablePo> {

	/**
	 * Dependencies are fetched from the context on first use by the accessors below, not injected.
	 */
	private BoTableDao boTableDao;
	private BoTableQueryDao boTableQueryDao;
	private BoTableRelQueryDao boTableRelQueryDao;
	private BoColumnRepository boColumnRepository;
	private BoTableRelRepository boTableRelRepository;
	private JdbcTemplateProvider jdbcTemplateProvider;

	public BoTable() {

	}

	@Override
	protected void init() {

	}

	private BoTableDao boTableDao() {
		if (this.boTableDao == null) {
			this.boTableDao = AppUtil.getBean(BoTableDao.class);
		}
		return this.boTableDao;
	}

	private BoTableQueryDao boTableQueryDao() {
		if (this.boTableQueryDao == null) {
			this.boTableQueryDao = AppUtil.getBean(BoTableQueryDao.class);
		}
		return this.boTableQueryDao;
	}

	private BoTableRelQueryDao boTableRelQueryDao() {
		if (this.boTableRelQueryDao == null) {
			this.boTableRelQueryDao = AppUtil.getBean(BoTableRelQueryDao.class);
		}
		return this.boTableRelQueryDao;
	}

	private BoColumnRepository boColumnRepository() {
		if (this.boColumnRepository == null) {
			this.boColumnRepository = AppUtil.getBean(BoColumnRepository.class);
		}
		return this.boColumnRepository;
	}

	private BoTableRelRepository boTableRelRepository() {
		if (this.boTableRelRepository == null) {
			this.boTableRelRepository = AppUtil.getBean(BoTableRelRepository.class);
		}
		return this.boTableRelRepository;
	}

	private JdbcTemplateProvider jdbcTemplateProvider() {
		if (this.jdbcTemplateProvider == null) {
			this.jdbcTemplateProvider = AppUtil.getBean(JdbcTemplateProvider.class);
		}
		return this.jdbcTemplateProvider;
	}

	@Override
	protected IDao<String, BoTablePo> getInternalDao() {
		return boTableDao();
	}

	@Override
	protected IQueryDao<String, BoTablePo> getInternalQueryDao() {
		return boTableQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	/**
	 * 生成（或重写）定义及其子定义的业务表记录、字段、表关系，并建物理表或补其缺少的字段。
	 */
	public void save(BoDefPo def) {
		// Starts at the root with no parent path and no inherited data source.
		saveTable(def, null, null);
	}

	/**
	 * 同步已有定义的业务表：重写表与字段记录（去掉已删属性的字段记录），补物理表缺少的字段（不删物理字段）。
	 */
	public void sync(BoDefPo def) {
		// Runs the same saveTable path as save; existing records keep their ids because saveTable
		// looks them up by code and version.
		saveTable(def, null, null);
	}

	/**
	 * 删除业务表的字段、关系与表记录并删除物理表；不属于其它表的子表同样处理（外部表不删物理表）。
	 */
	public void deleteWithPhysicalTable(String tableId) {
		BoTablePo table = boTableQueryDao().get(tableId);
		if (BeanUtils.isEmpty(table)) {
			return;
		}
		// Read before the relations are deleted, so the sub-tables can still be visited
		// afterwards.
		List<BoTableRelPo> subRels = boTableRelRepository().findByParentId(tableId);

		boColumnRepository().newInstance().deleteByTableId(tableId);
		BoTableRel boTableRel = boTableRelRepository().newInstance();
		boTableRel.deleteByParentId(tableId);
		// Also removes relations where this table is the sub-table, so no parent points at it.
		for (BoTableRelPo rel : findBySubId(tableId)) {
			boTableRel.delete(rel.getId());
		}
		delete(tableId);
		// External tables keep their physical table; only the records are removed.
		if (!"Y".equals(table.getIsExternal())) {
			dropTable(table);
		}

		for (BoTableRelPo rel : subRels) {
			// A sub-table still referenced by another parent is kept; only orphans are deleted,
			// recursively.
			if (BeanUtils.isEmpty(findBySubId(rel.getSubId()))) {
				deleteWithPhysicalTable(rel.getSubId());
			}
		}
	}

	private List<BoTableRelPo> findBySubId(String subId) {
		return boTableRelQueryDao().findByKey("findBySubId", subId);
	}

	/**
	 * 保存一个定义的业务表并递归其子定义；parentPath 为父表的表id路径（根为 null），
	 * 没有设置数据源的子定义用父表的数据源 parentDsAlias。返回表id。
	 */
	private String saveTable(BoDefPo def, String parentPath, String parentDsAlias) {
		// Found by code and version so a re-save keeps the table id and an update replaces the
		// record.
		BoTablePo old = boTableQueryDao().getByKey("getIdByDefCode", b().a("defCode", def.getCode()).a("version", def.getVersion()).p());

		BoTablePo table = new BoTablePo();
		table.setId(BeanUtils.isEmpty(old) ? UniqueIdUtil.getId() : old.getId());
		table.setDefId(def.getId());
		table.setDefCode(def.getCode());
		table.setVersion(def.getVersion());
		// Without a table name, the code order gives t_order, and toCase then sets the letter
		// case.
		table.setName(toCase(StringUtil.isNotBlank(def.getTblName()) ? def.getTblName() : "t_" + def.getCode()));
		table.setComment(def.getName());
		// A sub-definition with no data source of its own uses its parent's, so a whole tree
		// shares one data source unless a definition sets another.
		table.setDsAlias(StringUtil.isNotBlank(def.getDsAlias()) ? def.getDsAlias() : parentDsAlias);
		table.setIsExternal(BoType.OUT.getValue().equals(def.getBoType()) ? "Y" : "N");
		if (BeanUtils.isEmpty(old)) {
			create(table);
		} else {
			updateInternal(table);
		}
		String tableId = table.getId();

		// 字段记录
		List<BoColumnPo> columns = buildColumns(def);
		BoColumn boColumn = boColumnRepository().newInstance();
		// Column records are deleted and recreated with new ids on every save; sn numbers them
		// from 1 in list order, primary key first.
		boColumn.deleteByTableId(tableId);
		int sn = 1;
		for (BoColumnPo column : columns) {
			column.setId(UniqueIdUtil.getId());
			column.setTableId(tableId);
			column.setSn(sn++);
		}
		boColumn.createBatch(columns);

		// 物理表
		createOrAlterTable(table, columns);

		// 子表及表关系
		BoTableRel boTableRel = boTableRelRepository().newInstance();
		// Old relations are deleted first; new ones need each sub-table's id, so they are created
		// after the recursive saves.
		boTableRel.deleteByParentId(tableId);
		// Example: root A gives path A; its sub-table B receives A and builds A.B, and the
		// relation from A to B records path A.B.
		String path = parentPath == null ? tableId : parentPath + "." + tableId;
		List<BoTableRelPo> rels = new ArrayList<BoTableRelPo>();
		for (BoDefPo subDef : def.getSubDefList()) {
			String subTableId = saveTable(subDef, path, table.getDsAlias());
			BoTableRelPo rel = new BoTableRelPo();
			rel.setId(UniqueIdUtil.getId());
			rel.setParentId(tableId);
			rel.setSubId(subTableId);
			rel.setFk(subDef.getFk());
			rel.setRelation(subDef.getRelation());
			rel.setPath(path + "." + subTableId);
			rels.add(rel);
		}
		boTableRel.createBatch(rels);
		return tableId;
	}

	/**
	 * 主键字段、子定义的外键字段、每个属性一个字段，以及保存时写入的扩展字段。
	 */
	private List<BoColumnPo> buildColumns(BoDefPo def) {
		List<BoColumnPo> columns = new ArrayList<BoColumnPo>();
		// The primary key defaults to the attribute code id.
		String pk = StringUtil.isNotBlank(def.getPk()) ? def.getPk() : "id";
		BoColumnPo pkColumn = keyColumn(def, pk);
		pkColumn.setIsPk("Y");
		pkColumn.setIsNull("N");
		columns.add(pkColumn);

		String fk = def.getFk();
		// A foreign key equal to the primary key gets no separate column.
		boolean hasFk = StringUtil.isNotBlank(fk) && !fk.equals(pk);
		if (hasFk) {
			BoColumnPo fkColumn = keyColumn(def, fk);
			fkColumn.setIsFk("Y");
			columns.add(fkColumn);
		}

		for (BoAttributePo attr : def.getAttrList()) {
			// Key attributes are skipped because keyColumn already added their columns.
			if (attr.getCode().equals(pk) || (hasFk && attr.getCode().equals(fk))) {
				continue;
			}
			BoColumnPo column = new BoColumnPo();
			column.setAttrCode(attr.getCode());
			column.setName(toCase(attr.getFieldName()));
			column.setComment(attr.getName());
			// Columns are nullable unless the attribute says otherwise.
			column.setIsNull(StringUtil.isBlank(attr.getIsNull()) ? "Y" : attr.getIsNull());
			String dataType = attr.getDataType();
			if ("number".equals(dataType)) {
				column.setColumnType("number");
				// Example: a number attribute with no length and precision 2 becomes
				// DECIMAL(18,2).
				column.setIntLen(positive(attr.getAttrLength(), 18));
				column.setDecimalLen(positive(attr.getPrecision(), 0));
			} else if ("date".equals(dataType) || "clob".equals(dataType)) {
				column.setColumnType(dataType);
			} else {
				column.setColumnType("varchar");
				// A varchar gets its own length or 200; any other data type falls back to
				// VARCHAR(200).
				column.setCharLen("varchar".equals(dataType) ? positive(attr.getAttrLength(), 200) : 200);
			}
			columns.add(column);
		}

		// Extension columns are appended unless an attribute already uses that code.
		addExtColumn(columns, "tenantId", "tenant_id_", "租户ID", "varchar", 64);
		addExtColumn(columns, "userId", "user_id_", "用户ID", "varchar", 64);
		addExtColumn(columns, "ip", "ip_", "IP", "varchar", 64);
		addExtColumn(columns, "version", "version_", "数据版本", "int", 10);
		addExtColumn(columns, "dataStatus", "data_status_", "数据状态", "varchar", 20);
		return columns;
	}

	/**
	 * 主键或外键字段：有该编码的属性时用其字段名，否则为编码加下划线；VARCHAR(64)。
	 */
	private BoColumnPo keyColumn(BoDefPo def, String attrCode) {
		// Example: the foreign key orderId with no matching attribute becomes the column orderId_,
		// VARCHAR(64) with no comment.
		BoAttributePo attr = def.getAttr(attrCode);
		BoColumnPo column = new BoColumnPo();
		column.setAttrCode(attrCode);
		column.setName(toCase(attr != null ? attr.getFieldName() : attrCode + "_"));
		column.setComment(attr != null ? attr.getName() : null);
		column.setColumnType("varchar");
		column.setCharLen(64);
		return column;
	}

	private void addExtColumn(List<BoColumnPo> columns, String attrCode, String name, String comment, String columnType, int len) {
		for (BoColumnPo column : columns) {
			if (attrCode.equals(column.getAttrCode())) {
				return;
			}
		}
		BoColumnPo column = new BoColumnPo();
		column.setAttrCode(attrCode);
		column.setName(toCase(name));
		column.setComment(comment);
		column.setColumnType(columnType);
		if ("int".equals(columnType)) {
			column.setIntLen(len);
		} else {
			column.setCharLen(len);
		}
		columns.add(column);
	}

	private int positive(Integer value, int defaultValue) {
		// Null, zero or negative values fall back to the default.
		return value == null || value <= 0 ? defaultValue : value;
	}

	private String toCase(String name) {
		// Trimmed first; the business-table case setting then gives upper or lower case, and any
		// other setting leaves the name as written.
		name = name.trim();
		String upperlower = DbUtil.getBusinessTableUpperOrLower();
		if ("upper".equalsIgnoreCase(upperlower)) {
			return name.toUpperCase();
		} else if ("lower".equalsIgnoreCase(upperlower)) {
			return name.toLowerCase();
		}
		return name;
	}

	private String ddlType(BoColumnPo column) {
		// Any type outside the four listed cases, including varchar, becomes VARCHAR with the
		// column's character length.
		switch (column.getColumnType()) {
		case "number":
			return "DECIMAL(" + column.getIntLen() + "," + column.getDecimalLen() + ")";
		case "int":
			return "INT";
		case "date":
			return "TIMESTAMP";
		case "clob":
			return "CLOB";
		default:
			return "VARCHAR(" + column.getCharLen() + ")";
		}
	}

	/**
	 * 在定义的数据源中建表；表已存在时只补缺少的字段。
	 */
	private void createOrAlterTable(BoTablePo table, List<BoColumnPo> columns) {
		JdbcTemplate jdbcTemplate = jdbcTemplateProvider().getJdbcTemplate(table.getDsAlias());
		Set<String> existing = jdbcTemplate.execute((ConnectionCallback<Set<String>>) con -> getColumnNames(con, table.getName()));
		// Null means no such table exists, as opposed to an empty set.
		if (existing == null) {
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getName()).append(" (");
			for (BoColumnPo column : columns) {
				sql.append(column.getName()).append(' ').append(ddlType(column)).append(", ");
			}
			// The first column is the primary key because buildColumns always puts it first.
			sql.append("PRIMARY KEY (").append(columns.get(0).getName()).append("))");
			jdbcTemplate.execute(sql.toString());
			return;
		}
		for (BoColumnPo column : columns) {
			// Names are compared upper-cased, matching getColumnNames; existing columns are never
			// altered or dropped, so type or length changes are not applied.
			if (!existing.contains(column.getName().toUpperCase())) {
				jdbcTemplate.execute("ALTER TABLE " + table.getName() + " ADD " + column.getName() + " " + ddlType(column));
			}
		}
	}

	private void dropTable(BoTablePo table) {
		JdbcTemplate jdbcTemplate = jdbcTemplateProvider().getJdbcTemplate(table.getDsAlias());
		// Dropped only after the metadata lookup finds it, so a missing table is not an error.
		String found = jdbcTemplate.execute((ConnectionCallback<String>) con -> findTable(con, table.getName()));
		if (found != null) {
			jdbcTemplate.execute("DROP TABLE " + table.getName());
		}
	}

	/**
	 * 物理表的字段名（大写）；表不存在时为 null。
	 */
	private Set<String> getColumnNames(Connection con, String tableName) throws SQLException {
		String found = findTable(con, tableName);
		if (found == null) {
			return null;
		}
		Set<String> names = new HashSet<String>();
		// Looks up columns by the name the database reports, which may differ in case from the
		// stored name.
		try (ResultSet rs = con.getMetaData().getColumns(con.getCatalog(), con.getSchema(), found, null)) {
			while (rs.next()) {
				// Metadata name patterns treat _ as a wildcard, so only rows for exactly this
				// table are kept.
				if (found.equals(rs.getString("TABLE_NAME"))) {
					names.add(rs.getString("COLUMN_NAME").toUpperCase());
				}
			}
		}
		return names;
	}

	/**
	 * 按名称（不分大小写）在连接的当前 schema 中查表，返回库中的表名；没有时为 null。
	 */
	private String findTable(Connection con, String tableName) throws SQLException {
		DatabaseMetaData metaData = con.getMetaData();
		// Tries the name as given, upper-cased and lower-cased, since databases store unquoted
		// names in different cases; the set drops duplicates, so t_order is queried as t_order and
		// then T_ORDER.
		for (String name : new LinkedHashSet<String>(Arrays.asList(tableName, tableName.toUpperCase(), tableName.toLowerCase()))) {
			try (ResultSet rs = metaData.getTables(con.getCatalog(), con.getSchema(), name, null)) {
				while (rs.next()) {
					// The pattern may match other tables through _ wildcards, hence the exact
					// case-insensitive check.
					if (tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
						return rs.getString("TABLE_NAME");
					}
				}
			}
		}
		return null;
	}
}
