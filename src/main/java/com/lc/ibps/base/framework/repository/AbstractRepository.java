/*
 * Read side of a domain type. get uses the cache only when caching is on and neither per-thread
 * flag is set; otherwise it reads from the query DAO, and under the cache it stores non-null
 * results. findByKey, under the same condition, fetches ids first so each row passes through get.
 * The flags are per instance and per thread, so each set call needs its matching remove on the
 * same thread.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.base.framework.cache.AbstractCacheSupport;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.IPo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 仓库基类：按主键读取（经缓存），按语句查询；更新读取与跳过缓存按线程设置。
 */
public abstract class AbstractRepository<PK extends Serializable, P extends IPo<PK>, D extends AbstractDomain<PK, P>> extends AbstractCacheSupport
		implements IRepository<PK, P, D> {

	private final ThreadLocal<Boolean> forUpdate = new ThreadLocal<Boolean>();
	private final ThreadLocal<Boolean> skipCache = new ThreadLocal<Boolean>();

	protected abstract Class<P> getPoClass();

	protected abstract IQueryDao<PK, P> getQueryDao();

	@Override
	public void setForUpdate() {
		forUpdate.set(true);
	}

	@Override
	public void removeForUpdate() {
		forUpdate.remove();
	}

	@Override
	public void setSkipCache() {
		skipCache.set(true);
	}

	@Override
	public void removeSkipCache() {
		skipCache.remove();
	}

	public boolean isSkipCache() {
		return Boolean.TRUE.equals(skipCache.get());
	}

	private boolean useCache() {
		return isCacheOpenning() && !isSkipCache() && !Boolean.TRUE.equals(forUpdate.get());
	}

	@Override
	public P get(PK id) {
		if (id == null) {
			return null;
		}
		boolean useCache = useCache();
		if (useCache) {
			Object value = getCache().get(getCacheName(), getPKString(id), isCacheNullObject()).getValue();
			// Entries of another type, including a missing value, fall through to the database.
			if (getPoClass().isInstance(value)) {
				return getPoClass().cast(value);
			}
		}
		P po = getQueryDao().get(id);
		if (useCache && po != null) {
			getCache().set(getCacheName(), getPKString(id), po);
		}
		return po;
	}

	@Override
	public List<P> findByIds(List<PK> ids) {
		List<P> list = new ArrayList<P>();
		// The result keeps the order of ids and drops missing rows and null ids.
		for (PK id : ids) {
			P po = get(id);
			if (po != null) {
				list.add(po);
			}
		}
		return list;
	}

	@Override
	public List<P> findAll() {
		return getQueryDao().findAll();
	}

	/**
	 * 按语句查询；缓存开启时先查主键，再逐个经缓存读取。
	 */
	protected List<P> findByKey(String key, String idsKey, Object params) {
		if (useCache()) {
			// For example, 3 matching ids mean one id query plus 3 get calls, each either a cache
			// hit or a single-row read.
			return findByIds(getQueryDao().findIdsByKey(idsKey, params));
		}
		return getQueryDao().findByKey(key, params);
	}
}
