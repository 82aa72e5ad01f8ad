package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;

/**
 * 业务对象导入导出的格式策略。
 */
public interface BoDefIepStrategy {

	/**
	 * 由导出文本读出定义与关系（关系路径为编码）。
	 */
	BoDefImpExpVo parse(String xml);

	/**
	 * 把定义与关系写成导出文本。
	 */
	String load(BoDefImpExpVo vo);
}
