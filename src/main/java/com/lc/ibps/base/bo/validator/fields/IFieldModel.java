/*
 * Lists the validators that must run on values of one kind of field.
 */
package com.lc.ibps.base.bo.validator.fields;

import com.lc.ibps.base.bo.validator.constraints.IValidator;

import java.util.List;

/**
 * 字段模型：列出该类字段要执行的校验器。
 */
public interface IFieldModel {

	List<IValidator> getValidators();
}
