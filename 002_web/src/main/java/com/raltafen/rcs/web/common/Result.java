/*
 * Builds response maps for controllers. The static factories create a Result with a numeric "code"
 * (0 for success, -1 for the default errors) and a "message". The append methods add more entries
 * and return the same instance, so calls can be chained. Keys for objects and lists come from
 * Spring's Conventions.getVariableName, which pluralizes collections by element type; for example,
 * a non-empty List<Foo> is stored under "fooList".
 */
package com.raltafen.rcs.web.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.springframework.core.Conventions;

/**
 * 通用JSON Data构造器
 */
public class Result extends HashMap<String, Object> implements IResultCollector {

	public static Result success() {
		Result result = new Result();
		result.put("code", 0);
		result.put("message", "success");
		return result;
	}

	public static Result success(Integer resultCode, String message) {
		Result result = new Result();
		result.put("code", resultCode);
		result.put("message", message);
		return result;
	}

	public static Result error() {
		Result result = new Result();
		result.put("code", -1);
		result.put("message", "operation failed");
		return result;
	}

	public static Result error(String message) {
		Result result = new Result();
		result.put("code", -1);
		result.put("message", message);
		return result;
	}
	
	public static Result error(Integer resultCode, String message) {
		Result result = new Result();
		result.put("code", resultCode);
		result.put("message", message);
		return result;
	}

	/**
	 * Starts with no code or message entries at all.
	 */
	public static Result plain() {
		Result result = new Result();
		return result;
	}

	/**
	 * 设定对象，由SpringMVC转换为Key/Value，并非JsonObject；仅非空集合会被放入
	 * @param value
	 * @return
	 */
	public static Result success(Object value) {
		Result r = success();
		// Empty collections and all non-collection values are dropped silently here, unlike
		// append, which stores non-collections. The emptiness check matters because Conventions
		// cannot derive a name from an empty collection.
		if (value instanceof Collection && !((Collection<?>)value).isEmpty()) {
			r.put(Conventions.getVariableName(value), value);
		}
		return r;
	}

	public static Result success(String message) {
		Result result = new Result();
		result.put("code", 0);
		result.put("message", message);
		return result;
	}

	public static Result success(String key, Object value) {
		Result r = success();
		r.put(key, value);
		return r;
	}

	/**
	 * 自动将class name作为key合并到结果Map中
	 * @param list
	 * @return
	 */
	@Override
	public Result appendList(List list) {
		// Uses a fixed default message for the empty-list case.
		return appendList(list, "\u65e0\u6709\u6548\u6570\u636e");
	}

	@Override
	public Result appendList(List list, String msg) {
		// An empty list only overwrites "message" and adds no list entry; a null list throws
		// NullPointerException at this call.
		if (list.isEmpty()) {
			this.put("message", msg);
			return this;
		}
		this.put(Conventions.getVariableName(list), list);
		return this;
	}

	@Override
	public Result append(Object value) {
		if (null == value) {
			return this;
		}
		if (value instanceof Collection) {
			if (!((Collection<?>)value).isEmpty()) {
				this.put(Conventions.getVariableName(value), value);
			} else {
				// An empty collection is not stored; instead the message becomes "Empty " plus its
				// runtime class name, e.g. "Empty java.util.ArrayList".
				this.put("message", "Empty " + value.getClass().getTypeName());
			}
		} else {
			this.put(Conventions.getVariableName(value), value);
		}
		return this;
	}

	@Override
	public Result append(String key, Object value) {
		// Overwrites any existing entry, including "code" or "message".
		this.put(key, value);
		return this;
	}

}
