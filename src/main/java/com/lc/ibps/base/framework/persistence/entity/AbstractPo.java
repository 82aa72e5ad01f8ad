/*
 * Base persistence object whose identity is its id together with its runtime class.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * 持久化对象基类：主键，以主键判等。
 */
public abstract class AbstractPo<PK extends Serializable> implements IPo<PK> {
	private static final long serialVersionUID = 1L;

	protected PK id;

	@Override
	public PK getId() {
		return id;
	}

	@Override
	public void setId(PK id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Two distinct instances with null ids are never equal, and a subclass never equals its
		// parent class, so unsaved objects compare by reference.
		return obj != null && obj.getClass() == getClass() && id != null && id.equals(((AbstractPo<?>) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
