/*
 * Loads business-object definitions and assembles them into trees: the root record is read, then
 * its table name, its attributes with their column field names, and the child definitions reached
 * through relation records, recursively. Lookups by code and version can go through a two-entry
 * cache (code.version to id, then id.code to the assembled tree). Export gathers chosen
 * definitions and their relation records into a BoDefImpExpVo, renders it with the injected XML
 * strategy and writes a timestamped file. Every single-record get here is bracketed by
 * setForUpdate and removeForUpdate, and new reads keep that pairing.
 */
package com.lc.ibps.base.bo.repository.impl;

import cn.hutool.core.date.SystemClock;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.persistence.dao.BoDefQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoAttributeRepository;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.strategy.BoDefIepStrategy;
import com.lc.ibps.base.bo.strategy.BoDefStrategy;
import com.lc.ibps.base.bo.strategy.BoDefStrategyFactory;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.TimeUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.oschina.j2cache.CacheObject;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：BO定义表 实现类
 * </pre>
 */
@Repository
public class BoDefRepositoryImpl extends AbstractRepository<String, BoDefPo, BoDef> implements BoDefRepository {

	@Resource
	private BoDefQueryDao boDefQueryDao;

	/**
	 * Injected as a lazy proxy, so the real table repository is resolved on first use in
	 * cascadeLoad.
	 */
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;

	@Resource
	private BoDefRelRepository boDefRelRepository;

	@Resource
	private BoAttrColumnRepository boAttrColumnRepository;

	@Resource
	private BoAttributeRepository boAttributeRepository;

	@Override
	protected Class<BoDefPo> getPoClass() {
		return BoDefPo.class;
	}


	@Override
	public BoDef newInstance() {
		BoDefPo po = new BoDefPo();
		BoDef boDef = new BoDef();
		boDef.setData(po);
		return boDef;
	}

	@Override
	public BoDef newInstance(BoDefPo po) {
		BoDef boDef = new BoDef();
		boDef.setData(po);
		return boDef;
	}

	@Override
	protected IQueryDao<String, BoDefPo> getQueryDao() {
		return this.boDefQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// The same cache name is returned by BoTableRelRepositoryImpl, so both repositories write
		// into one cache region.
		return "ibps.bo";
	}

	/**
	 * Returns null for an unknown id; otherwise the full tree, with the root's own id as the
	 * starting relation path.
	 */
	@Override
	public BoDefPo getByDefId(String defId) {	
		BoDefPo boDefPo = null;
		// 需要加载真实数据，所以通过获取真实数据进行加持载
		setForUpdate();
		boDefPo = get(defId);
		removeForUpdate();
		if (BeanUtils.isEmpty(boDefPo)) {
			return null;
		}
		return cascadeLoad(boDefPo.getId(), boDefPo);
	}
	
	/**
	 * Path is the dot-joined chain of ids from the root, e.g. root "A" with child "B" recurses
	 * with "A.B". The attribute list must be set before the relation loop, because each child's
	 * fkRelAttribute is looked up in the parent's attributes. Each child is completed recursively
	 * before it and its relation record are attached to the parent.
	 */
	private BoDefPo cascadeLoad(String path, BoDefPo boDefPo) {
		if(BeanUtils.isEmpty(boDefPo)){
			return boDefPo;
		}
		String defId = boDefPo.getId();
		// The table is found by the definition's code and version, not by its id.
		BoTablePo tablePo = boTableRepository.getByDefCode(boDefPo.getCode(), boDefPo.getVersion());
		if (BeanUtils.isNotEmpty(tablePo)) {
			boDefPo.setTblName(tablePo.getName());
		}
		List<BoAttributePo> attrList = boAttributeRepository.findByDefId(defId);
		loadFieldName(attrList, defId);
		boDefPo.setAttrList(attrList);
		List<BoDefRelPo> relList = boDefRelRepository.findByPP(boDefPo.getId(), path);
		for (BoDefRelPo relPo : relList) {
			setForUpdate();
			BoDefPo subBoDefPo = get(relPo.getSubId());
			removeForUpdate();
			if(BeanUtils.isNotEmpty(subBoDefPo)){
				subBoDefPo.setFk(relPo.getFk());
				subBoDefPo.setFromAttr(relPo.getFromAttr());
				subBoDefPo.setFkRelAttribute(boDefPo.getAttr(relPo.getFromAttr()));
				subBoDefPo.setRelation(relPo.getRelation());
				cascadeLoad(path + "." + relPo.getSubId(), subBoDefPo);
				subBoDefPo.getBoDefRelList().add(relPo);
				boDefPo.addSubDef(subBoDefPo);
			}
		}
		return boDefPo;
	}

