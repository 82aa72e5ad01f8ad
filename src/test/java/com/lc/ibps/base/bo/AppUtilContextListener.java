/*
 * Spring test execution listener that runs as each test instance is prepared.
 */
package com.lc.ibps.base.bo;

import com.lc.ibps.base.core.util.AppUtil;

import org.springframework.test.context.TestContext;
import org.springframework.test.context.support.AbstractTestExecutionListener;

/** 测试用：一个 JVM 里有多个上下文（如缓存开启的）时，让 AppUtil 的静态上下文指向当前测试类的上下文。 */
public class AppUtilContextListener extends AbstractTestExecutionListener {

	@Override
	public void prepareTestInstance(TestContext testContext) {
		// A throwaway AppUtil instance is enough, because the context it sets is static.
		new AppUtil().setApplicationContext(testContext.getApplicationContext());
	}
}
