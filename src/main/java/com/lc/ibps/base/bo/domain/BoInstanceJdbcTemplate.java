/*
 * Builds and runs the SQL that saves business-object instance data to its generated physical
 * table, or removes it from that table, over plain JDBC. Saving formats the form data and reads
 * the table definition from the tenant's default data source. It then picks insert or update, asks
 * the physical table handler for statements, and groups their parameter rows by SQL text. Removing
 * loads each stored instance by key and groups the same way. The grouped SQL runs in one
 * transaction on the JdbcTemplate picked by the alias bound to the calling thread.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * 业务对象实例实现
 */
@Transactional // 需要加上事务
public class BoInstanceJdbcTemplate extends BoInstance {
	private static final Logger logger = LoggerFactory.getLogger(BoInstanceJdbcTemplate.class);

	/**
	 * 变量中数据源别名
	 */
	private ThreadLocal<String> dsAliasLocal = new ThreadLocal<String>();

	/**
	 * sql提供者
	 */
	@Resource
	private JdbcTemplateProvider jdbcTemplateProvider;

	/**
	 * 设置本地数据源别名
	 * @param dsAlias
	 */
	public void setDsAliasLocal(String dsAlias) {
		// The value stays bound to this thread until removeDsAliasLocal is called, so pair the two
		// calls on pooled threads.
		this.dsAliasLocal.set(dsAlias);
	}

	/**
	 * 移除本地数据源别名
	 */
	public void removeDsAliasLocal() {
		this.dsAliasLocal.remove();
	}

	@Override
	public void execute(Map<String, List<Object[]>> sqls){
		if (logger.isDebugEnabled()) {
			logger.debug("sqls => {}", sqls);
		}
		
		// Reads the alias bound to the calling thread, so execute must run on the same thread that
		// called setDsAliasLocal.
		JdbcTemplate jdbcTemplate = jdbcTemplateProvider.getJdbcTemplate(dsAliasLocal.get());
		// Each key is one SQL statement and its list holds one parameter array per row, grouped as
		// in the create methods below.
		jdbcTemplateProvider.executeSqlsInTranscation(jdbcTemplate, sqls);
	}

	@Override
	public Pair<List<String>, Pair<SqlMapVo,Map<String, List<Object[]>>>> createSaveBoData2TableSql(String saveMode, DataObjectModel dataObject) {
		// An empty model yields null rather than a pair, so callers must check before reading the
		// list or the SQL.
		if (BeanUtils.isEmpty(dataObject)) {
			return null;
		}

		List<String> list = formatFormData(dataObject);
		Pair<SqlMapVo,Map<String, List<Object[]>>> second = createSaveBoData2TableSql(list, dataObject);
		// The first element is the formatted form data and the second is the main statement plus
		// the grouped SQL; that second part may itself be null.
		return Pair.of(list, second);
	}

