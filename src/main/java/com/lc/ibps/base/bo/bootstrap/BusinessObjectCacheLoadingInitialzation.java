/*
 * Spring bean, created eagerly at context start, that fills the ibps.bo cache region with business
 * object metadata. The inherited base class drives the work. This class supplies the order value,
 * type label and region, plus a loading step that hands each of seven repositories, with its own
 * key, to the inherited loading helper.
 */
package com.lc.ibps.base.bo.bootstrap;

import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoAttributeRepository;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.db.bootstrap.AbstractCacheLoadingInitializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 业务模型缓存启动加载初始化.
 *
 */
@Component
@Lazy(false)
public class BusinessObjectCacheLoadingInitialzation extends AbstractCacheLoadingInitializable {

	private static final Logger logger = LoggerFactory.getLogger(BusinessObjectCacheLoadingInitialzation.class);

	public BusinessObjectCacheLoadingInitialzation() {
		if (logger.isDebugEnabled()) {
			logger.debug(this.getClass().getSimpleName() + " init...");
		}
	}

	@Override
	public int getOrder() {
		return 11;
	}

	@Override
	public String getType() {
		return "BusinessObjectCacheLoading";
	}

	@Override
	protected String getRegion() {
		// Same string the bo domain classes return from getInternalCacheName.
		return "ibps.bo";
	}

	@Override
	protected void loading() {
		// Repositories are fetched through AppUtil at call time rather than injected. The seven
		// calls run in sequence, definitions first and table relations last.
		loading(AppUtil.getBean(BoDefRepository.class), "bo.def");
		loading(AppUtil.getBean(BoTableRepository.class), "bo.table");
		loading(AppUtil.getBean(BoAttributeRepository.class), "bo.attribute");
		loading(AppUtil.getBean(BoColumnRepository.class), "bo.column");
		loading(AppUtil.getBean(BoAttrColumnRepository.class), "bo.attribute.column");
		loading(AppUtil.getBean(BoDefRelRepository.class), "bo.def.rel");
		loading(AppUtil.getBean(BoTableRelRepository.class), "bo.table.rel");
	}

}
