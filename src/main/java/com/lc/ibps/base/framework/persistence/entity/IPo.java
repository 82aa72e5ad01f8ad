/*
 * Id contract that AbstractDomain uses to read keys and to assign generated ones.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;

/**
 * 持久化对象：有主键。
 */
public interface IPo<PK extends Serializable> extends Serializable {

	PK getId();

	void setId(PK id);
}
