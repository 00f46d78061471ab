/*
 * Holds a reflected generic type together with its raw class and a cached hash. It is built either
 * from the type argument of an anonymous subclass or from a given Type or Class. Each type is
 * normalized with TypeUtils first, and equality compares those normalized types through
 * TypeUtils.typesEqual.
 */
package com.lib.reflect.token;

import cn.bmob.v3.a.a.thing;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class CapturedType<T> {
	private Type type;
	private Class<? super T> rawType;
	private int hashCode;

	/**
	 * Needs a subclass with a type argument: new CapturedType<List<String>>(){} captures
	 * List<String>, while a subclass that names no argument throws.
	 */
	protected CapturedType() {
		Type superclass = this.getClass().getGenericSuperclass();
		if (superclass instanceof Class) {
			throw new RuntimeException("Missing type parameter.");
		} else {
			this.type = com.lib.reflect.util.TypeUtils.normalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
			this.rawType = (Class<? super T>) com.lib.reflect.util.TypeUtils.rawTypeOf(this.type);
			this.hashCode = this.type.hashCode();
		}
	}

	/**
	 * Used by fromType and fromClass; the type goes through thing.Code before it is normalized.
	 */
	private CapturedType(Type type) {
		this.type = com.lib.reflect.util.TypeUtils.normalize(thing.Code(type));
		this.rawType = (Class<? super T>) com.lib.reflect.util.TypeUtils.rawTypeOf(this.type);
		this.hashCode = this.type.hashCode();
	}

	public final Class<? super T> getRawType() {
		return this.rawType;
	}

	public final Type getType() {
		return this.type;
	}

	@Override
	public final int hashCode() {
		return this.hashCode;
	}

	@Override
	public final boolean equals(Object o) {
		return o instanceof CapturedType
				&& com.lib.reflect.util.TypeUtils.typesEqual(this.type, ((CapturedType) o).type);
	}

	@Override
	public final String toString() {
		return com.lib.reflect.util.TypeUtils.typeToString(this.type);
	}

	public static CapturedType<?> fromType(Type type) {
		return new CapturedType<>(type);
	}

	public static <T> CapturedType<T> fromClass(Class<T> type) {
		return new CapturedType<>(type);
	}
}
