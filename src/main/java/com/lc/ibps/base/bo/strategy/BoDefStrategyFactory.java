/*
 * Picks the BoDefStrategy bean registered for a given DataFormat.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.core.util.AppUtil;

/**
 * 按数据格式取业务对象定义策略。
 */
public class BoDefStrategyFactory {

	/**
	 * 取该数据格式的策略，没有时返回null。
	 */
	public static BoDefStrategy get(DataFormat dataFormat) {
		// Scans all BoDefStrategy beans on each call; if several claim the format, whichever the
		// bean map yields first wins.
		return AppUtil.getBeansOfType(BoDefStrategy.class).values().stream()
				.filter(strategy -> strategy.getDataFormat() == dataFormat).findFirst().orElse(null);
	}
}
