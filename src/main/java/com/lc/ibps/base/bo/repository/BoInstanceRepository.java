/*
 * Repository for business-object instances that builds DataObjectModel objects. One family builds
 * a model from a definition code, optionally with a version and data. Another loads stored form
 * data by save mode and business id, with an optional version and alias, and hasData takes those
 * same arguments. The remaining methods work on an existing model: merging data into it, and
 * getting, creating and putting sub models under a key.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

/**
 * 业务对象实例仓库：读取表单数据（实例方式或业务表方式）并组装数据对象。
 */
public interface BoInstanceRepository extends IRepository<String, BoInstancePo, BoInstance> {

	DataObjectModel getDataObjectModelByCode(String code);

	DataObjectModel getDataObjectModelByCode(String code, Integer version);

	DataObjectModel getDataObjectModelByCode(String code, Object data);

	DataObjectModel getDataObjectModelByCode(String code, Integer version, Object data);

	DataObjectModel getDataObjectModelFromDefData(BoDefPo boDef, Object data, String attrName);

	void mergeDataObjectModel(DataObjectModel dataObject, Object data);

	DataObjectModel getDataObjectModel(String saveMode, String bizId, String code);

	DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version);

	DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version, String alias);

	boolean hasData(String saveMode, String bizId, String code, Integer version);

	DataObjectModel getDataObjectModel(DataObjectModel model, String key);

	List<DataObjectModel> getDataObjectModels(DataObjectModel model, String key);

	DataObjectModel createSubDataObjectModel(BoDefPo subBoDef, Object data);

	void putDataObjectModel(DataObjectModel model, String key, DataObjectModel item);

	void executeControlTransfer(DataObjectModel model);
}
