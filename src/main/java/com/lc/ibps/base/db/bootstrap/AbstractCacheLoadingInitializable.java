/*
 * Warms a cache region at startup. When Spring publishes ContextRefreshedEvent and caching is on,
 * the subclass's loading() runs. Subclasses can call loading(repository, name) to put every
 * repository record into the region, keyed by its primary key string. The region also serves as
 * the internal cache name.
 */
package com.lc.ibps.base.db.bootstrap;

import com.lc.ibps.base.framework.cache.AbstractCacheSupport;
import com.lc.ibps.base.framework.persistence.entity.IPo;
import com.lc.ibps.base.framework.repository.IRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.Ordered;

/**
 * 缓存预加载：上下文启动完成且缓存开启时，把仓库的全部记录放入缓存区域。
 */
public abstract class AbstractCacheLoadingInitializable extends AbstractCacheSupport
		implements ApplicationListener<ContextRefreshedEvent>, Ordered {
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCacheLoadingInitializable.class);

	public abstract String getType();

	protected abstract String getRegion();

	protected abstract void loading();

	@Override
	public String getInternalCacheName() {
		return getRegion();
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Each ContextRefreshedEvent received reloads the region.
		if (isCacheOpenning()) {
			loading();
		}
	}

	protected void loading(IRepository<?, ?, ?> repository, String name) {
		int count = 0;
		for (IPo<?> po : repository.findAll()) {
			// Records whose keys match overwrite one another, so count is the number of records
			// read, not of distinct entries.
			getCache().set(getRegion(), repository.getPKString(po.getId()), po);
			count++;
		}
		LOGGER.debug("{}: {} {} records loaded into cache region {}", getType(), count, name, getRegion());
	}
}
