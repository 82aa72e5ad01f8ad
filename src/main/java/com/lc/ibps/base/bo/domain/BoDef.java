/*
 * Stores business object definitions together with their attributes, attribute-to-column mappings
 * and parent/child relations, and can generate business tables for them. Saving picks a path by bo
 * type. An existing definition is either updated in place or deployed as a new version with a
 * fresh id and path; a missing one is created. Every create or update writes the main row, then
 * replaces the attributes through saveBoAttribute, then rebuilds the relations through
 * saveSubBoDef, which in turn creates or updates each child definition, so the whole tree is saved
 * recursively. Three ThreadLocals carry the root's save type, whether the root is an object type,
 * and whether it creates its own table; nested calls read them, and save clears them in finally.
 * Deletion, XML import, main-version switching, copying and relation-driven table generation are
 * further entry points that reuse the same writes.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.BoState;
import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.api.bo.service.IBoFormService;
import com.lc.ibps.base.bo.constants.BoStatus;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.constants.SaveType;
import com.lc.ibps.base.bo.persistence.dao.BoDefDao;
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
import com.lc.ibps.base.bo.strategy.impl.XmlBoDefIepStrategy;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * *
 * <pre>
 * 描述：业务模型定义 接口
 * </pre>
 */
@Service
@Transactional
public class BoDef extends AbstractDomain<String, BoDefPo> {
    private final static Logger LOGGER = LoggerFactory.getLogger(BoDef.class);
    /**
     * Value of rmType in delete that removes every version sharing the definition's code,
     * optionally with its business table; any other value removes only the given row.
     */
    public static final String DELETE_ALL_VERSION = "all";
    public static final String DELETE_CURR_VERSION = "single";

    /**
     * These start null and are resolved from the application context by the same-named accessor
     * methods below, so read them only through those accessors.
     */
    private BoDefDao boDefDao;
    private BoDefQueryDao boDefQueryDao;
    private BoDefRelRepository boDefRelRepository;
    private BoDefRepository boDefRepository;
    private BoAttributeRepository boAttributeRepository;
    private BoAttrColumnRepository boAttrColumnRepository;
    private BoTableRepository boTableRepository;

    /**
     * Also resolved lazily; iepStrategy is always looked up as the XML strategy, which
     * importBoFile uses to parse files.
     */
    private IBoFormService boFormService;
    private BoDefIepStrategy iepStrategy;

    // 初始化一个ThreadLocal
    private ThreadLocal<Boolean> isObjectLocal = new ThreadLocal<Boolean>();
    /**
     * isCreateTableLocal is true when the root save creates tables: always for OUT type, and for
     * OBJECT type only when isCreateTable is Y. Together with isObjectLocal it decides in
     * createSubBoFromNew and updateSubBoFromExist whether a child gets its own table. Values are
     * per thread and are set before, and removed after, a root save.
     */
    private ThreadLocal<Boolean> isCreateTableLocal = new ThreadLocal<Boolean>();
    /**
     * Save type of the root save. When it equals SaveType.DEPLOY, saveObject and
     * updateSubBoFromExist create a new version instead of updating in place, so children follow
     * the root's choice.
     */
    private ThreadLocal<String> saveTypeLocal = new ThreadLocal<String>();
    /**
     * Collaborating domain services injected lazily. The PO-based methods use these fields, while
     * the held-data variants obtain fresh instances from the repositories instead.
     */
    @Resource
    @Lazy
    private BoTable boTable;
    @Resource
    @Lazy
    private BoAttribute boAttribute;
    @Resource
    @Lazy
    private BoDefRel boDefRel;
    @Resource
    @Lazy
    private BoAttrColumn boAttrColumn;

    public BoDef() {
    }

    /**
     * Configures the DAO's unique-property validator so that code must be unique, checked through
     * BoDefRepository for both insert and update.
     */
    @Override
    protected void init() {
        // 验证重复的
        Column codeColumn = new DefaultColumn("code", "code_", "编码");
        UniquePropertyValidation validation = new UniquePropertyValidation(this.getClass(), new Column[]{codeColumn});
        getDao().getUniquePropertyValidator().setValidation(validation);
        getDao().getUniquePropertyValidator().setRepository(boDefRepository());

        // The existence check treats an empty PO as not existing. It bypasses the repository cache
        // for this single lookup, so a row written earlier in the same flow is seen, then restores
        // cached reads.
        Function<Object, Boolean> existInDBExecution = po -> {
            if (BeanUtils.isEmpty(po)) {
                return false;
            }
            BoDefPo boDefPo = (BoDefPo) po;
            boDefRepository().setSkipCache();// 设置不走缓存
            boolean exists = boDefRepository().isExists(boDefPo);
            boDefRepository().removeSkipCache();// 取消跳过缓存
            return exists;
        };
        getDao().getUniquePropertyValidator().setExistInDBExecutionForInsert(existInDBExecution);
        getDao().getUniquePropertyValidator().setExistInDBExecutionForUpdate(existInDBExecution);
    }

    /**
     * Each accessor fetches the bean from the application context on its first call and keeps it
     * in the field for later calls.
     */
    private BoDefDao boDefDao() {
        if (boDefDao == null) {
            boDefDao = AppUtil.getBean(BoDefDao.class);
        }
        return boDefDao;
    }

    private BoDefQueryDao boDefQueryDao() {
        if (boDefQueryDao == null) {
            boDefQueryDao = AppUtil.getBean(BoDefQueryDao.class);
        }
        return boDefQueryDao;
    }

    private BoDefRelRepository boDefRelRepository() {
        if (boDefRelRepository == null) {
            boDefRelRepository = AppUtil.getBean(BoDefRelRepository.class);
        }
        return boDefRelRepository;
    }

    private BoDefRepository boDefRepository() {
        if (boDefRepository == null) {
            boDefRepository = AppUtil.getBean(BoDefRepository.class);
        }
        return boDefRepository;
    }

    private BoAttributeRepository boAttributeRepository() {
        if (boAttributeRepository == null) {
            boAttributeRepository = AppUtil.getBean(BoAttributeRepository.class);
        }
        return boAttributeRepository;
    }

    private BoAttrColumnRepository boAttrColumnRepository() {
        if (boAttrColumnRepository == null) {
            boAttrColumnRepository = AppUtil.getBean(BoAttrColumnRepository.class);
        }
        return boAttrColumnRepository;
    }

    private BoTableRepository boTableRepository() {
        if (boTableRepository == null) {
            boTableRepository = AppUtil.getBean(BoTableRepository.class);
        }
        return boTableRepository;
    }

    private IBoFormService boFormService() {
        if (boFormService == null) {
            boFormService = AppUtil.getBean(IBoFormService.class);
        }
        return boFormService;
    }

    private BoDefIepStrategy iepStrategy() {
        if (iepStrategy == null) {
            iepStrategy = AppUtil.getBean(XmlBoDefIepStrategy.class);
        }
        return iepStrategy;
    }

    @Override
    protected IDao<String, BoDefPo> getInternalDao() {
        return boDefDao();
    }

