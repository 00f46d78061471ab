/*
 * Converts reflected types into private implementations whose equals and hashCode compare by
 * structure, so an array, parameterized or wildcard type equals another built from the same parts.
 * normalize walks a type recursively and rebuilds arrays, parameterized types and wildcards with
 * the three nested classes, leaving plain classes and type variables as they are. typesEqual
 * compares two normalized results. rawTypeOf reduces any supported type to a Class, and
 * typeToString and join build the text that the nested toString methods return.
 */
package com.lib.reflect.util;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;

/** Turns reflected types into this package's own comparable Type objects (for CapturedType). */
public final class TypeUtils {

	/**
	 * Array classes are checked first, so String[][].class becomes
	 * ArrayTypeImpl(ArrayTypeImpl(String.class)), the same shape a GenericArrayType normalizes to.
	 * The raw type of a parameterized type is kept as is, while its owner and arguments are
	 * normalized.
	 */
	public static Type normalize(Type type) {
		if (type instanceof Class && ((Class<?>) type).isArray()) {
			return new ArrayTypeImpl(normalize(((Class<?>) type).getComponentType()));
		}
		if (type instanceof ParameterizedType) {
			ParameterizedType p = (ParameterizedType) type;
			return new ParameterizedTypeImpl(p.getOwnerType() == null ? null : normalize(p.getOwnerType()),
					p.getRawType(), normalizeAll(p.getActualTypeArguments()));
		}
		if (type instanceof GenericArrayType) {
			return new ArrayTypeImpl(normalize(((GenericArrayType) type).getGenericComponentType()));
		}
		if (type instanceof WildcardType) {
			WildcardType w = (WildcardType) type;
			return new WildcardTypeImpl(normalizeAll(w.getUpperBounds()), normalizeAll(w.getLowerBounds()));
		}
		// Non-array classes, type variables and any other kind of Type come back unchanged.
		return type;
	}

	/**
	 * Maps each supported kind of Type to a Class and throws IllegalArgumentException for any
	 * other kind.
	 */
	public static Class<?> rawTypeOf(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		if (type instanceof GenericArrayType) {
			// A generic array has no Class of its own, so a zero-length array of the erased
			// component is created only to read its class: List<String>[] gives List[].class.
			return Array.newInstance(rawTypeOf(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
		}
		if (type instanceof WildcardType) {
			// Only the first upper bound is used, so ? extends Number gives Number.class.
			return rawTypeOf(((WildcardType) type).getUpperBounds()[0]);
		}
		if (type instanceof TypeVariable) {
			// Bounds are not consulted: every type variable erases to Object here.
			return Object.class;
		}
		throw new IllegalArgumentException("Unsupported type: " + type);
	}

	public static boolean typesEqual(Type a, Type b) {
		return normalize(a).equals(normalize(b));
	}

	public static String typeToString(Type type) {
		return type instanceof Class ? ((Class<?>) type).getName() : type.toString();
	}

	/**
	 * Always returns a new array, so the nested classes, which keep the arrays they are given,
	 * never share them with the reflected type.
	 */
	private static Type[] normalizeAll(Type[] types) {
		Type[] result = new Type[types.length];
		for (int i = 0; i < types.length; i++) {
			result[i] = normalize(types[i]);
		}
		return result;
	}

	/**
	 * The prefix goes before the first element and the separator before each later one, so
	 * join("<", {String, Integer}, ", ") gives "<java.lang.String, java.lang.Integer". An empty
	 * array gives an empty string, which is why the callers check length first.
	 */
	private static String join(String prefix, Type[] types, String separator) {
		StringBuilder b = new StringBuilder();
		for (Type t : types) {
			b.append(b.length() == 0 ? prefix : separator).append(typeToString(t));
		}
		return b.toString();
	}

	private static final class ParameterizedTypeImpl implements ParameterizedType {
		private final Type owner;
		private final Type raw;
		private final Type[] args;

		ParameterizedTypeImpl(Type owner, Type raw, Type[] args) {
			this.owner = owner;
			this.raw = raw;
			this.args = args;
		}

		public Type[] getActualTypeArguments() {
			// Returns a copy, so a caller cannot change the stored arguments and with them the
			// hash code.
			return args.clone();
		}

		public Type getRawType() {
			return raw;
		}

		public Type getOwnerType() {
			return owner;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ParameterizedType)) {
				return false;
			}
			ParameterizedType p = (ParameterizedType) o;
			// Accepts any ParameterizedType, including the JDK's own. It compares the raw type,
			// the owner (two nulls count as equal) and the arguments element by element.
			return raw.equals(p.getRawType()) && (owner == null ? p.getOwnerType() == null : owner.equals(p.getOwnerType()))
					&& Arrays.equals(args, p.getActualTypeArguments());
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(args) ^ raw.hashCode() ^ (owner == null ? 0 : owner.hashCode());
		}

		@Override
		public String toString() {
			return typeToString(raw) + (args.length == 0 ? "" : join("<", args, ", ") + ">");
		}
	}

	private static final class ArrayTypeImpl implements GenericArrayType {
		private final Type component;

		ArrayTypeImpl(Type component) {
			this.component = component;
		}

		public Type getGenericComponentType() {
			return component;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof GenericArrayType && component.equals(((GenericArrayType) o).getGenericComponentType());
		}

		@Override
		public int hashCode() {
			return component.hashCode();
		}

		@Override
		public String toString() {
			return typeToString(component) + "[]";
		}
	}

	private static final class WildcardTypeImpl implements WildcardType {
		private final Type[] upper;
		private final Type[] lower;

		WildcardTypeImpl(Type[] upper, Type[] lower) {
			this.upper = upper;
			this.lower = lower;
		}

		public Type[] getUpperBounds() {
			return upper.clone();
		}

		public Type[] getLowerBounds() {
			return lower.clone();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof WildcardType && Arrays.equals(upper, ((WildcardType) o).getUpperBounds())
					&& Arrays.equals(lower, ((WildcardType) o).getLowerBounds());
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(upper) ^ Arrays.hashCode(lower);
		}

		@Override
		public String toString() {
			// A lower bound takes precedence: ? super Integer. With no lower bound, an empty upper
			// list or Object as the first upper bound prints a bare ?. Otherwise the upper bounds
			// follow ? extends, joined by &.
			return lower.length > 0 ? join("? super ", lower, " & ")
					: upper.length == 0 || upper[0] == Object.class ? "?" : join("? extends ", upper, " & ");
		}
	}
}
