/*
 * Evaluates Groovy script text and returns the value of its last expression, with optional named
 * variables visible to the script.
 */
package com.lc.ibps.base.core.engine.script;

import java.util.Map;

import org.springframework.stereotype.Component;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

/**
 * 执行 Groovy 脚本。
 */
@Component
public class GroovyScriptEngine {

	public Object execute(String script) {
		return execute(script, null);
	}

	public Object execute(String script, Map<String, Object> vars) {
		// A new binding and shell per call keep variables from one evaluation out of the next.
		Binding binding = new Binding();
		if (vars != null) {
			vars.forEach(binding::setVariable);
		}
		return new GroovyShell(binding).evaluate(script);
	}
}
