/*
 * Builds a proxy for those of the given types that at least one supplied object implements, and
 * routes each call to the object mapped to the method's declaring type. get() collects the
 * matching types, the constructor maps each to the first non-null object that is an instance of
 * it, and invoke() looks the declaring class up in that map.
 */
package de.sytavia.sst.shared.lang.reflect;

import de.sytavia.sst.shared.lang.LangBaseUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * dispatches the method-calls of a proxy to the first of several objects implementing the declaring type
 */

public class CompoundImplementation implements InvocationHandler {

	/**
	 * Earlier objects win: for each type, the first matching object in argument order becomes its
	 * handler. A type with no match makes construction fail.
	 */
	private CompoundImplementation(Set<Class> types, Object... objects) {
		for (Class t : types) {
			boolean handled = false;
			for (Object o : objects) {
				if (o != null) {
					if (t.isInstance(o)) {
						if (Proxy.isProxyClass(o.getClass())) {
							Object h = Proxy.getInvocationHandler(o);
							// Another compound proxy is unwrapped to its handler for this type, so
							// calls are not dispatched twice. One built for a sub-type of this type
							// has no entry for it; its handler for that sub-type implements it.
							if (h instanceof CompoundImplementation) {
								final Map<Class, Object> inner = ((CompoundImplementation) h).handlers;
								o = inner.get(t);
								if (o == null)
									for (Object i : inner.values())
										if (t.isInstance(i)) {
											o = i;
											break;
										}
							}
						}
						handlers.put(t, o);
						handled = true;
						break;
					}
				}
			}
			if (!handled)
				throw new IllegalArgumentException("none of the input-objects \"" + Arrays.asList(objects) + "\" is of the type \"" + t.getName() + "\"");
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Class c = method.getDeclaringClass();
		// Methods declared by Object, such as toString, run on this handler rather than on a
		// delegate.
		Object handler = Object.class.equals(c) ? this : handlers.get(c);
		if (handler == null)
			throw new RuntimeException("no handler for the class \"" + c.getName() + "\" (declares \"" + LangBaseUtils.getHumanReadableSignature(method) + "\")");

		try {
			return method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			// Unwrapping sends the delegate's own exception to the caller instead of the
			// reflective wrapper.
			throw e.getTargetException();
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Identity keys print a delegate once even when it serves several types; two objects that
		// are equal but distinct are both printed.
		IdentityHashMap m = new IdentityHashMap<>();
		for (Object o : handlers.values()) {
			boolean empty = m.isEmpty();
			if (m.put(o, o) == null) {
				if (!empty)
					sb.append(", ");
				sb.append(o);
			}
		}
		m.clear();
		return sb.toString();
	}

	@SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
	public static Object get(ClassLoader classLoader, Set<Class> allTypes, Object... objects) {
		Set<Class> types = new HashSet<Class>();
		for (Object o : objects)
			if (o != null) {
				for (Class t : allTypes)
					if (t.isInstance(o))
						types.add(t);
				// Scanning stops early once every requested type has found a match, e.g. two types
				// both matched by the first object.
				if (types.size() == allTypes.size())
					break;
			}
		return Proxy.newProxyInstance(classLoader, types.toArray(new Class[types.size()]), new CompoundImplementation(types, objects));
	}

	private final Map<Class, Object> handlers = new HashMap<Class, Object>();
}