	@Override
	public boolean isExistsCode(String code, String isMain, String id) {
		return boDefQueryDao.isExistsCode(code, isMain, id);
	}
	
	/**
	 * The id is passed to the code check only when that record is already stored; for a new record
	 * it becomes null. Children are checked recursively, and the first match returns true.
	 */
	@Override
	public boolean isExists(BoDefPo po) {
		String id = po.getId();
		if(BeanUtils.isEmpty(this.get(id))){
			id = null;
		}
		boolean isExist = isExistsCode(po.getCode(), "Y", id);
		if (isExist) {
			return true;
		}
		for (BoDefPo subPo : po.getSubDefList()) {
			if (isExists(subPo)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Integer getVersionCountCode(String code) {
		// Counts every row with this code, whatever its version or main flag.
		return boDefQueryDao.count(b().a("code", code).p());
	}

	@Override
	public BoDefPo getByCode(String code) {
		BoDefPo boDefPo = null;
		// Only the row flagged isMain "Y" is chosen; the DAO returns just enough to get its id
		// before the real record is read.
		boDefPo = boDefQueryDao.getByKey("getIdByCodeVersion", b().a("code", code).a("isMain", "Y").p());
		if(BeanUtils.isEmpty(boDefPo)){
			return null;
		}
		
		setForUpdate();
		boDefPo = get(boDefPo.getId());
		removeForUpdate();
		return cascadeLoad(boDefPo.getId(), boDefPo);
	}

	/**
	 * Two cache entries are used: key code.version holds the definition id, and key id.code holds
	 * the assembled tree. For example, code "order", version 2, id "100" gives "order.2" holding
	 * "100" and "100.code" holding the tree. A blank id or an empty tree falls through to the
	 * database.
	 */
	@Override 
	public BoDefPo getByCode(String code, int version) {
		BoDefPo boDefPo = null;
				
		String cacheKey = getPKString(code + "." + version);
		if (!isSkipCache() && isCacheOpenning()) {
			CacheObject cacheObject = getCache().get(getCacheName(), 
					cacheKey, new boolean[] {isCacheNullObject()});
			
			String cacheId = (String) cacheObject.getValue();
			if (StringUtil.isNotBlank(cacheId)) {
				cacheKey = getPKString(cacheId + "." + "code");
				cacheObject = getCache().get(getCacheName(), cacheKey, new boolean[] {isCacheNullObject()});
				boDefPo = (BoDefPo) cacheObject.getValue();
				if (BeanUtils.isNotEmpty(boDefPo)) {
					return BeanUtils.copy(boDefPo); 
				}
			}
		} 
		
		boDefPo = boDefQueryDao.getByKey("getIdByCodeVersion", 
				b().a("code", code).a("version", version).p());
		if(BeanUtils.isEmpty(boDefPo)){
			return null;
		}
		
		setForUpdate();
		boDefPo = get(boDefPo.getId());
		removeForUpdate();
		BoDefPo po = cascadeLoad(boDefPo.getId(), boDefPo);
		// The tree is cached only after cascadeLoad, so a cache hit returns the fully assembled
		// definition.
		if (!isSkipCache() && isCacheOpenning()) {
			cacheKey = getPKString(code + "." + version);
			getCache().set(getCacheName(), cacheKey, po.getId());
			cacheKey = getPKString(boDefPo.getId() + "." + "code");
			getCache().set(getCacheName(), cacheKey, po);
		}
		
		return po; 
	}
	
	/**
	 * Builds the child tree from relation records only; unlike cascadeLoad, it loads no table name
	 * and no attributes.
	 */
	@Override
	public BoDefPo loadSubWithoutAttrByCode(String code, int version) {
		BoDefPo boDefPo = boDefQueryDao.getByKey("getIdByCodeVersion", b().a("code", code).a("version", version).p());
		if(BeanUtils.isEmpty(boDefPo)){
			return null;
		}
		setForUpdate();
		boDefPo = get(boDefPo.getId());
		removeForUpdate();
		
		return loadSub(boDefPo.getId(), boDefPo);
	}
	
	private BoDefPo loadSub(String path, BoDefPo boDefPo) {
		if(BeanUtils.isEmpty(boDefPo)){
			return boDefPo;
		}
		List<BoDefRelPo> relList = boDefRelRepository.findByPP(boDefPo.getId(), path);
		for (BoDefRelPo relPo : relList) {
			setForUpdate();
			BoDefPo subBoDefPo = get(relPo.getSubId());
			removeForUpdate();
			if(BeanUtils.isNotEmpty(subBoDefPo)){
				subBoDefPo.setFk(relPo.getFk());
				subBoDefPo.setFromAttr(relPo.getFromAttr());
				subBoDefPo.setFkRelAttribute(boDefPo.getAttr(relPo.getFromAttr()));
				subBoDefPo.setRelation(relPo.getRelation());
				loadSub(path + "." + relPo.getSubId(), subBoDefPo);
				subBoDefPo.getBoDefRelList().add(relPo);
				boDefPo.addSubDef(subBoDefPo);
			}
		}
		return boDefPo;
	}
 
	@Override
	public boolean isExistsCode(String code, String isMain, String pid, String id) {
		return boDefQueryDao.isExistsCode(code, isMain, pid, id);
	}

	/**
	 * Each entry is colon-separated; split with -1 keeps trailing empty fields, so "A:P1;P2:"
	 * gives three elements: root A, parents P1 and P2, and no subs. A bare id exports that
	 * definition's whole loaded tree. The file name carries a millisecond timestamp, so repeated
	 * exports get different names.
	 */
	@Override
	public void exportBo(List<String> idList, String realFilePath) {
		File dir = new File(realFilePath);
		if (!dir.exists() || (dir.exists() && dir.isFile())) {
			// Runs when the directory is missing or when a plain file stands at that path.
			dir.mkdirs();
		}
		BoDefImpExpVo vo = new BoDefImpExpVo();
		String[] idArr = null;
		for (String id : idList) {
			idArr = id.split(":", -1);
			parseExport(vo, idArr);
		}
		String strXml = iepStrategy.load(vo);
		String fileName = "boDef_" + TimeUtil.getDate(SystemClock.now(), "yyyyMMddHHmmssSSS") + "." + DataFormat.XML.value();
		FileUtil.writeFile(realFilePath + File.separator + fileName, strXml);
	}
	 
	/**
	 * The XML strategy that exportBo uses to render the collected definitions.
	 */
	@Resource(name="xmlBoDefIepStrategy") 
	private BoDefIepStrategy iepStrategy;
 

	/**
	 * One element means the whole tree of that definition; any other length is read as root,
	 * parent list and sub list.
	 */
	private void parseExport(BoDefImpExpVo vo, String[] idArr) {
		BoDefPo boDef = null;
		if (idArr.length == 1) {
			boDef = getByDefId(idArr[0]);
			if(BeanUtils.isEmpty(boDef)){
				return ;
			}
			transSel(vo, boDef);
		} else {
			transExportData(vo, idArr);
		}

	}

	/**
	 * The root gets its attributes but no children; only the parents and subs named in the entry
	 * are exported with it. Parents are processed first so their relation records are on the
	 * root's list before the root is added.
	 */
	private void transExportData(BoDefImpExpVo vo, String[] idArr) {
		setForUpdate();
		BoDefPo boDef = get(idArr[0]);
		removeForUpdate();
		if(BeanUtils.isEmpty(boDef)){
			return ;
		}
		if (BeanUtils.isNotEmpty(idArr[1])) {
			transPObject(vo, idArr[1], boDef);
		}
		if (BeanUtils.isNotEmpty(idArr[2])) {
			transSObject(vo, idArr[2], boDef);
		}
		boDef = loadAttr(boDef);
		addVoData(vo, boDef);
	}

	/**
	 * Each listed sub is looked up under the relation whose parent is the root. Removing before
	 * adding keeps a single copy of a relation that equals one already on the list.
	 */
	private void transSObject(BoDefImpExpVo vo, String sids, BoDefPo boDef) {
		String[] subArr = sids.split(";");
		for (String sub : subArr) {
			setForUpdate();
			BoDefPo subBoDef = get(sub);
			removeForUpdate();
			if(BeanUtils.isEmpty(subBoDef)){
				continue;
			}
			subBoDef = loadAttr(subBoDef);
			BoDefRelPo relPo = boDefRelRepository.getByPSID(boDef.getId(), subBoDef.getId());
			if (BeanUtils.isNotEmpty(relPo)) {
				subBoDef.getBoDefRelList().remove(relPo);
				subBoDef.getBoDefRelList().add(relPo);
			}
			addVoData(vo, subBoDef);
		}
	}

	/**
	 * The relation whose parent is the listed id and whose sub is the root goes on the root's
	 * list, which is exported when the root is added afterwards.
	 */
	private void transPObject(BoDefImpExpVo vo, String pids, BoDefPo boDef) {
		String[] upArr = pids.split(";");
		BoDefRelPo relPo = null;
		for (String up : upArr) {
			setForUpdate();
			BoDefPo upBoDef = get(up);
			removeForUpdate();
			if(BeanUtils.isEmpty(upBoDef)){
				continue;
			}
			upBoDef = loadAttr(upBoDef);
			relPo = boDefRelRepository.getByPSID(upBoDef.getId(), boDef.getId());
			if (BeanUtils.isNotEmpty(relPo)) {
				boDef.getBoDefRelList().remove(relPo);
				boDef.getBoDefRelList().add(relPo);
			}
			addVoData(vo, upBoDef);
		}
	}

	/**
	 * Adds the root and its direct children only; deeper levels are not added here.
	 */
	private void transSel(BoDefImpExpVo vo, BoDefPo boDef) {
		addVoData(vo, boDef);
		List<BoDefPo> subList = boDef.getSubDefList();
		if (BeanUtils.isNotEmpty(subList)) {
			for (Iterator<BoDefPo> iterator = subList.iterator(); iterator.hasNext();) {
				BoDefPo subBoDef = iterator.next();
				addVoData(vo, subBoDef);
			}
		}
	}

	private void addVoData(BoDefImpExpVo vo, BoDefPo boDef) {
		vo.addBoDef(boDef);
		vo.addBoDefRelList(boDef.getBoDefRelList());
	}

	/**
	 * Each attribute takes its field name from the column mapping keyed by attribute code, or
	 * falls back to the code itself; e.g. attribute "name" with no column row gets field name
	 * "name".
	 */
	private List<BoAttributePo> loadFieldName(List<BoAttributePo> attrList, String defId) {
		if (BeanUtils.isEmpty(attrList)) {
			return attrList;
		}
		Map<String, BoAttrColumnPo> map = parseAttrColumn(defId);
		BoAttrColumnPo acPo = null;
		for (BoAttributePo attr : attrList) {
			acPo = map.get(attr.getCode());
			if(BeanUtils.isEmpty(acPo)){
				attr.setFieldName(attr.getCode());
				continue;
			}
			attr.setFieldName(acPo.getFieldName());
		} 
		return attrList;
	}

	private Map<String, BoAttrColumnPo> parseAttrColumn(String defId) {
		Map<String, BoAttrColumnPo> map = new HashMap<String, BoAttrColumnPo>();
		List<BoAttrColumnPo> attrColumnList = boAttrColumnRepository.findByDefId(defId);
		if(BeanUtils.isEmpty(attrColumnList)){
			return map;
		}
		for (BoAttrColumnPo boAttrColumnPo : attrColumnList) {
			// If two column rows share an attribute code, the later one wins.
			map.put(boAttrColumnPo.getAttrCode(), boAttrColumnPo);
		}
		return map;
	}

	@Override
	public BoDefPo loadAttr(BoDefPo boDefPo) {
		if (BeanUtils.isEmpty(boDefPo)) {
			return null;
		}
		String defId = boDefPo.getId();
		List<BoAttributePo> attrList = boAttributeRepository.findByDefId(defId);
		loadFieldName(attrList, defId);
		boDefPo.setAttrList(attrList);
		return boDefPo;
	}

	@Override
	public String load(BoDefPo boDef, DataFormat dataFormat) {
		BoDefStrategy strategy = BoDefStrategyFactory.get(dataFormat);
		if (BeanUtils.isEmpty(strategy)) {
			return null;
		}
		return strategy.load(boDef);
	}

	@Override
	public BoDefPo parse(String str, DataFormat dataFormat) {
		BoDefStrategy strategy = BoDefStrategyFactory.get(dataFormat);
		if (BeanUtils.isEmpty(strategy)) {
			return null;
		}
		return strategy.parse(str);
	}

	@Override
	public List<BoDefPo> findById(String id, String dataType) {
		// Case-insensitive "sub" picks the sub-id queries; any other value, null included, picks
		// the parent-id queries.
		if("sub".equalsIgnoreCase(dataType)){
			String subId = id;
			return findByKey("findBySubId", "findIdsBySubId", subId);
		}
		String parentId = id;
		return findByKey("findByParentId", "findIdsByParentId", parentId );
	}
	
	@Override
	public List<BoDefPo> findByCode(String code) {
		return findByKey("findByCode", "findIdsByCode", b().a("code", code).p());
	}

	/**
	 * For "sub", collects the parent ids of relations in which any version of the code is the sub;
	 * otherwise collects sub ids. Remove-then-add keeps each id once, placed at its last
	 * occurrence. Returns null rather than an empty list when nothing is found.
	 */
	@Override
	public List<BoDefPo> findByCode(String code, String dataType) {
		List<String> ids = new ArrayList<String>();
		List<BoDefPo> currBoDefs = findByCode(code);
		if(BeanUtils.isEmpty(currBoDefs)) {
			return null;
		}
		List<BoDefRelPo> relList = null;
		for(BoDefPo po : currBoDefs) {
			if("sub".equalsIgnoreCase(dataType)) {
				relList = boDefRelRepository.findBySubId(po.getId());
			}else {
				relList = boDefRelRepository.findByParentId(po.getId());
			}
			if(BeanUtils.isEmpty(relList)) {
				continue;
			}
			for(BoDefRelPo rel : relList) {
				if("sub".equalsIgnoreCase(dataType)) {
					ids.remove(rel.getParentId());
					ids.add(rel.getParentId());
				}else {
					ids.remove(rel.getSubId());
					ids.add(rel.getSubId());
				}
			}
		}
		return BeanUtils.isEmpty(ids) ? null : findByIds(ids);
	}
	
	
	@Override
	public List<BoDefPo> findByCode(String code, int version, String dataType) {
		List<String> ids = new ArrayList<String>();
		List<BoDefPo> currBoDefs = findByCode(code);
		if(BeanUtils.isEmpty(currBoDefs)) {
			return null;
		}
		List<BoDefRelPo> relList = null;
		for(BoDefPo po : currBoDefs) {
			// Only rows of the requested version are followed; getVersion must not be null here.
			if(version != po.getVersion().intValue()) {
				continue;
			}
			if("sub".equalsIgnoreCase(dataType)) {
				relList = boDefRelRepository.findBySubId(po.getId());
			}else {
				relList = boDefRelRepository.findByParentId(po.getId());
			}
			if(BeanUtils.isEmpty(relList)) {
				continue;
			}
			for(BoDefRelPo rel : relList) {
				if("sub".equalsIgnoreCase(dataType)) {
					ids.remove(rel.getParentId());
					ids.add(rel.getParentId());
				}else {
					ids.remove(rel.getSubId());
					ids.add(rel.getSubId());
				}
			}
		}
		return BeanUtils.isEmpty(ids) ? null : findByIds(ids);
	}


	@Override
	public BoDefPo getByFormId(String formId) {
		// Returns the DAO result as it is, without loading attributes or children.
		return boDefQueryDao.getByKey("getBoDefWithTable", b().a("formId", formId).p());
	}


}
