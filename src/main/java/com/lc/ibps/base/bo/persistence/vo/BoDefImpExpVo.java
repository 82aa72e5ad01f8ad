/*
 * Collects definitions and relations for import or export and skips entries already present.
 */
package com.lc.ibps.base.bo.persistence.vo;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.core.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务对象导入导出的数据：定义（每个ID一份）及其关系（每条一份）。
 */
public class BoDefImpExpVo {
	private List<BoDefPo> boDefList = new ArrayList<BoDefPo>();
	private List<BoDefRelPo> boDefRelList = new ArrayList<BoDefRelPo>();

	/**
	 * Returns the live list, so adding through it bypasses the duplicate check.
	 */
	public List<BoDefPo> getBoDefList() {
		return boDefList;
	}

	public List<BoDefRelPo> getBoDefRelList() {
		return boDefRelList;
	}

	public void addBoDef(BoDefPo boDef) {
		// Presence is decided by equals, so which definitions count as duplicates follows
		// BoDefPo's equality; each check scans the whole list.
		if (!boDefList.contains(boDef)) {
			boDefList.add(boDef);
		}
	}

	public void addBoDefRelList(List<BoDefRelPo> relList) {
		if (BeanUtils.isEmpty(relList)) {
			return;
		}
		for (BoDefRelPo rel : relList) {
			if (!boDefRelList.contains(rel)) {
				boDefRelList.add(rel);
			}
		}
	}
}
