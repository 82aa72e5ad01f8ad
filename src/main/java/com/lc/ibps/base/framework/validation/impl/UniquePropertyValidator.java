/*
 * Uniqueness check that MyBatisDaoImpl runs before each insert and update. The matching existence
 * function decides the result, and the configured columns only shape the error message. Checking
 * stays off until both the validation and that function are set. Skipping is a per-thread counter,
 * so nested skip regions keep checking off until every set is matched by a remove.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.base.framework.table.model.Column;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.springframework.beans.BeanWrapperImpl;

/**
 * 唯一性校验器：新增、更新前以存在性函数判断，可按线程跳过（跳过可嵌套，设置与取消成对）。
 */
public class UniquePropertyValidator {
	private UniquePropertyValidation validation;
	private IRepository<?, ?, ?> repository;
	private Function<Object, Boolean> existInDBExecutionForInsert;
	private Function<Object, Boolean> existInDBExecutionForUpdate;
	private final ThreadLocal<Integer> skipValidation = ThreadLocal.withInitial(() -> 0);

	public void setValidation(UniquePropertyValidation validation) {
		this.validation = validation;
	}

	public void setRepository(IRepository<?, ?, ?> repository) {
		this.repository = repository;
	}

	public void setExistInDBExecutionForInsert(Function<Object, Boolean> existInDBExecutionForInsert) {
		this.existInDBExecutionForInsert = existInDBExecutionForInsert;
	}

	public void setExistInDBExecutionForUpdate(Function<Object, Boolean> existInDBExecutionForUpdate) {
		this.existInDBExecutionForUpdate = existInDBExecutionForUpdate;
	}

	public void setSkipValidation() {
		skipValidation.set(skipValidation.get() + 1);
	}

	public void removeSkipValidation() {
		skipValidation.set(skipValidation.get() - 1);
	}

	/**
	 * 校验对象的唯一字段，已存在时抛出异常。
	 */
	public void validate(Object po, boolean insert) {
		Function<Object, Boolean> existInDB = insert ? existInDBExecutionForInsert : existInDBExecutionForUpdate;
		// For example, two setSkipValidation calls and one removeSkipValidation leave the count at
		// 1, so validation is still skipped.
		if (validation == null || existInDB == null || skipValidation.get() > 0) {
			return;
		}
		// A null result counts as not existing.
		if (Boolean.TRUE.equals(existInDB.apply(po))) {
			BeanWrapperImpl wrapper = new BeanWrapperImpl(po);
			List<String> values = new ArrayList<String>();
			for (Column column : validation.getColumns()) {
				// Each attribute code must be a readable property of the object. Columns with
				// comments Code and Name give text such as Code=a,Name=b.
				values.add(column.getComment() + "=" + wrapper.getPropertyValue(column.getAttrCode()));
			}
			String text = String.join(",", values);
			throw new BaseException(StateEnum.ERROR_FORM_BO_UNIQUE.getCode(), String.format(StateEnum.ERROR_FORM_BO_UNIQUE.getText(), text), text);
		}
	}
}