    @Override
    protected IQueryDao<String, BoDefPo> getInternalQueryDao() {
        return boDefQueryDao();
    }

    /**
     * Builds a getter that loads by definition id through the repository, registers it as this
     * domain's get function, and returns it.
     */
    @Override
    protected Function<String, BoDefPo> getInternalFunctionGet() {
        Function<String, BoDefPo> functionGet = new Function<String, BoDefPo>() {
            @Override
            public BoDefPo apply(String id) {
                return boDefRepository().getByDefId(id);
            }
        };
        this.setFunctionGet(functionGet);
        return functionGet;
    }

    @Override
    public String getInternalCacheName() {
        return "ibps.bo";
    }

    /**
     * 保存
     */
    @Deprecated
    public void save() {
        // Same flow as save(BoDefPo), but the PO comes from the domain's held data.
        try {
            BoDefPo po = getData();
            saveTypeLocal.set(po.getSaveType());
            String boType = po.getBoType();
            if (BoType.OBJECT.getValue().equals(boType)) {
                isObjectLocal.set(true);
                isCreateTableLocal.set("Y".equals(po.getIsCreateTable()));
                saveObject(po);
            } else if (BoType.OUT.getValue().equals(boType)) {
                isObjectLocal.set(false);
                isCreateTableLocal.set(true);
                saveOut(po);
            } else {
                LOGGER.warn("Bo type [{}] is not supported.", boType);
            }
            boFormService().updateForm(po);
        } finally {
            saveTypeLocal.remove();
            isObjectLocal.remove();
            isCreateTableLocal.remove();
        }
    }

    /**
     * 保存
     */
    @Override
    public void save(BoDefPo boDefPo) {
        try {
            // Record the save type before branching, because saveObject and the nested child
            // updates read it from the ThreadLocal rather than from the PO.
            saveTypeLocal.set(boDefPo.getSaveType());
            String boType = boDefPo.getBoType();
            // OBJECT roots create tables only when isCreateTable is Y. OUT roots always get a
            // table after saving, so the flag is true. Any other type writes nothing here but
            // still reaches the form update.
            if (BoType.OBJECT.getValue().equals(boType)) {
                isObjectLocal.set(true);
                isCreateTableLocal.set("Y".equals(boDefPo.getIsCreateTable()));
                saveObject(boDefPo);
            } else if (BoType.OUT.getValue().equals(boType)) {
                isObjectLocal.set(false);
                isCreateTableLocal.set(true);
                saveOut(boDefPo);
            } else {
                LOGGER.warn("Bo type [{}] is not supported.", boType);
            }
            // Runs for every bo type, including unsupported ones that were only logged.
            boFormService().updateForm(boDefPo);
        } finally {
            // Removed in finally so a pooled thread never carries flags into a later save, even
            // when saving throws.
            saveTypeLocal.remove();
            isObjectLocal.remove();
            isCreateTableLocal.remove();
        }
    }

    /**
     * 剔除并同步数据
     */
    @Deprecated
    public void sync() {
        try {
            BoDefPo po = getData();
            // Marks the flow as non-object with table creation on, so no child definition touched
            // during the sync generates its own table; the root's BoTable.sync handles the fields.
            isObjectLocal.set(false);
            isCreateTableLocal.set(true);
            this.sync(po);
        } finally {
            saveTypeLocal.remove();
            isObjectLocal.remove();
            isCreateTableLocal.remove();
        }
    }

    /**
     * Expects po's id to name a stored definition. It restores stored fields onto the incoming PO,
     * updates it in place with path equal to its id, then lets BoTable.sync align the business
     * table fields with the attributes.
     */
    private void sync(BoDefPo po) {
        BoDefPo oldBoDef = null;
        if (po.getId() != null) {
            oldBoDef = boDefRepository().get(po.getId());
        }
        po.setIsCreateTable(oldBoDef.getIsCreateTable());// 已经创建过的物理表，在保存时保留值
        po.setCreateBy(oldBoDef.getCreateBy());
        po.setVersion(oldBoDef.getVersion());
        po.setBoType(oldBoDef.getBoType());
        po.setTypeId(oldBoDef.getTypeId());
        po.setState(BoState.EXIST.getValue());
        po.setIsMain(oldBoDef.getIsMain());

        // 设置path
        po.setPath(po.getId());
        String parentPath = po.getId();

        update(parentPath, po);
        // 剔除并同步业务表字段
        boTable.sync(po);
    }

    /**
     * Updates, versions or creates an external definition, and in every one of these cases
     * finishes by generating its business table.
     */
    private void saveOut(BoDefPo po) {
        BoDefPo oldBoDef = null;
        if (po.getId() != null) {
            oldBoDef = boDefRepository().get(po.getId());
        }
        if (oldBoDef != null) { // update
            // Fields the caller must not change are taken from the stored row: table flag,
            // creator, version, type, category and main flag. State is forced to EXIST.
            po.setIsCreateTable(oldBoDef.getIsCreateTable());// 已经创建过的物理表，在保存时保留值
            po.setCreateBy(oldBoDef.getCreateBy());
            po.setVersion(oldBoDef.getVersion());
            po.setBoType(oldBoDef.getBoType());
            po.setTypeId(oldBoDef.getTypeId());
            po.setState(BoState.EXIST.getValue());
            po.setIsMain(oldBoDef.getIsMain());

            // 设置path
            po.setPath(po.getId());
            String parentPath = po.getId();

            String tempSaveType = po.getSaveType();
            // Re-set from this PO so that nested child updates see its save type.
            saveTypeLocal.set(tempSaveType);
            // Keeps the old id as defId so deploy can demote the old row to non-main, then gives
            // the new row a fresh id and matching path. For example, stored id A with max version
            // 2 becomes a new row B at version 3 with path B.
            if (SaveType.DEPLOY.value().equals(tempSaveType)) { // 版本保存，重新生成id和path以及重置version
                String defId = po.getId();
                // 重新生成id
                po.setId(UniqueIdUtil.getId());
                parentPath = po.getId();
                // 重新生成path
                po.setPath(parentPath);
                deploy(true, defId, parentPath, po);
            } else { // 当前保存
                update(parentPath, po);
            }
        } else { // create，保存时，当前版本的关联为Y
            // A new definition becomes the main version in EXIST state; create then sets version 1
            // when none is given.
            po.setId(UniqueIdUtil.getId());
            po.setIsMain("Y");
            po.setState(BoState.EXIST.getValue());

            // 设置path
            po.setPath(po.getId());

            create(po.getId(), po);
        }
        // Runs after the create, update or deploy, so the table is generated for the id the
        // definition ended up with.
        genBoTable(po);
    }

