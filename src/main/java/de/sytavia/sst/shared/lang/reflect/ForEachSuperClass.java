package de.sytavia.sst.shared.lang.reflect;

import java.util.HashSet;
import java.util.Set;

/**
 * executes an operation for all super classes of a root class using a recursive depth-first search
 *
 * @param <T> the type of the value to be used in {@link #get(Class, Object, int)}
 * @param <E> the type of the possible {@link Exception}
 */

public abstract class ForEachSuperClass<T, E extends Exception> {

	/**
	 * @param rootType the class where the search begins
	 */

	public ForEachSuperClass(Class<?> rootType) {
		this.rootType = rootType;
	}


	/**
	 * Indicates if a class will be handled or not.
	 *
	 * @param c the class
	 * @return true or false
	 */

	protected boolean accepts(Class<?> c) throws E {
		return true;
	}

	/**
	 * Handles the current class.
	 *
	 * @param c       the class
	 * @param value   the value of the last super class
	 * @param counter counter
	 * @return new value
	 */

	protected abstract T get(Class<?> c, T value, int counter) throws E;

	/**
	 * @see #parentFirst(Object, boolean)
	 */
	private T parentFirst(Class<?> c, T value, Set<Class<?>> types, int counter) throws E {
		Class<?> s = c.getSuperclass();
		// A type is added to the set when first reached, so a shared supertype is handled only
		// once. The root itself is never added. When accepts returns false, that type and all of
		// its supertypes are skipped.
		if (s != null && (types == null || types.add(s)) && accepts(s))
			value = parentFirst(s, value, types, counter + 1);
		Class<?> ii[] = c.getInterfaces();
		if (ii != null)
			for (Class<?> i : ii)
				if ((types == null || types.add(i)) && accepts(i))
					value = parentFirst(i, value, types, counter + 1);
		return get(c, value, counter);
	}

	/**
	 * @see #rootFirst(Object, boolean)
	 */
	private T rootFirst(Class<?> c, T value, Set<Class<?>> types, int counter) throws E {
		// Pre-order traversal: each type is handled before its supertypes, and counter is the
		// depth below rootType.
		value = get(c, value, counter);
		Class<?> s = c.getSuperclass();
		if (s != null && (types == null || types.add(s)) && accepts(s))
			value = rootFirst(s, value, types, counter + 1);
		Class<?> ii[] = c.getInterfaces();
		if (ii != null)
			for (Class<?> i : ii)
				if ((types == null || types.add(i)) && accepts(i))
					value = rootFirst(i, value, types, counter + 1);
		return value;
	}

	/**
	 * @see #parentFirst(Object, boolean)
	 */

	public T parentFirst(T value) throws E {
		return parentFirst(value, true);
	}

	/**
	 * Starts at the deepest level (parent, grand parent, great grand parent etc.) in the class hierarchy.
	 *
	 * @param value       initial value
	 * @param uniqueTypes true or false;<br> uses the first occurrence of a type in the hierarchy;<br> some super classes may not be handled
	 * @return new value
	 */

	public T parentFirst(T value, boolean uniqueTypes) throws E {
		// With uniqueTypes false no set is kept, so a supertype reachable by several paths is
		// handled once per path.
		return parentFirst(rootType, value, uniqueTypes ? new HashSet<>() : null, 0);
	}

	/**
	 * @see #rootFirst(Object, boolean)
	 */

	public T rootFirst(T value) throws E {
		return rootFirst(value, true);
	}

	/**
	 * Starts at the current class in the class hierarchy.
	 *
	 * @param value       initial value
	 * @param uniqueTypes true or false;<br> uses the first occurrence of a type in the hierarchy;<br> some super classes may not be handled
	 * @return new value
	 */

	public T rootFirst(T value, boolean uniqueTypes) throws E {
		return rootFirst(rootType, value, uniqueTypes ? new HashSet<>() : null, 0);
	}

	/**
	 * the class where the search begins
	 */
	protected final Class<?> rootType;
}
