/*
 * Exercises ClassKeyedRegistry, which maps classes to values and answers a lookup for a type with
 * the registration of its nearest registered supertype. A registry can sit over a defaults
 * registry. The tests fix when a default beats a local entry, that the getAll queries merge both
 * registries, and that a registration in the defaults drops answers the child had cached. They
 * also show that concurrent registration and lookup across the two both finish, and that a
 * subclass can refuse overwrites through canOverwrite.
 */
package de.sytavia.sst.shared.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * Lookups of the most specific registration, with defaults and caches.
 */
class ClassKeyedRegistryTest {

	@Test
	void getReturnsTheMostSpecificRegistration() {
		final ClassKeyedRegistry<Object, String> registry = new ClassKeyedRegistry<>();
		registry.register(Object.class, "object");
		registry.register(Number.class, "number");
		// Integer has no entry of its own, so the lookup walks up to Number rather than Object;
		// String reaches only Object.
		assertEquals("number", registry.get(Integer.class));
		assertEquals("object", registry.get(String.class));
		assertEquals("number", registry.get(Number.class));
	}

	@Test
	void defaultsWinOnlyWhenStrictlyMoreSpecific() {
		final ClassKeyedRegistry<Object, String> defaults = new ClassKeyedRegistry<>();
		defaults.register(Integer.class, "default integer");
		defaults.register(Object.class, "default object");
		final ClassKeyedRegistry<Object, String> registry = new ClassKeyedRegistry<>(defaults);
		registry.register(Number.class, "number");
		// The default Integer entry is more specific than the local Number entry, so it wins; for
		// Long the nearest match is the local Number, which beats the less specific default
		// Object.
		assertEquals("default integer", registry.get(Integer.class));
		assertEquals("number", registry.get(Long.class));
		assertEquals("default object", registry.get(String.class));

		// A registration in the defaults drops the answers this registry cached.
		defaults.register(Long.class, "default long");
		assertEquals("default long", registry.get(Long.class));
		// A local entry for the same class then outranks the default one, since a default wins
		// only when strictly more specific.
		registry.register(Long.class, "long");
		assertEquals("long", registry.get(Long.class));
	}

	@Test
	void getAllIncludesTheDefaults() {
		final ClassKeyedRegistry<Object, String> defaults = new ClassKeyedRegistry<>();
		defaults.register(Integer.class, "default integer");
		final ClassKeyedRegistry<Object, String> registry = new ClassKeyedRegistry<>(defaults);
		registry.register(Number.class, "number");
		registry.register(Object.class, "object");
		// At-least-of-type Number collects entries for Number and its subtypes and leaves Object
		// out; at-most-of-type Integer collects entries for Integer and its supertypes, from both
		// registries.
		assertEquals(new HashSet<>(Arrays.asList("number", "default integer")), new HashSet<>(registry.getAllAtLeastOfType(Number.class)));
		assertEquals(new HashSet<>(Arrays.asList("number", "object", "default integer")), new HashSet<>(registry.getAllAtMostOfType(Integer.class)));
		defaults.register(Number.class, "default number");
		// A default for Number, which is also registered locally, raises the count to three, so
		// both values are kept.
		assertEquals(3, registry.getAllAtLeastOfType(Number.class).size());
	}

	@Test
	void registeringIntoTheDefaultsWhileASubRegistryLooksUpDoesNotDeadlock() throws Exception {
		final ClassKeyedRegistry<Object, String> defaults = new ClassKeyedRegistry<>();
		final ClassKeyedRegistry<Object, String> registry = new ClassKeyedRegistry<>(defaults);
		final Thread registering = new Thread(() -> {
			for (int i = 0; i < 100000; i++)
				defaults.register(Integer.class, "default " + i);
		});
		final Thread looking = new Thread(() -> {
			for (int i = 0; i < 100000; i++)
				registry.get(Integer.class);
		});
		// Both threads are daemons and the joins are bounded, so a deadlock shows up as a failed
		// assertion instead of a hung build.
		for (Thread t : Arrays.asList(registering, looking)) {
			t.setDaemon(true);
			t.start();
		}
		registering.join(20000);
		looking.join(20000);
		assertFalse(registering.isAlive() || looking.isAlive());
		// After both finish the child must report the last default, so no stale cached answer may
		// survive the churn.
		assertEquals("default 99999", registry.get(Integer.class));
	}

	@Test
	void canOverwriteKeepsARegistration() {
		final ClassKeyedRegistry<Object, String> registry = new ClassKeyedRegistry<Object, String>() {
			@Override
			protected boolean canOverwrite(Class<?> type, String prev, String current) {
				return false;
			}
		};
		registry.register(Number.class, "first");
		registry.register(Number.class, "second");
		assertEquals("first", registry.get(Integer.class));
	}
}
