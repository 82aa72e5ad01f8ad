/*
 * Shared base for domains and repositories. Both build cache keys from getCacheName() and
 * getPKString(), so a domain and a repository reporting the same internal name address the same
 * entries.
 */
package com.lc.ibps.base.framework.cache;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.persistence.ParamsBuilder;

import net.oschina.j2cache.CacheChannel;

/**
 * 缓存访问：区域名、开关（设置 cache.open）与主键字符串。
 */
public abstract class AbstractCacheSupport {

	public abstract String getInternalCacheName();

	public String getCacheName() {
		return getInternalCacheName();
	}

	public CacheChannel getCache() {
		return AppUtil.getBean(CacheChannel.class);
	}

	public boolean isCacheOpenning() {
		return AppUtil.getProperty("cache.open", Boolean.class, false);
	}

	public boolean isCacheNullObject() {
		return false;
	}

	public String getPKString(Object pk) {
		// String.valueOf turns a null key into the string "null".
		return String.valueOf(pk);
	}

	protected ParamsBuilder b() {
		return new ParamsBuilder();
	}
}
