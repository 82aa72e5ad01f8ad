/*
 * Spring repository bean that reads definition records through MyBatis and adds two mapped
 * statements named through sqlKey. One gives a version number for a code and one counts records
 * using a code. The three-argument isExistsCode forwards with a null parent id.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoDefQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.ParamsBuilder;
import com.lc.ibps.base.framework.persistence.dao.impl.MyBatisQueryDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoDefQueryDaoImpl extends MyBatisQueryDaoImpl<String, BoDefPo> implements BoDefQueryDao {

	@Override
	public int getMaxVersion(String code) {
		Integer max = sqlSessionTemplate.selectOne(sqlKey("getMaxVersion"), code);
		// When the statement returns no value, the result is 0.
		return max == null ? 0 : max;
	}

	@Override
	public boolean isExistsCode(String code, String isMain, String id) {
		return isExistsCode(code, isMain, null, id);
	}

	/**
	 * 编码已被（主版本、排除给定id、或给定父id下的）业务对象使用。
	 */
	@Override
	public boolean isExistsCode(String code, String isMain, String pid, String id) {
		Integer count = sqlSessionTemplate.selectOne(sqlKey("isExistsCode"), new ParamsBuilder().a("code", code).a("isMain", isMain).a("pid", pid).a("id", id).p());
		// A null count is treated as not existing.
		return count != null && count > 0;
	}
}
