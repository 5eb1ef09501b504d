/*
 * Tests reflection helpers: a walker over a class and its supertypes, a proxy that routes each
 * interface to one of several objects, and property access through a getter and a setter. Circle
 * declares Shape both directly and through Round, so the walker tests can check how duplicates are
 * handled. Bean's setter throws a checked exception, to check how accessor failures reach the
 * caller.
 */
package de.sytavia.sst.shared.lang.reflect;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

/**
 * ForEachSuperClass, CompoundImplementation, MethodReader and MethodWriter.
 */
class ReflectTest {

	interface Shape {
	}

	interface Round extends Shape {
	}

	/**
	 * Shape appears twice in Circle's hierarchy: directly at depth 1 and through Round at depth 2.
	 */
	static class Circle implements Round, Shape {
	}

	public static class Bean {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) throws IOException {
			if (name == null)
				throw new IOException("no name");
			this.name = name;
		}
	}

	/**
	 * Appends each visited type's simple name with the counter passed for it; the expectations
	 * show this counter is the depth: 0 for the root, 1 for direct supertypes, 2 one level
	 * further.
	 */
	private static ForEachSuperClass<List<String>, RuntimeException> names(Class<?> root) {
		return new ForEachSuperClass<List<String>, RuntimeException>(root) {
			@Override
			protected List<String> get(Class<?> c, List<String> value, int counter) {
				value.add(c.getSimpleName() + counter);
				return value;
			}
		};
	}

	@Test
	void forEachSuperClassVisitsEachTypeOnceUnlessAskedOtherwise() {
		// By default each type appears once, and Shape keeps its depth-2 entry; passing false adds
		// the repeated Shape1. parentFirst gives the same entries with supertypes ahead of
		// subtypes.
		assertEquals(Arrays.asList("Circle0", "Object1", "Round1", "Shape2"), names(Circle.class).rootFirst(new ArrayList<>()));
		assertEquals(Arrays.asList("Object1", "Shape2", "Round1", "Circle0"), names(Circle.class).parentFirst(new ArrayList<>()));
		assertEquals(Arrays.asList("Circle0", "Object1", "Round1", "Shape2", "Shape1"), names(Circle.class).rootFirst(new ArrayList<>(), false));

		// Rejecting Round leaves it out of the result, while Shape, also a direct interface of
		// Circle, still appears.
		final List<String> accepted = new ForEachSuperClass<List<String>, RuntimeException>(Circle.class) {
			@Override
			protected boolean accepts(Class<?> c) {
				return c != Round.class;
			}

			@Override
			protected List<String> get(Class<?> c, List<String> value, int counter) {
				value.add(c.getSimpleName());
				return value;
			}
		}.rootFirst(new ArrayList<>());
		assertEquals(Arrays.asList("Circle", "Object", "Shape"), accepted);
	}

	@Test
	void compoundImplementationDispatchesToTheObjectOfEachInterface() throws Exception {
		final List<String> log = new ArrayList<>();
		final Supplier<String> supplier = () -> "supplied";
		final Runnable runnable = () -> log.add("ran");
		// inner is a compound proxy for Supplier alone; placing it inside proxy checks that one
		// proxy can serve as the implementing object of another.
		final Object inner = CompoundImplementation.get(getClass().getClassLoader(), new HashSet<>(Arrays.asList(Supplier.class)), supplier);
		// The objects include null, and no object implements Comparable, so the proxy does not
		// implement it. toString joins the parts with ", ", and the Supplier part shows supplier's
		// own text through inner; both lists are sorted because the set fixes no order.
		final Object proxy = CompoundImplementation.get(getClass().getClassLoader(),
			new HashSet<>(Arrays.asList(Supplier.class, Runnable.class, Comparable.class)), null, inner, runnable);
		assertEquals("supplied", ((Supplier<?>) proxy).get());
		((Runnable) proxy).run();
		assertEquals(Arrays.asList("ran"), log);
		assertFalse(proxy instanceof Comparable);
		final List<String> listed = Arrays.asList(proxy.toString().split(", "));
		listed.sort(null);
		final List<String> expected = Arrays.asList(supplier.toString(), runnable.toString());
		expected.sort(null);
		assertEquals(expected, listed);

		final IllegalStateException failure = new IllegalStateException();
		// The target's exception must reach the caller as the same object, not wrapped.
		final Object failing = CompoundImplementation.get(getClass().getClassLoader(), new HashSet<>(Arrays.asList(Runnable.class)), (Runnable) () -> {
			throw failure;
		});
		assertSame(failure, assertThrows(IllegalStateException.class, ((Runnable) failing)::run));

		// A compound proxy of a sub-interface serves its super-interface too.
		final Object closeable = CompoundImplementation.get(getClass().getClassLoader(), new HashSet<>(Arrays.asList(Closeable.class)),
			(Closeable) () -> log.add("closed"));
		((AutoCloseable) CompoundImplementation.get(getClass().getClassLoader(), new HashSet<>(Arrays.asList(AutoCloseable.class)), closeable)).close();
		// The log shows that close reached the lambda through both proxy layers.
		assertEquals(Arrays.asList("ran", "closed"), log);
	}

	@Test
	void readsAndWritesAPropertyThroughItsAccessors() throws Exception {
		final Bean bean = new Bean();
		// The writer and reader call the setter and getter; the IOException from setName reaches
		// the caller unwrapped, with its message.
		final Writer<String, Bean> writer = new MethodWriter<>(Bean.class.getMethod("setName", String.class));
		final Reader<String, Bean> reader = new MethodReader<>(Bean.class.getMethod("getName"));
		writer.write(bean, "Ann");
		assertEquals("Ann", reader.read(bean));
		assertEquals("no name", assertThrows(IOException.class, () -> writer.write(bean, null)).getMessage());
	}
}
