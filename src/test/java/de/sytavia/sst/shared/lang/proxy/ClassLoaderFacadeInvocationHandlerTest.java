/*
 * Loads the Greeting types twice through two URLClassLoaders that have no parent, so the same
 * names give distinct, incompatible Class objects. It then calls an implementation from one loader
 * through a JDK proxy of the interface from the other. The assertions cover string and int
 * arguments, enum constants mapped across loaders, an interface-typed argument that is itself a
 * proxy, and an exception thrown by the target.
 */
package de.sytavia.sst.shared.lang.proxy;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

/**
 * Calls an object from another class loader through a proxy of the caller's own interface.
 */
class ClassLoaderFacadeInvocationHandlerTest {

	@Test
	void callsAcrossClassLoadersMappingInterfacesAndEnums() throws Exception {
		final URL[] classes = {Greeting.class.getProtectionDomain().getCodeSource().getLocation()};
		// A null parent stops both loaders from delegating to the application loader, which is why
		// greeter differs from the implementation's interface.
		try (URLClassLoader mine = new URLClassLoader(classes, null); URLClassLoader foreign = new URLClassLoader(classes, null)) {
			final Object impl = foreign.loadClass(Greeting.Impl.class.getName()).getConstructor().newInstance();
			final Class<?> greeter = mine.loadClass(Greeting.Greeter.class.getName());
			final Class<?> mood = mine.loadClass(Greeting.Mood.class.getName());
			final Class<?> named = mine.loadClass(Greeting.Named.class.getName());
			assertNotSame(greeter, impl.getClass().getInterfaces()[0]);

			final Object proxy = Proxy.newProxyInstance(mine, new Class[]{greeter}, new ClassLoaderFacadeInvocationHandler(impl));
			// HAPPY is constant 0; flip must return SAD from mine's enum, not from foreign's, so
			// assertSame compares against mine's constants.
			final Object happy = mood.getEnumConstants()[0];
			final Object ann = Proxy.newProxyInstance(mine, new Class[]{named}, (p, m, args) -> "Ann");

			assertEquals("n1", method(greeter, "plain").invoke(proxy, "n", 1));
			assertSame(mood.getEnumConstants()[1], method(greeter, "flip").invoke(proxy, happy));
			assertEquals("Hi Ann", method(greeter, "greet").invoke(proxy, ann, happy));
			// The caller gets the target's own exception.
			assertEquals(IllegalArgumentException.class,
				assertThrows(InvocationTargetException.class, () -> method(greeter, "plain").invoke(proxy, "negative", -1)).getCause().getClass());
		}
	}

	/**
	 * Looks methods up by name only, which works because Greeter has no overloads.
	 */
	private static Method method(Class<?> type, String name) {
		for (Method m : type.getMethods())
			if (m.getName().equals(name))
				return m;
		throw new AssertionError(name);
	}
}
