/*
 * Runs JavaScript through the javax.script engine looked up by the name "javascript". jsEval binds
 * parallel name and value arrays and then evaluates an expression, and jsfileEval loads a script
 * file and calls one of its functions. js, test and eval run fixed sample scripts. Each method
 * builds its own engine, so no bindings or script state carry over from one call to the next.
 */
package com.selrabex.imjlib.common;

import java.io.FileReader;

import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;


public class CJsEval
{
	/**
	 * The objs array must be at least as long as key, or the binding loop throws
	 * ArrayIndexOutOfBoundsException. A script error is printed and yields the empty string rather
	 * than null.
	 */
	public static Object jsEval(String expr, String[] key, Object[] objs) {
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");
		for (int i = 0; i < key.length; i++) {
			engine.put(key[i], objs[i]);
		}
		try {
			return engine.eval(expr);
		} catch (ScriptException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns null when loading or invoking fails, when the engine is not Invocable, or when the
	 * function's result is not a String, because the cast's ClassCastException is caught by the
	 * outer catch.
	 */
	public static String jsfileEval(String jsfile, String method, Object... args) throws Exception {
		try {
			ScriptEngineManager manager = new ScriptEngineManager();
			ScriptEngine engine = manager.getEngineByName("javascript");
			try (FileReader reader = new FileReader(jsfile)) {
				engine.eval(reader);
			}
			if (engine instanceof Invocable) {
				Invocable invoke = (Invocable) engine;
				return (String) invoke.invokeFunction(method, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void js() {
		final ScriptEngineManager factory = new ScriptEngineManager();
		final ScriptEngine engine = factory.getEngineByName("javascript");
		try {
			engine.eval("var a=3; var b=4;print (a+b);");
		}
		catch (ScriptException e) {
			e.printStackTrace();
		}

	}

	public static void test() {
		Object r = jsEval("a+b", new String[]{"a", "b"}, new String[]{"1001", "2002"});
		System.out.println(r);
	}

	public static void eval(String args[]) {
		ScriptEngineManager factory = new ScriptEngineManager();

		ScriptEngine engine = factory.getEngineByName("javascript");
		engine.put("a", 4);
		engine.put("b", 3);
		double d = 0;
		engine.getBindings(ScriptContext.ENGINE_SCOPE);
		try {
			d = (double) engine.eval("a+b");
			System.out.println("result = " + d);

			engine.eval("x=a+b");
			d = (double) engine.get("x");
			System.out.println("x = " + d);
		}
		catch (ScriptException e) {
			e.printStackTrace();
		}
	}
}
