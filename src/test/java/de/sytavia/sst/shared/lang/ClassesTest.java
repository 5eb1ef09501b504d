/*
 * Covers the class utilities of LangBaseUtils: loading and instantiating classes by name against a
 * required supertype, and the exact messages of those failures. It also checks readable signatures
 * and names, walks interfaces, overridden methods and annotations, and collects the class path of
 * a loader chain. The last test runs code under a temporary context class loader. Base and Derived
 * provide an override and an inherited annotation for the hierarchy checks.
 */
package de.sytavia.sst.shared.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading, instantiating, describing and walking classes, class paths and context class loaders.
 */
class ClassesTest {

	/**
	 * Inherited and kept at runtime, so Derived reports it through getAnnotation although only
	 * Base declares it.
	 */
	@Inherited
	@Retention(RetentionPolicy.RUNTIME)
	@interface Tag {
	}

	@Tag
	static class Base {
		public String name() {
			return "base";
		}
	}

	static class Derived extends Base {
		@Override
		public String name() {
			return "derived";
		}
	}

	/**
	 * The loader of this test class, used as the lookup loader for loadClass.
	 */
	private final ClassLoader loader = getClass().getClassLoader();

	@Test
	void loadsAndInstantiatesByName() throws Exception {
		assertEquals(ArrayList.class, LangBaseUtils.loadClass("java.util.ArrayList", List.class, loader));
		// With only a name and a type the parameterless constructor is used; the new list equals
		// an empty ArrayList.
		assertEquals(new ArrayList<>(), LangBaseUtils.newInstance("java.util.ArrayList", Collection.class));
		// The Class array selects the StringBuilder(String) constructor, and the trailing argument
		// is passed to it.
		final CharSequence sb = LangBaseUtils.newInstance("java.lang.StringBuilder", CharSequence.class, new Class[]{String.class}, "ab");
		assertEquals("ab", sb.toString());
		assertSame(sb, LangBaseUtils.safeCast(sb, CharSequence.class));
		// A null passes safeCast as null for any target type.
		assertNull(LangBaseUtils.safeCast(null, Integer.class));
	}

	@Test
	void reportsWrongTypesMissingClassesAndConstructors() {
		// The class exists, but String is no Number, so the type check fails with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> LangBaseUtils.loadClass("java.lang.String", Number.class, loader));
		// Argument order matters: with Object first and String second the check fails.
		assertThrows(IllegalArgumentException.class, () -> LangBaseUtils.ensureAssignableFrom(Object.class, String.class));
		// A boxed 1 is rejected for the primitive int class, of which no object is an instance.
		assertThrows(IllegalArgumentException.class, () -> LangBaseUtils.safeCast(1, int.class));

		// The message quotes the missing name, and a cause is attached.
		final ClassNotFoundException cnf = assertThrows(ClassNotFoundException.class, () -> LangBaseUtils.loadClass("no.Such", Object.class, loader));
		assertEquals("class \"no.Such\" not found", cnf.getMessage());
		assertNotNull(cnf.getCause());

		// Integer declares only constructors with arguments, so the parameterless form fails with
		// this message.
		assertEquals("class \"java.lang.Integer\" doesn't have a public parameterless constructor",
			assertThrows(Exception.class, () -> LangBaseUtils.newInstance(Integer.class, Number.class)).getMessage());
		assertEquals("the class \"java.lang.StringBuilder\" doesn't have a public constructor with the arguments [java.util.List]",
			assertThrows(Exception.class, () -> LangBaseUtils.newInstance(StringBuilder.class, new Class[]{List.class}, new ArrayList<>())).getMessage());
		// Locale(String, String) exists, so the failure is the argument count: 1 given, 2
		// expected.
		assertEquals("incorrect count 1 of the constructor-arguments (expected 2)",
			assertThrows(Exception.class, () -> LangBaseUtils.newInstance(Locale.class, new Class[]{String.class, String.class}, "en")).getMessage());
		// A failing constructor comes out with its own exception as the cause.
		assertTrue(assertThrows(RuntimeException.class, () -> LangBaseUtils.newInstance(Integer.class, new Class[]{String.class}, "x"))
			.getCause() instanceof NumberFormatException);
	}

