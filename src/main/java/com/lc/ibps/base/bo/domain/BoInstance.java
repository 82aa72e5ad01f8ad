/*
 * Saves and removes form data in one of two modes: "instance" stores the whole JSON as one
 * bo_instance row through the base domain DAO, and any other mode runs table SQL groups built by
 * createSaveBoData2TableSql or createRemoveBoDataFromTableSql through execute. Both paths evict
 * the ibps.bo cache entry for each affected id afterwards. The table-SQL builders here return
 * nothing, so table mode only has an effect when they are overridden.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceDao;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.strategy.impl.JacksonFormDataExecutorStrategy;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.data.util.Pair;
import org.springframework.transaction.annotation.Transactional;

/**
 * 业务对象实例：保存、删除表单数据。本类按实例方式存于 bo_instance，业务表方式的SQL由子类生成。
 */
@Transactional
public class BoInstance extends AbstractDomain<String, BoInstancePo> {

	/**
	 * 业务表中由保存时的扩展值填写的字段（属性编码）
	 */
	private static final List<String> EXT_ATTRS = Arrays.asList("tenantId", "userId", "ip", "version", "dataStatus");

	@Resource
	protected BoTableRepository boTableRepository;
	@Resource
	protected BoInstanceRepository boInstanceRepository;
	@Resource
	protected PhysicalTableDataHandler physicalTableDataHandler;
	@Resource
	private JacksonFormDataExecutorStrategy jacksonFormDataExecutorStrategy;
	@Resource
	private JdbcTemplateProvider jdbcTemplateProvider;

	/**
	 * Fetched from the application context on first use by the accessors below.
	 */
	private BoInstanceDao boInstanceDao;
	private BoInstanceQueryDao boInstanceQueryDao;

	@Override
	protected void init() {

	}

	private BoInstanceDao boInstanceDao() {
		if (boInstanceDao == null) {
			boInstanceDao = AppUtil.getBean(BoInstanceDao.class);
		}
		return boInstanceDao;
	}

	private BoInstanceQueryDao boInstanceQueryDao() {
		if (boInstanceQueryDao == null) {
			boInstanceQueryDao = AppUtil.getBean(BoInstanceQueryDao.class);
		}
		return boInstanceQueryDao;
	}

	@Override
	protected IDao<String, BoInstancePo> getInternalDao() {
		return boInstanceDao();
	}

	@Override
	protected IQueryDao<String, BoInstancePo> getInternalQueryDao() {
		return boInstanceQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// Same region as BoTable and the cache configured in BoConfig.
		return "ibps.bo";
	}

	/**
	 * 保存表单数据：instance 存为 bo_instance 记录，其它（table）存入业务表。
	 * 
	 * @param saveMode instance / table
	 * @param model 表单数据，没有id时生成
	 * @return 数据id
	 */
	public String save(String saveMode, DataObjectModel model) {
		// The id is fixed before branching so the stored row, the cache eviction and the return
		// value agree.
		if (StringUtil.isBlank(model.getId())) {
			model.setId(UniqueIdUtil.getId());
		}
		String id = model.getId();
		if ("instance".equals(saveMode)) {
			BoInstancePo po = new BoInstancePo();
			po.setId(id);
			po.setDefId(model.getDefId());
			po.setData(model.getData());
			save(po);
		} else {
			Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> result = createSaveBoData2TableSql(saveMode, model);
			// A null result or a null SQL part means there is nothing to run, and the generated id
			// is kept.
			if (result != null && result.getSecond() != null) {
				if (BeanUtils.isNotEmpty(result.getSecond().getSecond())) {
					execute(result.getSecond().getSecond());
				}
				// 数据中带主键时，以主键为数据id
				SqlMapVo main = result.getSecond().getFirst();
				// Example: the model gets the generated id X, but the main statement carries key
				// A1 from the data; A1 is returned and written back to the model.
				if (main != null && StringUtil.isNotBlank(main.getMainKey())) {
					id = main.getMainKey();
					model.setId(id);
				}
			}
		}
		// Evicted after saving so later reads do not see cached data from before the save.
		evict(id);
		return id;
	}