	@Override
	public Pair<SqlMapVo,Map<String, List<Object[]>>> createSaveBoData2TableSql(List<String> list, DataObjectModel dataObject){
		try {
			Map<String, Object> instDataMap = dataObject.instData2Map();

			BoDefPo boDef = dataObject.getBoDef();
			if (logger.isDebugEnabled()) {
				logger.debug("datasource => {}", DbContextHolder.getDataSource());
			}

			BoTablePo boTable = null;
			try {
				// Table definitions live in the tenant's default data source; the finally block
				// restores the current one even when the lookup throws.
				TenantContext.clearTenantDatasource();// 租户下默认数据源
				boTableRepository.setForUpdate();
				boTable = boTableRepository.getByDefCode(boDef.getCode(), boDef.getVersion());
				boTableRepository.removeForUpdate();
			} catch (Exception e) {
				throw e;
			} finally {
				TenantContext.setTenantDatasource(true);// 当前默认数据源
			}
			if (BeanUtils.isEmpty(boTable)) {
				// No table row for this definition code and version means the physical table was
				// never generated.
				throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getCode(), StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getText());
			}

			filterTableColumn(boTable, boDef);
			String pkColumn = parsePkColumn(boTable);
			// The instance data is keyed as definition code, dot, key column, e.g. code "order"
			// with key column "id" gives "order.id".
			String pkCol = boDef.getCode() + "." + pkColumn;
			String id = dataObject.getString(pkCol);// 主键
			if (logger.isDebugEnabled()) {
				logger.debug("sql create id = {}, data = {}", id, instDataMap);
			}

			List<SqlMapVo> sqlMaps = null;
			String action = "add";
			Map<String, Object> extAttr = new HashMap<String, Object>();
			extAttr.put("tenantId", dataObject.getTenantId());
			extAttr.put("userId", dataObject.getCurUserId());
			extAttr.put("ip", dataObject.getOptIp());
			extAttr.put("version", dataObject.getVersion());
			extAttr.put("dataStatus", dataObject.getDataStatus());
			// 如果没有主键
			if (StringUtil.isBlank(id)) {
				// With no key supplied the action stays "add", and the model's own id is written
				// as the key column value.
				Map<String, Object> map = (Map<String, Object>) instDataMap.get(boDef.getCode());
				if (BeanUtils.isEmpty(map)) {
					map = new HashMap<String, Object>();
					instDataMap.put(boDef.getCode(), map);
				}
				map.put(pkColumn, dataObject.getId());
			} else {
				// 优先判断操作类型：增加和修改
				String operationMode = dataObject.getOperationMode();
				// An explicit "add" or "update" mode wins; any other mode, including null, falls
				// through to an existence check against the stored data.
				if ("add".equalsIgnoreCase(operationMode)) {
					action = "add";// 新增
				} else if ("update".equalsIgnoreCase(operationMode)) {
					action = "upd";// 修改
				} else {
					/**
					 * 1、当主键不为空且数据不存在时->新增 
					 * 2、当主键不为空且数据存在时->修改
					 */
					try {
						TenantContext.clearTenantDatasource();// 租户下默认数据源
						// A key with no stored row keeps the action at "add"; only an existing row
						// switches it to "upd".
						boolean hasData = boInstanceRepository.hasData("table", id, boDef.getCode(), boDef.getVersion());
						if (hasData) {
							action = "upd";
						}
					} catch (Exception e) {
						throw e;
					} finally {
						TenantContext.setTenantDatasource(true);// 当前默认数据源
					}
				}
			}

			sqlMaps = physicalTableDataHandler.genSqlMap(boTable, instDataMap, action, extAttr);
			// No generated statements means nothing to save, and the caller gets null.
			if (!BeanUtils.isNotEmpty(sqlMaps))
				return null;
			
			SqlMapVo mainVo = null;
			
			Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>(
					16);
			for (SqlMapVo sqlMap : sqlMaps) {
				if(sqlMap.isMain()){
					// The main statement is marked with the action: "add", or "upd" for an update.
					sqlMap.setOp(action);//新增或修改
					mainVo = sqlMap;
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug("=====> sql={}, params={}", sqlMap.getSql(), Arrays.toString(sqlMap.getParams().get(0)));
				}
				
				String pk = sqlMap.getMainKey();
				// On update with caching on, every statement that carries a main key evicts that
				// key from the cache before the SQL runs.
				if ("upd".equals(action) && isCacheOpenning() && StringUtil.isNotBlank(pk)) {// 修改时删除缓存数据
					if(sqlMap.isMain())
						sqlMap.setOp("upd");//更新
					getCache().evict(getCacheName(), pk);
					if (logger.isDebugEnabled()) {
						logger.debug("<==Caching==> Evicting <{}> data from cache...", pk);
					}
				}

				if (sqlMap.getSql() == null)// 主表无可更新字段
					continue;
				// Statements with identical SQL share one entry, e.g. two child rows inserted by
				// the same SQL give one key with two parameter arrays; the first statement's list
				// is extended in place.
				List<Object[]> params = sqls.get(sqlMap.getSql());
				if (BeanUtils.isEmpty(params)) {
					params = sqlMap.getParams();
				} else {
					params.addAll(sqlMap.getParams());
				}
				sqls.put(sqlMap.getSql(), params);
			}
			
			// mainVo stays null when no generated statement is flagged as main.
			return Pair.of(mainVo, sqls);
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	protected Map<String, List<Object[]>> createRemoveBoDataFromTableSql(String saveDatabaseMode, String code, Integer version, String[] ids, BoTablePo boTable){
		DataObjectModel dataObject = null;
		Map<String, Object> instDataMap = null;
		List<SqlMapVo> sqlMaps = null;
		Map<String, Object> extAttr = new HashMap<String, Object>();
		extAttr.put("userId", ContextUtil.getCurrentUserId());

		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>(16);
		// Each id is handled on its own; an empty array returns an empty map.
		for (String pk : ids) {
			try {
				TenantContext.clearTenantDatasource();// 租户下默认数据源
				boInstanceRepository.setForUpdate();
				// The stored instance is reloaded so the handler can build delete SQL for it, and
				// for its related rows if it generates any.
				dataObject = boInstanceRepository.getDataObjectModel("table", pk, code, version);
				boInstanceRepository.removeForUpdate();
			} catch (Exception e) {
				throw e;
			} finally {
				TenantContext.setTenantDatasource(true);// 当前默认数据源
			}		
			instDataMap = dataObject.instData2Map();

			sqlMaps = physicalTableDataHandler.genSqlMap(boTable, instDataMap, saveDatabaseMode, extAttr);
			// Ids for which the handler generates no statements are skipped.
			if (BeanUtils.isEmpty(sqlMaps))
				continue;

			for (SqlMapVo sqlMap : sqlMaps) {
				if (logger.isDebugEnabled()) {
					logger.debug("=====> sql={}, params={}", sqlMap.getSql(), Arrays.toString(sqlMap.getParams().get(0)));
				}
				
				String sqlpk = sqlMap.getMainKey();
				if (isCacheOpenning() && StringUtil.isNotBlank(sqlpk)) {// 删除缓存数据
					getCache().evict(getCacheName(), sqlpk);
					if (logger.isDebugEnabled()) {
						logger.debug("<==Caching==> Evicting <{}> data from cache...", sqlpk);
					}
				}

				List<Object[]> params = sqls.get(sqlMap.getSql());
				if (BeanUtils.isEmpty(params)) {
					params = sqlMap.getParams();
				} else {
					params.addAll(sqlMap.getParams());
				}
				sqls.put(sqlMap.getSql(), params);
			}
		}

		return sqls;
	}

	/**
	 * 获取表定义 返回的表定义肯定不能为空，不然抛异常
	 * 
	 * @param code
	 * @param version
	 * @return
	 */
	@Override
	protected BoTablePo getBoTable(String code, Integer version) {
		// The superclass lookup runs against the tenant's default data source, and a missing table
		// becomes an exception, so this never returns null.
		BoTablePo boTable = null;
		try {
			TenantContext.clearTenantDatasource();// 租户下默认数据源
			boTable = super.getBoTable(code, version);
		} catch (Exception e) {
			throw e;
		} finally {
			TenantContext.setTenantDatasource(true);// 当前默认数据源
		}

		if (BeanUtils.isEmpty(boTable)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getCode(), StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getText());
		}
		return boTable;
	}
}