    /**
     * Like saveOut, but it also keeps the creation time, and it generates a table only on update
     * and only when the stored table flag is Y. A newly created object definition gets no table
     * here.
     */
    private void saveObject(BoDefPo po) {
        BoDefPo oldBoDef = null;
        if (po.getId() != null) {
            oldBoDef = boDefRepository().get(po.getId());
        }
        if (oldBoDef != null) { // update
            po.setIsCreateTable(oldBoDef.getIsCreateTable());// 已经创建过的物理表，在保存时保留值
            po.setCreateBy(oldBoDef.getCreateBy());
            po.setCreateTime(oldBoDef.getCreateTime());
            po.setVersion(oldBoDef.getVersion());
            po.setBoType(oldBoDef.getBoType());
            po.setTypeId(oldBoDef.getTypeId());
            po.setState(BoState.EXIST.getValue());
            po.setIsMain(oldBoDef.getIsMain());
            // 设置path
            po.setPath(po.getId());
            String parentPath = po.getId();

            // Reads the save type from the ThreadLocal set by save, not from the PO.
            if (SaveType.DEPLOY.value().equals(saveTypeLocal.get())) { // 版本保存，重新生成id和path以及重置version
                String defId = po.getId();
                // 重新生成id
                po.setId(UniqueIdUtil.getId());
                parentPath = po.getId();
                // 重新生成path
                po.setPath(parentPath);
                deploy(true, defId, parentPath, po);
            } else { // 当前保存
                update(parentPath, po);
            }
            // 生成业务表：【业务对象建表（Y），业务外部或业务对象不建表（N）】
            if ("Y".equals(po.getIsCreateTable())) {
                genBoTable(po);
            }
        } else { // create，保存时，当前版本的关联为Y
            po.setId(UniqueIdUtil.getId());
            po.setIsMain("Y");
            po.setState(BoState.EXIST.getValue());

            // 设置path
            po.setPath(po.getId());

            create(po.getId(), po);
        }
    }

    /**
     * 创建并生成对应的业务表字段
     */
    @Deprecated
    public void genBoTable() {
        // Works on the held data and uses a fresh BoTable instance from the repository rather than
        // the injected one.
        BoDefPo po = getData();
        BoTable boTable = boTableRepository().newInstance();
        boTable.save(po);
        updateToCreateTable();
    }

    /**
     * 创建并生成对应的业务表字段
     */
    public void genBoTable(BoDefPo boDefPo) {
        // Writes the business table for the definition, then marks it and its not-yet-created
        // children as having a table.
        boTable.save(boDefPo);
        updateToCreateTable(boDefPo);
    }

    /**
     * 设置已经创建表
     */
    @Deprecated
    private void updateToCreateTable() {
        this.evict(getId());
        BoDefPo po = getData();
        po.setIsCreateTable("Y");
        super.updateInternal();

        List<BoDefPo> subDefList = po.getSubDefList();
        if (BeanUtils.isEmpty(subDefList)) {
            return;
        }

        for (BoDefPo subDefPo : subDefList) {
            if ("Y".equals(subDefPo.getIsCreateTable())) { // 剔除已创建的
                continue;
            }
            this.setData(subDefPo);
            updateToCreateTable();// 递归出来子数据的
        }
    }

    /**
     * Sets isCreateTable to Y and writes only the main row through the base update, skipping this
     * class's attribute and relation rewrite. It then recurses into children. Evicting first drops
     * the cached copies of this definition.
     */
    private void updateToCreateTable(BoDefPo po) {
        this.evict(po.getId());
        po.setIsCreateTable("Y");
        super.updateInternal(po);

        List<BoDefPo> subDefList = po.getSubDefList();
        if (BeanUtils.isEmpty(subDefList)) {
            return;
        }

        for (BoDefPo subDefPo : subDefList) {
            // A child already marked Y is skipped together with its own children, since the
            // recursion does not descend into it.
            if ("Y".equals(subDefPo.getIsCreateTable())) { // 剔除已创建的
                continue;
            }
            updateToCreateTable(subDefPo);// 递归出来子数据的
        }
    }

    /**
     * Held-data variant: main row, then attributes, then relations keyed by parent id.
     */
    @Override
    @Deprecated
    protected void updateInternal() {
        // 先更新主表，同时清除缓存
        super.updateInternal();

        saveBoAttribute();

        saveSubBoDef();
    }

    /**
     * Whole-definition update: the main row first, then all attributes replaced, then relations
     * rebuilt with the PO's stored path as the parent path.
     */
    @Override
    protected void updateInternal(BoDefPo po) {
        // 先更新主表，同时清除缓存
        super.updateInternal(po);

        saveBoAttribute(po);

        saveSubBoDef(po);
    }

    /**
     * Held-data variant of update(String, BoDefPo); it rebuilds relations by path.
     */
    @Deprecated
    public void update(String parentPath) {
        this.evict(getId());
        // 先更新主表，同时清除缓存
        super.updateInternal();

        saveBoAttribute();

        saveSubBoDef(parentPath);
    }

    /**
     * Evicts both cache keys, writes the main row, replaces the attributes, and rebuilds relations
     * under parentPath. Roots and children use it for in-place saves.
     */
    public void update(String parentPath, BoDefPo po) {
        this.evict(po.getId());
        // 先更新主表，同时清除缓存
        super.updateInternal(po);

        saveBoAttribute(po);

        saveSubBoDef(parentPath, po);
    }

    /**
     * 保存部署
     * <p>
     * 将老版本设为非主版本，并以新的id和path创建新版本
     */
    private void deploy(boolean root, String defId, String parentPath, BoDefPo po) {
        // Loads the previous version with the repository's for-update mode switched on for this
        // read only. A blank defId or a missing row makes the whole deploy a no-op, so the new PO
        // is not written at all.
        BoDefPo oldPo = null;
        if (BeanUtils.isNotEmpty(defId)) {
            boDefRepository().setForUpdate();
            oldPo = boDefRepository().get(defId);
            boDefRepository().removeForUpdate();
        }
        // 如果没有老版本，则自动略过
        if (BeanUtils.isEmpty(oldPo)) {
            return;
        }

        // Roots always become the main version. A child inherits the old row's flag, so a non-main
        // child version stays non-main.
        String isMain = oldPo.getIsMain();
        if (root) {
            isMain = "Y";
        }
        // The old row is demoted and written through the base update only, leaving its attributes
        // and relations untouched.
        oldPo.setIsMain("N");

        this.evict(oldPo.getId());
        // 先更新主表，同时清除缓存
        super.updateInternal(oldPo);

        // Version is the highest stored version for the code plus one; for example, a max of 3
        // gives 4. Demoting the old row does not change any version, so reading the max afterwards
        // is unaffected.
        po.setVersion(boDefQueryDao().getMaxVersion(po.getCode()) + 1);
        po.setIsMain(isMain);

        // A code change during deploy is rejected. With the same code, the uniqueness check would
        // refuse the new row, so it is skipped just around create and restored in finally.
        if (po.getCode().equals(oldPo.getCode())) {
            getDao().getUniquePropertyValidator().setSkipValidation();// 新版本与老版本编码相同，跳过重复校验
            try {
                // 创建新版
                create(parentPath, po);
            } finally {
                getDao().getUniquePropertyValidator().removeSkipValidation();
            }
        } else {
            throw new BaseException(StateEnum.ERROR_FORM_BO_CODE.getCode(), StateEnum.ERROR_FORM_BO_CODE.getText());
        }
    }

