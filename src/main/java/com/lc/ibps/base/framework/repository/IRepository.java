/*
 * Repository contract. newInstance builds domain objects, and get and findByIds read persistence
 * objects. The set/remove pairs toggle per-thread flags that make AbstractRepository bypass the
 * cache.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.entity.IPo;

import java.io.Serializable;
import java.util.List;

/**
 * 仓库：读取持久化对象并创建领域对象。
 */
public interface IRepository<PK extends Serializable, P extends IPo<PK>, D extends AbstractDomain<PK, P>> {

	D newInstance();

	D newInstance(P po);

	P get(PK id);

	List<P> findByIds(List<PK> ids);

	List<P> findAll();

	String getPKString(Object pk);

	void setForUpdate();

	void removeForUpdate();

	void setSkipCache();

	void removeSkipCache();
}
