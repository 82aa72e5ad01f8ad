/*
 * Base for strategies that prepare form data before saving. Subclasses read the form options to
 * decide on conflict checks and online ES sync, and implement execute to report the auto-number
 * aliases they used. Subclasses also get a key-to-JsonPath helper and a database-backed counter.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 表单数据执行器策略：保存前格式化表单数据（日期、自动编号）。
 */
public abstract class AbstractFormDataExecutorStrategy {

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private PlatformTransactionManager transactionManager;

	/**
	 * 表单是否开启数据冲突校验。
	 */
	public abstract boolean isOpenConflict(String formOptions);

	/**
	 * 表单是否开启ES在线同步。
	 */
	public abstract boolean isOpenEsSyncOnline(String formOptions);

	/**
	 * 格式化表单数据，返回用到的自动编号别名。
	 */
	public abstract List<String> execute(DataObjectModel dataObject);

	/**
	 * code.sub[0].field 形式的键转为JsonPath：去掉开头的定义编码，加上 $.
	 */
	protected String handlerPath(String key) {
		// Example: "order.items[0].qty" loses the text up to the first dot and becomes
		// "$.items[0].qty".
		return "$." + StringUtil.substringAfter(key, ".");
	}

	/**
	 * 按别名取编号规则的下一个编号，规则不存在返回null。
	 */
	protected String genAutoNumber(String alias) {
		return new TransactionTemplate(transactionManager).execute(status -> {
			// The increment comes first inside the transaction, so the row stays locked until
			// commit and concurrent callers for one alias read distinct values; zero rows updated
			// means no rule exists for that alias.
			if (jdbcTemplate.update("UPDATE bo_auto_number SET cur_value_ = cur_value_ + 1 WHERE alias_ = ?", alias) == 0) {
				return null;
			}
			Map<String, Object> rule = jdbcTemplate.queryForMap("SELECT regulation_, cur_value_ FROM bo_auto_number WHERE alias_ = ?", alias);
			// Example: regulation "NO-{NO}" with a counter of 41 is raised to 42 and yields
			// "NO-42"; no padding is applied.
			return StringUtil.replace((String) rule.get("regulation_"), "{NO}", String.valueOf(rule.get("cur_value_")));
		});
	}
}
