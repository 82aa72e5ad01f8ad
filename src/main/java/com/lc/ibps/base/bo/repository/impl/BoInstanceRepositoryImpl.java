/*
 * Loads the form data of a business object definition and wraps it in a DataObjectModel, reading
 * either physical tables ("table" save mode) or stored instance records ("instance" save mode). In
 * table mode the master row is read by bizId, and each one-to-one or one-to-many sub table is then
 * read recursively into nested maps that are serialized to JSON. Rows are read through MyBatis, or
 * through JdbcTemplate when tenancy is active, the "db.tenant.datasource.jdbctemplate" property is
 * true and the data source alias passes TenantDatasourceUtil.isAuth. When caching is on and not
 * skipped, master-row maps are cached under the key built from bizId, and the existence checks
 * read that same cache entry. Every MyBatis read turns on named-parameter mode first and turns it
 * off in a finally block.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.base.bo.adapter.BoModelAdapter;
import com.lc.ibps.base.bo.adapter.BoModelAdapterFactory;
import com.lc.ibps.base.bo.data.DataObjectModelFactory;
import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.builder.DataObjectModelBuilder;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.util.ColumnUtil;
import com.lc.ibps.base.bo.util.FormAndDataTemplateOptimizeUtil;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.saas.utils.TenantDatasourceUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.oschina.j2cache.CacheObject;
import net.sf.json.JSONArray;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.rowset.ResultSetWrappingSqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; its generic base class supplies get(bizId) and the cache helpers used
 * below, keyed by String ids over BoInstancePo rows.
 */
@Repository
public class BoInstanceRepositoryImpl extends AbstractRepository<String, BoInstancePo, BoInstance> implements BoInstanceRepository {
	private static final Logger logger = LoggerFactory.getLogger(BoInstanceRepositoryImpl.class);
	/**
	 * Collaborators below are not injected; each is looked up from the application context on
	 * first use by its accessor method and kept in the field, so code here should go through the
	 * accessors rather than read the fields directly.
	 */
	private BoInstanceQueryDao boInstanceQueryDao;
	private BoDefRepository boDefRepository;
	private BoTableRepository boTableRepository;
	private PhysicalTableDataHandler physicalTableDataHandler;
	private MybatisTemplateProvider mybatisTemplateProvider;
	private IDataSource idataSource;
	/**
	 * The one collaborator injected by the container; the JdbcTemplate read paths use it directly
	 * without a lazy lookup.
	 */
	@Resource
	private JdbcTemplateProvider jdbcTemplateProvider;

	/**
	 * Returns the DAO, fetching the bean on the first call; the check-then-assign is not
	 * synchronized, so two threads may both perform the lookup.
	 */
	public BoInstanceQueryDao boInstanceQueryDao() {
		if(boInstanceQueryDao == null) {
			boInstanceQueryDao = AppUtil.getBean(BoInstanceQueryDao.class);
		}
		return boInstanceQueryDao;
	}
	
	public BoDefRepository boDefRepository() {
		if(boDefRepository == null) {
			boDefRepository = AppUtil.getBean(BoDefRepository.class);
		}
		return boDefRepository;
	}
	
	public BoTableRepository boTableRepository() {
		if(boTableRepository == null) {
			boTableRepository = AppUtil.getBean(BoTableRepository.class);
		}
		return boTableRepository;
	}
	
	public PhysicalTableDataHandler physicalTableDataHandler() {
		if(physicalTableDataHandler == null) {
			physicalTableDataHandler = AppUtil.getBean(PhysicalTableDataHandler.class);
		}
		return physicalTableDataHandler;
	}
	
	public MybatisTemplateProvider mybatisTemplateProvider() {
		if(mybatisTemplateProvider == null) {
			mybatisTemplateProvider = AppUtil.getBean(MybatisTemplateProvider.class);
		}
		return mybatisTemplateProvider;
	}
	
	public IDataSource idataSource() {
		if(idataSource == null) {
			idataSource = AppUtil.getBean(IDataSource.class);
		}
		return idataSource;
	}

	/**
	 * Tells the base repository which persistence class it manages.
	 */
	@Override
    protected Class<BoInstancePo> getPoClass() {
		return BoInstancePo.class;
	}

	/**
	 * Creates a domain object around a fresh, empty persistence object.
	 */
	@Override
	public BoInstance newInstance() {
		BoInstancePo po = new BoInstancePo();
		BoInstance boInstance = new BoInstance();
		boInstance.setData(po);
		return boInstance;
	}

	@Override
	public BoInstance newInstance(BoInstancePo po) {
		BoInstance boInstance = new BoInstance();
		boInstance.setData(po);
		return boInstance;
	}

	/**
	 * Routes the base repository's generic queries, including get(bizId), to the lazily fetched
	 * DAO.
	 */
	@Override
	protected IQueryDao<String, BoInstancePo> getQueryDao() {
		return boInstanceQueryDao();
	}

	/**
	 * Name handed to the base repository for its internal cache.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * 获取数据的版本
	 * 	 
	 * @param data
	 * @return
	 */
	private int getDataVersion(String data) {
		// Reads the "version" entry from a JSON object string; blank input yields 0, and a missing
		// entry also yields 0 through the MapUtil default, so "{\"version\":3}" gives 3 and "{}"
		// gives 0.
		if(StringUtil.isBlank(data)){
			return 0;
		}
		Map<String, Object> dataMap = JacksonUtil.toMap(data);
		return MapUtil.get(dataMap, "version", Integer.class, 0);
	}

