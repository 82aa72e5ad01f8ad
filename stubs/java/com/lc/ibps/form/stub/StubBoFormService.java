/*
 * A plain stand-in of the form module, which is outside this module: on the test and example
 * classpath only. When a definition is saved it points the form rows bound to the definition's
 * code (form_def.bo_code_) at the saved version.
 */
package com.lc.ibps.form.stub;

import com.lc.ibps.api.bo.service.IBoFormService;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class StubBoFormService implements IBoFormService {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public void updateForm(BoDefPo boDef) {
		jdbcTemplate.update("UPDATE form_def SET bo_version_ = ? WHERE bo_code_ = ?", boDef.getVersion(), boDef.getCode());
	}
}
