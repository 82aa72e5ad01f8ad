/*
 * Base for domain objects that write one persistence type. Writes go through getDao(), which runs
 * the subclass init() once before handing out the write DAO. Updates and deletes then evict the
 * row's cache entry, using the same name and key scheme that AbstractRepository reads. The
 * no-argument save, create and createBatch act on the data or datas set beforehand.
 */
package com.lc.ibps.base.framework.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.cache.AbstractCacheSupport;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.IPo;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 领域对象基类：持有数据，负责新增、更新、删除与缓存清除；首次使用前执行一次 init()。
 */
public abstract class AbstractDomain<PK extends Serializable, P extends IPo<PK>> extends AbstractCacheSupport {
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDomain.class);

	private P data;
	private List<P> datas;
	private Function<PK, P> functionGet;
	private volatile boolean initialized;

	protected abstract void init();

	protected abstract IDao<PK, P> getInternalDao();

	protected abstract IQueryDao<PK, P> getInternalQueryDao();

	protected Function<PK, P> getInternalFunctionGet() {
		// Falls back to the query DAO's get when no lookup was set. doUpdate uses it to read the
		// old value it logs.
		return functionGet != null ? functionGet : getInternalQueryDao()::get;
	}

	public void setFunctionGet(Function<PK, P> functionGet) {
		this.functionGet = functionGet;
	}

	public boolean isUpdateLogOpenning() {
		return true;
	}

	public IDao<PK, P> getDao() {
		if (!initialized) {
			synchronized (this) {
				if (!initialized) {
					// Setting the flag before init() runs keeps an init() that itself calls
					// getDao() from re-entering it.
					initialized = true;
					init();
				}
			}
		}
		return getInternalDao();
	}

	public P getData() {
		return data;
	}

	public void setData(P data) {
		this.data = data;
	}

	public void setDatas(List<P> datas) {
		this.datas = datas;
	}

	public PK getId() {
		return data == null ? null : data.getId();
	}

	public void save() {
		save(getData());
	}

	public void save(P po) {
		// For example, a PO with id "42" that the query DAO cannot find is inserted with that id,
		// not updated.
		if (BeanUtils.isEmpty(po.getId()) || getInternalQueryDao().get(po.getId()) == null) {
			create(po);
		} else {
			updateInternal(po);
		}
	}

	public void create() {
		doCreate(getData());
	}

	public void create(P po) {
		doCreate(po);
	}

	public void createBatch() {
		createBatch(datas);
	}

	public void createBatch(List<P> pos) {
		if (BeanUtils.isEmpty(pos)) {
			return;
		}
		for (P po : pos) {
			doCreate(po);
		}
	}

	@SuppressWarnings("unchecked")
	private void doCreate(P po) {
		if (BeanUtils.isEmpty(po.getId())) {
			// Only valid when PK is String, because UniqueIdUtil returns a String.
			po.setId((PK) UniqueIdUtil.getId());
		}
		getDao().create(po);
	}

	protected void updateInternal() {
		doUpdate(getData());
	}

	protected void updateInternal(P po) {
		doUpdate(po);
	}

	private void doUpdate(P po) {
		if (isUpdateLogOpenning() && LOGGER.isDebugEnabled()) {
			// Reading the stored row before the write lets the log show the old value, then the
			// new one.
			LOGGER.debug("update {}: {} -> {}", po.getId(), getInternalFunctionGet().apply(po.getId()), po);
		}
		getDao().update(po);
		// Evicting after the write makes the next cached read reload the row.
		evict(po.getId());
	}

	/**
	 * 按语句更新，并清除给定主键的缓存。
	 */
	protected void update(String key, List<PK> ids, Object params) {
		getDao().updateByKey(key, params);
		for (PK id : ids) {
			evict(id);
		}
	}

	public void delete(PK id) {
		deleteInternal(id);
	}

	protected void deleteInternal(PK id) {
		getDao().deleteById(id);
		evict(id);
	}

	public void evict(PK pk) {
		if (isCacheOpenning()) {
			getCache().evict(getCacheName(), getPKString(pk));
		}
	}
}