    /**
     * 设置默认主版本
     */
    public void setMainVersion(String id) {
        // Loads the target version in for-update mode; an empty id or a missing row does nothing.
        BoDefPo curr = null;
        if (BeanUtils.isNotEmpty(id)) {
            boDefRepository().setForUpdate();
            curr = boDefRepository().get(id);
            boDefRepository().removeForUpdate();
        }
        // 如果没有当前版本，则自动略过
        if (BeanUtils.isEmpty(curr)) {
            return;
        }
        boDefRepository().setForUpdate();
        // The row the repository returns for this code is demoted before the target is promoted.
        // Both writes use the base update, so attributes and relations stay as they are.
        BoDefPo oldBo = boDefRepository().getByCode(curr.getCode());
        boDefRepository().removeForUpdate();
        // Uniqueness validation is skipped across both writes because the two rows share a code.
        getDao().getUniquePropertyValidator().setSkipValidation();// 同编码的版本互换主版本，跳过重复校验
        if (BeanUtils.isNotEmpty(oldBo)) {
            oldBo.setIsMain("N");
            this.evict(oldBo.getId());
            super.updateInternal(oldBo);
        }
        curr.setIsMain("Y");
        this.evict(curr.getId());
        super.updateInternal(curr);
        getDao().getUniquePropertyValidator().removeSkipValidation();
    }

    @Override
    @Deprecated
    public void create() {
        // Held-data variant of create(BoDefPo).
        BoDefPo po = getData();
        if (BeanUtils.isEmpty(po.getVersion())) {
            po.setVersion(1);
        }

        super.create();

        saveBoAttribute();

        saveSubBoDef();
    }

    /**
     * Defaults version to 1 only when it is missing, writes the main row, then the attributes,
     * then the relations using the PO's own path as the parent path.
     */
    @Override
    public void create(BoDefPo po) {
        if (BeanUtils.isEmpty(po.getVersion())) {
            po.setVersion(1);
        }

        super.create(po);

        saveBoAttribute(po);

        saveSubBoDef(po);
    }

    /**
     * Held-data variant of create(String, BoDefPo).
     */
    @Deprecated
    public void create(String parentPath) {
        BoDefPo po = getData();
        if (BeanUtils.isEmpty(po.getVersion())) {
            po.setVersion(1);
        }

        super.create();

        saveBoAttribute();

        saveSubBoDef(parentPath);
    }

    /**
     * Used for new roots and children. The parentPath form of relation saving deletes relations by
     * path, stores relation paths as parentPath.subId, and requires every child to have a foreign
     * key.
     */
    public void create(String parentPath, BoDefPo po) {
        if (BeanUtils.isEmpty(po.getVersion())) {
            po.setVersion(1);
        }

        super.create(po);

        saveBoAttribute(po);

        saveSubBoDef(parentPath, po);
    }

    /**
     * 保存业务属性
     */
    @Deprecated
    public void saveBoAttribute() {
        // Held-data variant using fresh repository instances; the replace-all and validation rules
        // match saveBoAttribute(BoDefPo).
        BoDefPo po = getData();
        String defId = po.getId();
        BoAttribute boAttribute = boAttributeRepository().newInstance();
        boAttribute.deleteByDefId(defId);

        BoAttrColumn boAttrColumn = boAttrColumnRepository().newInstance();
        boAttrColumn.deleteByDefId(defId);

        List<BoAttributePo> list = po.getAttrList();
        if (BeanUtils.isEmpty(list)) {
            return;
        }

        int sn = 1;
        List<BoAttrColumnPo> boAttrColumns = new ArrayList<>();
        BoAttrColumnPo attrColumnPo = null;

        for (BoAttributePo attr : list) {
            String code = attr.getCode().trim();
            String fieldName = attr.getFieldName().trim();

            final String upperlower = DbUtil.getBusinessTableUpperOrLower();
            if ("upper".equalsIgnoreCase(upperlower)) {
                fieldName = fieldName.toUpperCase();// 转大写
            } else if ("lower".equalsIgnoreCase(upperlower)) {
                fieldName = fieldName.toLowerCase();// 转小写
            }

            // 校验 code 不能包含空格
            if (code.contains(" ")) {
                throw new BaseException(StateEnum.ERROR_FORM_BO_PROPERTY_NAME_SPACES.getCode(), StateEnum.ERROR_FORM_BO_PROPERTY_NAME_SPACES.getText());
            }

            // 校验 fieldName 不能包含空格
            if (fieldName.contains(" ")) {
                throw new BaseException(StateEnum.ERROR_FORM_BO_FIELD_NAME_SPACES.getCode(), StateEnum.ERROR_FORM_BO_FIELD_NAME_SPACES.getText());
            }

            attr.setId(UniqueIdUtil.getId());
            attr.setDefId(defId);
            attr.setCode(code);
            attr.setFieldName(fieldName);
            attr.setSn(sn);

            // 拼装业务属性和物理属性字段的关联PO
            attrColumnPo = new BoAttrColumnPo();
            attrColumnPo.setDefId(defId);
            attrColumnPo.setAttrCode(code);
            attrColumnPo.setFieldName(attr.getFieldName().trim());
            boAttrColumns.add(attrColumnPo);

            // TODO 如果变更，怎么处理？
            boAttrColumn.setData(attrColumnPo);

            sn++;
        }
        boAttribute.setDatas(list);
        boAttribute.createBatch();

        boAttrColumn.setDatas(boAttrColumns);
        boAttrColumn.createBatch();
    }

