package de.sytavia.sst.shared.lang.proxy;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * proxies an object coming from another (foreign) {@link ClassLoader}
 */

public class ClassLoaderFacadeInvocationHandler implements InvocationHandler {

	/**
	 * Creates the object.
	 *
	 * @param wrappee the object to wrap
	 */

	public ClassLoaderFacadeInvocationHandler(Object wrappee) {
		this.wrappee = wrappee;
		// Types named in calls are resolved through the wrappee's own loader, not through the
		// caller's.
		targetClassLoader = wrappee.getClass().getClassLoader();
	}

	/**
	 * Returns the class for the specified class from the foreign classloader.
	 *
	 * @param cls source class
	 * @return class
	 * @throws Exception on error
	 */

	private Class<?> targetClass(Class<?> cls) throws Exception {
		if (cls.isPrimitive()) return cls;
		if (cls.isArray())
			return Array.newInstance(targetClass(cls.getComponentType()), 0).getClass();
		return Class.forName(cls.getName(), true, targetClassLoader);
	}

	/**
	 * Returns an object of the required type for the specified object: a proxy for interfaces or the enum-constant with the same name for enums.
	 *
	 * @param requiredType type of the new object
	 * @param o            the object
	 * @return the object or null, if the specified object is null
	 * @throws IllegalArgumentException if the type is neither an interface nor an enum or the enum-constant doesn't exist
	 */

	private Object targetObject(Class requiredType, Object o) {
		if (o == null) return null;
		// Interfaces cross loaders by wrapping the foreign object in another facade that uses the
		// same handler.
		if (requiredType.isInterface()) return Proxy.newProxyInstance(requiredType.getClassLoader(), new Class[]{requiredType},
				new ClassLoaderFacadeInvocationHandler(o));
		if (requiredType.isEnum()) {
			// Enums are matched by constant name, because the same enum loaded by two loaders has
			// distinct constants.
			String name = ((Enum) o).name();
			for (Object e : requiredType.getEnumConstants())
				if (name.equals(((Enum) e).name())) return e;
			throw new IllegalArgumentException("no such enum-constant \"" + name + "\" in \"" + requiredType.getName()
					+ "\" in the classloader \"" + requiredType.getClassLoader() + "\"");
		}
		throw new IllegalArgumentException("only interfaces and enums can be mapped to objects from the other classloader; current type: \"" + requiredType.getName() + "\"");
	}

	@Override
	public Object invoke(Object proxy, Method method, Object args[]) throws Throwable {

		Class types[] = method.getParameterTypes();

		Class returnType = method.getReturnType();

		Class targetTypes[];

		targetTypes = types == null ? null : new Class[types.length];

		if (targetTypes != null) for (int i = targetTypes.length - 1; i >= 0; --i)
			targetTypes[i] = targetClass(types[i]);

		Class methodClass = targetClass(method.getDeclaringClass());

		// Switches to the method of the same name and parameters on the declaring class as loaded
		// by the target loader.
		method = methodClass.getMethod(method.getName(), targetTypes);

		if (args != null) {
			// Arguments are copied so that converting them never changes the caller's array.
			args = Arrays.copyOf(args, args.length);
			for (int i = args.length - 1; i >= 0; --i) {
				Object o = args[i];
				// A converted object is needed only where the target loader resolved a different
				// Class. Primitives and shared classes pass through unchanged.
				if (o != null && !targetTypes[i].equals(types[i]))
					args[i] = targetObject(targetTypes[i], o);
			}
		}

		Object r;
		try {
			r = method.invoke(wrappee, args);
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			// The target's own exception reaches the caller, not the reflective wrapper.
			throw e.getTargetException();
		}

		// The result is converted back only if the caller's return type differs from the target
		// method's.
		if (r != null && !returnType.equals(method.getReturnType())) {
			r = targetObject(returnType, r);
		}

		return r;
	}

	private final Object wrappee;
	private final ClassLoader targetClassLoader;
}
