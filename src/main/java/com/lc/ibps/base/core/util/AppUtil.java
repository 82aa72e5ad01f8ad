/*
 * Exposes the Spring application context through static methods, so code outside beans can fetch
 * beans and environment properties. Spring sets the static context when it creates this component.
 * Until then context is null, and every lookup throws NullPointerException.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 上下文，静态取 Bean 与配置。
 */
@Component
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	public static <T> Map<String, T> getBeansOfType(Class<T> clazz) {
		return context.getBeansOfType(clazz);
	}

	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		// The Spring environment converts the property to type and returns defaultValue when the
		// key is absent.
		return context.getEnvironment().getProperty(key, type, defaultValue);
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}
}