    /**
     * 保存业务属性
     */
    public void saveBoAttribute(BoDefPo po) {
        // Replace-all: every attribute and attribute-column row of the definition is deleted
        // first, so an empty attrList leaves the definition with none.
        String defId = po.getId();
        boAttribute.deleteByDefId(defId);

        boAttrColumn.deleteByDefId(defId);

        List<BoAttributePo> list = po.getAttrList();
        if (BeanUtils.isEmpty(list)) {
            return;
        }

        int sn = 1;
        List<BoAttrColumnPo> boAttrColumns = new ArrayList<>();
        BoAttrColumnPo attrColumnPo = null;

        // Each attribute gets a fresh id, the owning defId, and a 1-based sn in list order; for
        // example, three attributes get sn 1, 2 and 3.
        for (BoAttributePo attr : list) {
            String code = attr.getCode().trim();
            // Both values are trimmed, but only the field name changes case below; codes keep the
            // case as typed.
            String fieldName = attr.getFieldName().trim();

            // The configured case for business table names decides the field name case. Any
            // setting other than upper or lower leaves the name as typed.
            final String upperlower = DbUtil.getBusinessTableUpperOrLower();
            if ("upper".equalsIgnoreCase(upperlower)) {
                fieldName = fieldName.toUpperCase();// 转大写
            } else if ("lower".equalsIgnoreCase(upperlower)) {
                fieldName = fieldName.toLowerCase();// 转小写
            }

            // 校验 code 不能包含空格
            if (code.contains(" ")) {
                // Only inner spaces can remain after trimming; for example, ' a b ' becomes 'a b'
                // and is rejected. The deletes above have already run by this point.
                throw new BaseException(StateEnum.ERROR_FORM_BO_PROPERTY_NAME_SPACES.getCode(), StateEnum.ERROR_FORM_BO_PROPERTY_NAME_SPACES.getText());
            }

            // 校验 fieldName 不能包含空格
            if (fieldName.contains(" ")) {
                throw new BaseException(StateEnum.ERROR_FORM_BO_FIELD_NAME_SPACES.getCode(), StateEnum.ERROR_FORM_BO_FIELD_NAME_SPACES.getText());
            }

            attr.setId(UniqueIdUtil.getId());
            attr.setDefId(defId);
            attr.setCode(code);
            attr.setFieldName(fieldName);
            attr.setSn(sn);

            // 拼装业务属性和物理属性字段的关联PO
            attrColumnPo = new BoAttrColumnPo();
            attrColumnPo.setDefId(defId);
            attrColumnPo.setAttrCode(code);
            // Reads back the name just set on the attribute, so the mapping carries the
            // case-converted field name.
            attrColumnPo.setFieldName(attr.getFieldName().trim());
            boAttrColumns.add(attrColumnPo);
            sn++;
        }
        // Both batches are written only after every attribute has passed the space checks.
        boAttribute.createBatch(list);

        boAttrColumn.createBatch(boAttrColumns);
    }

    /**
     * 保存关联业务数据以及相关的配置和验证信息
     */
    @Deprecated
    private void saveSubBoDef() {
        // Held-data variant of saveSubBoDef(BoDefPo). It restores the held data at the end because
        // the nested creates and updates may replace it.
        BoDefPo po = getData();
        String parentId = po.getId();
        String parentPath = po.getPath();// 其实parentPath就是parentId

        BoDefRel boDefRel = boDefRelRepository().newInstance();
        boDefRel.deleteByParentId(parentId);

        List<BoDefPo> list = po.getSubDefList();
        if (BeanUtils.isEmpty(list)) {
            return;
        }

        List<BoDefRelPo> boDefRelPos = new ArrayList<BoDefRelPo>();
        BoDefRelPo boDefRelPo = null;

        for (BoDefPo subBoDefPo : list) {
            if (BoState.NEW.getValue().equals(subBoDefPo.getState())) {
                createSubBoFromNew(po, subBoDefPo);
            } else if (BoState.EXIST.getValue().equals(subBoDefPo.getState())) {
                updateSubBoFromExist(parentPath, subBoDefPo);
            }

            boDefRelPo = new BoDefRelPo();
            boDefRelPo.setId(UniqueIdUtil.getId());
            boDefRelPo.setParentId(parentId);
            boDefRelPo.setSubId(subBoDefPo.getId());
            boDefRelPo.setFk(subBoDefPo.getFk());
            boDefRelPo.setRelation(subBoDefPo.getRelation());
            boDefRelPo.setPath(subBoDefPo.getPath());

            boDefRelPos.add(boDefRelPo);

            // 验证当前的path是否有循环依赖
            validation(subBoDefPo.getPath());
        }
        boDefRel.setDatas(boDefRelPos);
        boDefRel.createBatch();

        this.setData(po);
    }

    private void saveSubBoDef(BoDefPo po) {
        // Rebuilds relations keyed by parent id. The parent's old relation rows are deleted; each
        // child is created if in state NEW or updated if EXIST; then one relation row per child
        // records its id, foreign key, relation type and path.
        String parentId = po.getId();
        String parentPath = po.getPath();// 其实parentPath就是parentId
        boDefRel.deleteByParentId(parentId);

        List<BoDefPo> list = po.getSubDefList();
        if (BeanUtils.isEmpty(list)) {
            return;
        }

        List<BoDefRelPo> boDefRelPos = new ArrayList<BoDefRelPo>();
        BoDefRelPo boDefRelPo = null;

        // A child in any other state still gets a relation row but is neither created nor updated.
        for (BoDefPo subBoDefPo : list) {
            if (BoState.NEW.getValue().equals(subBoDefPo.getState())) {
                createSubBoFromNew(po, subBoDefPo);
            } else if (BoState.EXIST.getValue().equals(subBoDefPo.getState())) {
                updateSubBoFromExist(parentPath, subBoDefPo);
            }

            boDefRelPo = new BoDefRelPo();
            boDefRelPo.setId(UniqueIdUtil.getId());
            boDefRelPo.setParentId(parentId);
            boDefRelPo.setSubId(subBoDefPo.getId());
            boDefRelPo.setFk(subBoDefPo.getFk());
            boDefRelPo.setRelation(subBoDefPo.getRelation());
            boDefRelPo.setPath(subBoDefPo.getPath());

            boDefRelPos.add(boDefRelPo);

            // 验证当前的path是否有循环依赖
            validation(subBoDefPo.getPath());
        }
        // Written after the loop, so children and grandchildren already exist with their final ids
        // and paths.
        boDefRel.createBatch(boDefRelPos);
    }