	/**
	 * 删除表单数据：instance 删除 bo_instance 记录，其它（table）删除业务表（含子表）中的数据。
	 */
	public void remove(String saveMode, String code, Integer version, String... ids) {
		if ("instance".equals(saveMode)) {
			for (String id : ids) {
				delete(id);
			}
		} else {
			// The definition's table, with its sub-tables, is looked up by code and version so the
			// SQL can cover child rows.
			Map<String, List<Object[]>> sqls = createRemoveBoDataFromTableSql("del", code, version, ids, getBoTable(code, version));
			if (BeanUtils.isNotEmpty(sqls)) {
				execute(sqls);
			}
		}
		// Evicts every id in both modes, even ids that matched no row.
		for (String id : ids) {
			evict(id);
		}
	}

	/**
	 * 在默认数据源的一个事务中执行成组的SQL（SQL -> 每行一组参数）。
	 */
	public void execute(Map<String, List<Object[]>> sqls) {
		// A null alias selects the default data source.
		jdbcTemplateProvider.executeSqlsInTranscation(jdbcTemplateProvider.getJdbcTemplate(null), sqls);
	}

	/**
	 * 生成保存到业务表的SQL（子类实现）。
	 */
	public Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> createSaveBoData2TableSql(String saveMode, DataObjectModel dataObject) {
		// Returning null here makes a table-mode save skip execution.
		return null;
	}

	/**
	 * 由格式化后的表单数据生成保存到业务表的SQL（子类实现）。
	 */
	public Pair<SqlMapVo, Map<String, List<Object[]>>> createSaveBoData2TableSql(List<String> list, DataObjectModel dataObject) {
		return null;
	}

	/**
	 * 生成从业务表删除数据的SQL（子类实现）。
	 */
	protected Map<String, List<Object[]>> createRemoveBoDataFromTableSql(String saveDatabaseMode, String code, Integer version, String[] ids, BoTablePo boTable) {
		// An empty map here means a table-mode remove runs nothing.
		return new LinkedHashMap<String, List<Object[]>>();
	}

	/**
	 * 格式化表单数据（日期、自动编号等），返回用到的自动编号别名。
	 */
	protected List<String> formatFormData(DataObjectModel dataObject) {
		return jacksonFormDataExecutorStrategy.execute(dataObject);
	}

	/**
	 * 只保留定义中仍有属性的字段，以及主键、外键与扩展值字段；子表按子定义同样处理。
	 */
	protected void filterTableColumn(BoTablePo boTable, BoDefPo boDef) {
		// Example: with only the attribute name defined, the columns id (primary key), name and
		// tenantId are kept, while a column for a deleted attribute price is dropped.
		Set<String> codes = new HashSet<String>(EXT_ATTRS);
		for (BoAttributePo attr : boDef.getAttrList()) {
			codes.add(attr.getCode());
		}
		List<BoColumnPo> columns = new ArrayList<BoColumnPo>();
		for (BoColumnPo column : boTable.getBoColumnList()) {
			if (codes.contains(column.getAttrCode()) || "Y".equals(column.getIsPk()) || "Y".equals(column.getIsFk())) {
				columns.add(column);
			}
		}
		boTable.setBoColumnList(columns);
		// Sub-tables are matched to sub-definitions by definition code; a sub-table with no
		// matching sub-definition keeps all its columns.
		for (BoTablePo subTable : boTable.getSubTableList()) {
			for (BoDefPo subDef : boDef.getSubDefList()) {
				if (subDef.getCode().equals(subTable.getDefCode())) {
					filterTableColumn(subTable, subDef);
				}
			}
		}
	}

	/**
	 * 主键字段的属性编码。
	 */
	protected String parsePkColumn(BoTablePo boTable) {
		// Only the first primary key column is used.
		return boTable.getPrimayKey().get(0).getAttrCode();
	}

	protected BoTablePo getBoTable(String code, Integer version) {
		return boTableRepository.getByDefCode(code, version);
	}
}
