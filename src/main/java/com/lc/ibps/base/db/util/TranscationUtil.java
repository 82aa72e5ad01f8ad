/*
 * Debug helper that logs the name of the Spring transaction bound to the current thread.
 */
package com.lc.ibps.base.db.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 事务调试工具。
 */
public class TranscationUtil {

	private static final Logger logger = LoggerFactory.getLogger(TranscationUtil.class);

	public static void printCurrentTransactionName() {
		// The guard skips the thread-bound lookup entirely when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug("current transaction: {}", TransactionSynchronizationManager.getCurrentTransactionName());
		}
	}
}