    /**
     * 验证是否存在循环参考
     *
     * @param path
     */
    private void validation(String path) {
        // Rejects a dot-separated path whose ids repeat, meaning a definition sits among its own
        // ancestors. For example, 'A.B.A' has three parts but only two distinct ids.
        String[] pathArr = path.split("\\.");
        List<String> pathList = Arrays.asList(pathArr);
        Set<String> tSet = new HashSet<String>(pathList);

        if (pathArr.length != tSet.size()) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DEFINITION_CIRCULAR_REFERENCE.getCode(), StateEnum.ERROR_FORM_BO_DEFINITION_CIRCULAR_REFERENCE.getText());
        }
    }

    /**
     * 保存子业务对象及其关系
     *
     * @param parentPath 父亲的路径
     */
    @Deprecated
    private void saveSubBoDef(String parentPath) {
        // Held-data variant of saveSubBoDef(String, BoDefPo).
        BoDefPo po = getData();
        String parentId = po.getId();

        BoDefRel boDefRel = boDefRelRepository().newInstance();
        boDefRel.deleteByPath(parentPath);

        List<BoDefPo> list = po.getSubDefList();
        if (BeanUtils.isEmpty(list)) {
            return;
        }

        List<BoDefRelPo> boDefRelPos = new ArrayList<BoDefRelPo>();
        BoDefRelPo boDefRelPo = null;

        for (BoDefPo subBoDefPo : list) {
            if (BoState.NEW.getValue().equals(subBoDefPo.getState())) {
                createSubBoFromNew(po, subBoDefPo);
            } else if (BoState.EXIST.getValue().equals(subBoDefPo.getState())) {
                updateSubBoFromExist(parentPath, subBoDefPo);
            }

            if (StringUtil.isBlank(subBoDefPo.getFk())) {
                throw new BaseException(StateEnum.ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY.getCode(),
                        String.format(StateEnum.ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY.getText(), subBoDefPo.getName()), subBoDefPo.getName());
            }

            boDefRelPo = new BoDefRelPo();
            boDefRelPo.setId(UniqueIdUtil.getId());
            boDefRelPo.setParentId(parentId);
            boDefRelPo.setSubId(subBoDefPo.getId());
            boDefRelPo.setFk(subBoDefPo.getFk());
            boDefRelPo.setFromAttr(subBoDefPo.getFromAttr());
            boDefRelPo.setRelation(subBoDefPo.getRelation());
            boDefRelPo.setPath(StringUtil.isBlank(parentPath) ? subBoDefPo.getId() : (parentPath + "." + subBoDefPo.getId()));

            boDefRelPos.add(boDefRelPo);

            // 验证当前的path是否有循环依赖
            validation(subBoDefPo.getPath());
        }
        boDefRel.setDatas(boDefRelPos);
        boDefRel.createBatch();

        this.setData(po);
    }

    /**
     * 保存子业务对象及其关系
     *
     * @param parentPath 父亲的路径
     */
    private void saveSubBoDef(String parentPath, BoDefPo po) {
        // Unlike the parent-id form, it deletes relations by path, stores fromAttr, and builds
        // each relation path from parentPath rather than from the child's own path.
        String parentId = po.getId();

        boDefRel.deleteByPath(parentPath);

        List<BoDefPo> list = po.getSubDefList();
        if (BeanUtils.isEmpty(list)) {
            return;
        }

        List<BoDefRelPo> boDefRelPos = new ArrayList<BoDefRelPo>();
        BoDefRelPo boDefRelPo = null;

        for (BoDefPo subBoDefPo : list) {
            if (BoState.NEW.getValue().equals(subBoDefPo.getState())) {
                createSubBoFromNew(po, subBoDefPo);
            } else if (BoState.EXIST.getValue().equals(subBoDefPo.getState())) {
                updateSubBoFromExist(parentPath, subBoDefPo);
            }

            // Checked after the child has already been created or updated. A blank foreign key
            // aborts the save, with the child's name in the message.
            if (StringUtil.isBlank(subBoDefPo.getFk())) {
                throw new BaseException(StateEnum.ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY.getCode(),
                        String.format(StateEnum.ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY.getText(), subBoDefPo.getName()), subBoDefPo.getName());
            }

            boDefRelPo = new BoDefRelPo();
            boDefRelPo.setId(UniqueIdUtil.getId());
            boDefRelPo.setParentId(parentId);
            boDefRelPo.setSubId(subBoDefPo.getId());
            boDefRelPo.setFk(subBoDefPo.getFk());
            boDefRelPo.setFromAttr(subBoDefPo.getFromAttr());
            boDefRelPo.setRelation(subBoDefPo.getRelation());
            // Blank parentPath gives just the child id; otherwise the child id is appended, e.g.
            // parentPath 'P' and child 'C' give 'P.C'.
            boDefRelPo.setPath(StringUtil.isBlank(parentPath) ? subBoDefPo.getId() : (parentPath + "." + subBoDefPo.getId()));

            boDefRelPos.add(boDefRelPo);

            // 验证当前的path是否有循环依赖
            validation(subBoDefPo.getPath());
        }
        boDefRel.createBatch(boDefRelPos);
    }

    /**
     * 创建子业务对象
     */
    private void createSubBoFromNew(BoDefPo parentBoDefPo, BoDefPo subBoDefPo) {
        // A new child becomes its own main version in EXIST state, with a fresh id, a path of
        // parentPath.childId (or its id alone when the parent has no path), and the parent's
        // category.
        subBoDefPo.setId(UniqueIdUtil.getId());
        subBoDefPo.setIsMain("Y");
        subBoDefPo.setState(BoState.EXIST.getValue());

        String currentPath = StringUtil.isBlank(parentBoDefPo.getPath()) ? subBoDefPo.getId() : (parentBoDefPo.getPath() + "." + subBoDefPo.getId());
        subBoDefPo.setPath(currentPath);
        subBoDefPo.setTypeId(parentBoDefPo.getTypeId());
        // Creating the child also saves its attributes and its own children recursively.
        this.create(currentPath, subBoDefPo);

        // Creates a table only for an external child under an object root that does not create its
        // own table. For example, an OBJECT root saved with isCreateTable N generates tables for
        // its new OUT children here, but a root with Y, or an OUT root, does not.
        if (BoType.OUT.getValue().equals(subBoDefPo.getBoType()) && isObjectLocal.get() != null && isObjectLocal.get()
                && (isCreateTableLocal.get() == null || !isCreateTableLocal.get())) { //  创建业务定义时生成相关的业务表
            genBoTable(subBoDefPo);
        }
    }

    /**
     * 更新子业务对象
     *
     * @param parentPath
     * @param subBoDefPo
     */
    private void updateSubBoFromExist(String parentPath, BoDefPo subBoDefPo) {
        // Finds the stored child by id or, lacking an id, by code. The code lookup also marks the
        // child PO's save type as DEPLOY and adopts the stored id when a row is found.
        BoDefPo oldBoDef = null;
        if (StringUtil.isNotEmpty(subBoDefPo.getId())) {
            oldBoDef = boDefRepository().get(subBoDefPo.getId());
        } else if (StringUtil.isNotEmpty(subBoDefPo.getCode())) {
            // 处理虚拟业务定义
            oldBoDef = boDefRepository().getByCode(subBoDefPo.getCode());
            subBoDefPo.setSaveType(SaveType.DEPLOY.value());
            if (oldBoDef != null) {
                subBoDefPo.setId(oldBoDef.getId());
            }
        }

        // A child found in neither way is not written and gets no table, though the caller still
        // records a relation for it.
        if (oldBoDef != null) { // update
            subBoDefPo.setIsCreateTable(oldBoDef.getIsCreateTable());
            subBoDefPo.setCreateBy(oldBoDef.getCreateBy());
            subBoDefPo.setCreateTime(oldBoDef.getCreateTime());
            subBoDefPo.setVersion(oldBoDef.getVersion());
            subBoDefPo.setBoType(oldBoDef.getBoType());
            subBoDefPo.setTypeId(oldBoDef.getTypeId());
            subBoDefPo.setState(BoState.EXIST.getValue());
            subBoDefPo.setIsMain(oldBoDef.getIsMain());

            // 设置path
            subBoDefPo.setPath(parentPath + "." + subBoDefPo.getId());

            // The deploy choice follows the root's save type in the ThreadLocal. The child gets a
            // new id and path parentPath.newId, and deploy keeps the old row's main flag for it.
            if (SaveType.DEPLOY.value().equals(saveTypeLocal.get())) { // 版本保存，重新生成id和path以及重置version
                String defId = subBoDefPo.getId();
                // 重新生成id
                subBoDefPo.setId(UniqueIdUtil.getId());
                parentPath = parentPath + "." + subBoDefPo.getId();
                // 重新生成path
                subBoDefPo.setPath(parentPath);
                deploy(false, defId, parentPath, subBoDefPo);
            } else {
                // Passes the child's own path as the parent path, so grandchildren are nested
                // under it.
                update(parentPath + "." + subBoDefPo.getId(), subBoDefPo);
            }

            // Generates a child table only under an object root that does not create its own
            // table, and only when the stored flag of the child is already Y.
            if (isObjectLocal.get() != null && isObjectLocal.get() && (isCreateTableLocal.get() == null || !isCreateTableLocal.get())// 如果不是在创建业务对象时生成相关的业务表，更新时生成相关的业务表
                    && "Y".equals(subBoDefPo.getIsCreateTable())) {
                genBoTable(subBoDefPo);
            }
        }
    }

    /**
     * Deletes each id independently, in order; unknown ids are skipped.
     */
    public void deleteByIds(String rmType, boolean clean, String... ids) {
        for (String id : ids) {
            delete(rmType, clean, id);
        }
    }

    /**
     * With rmType 'all', every version sharing the code is removed; any other value removes only
     * this row.
     */
    private void delete(String rmType, boolean clean, String id) {
        BoDefPo po = boDefRepository().get(id);
        if (BeanUtils.isEmpty(po)) {
            return;
        }
        if (DELETE_ALL_VERSION.equals(rmType)) {
            String defCode = po.getCode();
            // With clean, the business table for the code is dropped together with its physical
            // table, but only when it is marked non-external ('N', in any case).
            if (clean) { // 同时删除非外部的业务表及其物理表
                BoTablePo boTablePo = boTableRepository().getByDefCodeWithOutColumn(defCode);
                if (BeanUtils.isNotEmpty(boTablePo) && "N".equalsIgnoreCase(boTablePo.getIsExternal())) {
                    boTable.deleteWithPhysicalTable(boTablePo.getId());
                }
            }
            deleteByCode(defCode);
        } else {
            deleteById(id);
        }
    }


    /**
     * Overrides the base delete so that removing one id removes all versions with its code.
     */
    @Override
    protected void deleteInternal(String id) {
        BoDefPo po = boDefRepository().get(id);
        if (BeanUtils.isEmpty(po)) {
            return;
        }
        deleteByCode(po.getCode());
    }

    /**
     * For each version, in order: attributes, column mappings, relations where it is the child,
     * relations where it is the parent, then the row itself.
     */
    private void deleteByCode(String code) {
        List<BoDefPo> poList = boDefRepository().findByCode(code);
        if (BeanUtils.isEmpty(poList)) {
            return;
        }

        for (BoDefPo po : poList) {
            boAttribute.deleteByDefId(po.getId());
            boAttrColumn.deleteByDefId(po.getId());

            boDefRel.deleteBySubId(po.getId());
            boDefRel.deleteByParentId(po.getId());

            super.deleteInternal(po.getId());
        }
    }

    /**
     * Same cleanup as deleteByCode, but for this single row; other versions of the code and their
     * relations remain.
     */
    private void deleteById(String id) {
        BoDefPo po = boDefRepository().get(id);
        if (BeanUtils.isEmpty(po)) {
            return;
        }

        boAttribute.deleteByDefId(po.getId());
        boAttrColumn.deleteByDefId(po.getId());
        boDefRel.deleteBySubId(po.getId());
        boDefRel.deleteByParentId(po.getId());

        super.deleteInternal(po.getId());
    }

    /**
     * 导入业务对象
     *
     * @param unZipFilePath
     */
    public void importBo(String unZipFilePath) {
        // Walks the directory recursively. When the path is not a listable directory, listFiles
        // returns null and the method returns without importing.
        File dir = new File(unZipFilePath);
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                importBo(files[i].getAbsolutePath());
            } else {
                importBoFile(files[i]);
            }
        }
    }

    /**
     * 导入业务对象文件
     *
     * @param file
     */
    private void importBoFile(File file) {
        // Every regular file met during the walk must have an xml suffix, in any case, or the
        // import stops with a data-format error. A name with no suffix is rejected as well.
        String fileName = file.getName();
        String fileSuffix = StringUtil.substringAfterLast(fileName, ".");
        if (StringUtil.isNotEmpty(fileSuffix) && DataFormat.XML.value().equalsIgnoreCase(fileSuffix)) {
            String filePath = file.getAbsolutePath();
            String xmlStr = FileUtil.readFile(filePath);
            BoDefImpExpVo vo = iepStrategy().parse(xmlStr);
            importBo(vo);
        } else {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getCode(),
                    String.format(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getText(), DataFormat.XML.value()),
                    DataFormat.XML.value());
        }
    }

    /**
     * 导入业务对象
     *
     * @param vo
     */
    private void importBo(BoDefImpExpVo vo) {
        // Empty input returns before anything is written. Uniqueness validation is off during the
        // import because imported rows become new versions of possibly existing codes; it is
        // restored in finally.
        if (BeanUtils.isEmpty(vo) || BeanUtils.isEmpty(vo.getBoDefList())) {
            return;
        }

        getDao().getUniquePropertyValidator().setSkipValidation();
        try {
            // 导入业务对象
            importBoDef(vo);
            // 导入业务关联
            importBoDefRel(vo);
        } finally {
            getDao().getUniquePropertyValidator().removeSkipValidation();
        }
    }

    /**
     * Relation paths in the file are dot-separated codes. Each code is mapped to the id of the
     * imported definition with that code, and the last two become parent and child. For example,
     * 'order.item' with ids X and Y gives parent X, child Y and path 'X.Y'.
     */
    private void importBoDefRel(BoDefImpExpVo vo) {
        List<BoDefRelPo> boDefRelList = vo.getBoDefRelList();

        if (BeanUtils.isEmpty(boDefRelList)) {
            return;
        }
        String[] codeArr = null;
        String[] idArr = null;
        for (Iterator<BoDefRelPo> iterator = boDefRelList.iterator(); iterator.hasNext(); ) {
            BoDefRelPo boDefRelPo = iterator.next();
            String path = boDefRelPo.getPath();
            codeArr = path.split("\\.");// 点[.]需要转义
            idArr = new String[codeArr.length];

            // A single-part path sets only subId. A code not found among the imported definitions
            // maps to an empty string.
            int len = idArr.length;
            for (int i = 0; i < len; i++) {
                idArr[i] = getBoDefid(codeArr[i], vo);
                if (i == len - 2) {
                    boDefRelPo.setParentId(idArr[i]);
                }
                if (i == len - 1) {
                    boDefRelPo.setSubId(idArr[i]);
                }
            }
            boDefRelPo.setPath(StringUtil.join(idArr, "."));
        }

        boDefRel.createBatch(boDefRelList);
    }

    /**
     * 根据code获取id
     *
     * @param code
     * @return
     */
    private String getBoDefid(String code, BoDefImpExpVo vo) {
        // Linear search of the imported list: the first definition with the code wins, and an
        // empty string is returned when none matches.
        List<BoDefPo> list = vo.getBoDefList();
        for (BoDefPo boDefPo : list) {
            if (boDefPo.getCode().equals(code)) {
                return boDefPo.getId();
            }
        }
        return "";
    }

    /**
     * 导入业务对象
     *
     * @param vo
     */
    private void importBoDef(BoDefImpExpVo vo) {
        // Each definition becomes version max+1 for its code and is created as non-main, then
        // promoted to main by setMainVersion. Object types are stored without a table; external
        // types get their table generated right away.
        List<BoDefPo> boDefList = vo.getBoDefList();
        int version = 1;
        for (Iterator<BoDefPo> iterator = boDefList.iterator(); iterator.hasNext(); ) {
            BoDefPo boDefPo = iterator.next();
            version = boDefQueryDao().getMaxVersion(boDefPo.getCode()) + 1;
            boDefPo.setVersion(version);
            boDefPo.setIsMain("N");
            if (BoType.OBJECT.getValue().equals(boDefPo.getBoType())) {
                boDefPo.setIsCreateTable("N");
            }

            this.create(boDefPo);

            if (BoType.OUT.getValue().equals(boDefPo.getBoType())) {
                this.genBoTable(boDefPo);
            }
            // 将导入的版本设置成主版本
            setMainVersion(boDefPo.getId());
        }
    }

    /**
     * 更新分类
     *
     * @param typeId
     * @param defIds
     */
    public void updateDefineType(String typeId, List<String> defIds) {
        // A null or empty list returns before any update is issued.
        if (BeanUtils.isEmpty(defIds)) {
            return;
        }
        this.update("updateDefineType", defIds, b().a("ids", defIds).a("typeId", typeId).p());
    }

    /**
     * 复制业务数据
     *
     * @param defIds    业务对象ID集合
     * @param cascade   是否级联
     * @param curUserId
     */
    public void copy(String[] defIds, boolean cascade, String curUserId) {
        if (BeanUtils.isEmpty(defIds)) {
            return;
        }
        for (String defId : defIds) {
            copy(defId, curUserId);
        }
    }

    /**
     * 业务对象复制
     *
     * @param defId
     * @param cascade
     */
    public void copy(String defId, String defCode, String defName, boolean cascade, String curUserId) {
        // A blank defId returns without copying; otherwise the caller-chosen code and name are
        // used.
        if (BeanUtils.isEmpty(defId)) {
            return;
        }
        this.copy(defId, defCode, defName, curUserId);
    }

    /**
     * 复制业务对象
     *
     * @param defId
     * @param curUserId
     * @return
     */
    private BoDefPo copy(String defId, String curUserId) {
        // External definitions cannot be copied. The new code and name append the current time in
        // milliseconds; for example, code 'order' becomes 'order_' followed by that number.
        boDefRepository().setForUpdate();
        BoDefPo po = boDefRepository().get(defId);
        boDefRepository().removeForUpdate();
        if (BoType.OUT.getValue().equals(po.getBoType())) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getCode(), StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getText());
        }
        String defCode = po.getCode() + "_" + DateUtil.getCurrentTimeInMillis();
        String defName = po.getName() + "_" + DateUtil.getCurrentTimeInMillis();
        return copy(curUserId, defCode, defName, po);
    }

    /**
     * Loads attributes onto the source PO, then reuses that object as the copy: fresh id, version
     * 1, active status, no table, and the given creator and current time.
     */
    private BoDefPo copy(String curUserId, String defCode, String defName, BoDefPo po) {
        // 加载业务属性
        boDefRepository().setForUpdate();
        boDefRepository().loadAttr(po);
        boDefRepository().removeForUpdate();

        po.setId(UniqueIdUtil.getId());
        po.setState(BoState.EXIST.getValue());
        po.setCode(defCode);
        po.setName(defName);
        po.setIsCreateTable("N");
        po.setVersion(1);
        po.setStatus(BoStatus.ACTIVED.value());
        po.setCreateBy(curUserId);
        po.setCreateTime(new Date());
        // Uses the base create, which skips this class's create override, so only the main row and
        // the attributes are written; children and relations are not copied.
        super.create(po);
        // 保存业务属性
        this.saveBoAttribute(po);
        return po;
    }

    /**
     * 复制业务对象：给定一个新的名
     *
     * @param defId
     * @param defName 业务对象名称
     * @return
     */
    private BoDefPo copy(String defId, String defCode, String defName, String curUserId) {
        boDefRepository().setForUpdate();
        BoDefPo po = boDefRepository().get(defId);
        boDefRepository().removeForUpdate();
        if (BoType.OUT.getValue().equals(po.getBoType())) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getCode(), StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getText());
        }

        // The requested code must be unused, otherwise the copy fails with the code in the
        // message.
        if (boDefRepository().isExistsCode(defCode, null, null)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_ALREADY_EXIST.getCode(), String.format(StateEnum.ERROR_FORM_BO_ALREADY_EXIST.getText(), defCode), defCode);
        }
        return copy(curUserId, defCode, defName, po);
    }

    /**
     * 创建业务关联表
     *
     * @param boDefIds
     */
    public void keepRelation(String[] boDefIds) {
        // For each id, loads the relations matching the '%'-prefixed id and keeps the longest
        // paths. The first segment of each kept path is a root id, and each distinct root then
        // gets its business table generated.
        List<BoDefRelPo> rels = null;
        List<BoDefRelPo> realRels = null;
        Set<String> boIds = new HashSet<String>();
        String[] ids = null;
        for (String boDefId : boDefIds) {
            rels = boDefRelRepository().findByPath("%" + boDefId);
            realRels = removeDuplicate(rels);// 获取不重复的祖孙关系集合
            for (BoDefRelPo relPo : realRels) {
                String path = relPo.getPath();
                if (StringUtil.isBlank(path)) {
                    continue;
                }
                ids = path.split("\\.");// 点需要转译
                // Collecting roots in a set means a root reached through several ids is processed
                // only once.
                boIds.add(ids[0]);// 获取当前业务数据的根结点
            }
        }

        for (String boId : boIds) {
            // 生成业务表字段
            BoDefPo boDefPo = boDefRepository().getByDefId(boId);

            genBoTable(boDefPo);
        }
    }

    /**
     * Keeps a relation only when no other relation's path contains its path. For example, from
     * 'A.B' and 'A.B.C' only 'A.B.C' survives. Each pair is compared, so the cost grows with the
     * square of the list size.
     */
    public List<BoDefRelPo> removeDuplicate(List<BoDefRelPo> rels) {
        List<BoDefRelPo> temp = new ArrayList<BoDefRelPo>();
        boolean flag = false;
        for (BoDefRelPo relPo : rels) {
            flag = false;// 需要每次重置标识位
            for (BoDefRelPo relPo2 : rels) {
                if (!relPo2.getId().equals(relPo.getId()) && relPo2.getPath().contains(relPo.getPath())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {// 只加入不重复的数据
                temp.add(relPo);
            }
        }
        return temp;
    }

    @Override
    public void evict(String pk) {
        // Clears both the id key and the id + '.code' key, so neither cached entry outlives a
        // write.
        super.evict(pk);
        super.evict(pk + ".code");
    }
}
