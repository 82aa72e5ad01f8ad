package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.Map;

/**
 * 业务对象定义与某种数据格式互相转换的策略。
 */
public interface BoDefStrategy {

	/**
	 * 由文本解析定义。
	 */
	BoDefPo parse(String str);

	/**
	 * 把定义转成文本。
	 */
	String load(BoDefPo po);

	/**
	 * 策略处理的数据格式。
	 */
	DataFormat getDataFormat();

	/**
	 * 由数据库表描述解析定义。
	 */
	BoDefPo parseFromDB(String str);

	/**
	 * 按表结构（key为定义ID）重建定义的属性。
	 */
	void updateFromTable(BoDefPo po, Map<String, Table> tableMap);
}