	/**
	 * 根据表定义，数据Id，获取表中数据信息。
	 * 
	 * @param boTable 表定义
	 * @param bizId 表数据Id。
	 * @return 表数据信息 
	 * 	用Json格式表示。
	 */
	private String getData(BoTablePo boTable, String bizId) {
		// Master row first, with isMaster true; a null or empty result short-circuits to the JSON
		// of an empty map, "{}", and no sub table is queried.
		Map<String, Object> data = getData(boTable, bizId, true);
		if(BeanUtils.isEmpty(data)){
			return JacksonUtil.toJsonString(MapUtils.EMPTY_MAP);
		}
		// Fills sub-table data into the same map in place, using the master bizId as the starting
		// join value, before the whole tree is serialized.
		getSubData(data, bizId, boTable.getSubTableList());
		return JacksonUtil.toJsonString(data);
	}
	
	/**
	 * 必须对应到表的字段才能取得到数据
	 * 
	 * <pre> 
	 * 根据表定义，数据Id，获取表中是否存在数据。
	 * dsAlias在boTable的实现中。
	 * </pre>
	 * 
	 * @param boTable 表定义
	 * @param bizId 表数据Id。
	 * @return 是否存在
	 */
	private boolean hasData(BoTablePo boTable, String bizId) {
		// Tenancy counts as active only when enabled and the current tenant id is not "-999";
		// otherwise the MyBatis path is always used.
		boolean isTenant = TenantUtil.isTenantEnabled()&&!"-999".equals(TenantContext.getCurrentTenantId());
		if(isTenant) {
			//优化jdbcTemplate查询
			String alias = boTable.getDsAlias();
			boolean isAuth = TenantDatasourceUtil.isAuth(alias);
			// The JdbcTemplate path needs all three conditions: active tenancy, this property set
			// to true (default false) and an authorized alias taken from the table definition.
			boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class,false); //是否通过jdbcTemplate查询
			if(isTenant && isJdbctemplate && isAuth) {
				return hasJdbcData(boTable, bizId,true);
			}else {
				return hasData(boTable, bizId, true);
			}
		}else {
			return hasData(boTable, bizId, true);
		}
	}

	/**
	 * Reads a single row for bizId and maps it from column names to attribute codes; returns null
	 * when no row matches.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getData(BoTablePo boTable, String bizId, boolean isMaster) {
		Map<String, Object> map = null;
		
		// A cache hit returns the stored map without touching the database; getDataObjectModel and
		// hasData read the same key.
		if (isCacheOpenning() && !isSkipCache()) {
    		//从缓存中取出
    		CacheObject cacheObject=getCache().get(getCacheName(), getPKString(bizId), true);
    		map= (Map<String, Object>)cacheObject.getValue();
    		if (null != map){
    			if (logger.isDebugEnabled()) {
                    logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
                }
    			return map;
    		}
    	}
		
		try {
			List<BoColumnPo> boColumnList = boTable.getBoColumnList();
			// Named-parameter mode must be on before the SQL map is generated and run; the finally
			// block turns it off even when the query throws.
			physicalTableDataHandler().setMybatisNamedParamter();//使用命名参数
			SqlMapVo sqlMap = physicalTableDataHandler().genSqlMap(boTable, bizId, isMaster);
			// Only the first returned row is used below; any further rows are ignored.
			List<?> datas = mybatisTemplateProvider().query(sqlMap.getSql(), sqlMap.getParam(), sqlMap.getDsAlias());
			if (BeanUtils.isNotEmpty(datas)) {
				map = new HashMap<String, Object>();
				Map<String, Object> tempMap = (Map<String, Object>) datas.get(0);
				// Each column's value is looked up by its physical name and stored under its
				// attribute code, so a column named "USER_NAME" with attribute code "userName"
				// ends up as map key "userName".
				for (BoColumnPo bc : boColumnList) {
					map.put(bc.getAttrCode(), tempMap.get(bc.getName()));
				}
			}
			//设置缓存
			if (isCacheOpenning() && !isSkipCache()) {
        		 // Stores the result under the bizId key, including a null map when no row was
        		 // found.
        		 getCache().set(getCacheName(), getPKString(bizId), map);
			}
		} catch (Exception e) {
			// Any failure in the read is rethrown as a BaseException carrying the
			// ERROR_FORM_OBTAIN_BO_DATA code and the original message.
			throw new BaseException(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getCode(), String.format(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getText(),e.getMessage(),e),e.getMessage(),e);
		} finally {
			//恢复默认方式
			physicalTableDataHandler().removeMybatisNamedParamter();
		}

		return map;
	}
	
	/**
	 * Existence check: a cached map for bizId counts as present; otherwise a count query is run
	 * through MyBatis and any non-empty result list means true.
	 */
	@SuppressWarnings("unchecked")
	private boolean hasData(BoTablePo boTable, String bizId, boolean isMaster) {
		Map<String, Object> map = null;
		//判断缓存中是否有
		if (isCacheOpenning() && !isSkipCache()) {
    		//从缓存中取出
    		CacheObject cacheObject=getCache().get(getCacheName(), getPKString(bizId), true);
    		map= (Map<String, Object>)cacheObject.getValue();
    		if (null != map){
    			if (logger.isDebugEnabled()) {
                    logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
                }
    			return true;
    		}
    	}
		// Named-parameter mode is turned on before the try, so the finally block always turns it
		// back off, even if SQL generation fails.
		physicalTableDataHandler().setMybatisNamedParamter();
		try{
			SqlMapVo sqlMap = physicalTableDataHandler().genCountSqlMap(boTable, bizId, isMaster);
			List<?> datas = mybatisTemplateProvider().query(sqlMap.getSql(), sqlMap.getParam(), sqlMap.getDsAlias());
			if (BeanUtils.isNotEmpty(datas)) {
				return true;
			}
		}finally{
			physicalTableDataHandler().removeMybatisNamedParamter();
		}
		return false;
	}
	
	/**
	 * Jdbc查询
	 * @param boTable
	 * @param bizId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean hasJdbcData(BoTablePo boTable, String bizId, boolean isMaster){
		// Same existence check as the MyBatis variant, but the count SQL is run through the
		// JdbcTemplate for the statement's data source alias, and true means the row set has at
		// least one row. Named-parameter mode is not toggled here.
		Map<String, Object> map = null;
		//判断缓存中是否有
		if (isCacheOpenning() && !isSkipCache()) {
    		//从缓存中取出
    		CacheObject cacheObject=getCache().get(getCacheName(), getPKString(bizId), true);
    		map= (Map<String, Object>)cacheObject.getValue();
    		if (null != map){
    			if (logger.isDebugEnabled()) {
                    logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
                }
    			return true;
    		}
    	}
		SqlMapVo sqlMap = physicalTableDataHandler().genCountSqlMap(boTable, bizId, isMaster);
		SqlRowSet sqlRowSet=jdbcTemplateProvider.queryForRowSetByPrimary(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParam());
		// The row set is cast to Spring's ResultSet-wrapping implementation; any other SqlRowSet
		// type would fail with a ClassCastException.
		ResultSetWrappingSqlRowSet rswsrs=(ResultSetWrappingSqlRowSet)sqlRowSet;
		if(rswsrs.next()) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 根据子表定义、父表数据Id，获取子表数据信息。
	 * 
	 * @param boTable 子表信息 
	 * @param bizId 父表数据Id
	 * @return 子表数据信息。 
	 * 	用列表表示。
	 */
	private List<Map<String, Object>> getSubData(BoTablePo boTable, String bizId) {
		// Reads every sub-table row joined to the given value, with isMaster false, and maps each
		// row from column names to attribute codes; the result is an empty list when nothing
		// matches, never null.
		physicalTableDataHandler().setMybatisNamedParamter();
		List<BoColumnPo> boColumnList = boTable.getBoColumnList();
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		SqlMapVo sqlMap = physicalTableDataHandler().genSqlMap(boTable, bizId, false);
		try {
			List<?> queryDatas = mybatisTemplateProvider().query(sqlMap.getSql(), sqlMap.getParam(), sqlMap.getDsAlias());
			if (BeanUtils.isNotEmpty(queryDatas)) {
				for (Object object : queryDatas) {
					Map<String, Object> map = new HashMap<String, Object>();
					@SuppressWarnings("unchecked")
					Map<String, Object> tempMap = (Map<String, Object>) object;
					for (BoColumnPo bc : boColumnList) {
						map.put(bc.getAttrCode(), tempMap.get(bc.getName()));
					}
					datas.add(map);
				}
			}
		} finally {
			physicalTableDataHandler().removeMybatisNamedParamter();
		}
		return datas;
	}
	
	/**
	 * 根据子表、数据id 遍历子表 并填写到 {@code pdata}
	 * @param pdata
	 * @param bizId
	 * @param subTableList
	 */
	private void getSubData(Map<String, Object> pdata,String bizId,List<BoTablePo> subTableList) {
		// 该表没有关联子表
		if(BeanUtils.isEmpty(subTableList)){
			// No sub tables means the parent map is left untouched.
			return;
		}
		String key = null;
		String val  = null;
		for (BoTablePo subTable : subTableList) {
			// By default the join key is the sub table's first primary-key attribute and the join
			// value is the parent's id.
			key = subTable.getPrimayKey().get(0).getAttrCode();
			val = bizId;
			// 子表设置了外键 则外键为子表的主键
			if(BeanUtils.isNotEmpty(subTable.getFkRelColumn())){
				key = subTable.getFkRelColumn().getAttrCode();
				val = pdata.get(key).toString();
			}
			// 子子表在循环遍历
			List<BoTablePo> subs = subTable.getSubTableList();
			
			// One-to-one: only the first sub row is kept, and its own key value (or "" when empty)
			// becomes the join value for the next level before it is stored as a nested map under
			// the sub table's def code.
			if(BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())){
				List<Map<String,Object>> subData = getSubData( subTable,  val);
				// An empty result leads to continue, so the def code key is absent from the parent
				// rather than mapped to null.
				Map<String, Object> data = BeanUtils.isNotEmpty(subData)? subData.get 	(0): null;
				if(BeanUtils.isEmpty(data)){
					continue;
				}
				val = BeanUtils.isNotEmpty(data.get(key)) ? data.get(key).toString() : "";
				getSubData(data, val, subs);
				pdata.put(subTable.getDefCode(), data);
			}else  if(BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())){
				// One-to-many: every row is kept as a list under the def code; grandchildren are
				// loaded into each row only when deeper sub tables exist, using that row's key
				// value. With parent id "A1" and no foreign-key column, for example, all child
				// rows for "A1" are read and each row's own key value drives its grandchildren.
				List<Map<String,Object>> datas = getSubData( subTable,  val);
				if(BeanUtils.isEmpty(datas)){
					continue;
				}
				for (Map<String, Object> data : datas) {
					if(BeanUtils.isNotEmpty(subs)){
						val =  data.get(key).toString();
						getSubData(data, val, subs);
					}
				}
				pdata.put(subTable.getDefCode(), datas);
			}else{
				// Any relation other than one-to-one or one-to-many stops the whole load with
				// ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.
				throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(), String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(),subTable.getRelation()),subTable.getRelation());
			}
		}
		
	}
	
	/**
	 * @param boTable
	 * @param bizId
	 * @return
	 */
	private String getJdbcData(BoTablePo boTable, String bizId) {
		// JdbcTemplate counterpart of getData(boTable, bizId): "{}" when no master row, otherwise
		// the master map with nested sub data serialized to JSON.
		Map<String, Object> data = getJdbcData(boTable, bizId,true);
		if(BeanUtils.isEmpty(data)){
			return JacksonUtil.toJsonString(MapUtils.EMPTY_MAP);
		}
		getJdbcSubData(data, bizId, boTable.getSubTableList());
		return JacksonUtil.toJsonString(data);
	}
	
	/**
	 * @param boTable
	 * @param bizId
	 * @param isMaster
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getJdbcData(BoTablePo boTable, String bizId, boolean isMaster) {
		// JdbcTemplate read of the row for bizId, sharing the cache key and cache rules of the
		// MyBatis variant.
		Map<String, Object> map = null;
		
		if (isCacheOpenning() && !isSkipCache()) {
    		//从缓存中取出
    		CacheObject cacheObject=getCache().get(getCacheName(), getPKString(bizId), true);
    		map= (Map<String, Object>)cacheObject.getValue();
    		if (null != map){
    			if (logger.isDebugEnabled()) {
                    logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
                }
    			return map;
    		}
    	}
		
		try {
			List<BoColumnPo> boColumnList = boTable.getBoColumnList();
			SqlMapVo sqlMap = physicalTableDataHandler().genSqlMap(boTable, bizId, isMaster);
			// Values are read by ColumnUtil.getValue for each column definition instead of by name
			// from a result map.
			SqlRowSet sqlRowSet=jdbcTemplateProvider.queryForRowSetByPrimary(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParam());
			ResultSetWrappingSqlRowSet rswsrs=(ResultSetWrappingSqlRowSet)sqlRowSet;
			// A fresh map is built for every row, so when several rows come back the last one is
			// the one returned and cached.
			while(rswsrs.next()) {
				map = new HashMap<String, Object>();
				ResultSet rs=rswsrs.getResultSet();
				for (BoColumnPo bc : boColumnList) {
					map.put(bc.getAttrCode(), ColumnUtil.getValue(bc, rs));
				}
			}
			//设置缓存
			if (isCacheOpenning() && !isSkipCache()) {
				 getCache().set(getCacheName(), getPKString(bizId), map);
			}
		} catch (SQLException e) {
			throw new BaseException(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getCode(), String.format(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getText(),e.getMessage(),e),e.getMessage(),e);
		}

		return map;
	}
	
	/**
	 * @param boTable
	 * @param bizId
	 * @return
	 */
	@SuppressWarnings("null")
	private List<Map<String, Object>> getJdbcSubData(BoTablePo boTable, String bizId) {
		// JdbcTemplate variant of the sub-row read; an SQLException raised while a row is being
		// read is rethrown as BaseException, and an empty row set yields an empty list.
		List<BoColumnPo> boColumnList = boTable.getBoColumnList();
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		SqlMapVo sqlMap = physicalTableDataHandler().genSqlMap(boTable, bizId, false);
		SqlRowSet sqlRowSet=jdbcTemplateProvider.queryForRowSetByPrimary(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParam());
		ResultSetWrappingSqlRowSet rswsrs=(ResultSetWrappingSqlRowSet)sqlRowSet;
		while(rswsrs.next()) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				ResultSet rs=rswsrs.getResultSet();
				for (BoColumnPo bc : boColumnList) {
					map.put(bc.getAttrCode(), ColumnUtil.getValue(bc, rs));
				}
			} catch (SQLException e) {
				throw new BaseException(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getCode(), String.format(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getText(),e.getMessage(),e),e.getMessage(),e);
			}
			datas.add(map);
		}
		return datas;
	}
	
	/**
	 * @param pdata
	 * @param bizId
	 * @param subTableList
	 */
	private void getJdbcSubData(Map<String, Object> pdata,String bizId,List<BoTablePo> subTableList) {
		// 该表没有关联子表
		if(BeanUtils.isEmpty(subTableList)){
			// Same recursion and join rules as the MyBatis sub-data walk, with every level read
			// through JdbcTemplate.
			return;
		}
		String key = null;
		String val  = null;
		for (BoTablePo subTable : subTableList) {
			// The first primary-key column is the default join key; getPrimayKey must return at
			// least one column or this call fails.
			key = subTable.getPrimayKey().get(0).getAttrCode();
			val = bizId;
			// 子表设置了外键 则外键为子表的主键
			if(BeanUtils.isNotEmpty(subTable.getFkRelColumn())){
				key = subTable.getFkRelColumn().getAttrCode();
				val = pdata.get(key).toString();
			}
			// 子子表在循环遍历
			List<BoTablePo> subs = subTable.getSubTableList();
			
			if(BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())){
				List<Map<String,Object>> subData = getJdbcSubData( subTable,  val);
				Map<String, Object> data = BeanUtils.isNotEmpty(subData)? subData.get 	(0): null;
				if(BeanUtils.isEmpty(data)){
					continue;
				}
				// Next-level join value for one-to-one; an empty key value passes "" down.
				val = BeanUtils.isNotEmpty(data.get(key)) ? data.get(key).toString() : "";
				getJdbcSubData(data, val, subs);
				pdata.put(subTable.getDefCode(), data);
			}else  if(BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())){
				List<Map<String,Object>> datas = getJdbcSubData( subTable,  val);
				if(BeanUtils.isEmpty(datas)){
					continue;
				}
				for (Map<String, Object> data : datas) {
					if(BeanUtils.isNotEmpty(subs)){
						val =  data.get(key).toString();
						getJdbcSubData(data, val, subs);
					}
				}
				pdata.put(subTable.getDefCode(), datas);
			}else{
				throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(), String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(),subTable.getRelation()),subTable.getRelation());
			}
		}
	}

	/**
	 * Looks up the latest definition for the code; returns null when none exists, otherwise a
	 * model loaded with no data.
	 */
	@Override
	public DataObjectModel getDataObjectModelByCode(String code) {
		BoDefPo boDef = boDefRepository().getByCode(code);
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		return getDataObjectModelByBoDef(boDef);
	}

	/**
	 * Same lookup pinned to a version; a missing definition yields null.
	 */
	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Integer version) {
		BoDefPo boDef = boDefRepository().getByCode(code, version);
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		return getDataObjectModelByBoDef(boDef);
	}

	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Object data) {
		BoDefPo boDef = boDefRepository().getByCode(code);
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		return getDataObjectModelByBoDef(boDef, data);
	}

	/**
	 * Unlike the other lookups by code, a missing definition for this code and version throws
	 * ERROR_FORM_BO_OBJECT_NOT_FOUND instead of returning null.
	 */
	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Integer version, Object data) {
		BoDefPo boDef = boDefRepository().getByCode(code, version);
		if (BeanUtils.isEmpty(boDef)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_OBJECT_NOT_FOUND.getCode(), String.format(StateEnum.ERROR_FORM_BO_OBJECT_NOT_FOUND.getText(),code, version),code, version);
		}

		return getDataObjectModelByBoDef(boDef, data);
	}

	/**
	 * The model is first built with no data and then loaded a second time with the given data by
	 * the adapter for its data type; attrName is set before that load.
	 */
	@Override
	public DataObjectModel getDataObjectModelFromDefData(BoDefPo boDef, Object data, String attrName) {
		DataObjectModel dataObject = getDataObjectModelByBoDef(boDef);
		dataObject.setAttrName(attrName);

		BoModelAdapter adapter = BoModelAdapterFactory.get(dataObject.getDataType());
		adapter.loadData(data, dataObject);

		return dataObject;
	}

	/**
	 * Loads the given data into an existing model through the adapter for its data type.
	 */
	@Override
	public void mergeDataObjectModel(DataObjectModel dataObject, Object data) {
		BoModelAdapter adapter = BoModelAdapterFactory.get(dataObject.getDataType());
		adapter.loadData(data, dataObject);
	}

	/**
	 * Only "table" and "instance" are recognized; any other non-empty mode, like an empty mode or
	 * bizId, yields null.
	 */
	@Override
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code) {
		/**
		 * 保存模式、数据ID检验。
		 */
		if (StringUtil.isEmpty(saveMode)||StringUtil.isEmpty(bizId)) return null;

		DataObjectModel dataObject = null;
		if ("table".equals(saveMode)) {
			dataObject = getDBDataObjectModel(code, bizId);
		} else if ("instance".equals(saveMode)) {
			dataObject = getInstanceDataObjectModel(code, bizId);
		}

		return dataObject;
	}

	@Override
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version) {
		/**
		 * 保存模式、数据ID检验。
		 */
		if (StringUtil.isEmpty(saveMode)||StringUtil.isEmpty(bizId)) return null;

		DataObjectModel dataObject = null;
		if ("table".equals(saveMode)) {
			dataObject = getDBDataObjectModel(code, version, bizId);
		} else if ("instance".equals(saveMode)) {
			dataObject = getInstanceDataObjectModel(code, version, bizId);
		}
		// The id is assigned only when the loaded model is non-null and not empty, so a form
		// without a stored row keeps its id unset.
		if(BeanUtils.isNotEmpty(dataObject)&&!dataObject.isEmpty()){
			dataObject.setId(bizId);
		}
		return dataObject;
	}

	/**
	 * Existence check without loading data: table mode counts matching rows, instance mode queries
	 * the instance records, and any other mode is false.
	 */
	@Override
	public boolean hasData(String saveMode, String bizId, String code, Integer version) {
		/**
		 * 保存模式、数据ID检验。
		 */
		if (StringUtil.isEmpty(saveMode)||StringUtil.isEmpty(bizId)) return false;

		if ("table".equals(saveMode)) {
			return hasDBDataObjectModel(code, version, bizId);
		} else if ("instance".equals(saveMode)) {
			return hasInstanceDataObjectModel(code, version, bizId);
		} else {
			return false;
		}
	}

	/**
	 * Resolves the sub definition at the path and wraps the value stored there; returns null when
	 * either is empty.
	 */
	@Override
	public DataObjectModel getDataObjectModel(DataObjectModel model, String key) {
		BoDefPo subBoDef = model.getSubBoDefByPath(key);
		if (BeanUtils.isEmpty(subBoDef)) {
			return null;
		}

		Object data = model.get(key);
		if (BeanUtils.isEmpty(data)) {
			return null;
		}

		return createSubDataObjectModel(subBoDef, data);
	}

	/**
	 * The value at the key may be a List, a JSON array string or a single object; each non-empty
	 * element becomes one sub model, and empty input gives an empty list rather than null.
	 */
	@Override
	public List<DataObjectModel> getDataObjectModels(DataObjectModel model, String key) {
		BoDefPo subBoDef = model.getSubBoDefByPath(key);
		List<DataObjectModel> returnList=new ArrayList<DataObjectModel>();
		Object returnObj = model.get(key);
		if (BeanUtils.isEmpty(returnObj)) {
			return returnList;
		}

		DataObjectModel subObject = null;
		if (returnObj instanceof List<?>) {
			List<?> list = (List<?>) returnObj;
			if (BeanUtils.isEmpty(list)) {
				return returnList;
			}
			for (Object obj : list) {
				if (BeanUtils.isEmpty(obj)) {
					continue;
				}
				subObject = createSubDataObjectModel(subBoDef, obj);
				if (BeanUtils.isNotEmpty(subObject)) {
					returnList.add(subObject);
				}
			}
		}else if(returnObj instanceof String){
			// A string that does not parse as a JSON array of objects falls into the catch and is
			// wrapped whole as a single sub model.
			try{
				//json
				JSONArray jsonArray = JSONArray.fromObject(JacksonUtil.getDTOList((String)returnObj, Map.class));
				for (Object obj : jsonArray) {
					if (BeanUtils.isEmpty(obj)) {
						continue;
					}
					subObject = createSubDataObjectModel(subBoDef, obj);
					if (BeanUtils.isNotEmpty(subObject)) {
						returnList.add(subObject);
					}
				}
			}catch (Exception e) {
				subObject = createSubDataObjectModel(subBoDef, returnObj);
				if (BeanUtils.isNotEmpty(subObject)) {
					returnList.add(subObject);
				}
			}
		}else {
			// Any other non-empty value is treated as one item.
			subObject = createSubDataObjectModel(subBoDef, returnObj);
			if (BeanUtils.isNotEmpty(subObject)) {
				returnList.add(subObject);
			}
		}
		return returnList;
	}

	/**
	 * Returns null without a sub definition; otherwise a fresh model of the sub definition's code
	 * and version whose data is the wrapped string.
	 */
	@Override
	public DataObjectModel createSubDataObjectModel(BoDefPo subBoDef, Object data) {
		if (BeanUtils.isEmpty(subBoDef)) {
			return null;
		}
		// The value is wrapped under the sub definition code via string concatenation, so code
		// "item" with data "{\"a\":1}" becomes "{\"item\":{\"a\":1}}"; the value's toString must
		// already be valid JSON for the result to be JSON.
		data = "{\"" + subBoDef.getCode() + "\":" + data + "}";

		// Goes through the version-pinned lookup that throws, so an unknown sub definition raises
		// an error here.
		DataObjectModel subDataObject = getDataObjectModelByCode(subBoDef.getCode(), subBoDef.getVersion());
		subDataObject.setData(data.toString());
		return subDataObject;
	}

	/**
	 * Rebuilds the current list at the key, appends the item and writes the whole list back to the
	 * model.
	 */
	@Override
	public void putDataObjectModel(DataObjectModel model, String key, DataObjectModel item) {
		List<DataObjectModel> list = getDataObjectModels(model, key);

		list.add(item);
		model.setDataObjects(key, list);
	}

	/**
	 * 根据表单定义获取表单数据。
	 *
	 * @param boDef 表单定义
	 * @return 表单数据对象
	 *
	 */
	private DataObjectModel getDataObjectModelByBoDef(BoDefPo boDef) {
		// Shortcut that builds a model for the definition with null data.
		return getDataObjectModelByBoDef(boDef, null);
	}

	/**
	 *
	 * @param boDef
	 * @param data
	 * @return
	 */
	private DataObjectModel getDataObjectModelByBoDef(BoDefPo boDef, Object data) {
		// Definition id, definition and save type are set on the model first, because the adapter
		// is then chosen from the model's own data type.
		DataObjectModel model = new DataObjectModel();
		model.setDefId(boDef.getId());
		model.setBoDef(boDef);
		model.setSaveType(boDef.getSaveType());
		BoModelAdapter adapter = BoModelAdapterFactory.get(model.getDataType());
		adapter.loadData(data, model);

		return model;
	}

	/**
	 * 根据表单编码、版本，获取表单数据。
	 * 
	 * @param code 表单编码
	 * @param version 版本
	 * @param bizId 数据ID
	 * @return 表单数据对象
	 * 		<p>
	 *      如果表单不存在该 {@link DataObjectModel} 为空。
	 *      如果表单存在 但没有数据 {@link DataObjectModel} 不为null 数据为空。
	 */
	private DataObjectModel getDBDataObjectModel(String code, Integer version, String bizId) {
		// Null is returned for an empty code, version or bizId and for a missing definition or
		// table; otherwise a model whose data may be "{}".
		if (StringUtil.isEmpty(code)) {
			return null;
		}
		if (BeanUtils.isEmpty(version)) {
			return null;
		}
		if (StringUtil.isEmpty(bizId)) {
			return null;
		}
		BoDefPo boDef = boDefRepository().getByCode(code, version);
		if (boDef == null) {
			return null;
		}

		BoTablePo boTable = boTableRepository().getByDefCode(code, version);
		if (boTable == null) {
			return null;// 表数据
		}

		return getDataObjectModel(boDef, boTable, bizId);
	}

	/**
	 * Mirrors getDBDataObjectModel's checks but only needs the table definition, not the business
	 * object definition, before the existence check.
	 */
	private boolean hasDBDataObjectModel(String code, Integer version, String bizId) {
		if (StringUtil.isEmpty(code)) {
			return false;
		}
		if (BeanUtils.isEmpty(version)) {
			return false;
		}
		if (StringUtil.isEmpty(bizId)) {
			return false;
		}
		BoTablePo boTable = boTableRepository().getByDefCode(code, version);
		if (boTable == null) {
			return false;// 表数据
		}

		return hasDataObjectModel(boTable, bizId);
	}

	/**
	 * 根据表单编码获取表单数据。
	 * 
	 * @param code 表单编码 
	 * @param bizId 表单数据ID
	 * @return 表单数据对象
	 */
	private DataObjectModel getInstanceDataObjectModel(String code, String bizId) {
		// Reads the instance record by bizId through the base repository before resolving the
		// latest definition for the code.
		BoInstancePo po = get(bizId);

		BoDefPo boDef = boDefRepository().getByCode(code);
		if (boDef == null) {
			return null;
		}

		// The model's concrete type comes from the definition's data format, and the builder fills
		// it from the instance record.
		DataObjectModel dataObject = DataObjectModelFactory.get(boDef.getDataFormat());

		return DataObjectModelBuilder.build(dataObject, po, boDef);
	}

	/**
	 * 根据表单编码获取表单数据。
	 * 
	 * @param code 表单编码 
	 * @param bizId 表单数据ID
	 * @return 表单数据对象
	 */
	private DataObjectModel getDBDataObjectModel(String code, String bizId) {
		if (StringUtil.isEmpty(code)) {
			return null;
		}
		if (StringUtil.isEmpty(bizId)) {
			return null;
		}
		// Without a version, the latest definition is used, and the table lookup is passed a null
		// version.
		BoDefPo boDef = boDefRepository().getByCode(code);
		if (boDef == null) {
			return null;
		}

		BoTablePo boTable = boTableRepository().getByDefCode(code, null);
		if (boTable == null) {
			return null;
		}

		return getDataObjectModel(boDef, boTable, bizId);
	}

	/**
	 * @param boDef
	 * @param boTable
	 * @param bizId
	 * @return 表单数据对象，没有数据时数据为空的JSON对象
	 */
	private DataObjectModel getDataObjectModel(BoDefPo boDef, BoTablePo boTable, String bizId) {
		// With both definitions present, the model always has data set, "{}" when no master row
		// exists, and its version taken from that JSON.
		if (BeanUtils.isEmpty(boDef) || BeanUtils.isEmpty(boTable)) {
			return null;
		} else {
			DataObjectModel dataObject = getDataObjectModelByBoDef(boDef);
			
			String data = null;
			//优化jdbcTemplate查询
			boolean isTenant = TenantUtil.isTenantEnabled()&&!"-999".equals(TenantContext.getCurrentTenantId());
			if(isTenant) {
				// The authorization check here uses the business object definition's alias,
				// whereas hasData uses the table definition's alias.
				String alias = boDef.getDsAlias();
				boolean isAuth = TenantDatasourceUtil.isAuth(alias);
				boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class,false); //是否通过jdbcTemplate查询
				if(isTenant && isJdbctemplate && isAuth) {
					data = getJdbcData(boTable, bizId);
				}else {
					data = getData(boTable, bizId);
				}
			}else {
				data = getData(boTable, bizId);
			}
			dataObject.setData(data);
			// The version stored on the model is read back from the loaded JSON, so a row without
			// a "version" attribute gives 0.
			dataObject.setVersion(getDataVersion(data));
			return dataObject;
		}
	}
	/**
	 * 不封装数据
	 * @param boTable
	 * @param bizId
	 * @return
	 */
	private boolean hasDataObjectModel(BoTablePo boTable, String bizId) {
		// Existence check on the table definition alone; no model is built.
		if (BeanUtils.isEmpty(boTable)) {
			return false;
		} else {
			return hasData(boTable, bizId);
		}
	}


	/**
	 * 根据表单编码、版本获取表单数据。
	 * 
	 * @param code 表单编码
	 * @param version 版本
	 * @param bizId 表单数据ID
	 * @return 表单数据对象
	 */
	private DataObjectModel getInstanceDataObjectModel(String code, Integer version, String bizId) {
		// Version-pinned counterpart of the instance read above; a missing definition gives null
		// even if the record exists.
		BoInstancePo po = get(bizId);

		BoDefPo boDef = boDefRepository().getByCode(code, version);
		if (boDef == null) {
			return null;
		}

		DataObjectModel dataObject = DataObjectModelFactory.get(boDef.getDataFormat());

		return DataObjectModelBuilder.build(dataObject, po, boDef);
	}
	
	/**
	 * Builds a one-row filter on id equal to bizId and counts through the DAO statement named
	 * "hasData".
	 */
	private boolean hasInstanceDataObjectModel(String code, Integer version, String bizId) {
		QueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("id", bizId, bizId, QueryOP.EQUAL);
		queryFilter.setPageLimitOne();
		Integer hasData = boInstanceQueryDao().countByQueryFilter("hasData", queryFilter);
		// The record counts as present whenever the DAO returns a non-null value.
		return hasData!=null;
	}

	/**
	 * Requires a non-null model, then applies form control transfer only when the model has it
	 * enabled.
	 */
	@Override
	public void executeControlTransfer(DataObjectModel model) {
		Assert.notNull(model, StateEnum.ERROR_DATAOBJECTMODEL_MUST_NOT_NULL.getText(),StateEnum.ERROR_DATAOBJECTMODEL_MUST_NOT_NULL.getCode());
		
		if(!model.isControlTransferEnabled()) return;
		FormAndDataTemplateOptimizeUtil.formControlTransfer(model);
	}

	/**
	 * Variant that reads table-mode data from an explicitly named data source alias; instance mode
	 * ignores the alias.
	 */
	@Override
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version, String alias) {
		/**
		 * 保存模式、数据ID检验。
		 */
		if (StringUtil.isEmpty(saveMode)||StringUtil.isEmpty(bizId)) return null;

		DataObjectModel dataObject = null;
		if ("table".equals(saveMode)) {
			dataObject = getDBDataObjectModel(code, version, bizId, alias);
		} else if ("instance".equals(saveMode)) {
			dataObject = getInstanceDataObjectModel(code, version, bizId);
		}
		if(BeanUtils.isNotEmpty(dataObject)&&!dataObject.isEmpty()){
			dataObject.setId(bizId);
		}
		return dataObject;
	}

	/**
	 * 根据表单编码、版本，获取指定数据源中的表单数据。
	 * 
	 * @param code 表单编码
	 * @param version 版本
	 * @param bizId 数据ID
	 * @param alias 数据源别名
	 * @return 表单数据对象
	 * 		<p>
	 *      如果表单不存在该 {@link DataObjectModel} 为空。
	 *      如果表单存在 但没有数据 {@link DataObjectModel} 不为null 数据为空。
	 */
	private DataObjectModel getDBDataObjectModel(String code, Integer version, String bizId, String alias) {
		// Same validation as the three-argument table read; only the final step passes the alias
		// along.
		if (StringUtil.isEmpty(code)) {
			return null;
		}
		if (BeanUtils.isEmpty(version)) {
			return null;
		}
		if (StringUtil.isEmpty(bizId)) {
			return null;
		}
		BoDefPo boDef = boDefRepository().getByCode(code, version);
		if (boDef == null) {
			return null;
		}

		BoTablePo boTable = boTableRepository().getByDefCode(code, version);
		if (boTable == null) {
			return null;// 表数据
		}

		return getDataObjectModel(boDef, boTable, bizId, alias);
	}
	
	/**
	 * The data source is switched to the alias, with the database type looked up from it, before
	 * any row is read.
	 */
	private DataObjectModel getDataObjectModel(BoDefPo boDef, BoTablePo boTable, String bizId, String alias) {
		if (BeanUtils.isEmpty(boDef) || BeanUtils.isEmpty(boTable)) {
			return null;
		} else {
			DataObjectModel dataObject = getDataObjectModelByBoDef(boDef);
			//设置当前数据源
			String dbType = idataSource().getDbType(alias);
			DbContextHolder.setDataSource(alias, dbType);
			String data = null;
			try {
				//优化jdbcTemplate查询
				boolean isTenant = TenantUtil.isTenantEnabled()&&!"-999".equals(TenantContext.getCurrentTenantId());
				// Here the JdbcTemplate decision checks the passed alias for authorization rather
				// than an alias from either definition.
				if(isTenant) {
					boolean isAuth = TenantDatasourceUtil.isAuth(alias);
					boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class,false); //是否通过jdbcTemplate查询
					if(isTenant && isJdbctemplate && isAuth) {
						data = getJdbcData(boTable, bizId);
					}else {
						data = getData(boTable, bizId);
					}
				}else {
					data = getData(boTable, bizId);
				}
			} finally {
				// The data source switch is cleared in finally, even when the read throws, so it
				// does not outlast this call.
				DbContextHolder.clearDataSource();
			}
			// As in the alias-free variant, the data is set and its version parsed only after the
			// data source has been cleared.
			dataObject.setData(data);
			dataObject.setVersion(getDataVersion(data));
			return dataObject;
		}
	}

}