	@Test
	void describesTypesAndMethods() throws Exception {
		// Array dimensions are written as trailing brackets after the component type.
		assertEquals("int[][]", LangBaseUtils.getHumanReadableSignature(int[][].class));
		// A null entry prints as an asterisk, and entries are joined by commas without spaces.
		assertEquals("java.lang.String,*,int[]", LangBaseUtils.getHumanReadableSignatures(new Class[]{String.class, null, int[].class}));
		assertEquals("java.lang.String substring(int,int)",
			LangBaseUtils.getHumanReadableSignature(String.class.getMethod("substring", int.class, int.class)));
		// A null return type leaves the type prefix out.
		assertEquals("m(java.lang.String)", LangBaseUtils.getHumanReadableMethodSignature("m", new Class[]{String.class}, null));
		// The short name keeps the enclosing class and the dollar sign of a nested class.
		assertEquals("Map$Entry", LangBaseUtils.getShortClassName(Map.Entry.class));
		assertEquals("java.lang", LangBaseUtils.getPackageName(String.class));
		assertEquals(new HashSet<>(Arrays.asList("INFO", "WARN", "ERROR")), LangBaseUtils.getEnumNames(MessageLevel.class));
		// A class that is not an enum gives an empty set instead of failing.
		assertTrue(LangBaseUtils.getEnumNames(String.class).isEmpty());
	}

	@Test
	void walksTheHierarchy() throws Exception {
		// Exactly the four interfaces ArrayList names itself are expected; Collection and Iterable
		// do not appear.
		assertEquals(new HashSet<>(Arrays.asList(List.class, RandomAccess.class, Cloneable.class, java.io.Serializable.class)),
			LangBaseUtils.getDistinctInterfaces(ArrayList.class));

		final List<Method> methods = new ArrayList<>();
		LangBaseUtils.getAllSuperMethods(Derived.class.getMethod("name")).forEach(methods::add);
		// The overriding method comes first, followed by the method it overrides in Base.
		assertEquals(Arrays.asList(Derived.class.getMethod("name"), Base.class.getMethod("name")), methods);

		assertNotNull(Derived.class.getAnnotation(Tag.class));
		// Unlike getAnnotation above, this ignores inheritance: Derived does not declare Tag, so
		// the result is null.
		assertNull(LangBaseUtils.getDeclaredAnnotation(Derived.class, Tag.class));
		assertNotNull(LangBaseUtils.getDeclaredAnnotation(Base.class, Tag.class));
	}

	@Test
	void listsTheClasspathOfTheLoaderAndItsParents(@TempDir Path dir) throws Exception {
		final File a = dir.resolve("a").toFile(), b = dir.resolve("b").toFile();
		try (URLClassLoader parent = new URLClassLoader(new URL[]{b.toURI().toURL()}, null);
			 URLClassLoader child = new URLClassLoader(new URL[]{new File(a, "../a").toURI().toURL()}, parent)) {
			final Set<File> cp = LangBaseUtils.getClasspath(child);
			assertEquals(new HashSet<>(Arrays.asList(a.getCanonicalFile(), b.getCanonicalFile())), cp);
		}
	}

	@Test
	void runsWithAContextClassLoaderAndRestoresThePreviousOne() throws Exception {
		final Thread thread = Thread.currentThread();
		final ClassLoader previous = thread.getContextClassLoader();
		final ClassLoader other = new URLClassLoader(new URL[0], null);
		// The callable runs while other is the context loader, so it returns other.
		assertSame(other, LangBaseUtils.withContextClassLoader(thread::getContextClassLoader, other));
		assertThrows(IllegalStateException.class, () -> LangBaseUtils.withContextClassLoader(() -> {
			throw new IllegalStateException();
		}, other));
		// After both the normal and the throwing call the previous loader is back in place.
		assertSame(previous, thread.getContextClassLoader());

		// Subclass form: the constructor takes the loader, and call runs
		// callWithContextClassLoader under it.
		final CallWithContextClassLoader<ClassLoader, RuntimeException> call = new CallWithContextClassLoader<ClassLoader, RuntimeException>(other) {
			@Override
			protected ClassLoader callWithContextClassLoader() {
				return Thread.currentThread().getContextClassLoader();
			}
		};
		assertSame(other, call.call());
		assertSame(previous, thread.getContextClassLoader());
	}
}
