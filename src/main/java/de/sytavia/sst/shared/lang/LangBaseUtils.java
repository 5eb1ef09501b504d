/*
 * Static helpers for reflection, exception handling, deep cloning and running cleanup actions,
 * grouped in one class with no per-instance state. The reflection helpers do four jobs: load
 * classes by name, check assignability, call public constructors and render type names in source
 * style. The exception helpers rethrow, unwrap, merge two failures through suppressed throwables
 * and walk linked throwables through pluggable readers. Cloning looks up a Cloner for each
 * object's runtime class from a ClonerFactory, and DEFAULT_CLONERS is filled by static
 * initializers that must run after the registry field is assigned. The nested Try classes form a
 * fluent chain of try, catch, finally and error-mapping stages that ends in Run, and runAll and
 * closeAll run every action even after failures, merging those failures with suppress.
 */
package de.sytavia.sst.shared.lang;

import de.sytavia.sst.shared.lang.reflect.ForEachSuperClass;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The only shared mutable state is DEFAULT_CLONERS, which the static blocks fill once and which
 * other code can extend through register. All other state lives in the objects built by the Try
 * chain, one set per call.
 */
public class LangBaseUtils
{
	/**
	 * Strips everything up to the last dot of the binary name, so a nested class keeps its dollar
	 * part: java.util.Map$Entry gives Map$Entry. A class in the default package comes back
	 * unchanged. Array classes use descriptor names, so String[] gives String; and int[] gives [I.
	 */
	public static String getShortClassName(final Class type)
	{
		String name = type.getName();
		int i = name.lastIndexOf('.');
		return i < 0 ? name : name.substring(i + 1);
	}

	/**
	 * Returns the value itself when it is null or an instance of type, and throws
	 * IllegalArgumentException otherwise. A primitive type such as int.class matches nothing,
	 * because the runtime class of a value is always a reference type.
	 */
	public static Object safeCast(final Object value, final Class type)
	{
		if (value == null)
		{
			return null;
		}
		if (type.isAssignableFrom(value.getClass()))
		{
			return value;
		}
		throw new IllegalArgumentException(value + " isn't of type " + type);
	}

	/**
	 * Collects canonical files for the URLs of each URLClassLoader on the chain from classLoader
	 * up through its parents. A loader of another kind adds nothing itself, but its parents are
	 * still visited. The set is created only when a URL is found, so the result is the parent's
	 * set when this loader adds nothing, and the immutable empty set when no loader in the chain
	 * contributes.
	 */
	public static Set<File> getClasspath(final ClassLoader classLoader) throws IOException
	{
		Set<File> cp = null;

		if (classLoader instanceof URLClassLoader)
		{
			final URL[] urls = ((URLClassLoader) classLoader).getURLs();
			// Walks the URLs from last to first; with a HashSet the order has no effect on the
			// result.
			for (int i = urls.length - 1; i >= 0; i--)
			{
				if (cp == null)
				{
					cp = new HashSet<>();
				}
				// getFile takes the file part of the URL, and getCanonicalFile resolves it against
				// the file system, which can throw IOException. Two URLs that name the same file
				// collapse into one entry.
				cp.add(new File(urls[i].getFile()).getCanonicalFile());
			}
		}

		// Recursion stops at the first loader whose getParent returns null.
		final ClassLoader parent = classLoader.getParent();
		if (parent != null)
		{
			final Set<File> parentCp = getClasspath(parent);
			if (!parentCp.isEmpty())
			{
				if (cp == null)
				{
					// Reached only when this loader contributed no URLs. The parent's freshly
					// built HashSet is returned directly instead of being copied.
					return parentCp;
				}
				else
				{
					cp.addAll(parentCp);
				}
			}
		}

		// Callers must not add to the result in the empty case, since Collections.emptySet is
		// immutable.
		return cp == null ? Collections.<File>emptySet() : cp;
	}

	public static String getHumanReadableSignature(final Class clazz)
	{
		final StringBuffer sb = new StringBuffer();
		getHumanReadableSignature(clazz, sb);
		return sb.toString();
	}

	/**
	 * Recurses on the component type once per array dimension and appends one bracket pair after
	 * each return, so the element name comes first. Nested classes keep the dollar form of
	 * Class.getName, for example java.util.Map$Entry.
	 */
	public static void getHumanReadableSignature(final Class clazz, final StringBuffer sb)
	{
		if (clazz.isArray())
		{
			getHumanReadableSignature(clazz.getComponentType(), sb);
			sb.append("[]");
		}
		else
		{
			sb.append(clazz.getName());
		}
	}

	/**
	 * Joins the parameter types with commas and no spaces. For example, {int.class,
	 * String[].class} gives int,java.lang.String[], and an empty array gives the empty string.
	 */
	public static String getHumanReadableSignatures(final Class[] parameterTypes)
	{
		final StringBuffer sb = new StringBuffer();
		getHumanReadableSignatures(parameterTypes, sb);
		return sb.toString();
	}

	public static void getHumanReadableSignatures(final Class[] parameterTypes, final StringBuffer sb)
	{
		for (int i = 0; i < parameterTypes.length; i++)
		{
			if (i > 0)
			{
				sb.append(",");
			}
			// A null entry is written as * instead of failing, so {null, int.class} gives *,int.
			if (parameterTypes[i] == null)
			{
				sb.append("*");
			}
			else
			{
				getHumanReadableSignature(parameterTypes[i], sb);
			}
		}
	}

	/**
	 * Produces the return type, a space, the name and the parameter list. For
	 * String.substring(int,int) the result is java.lang.String substring(int,int).
	 */
	public static String getHumanReadableSignature(final Method method)
	{
		return getHumanReadableMethodSignature(
			method.getName(),
			method.getParameterTypes(),
			method.getReturnType());
	}

	public static void getHumanReadableSignature(final Method method, final StringBuffer sb)
	{
		getHumanReadableMethodSignature(method.getName(), method.getParameterTypes(), method.getReturnType(), sb);
	}

	/**
	 * A null returnType drops both the prefix and its space, so the name run with no parameters
	 * gives run().
	 */
	public static String getHumanReadableMethodSignature(final String name, final Class[] parameterTypes, final Class returnType)
	{
		final StringBuffer sb = new StringBuffer();
		getHumanReadableMethodSignature(name, parameterTypes, returnType, sb);
		return sb.toString();
	}

	public static void getHumanReadableMethodSignature(
		final String name,
		final Class[] parameterTypes,
		final Class returnType,
		final StringBuffer sb)
	{
		if (returnType != null)
		{
			sb.append(getHumanReadableSignature(returnType)).append(" ");
		}
		sb.append(name).append("(");
		getHumanReadableSignatures(parameterTypes, sb);
		sb.append(")");
	}

	/**
	 * Checks that clazz is type or one of its subtypes and returns it under the caller's generic
	 * type. The cast is unchecked; only the isAssignableFrom test guards it. Interfaces count, so
	 * ensureAssignableFrom(ArrayList.class, List.class) passes.
	 */
	public static <T extends Object> Class<T> ensureAssignableFrom(Class<?> clazz, final Class<? extends T> type)
	{
		if (!type.isAssignableFrom(clazz))
		{
			throw new IllegalArgumentException("\"" + clazz.getName() + "\" isn't a " + type.getName());
		}
		return (Class<T>) clazz;
	}

	/**
	 * Loads the class through the given loader and initializes it; the true flag runs its static
	 * initializers. It then checks the class against type. A missing class is rethrown with its
	 * name and, for a URLClassLoader, the list of that loader's URLs, with the original exception
	 * kept as cause. A class of the wrong type fails with IllegalArgumentException from
	 * ensureAssignableFrom.
	 */
	public static <T extends Object> Class<T> loadClass(final String name, final Class<? extends T> type, final ClassLoader classLoader)
		throws ClassNotFoundException
	{
		final Class<?> clazz;
		try
		{
			clazz = Class.forName(name, true, classLoader);
		}
		catch (ClassNotFoundException cne)
		{
			throw new ClassNotFoundException(
				"class \"" + name + "\" not found" +
				(classLoader instanceof URLClassLoader ?
				 " in " + Arrays.asList(((URLClassLoader) classLoader).getURLs()) :
				 ""),
				cne);
		}
		return ensureAssignableFrom(clazz, type);
	}

	/**
	 * Shared zero-length type list used by the overloads that take no constructor arguments. With
	 * no arguments, newInstance falls through to the public parameterless constructor.
	 */
	private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

	/**
	 * Instantiates a class by name through its public parameterless constructor, after the same
	 * loading and type check as loadClass.
	 */
	public static <T extends Object> T newInstance(
		final String name,
		final Class<? extends T> type,
		final ClassLoader classLoader) throws Exception
	{
		return newInstance(name, type, classLoader, EMPTY_CLASS_ARRAY);
	}

	public static <T extends Object> T newInstance(
		final String name,
		final Class<? extends T> type,
		final ClassLoader classLoader,
		final Class[] constructorArgumentTypes,
		final Object... constructorArguments) throws Exception
	{
		return newInstance(loadClass(name, type, classLoader), constructorArgumentTypes, constructorArguments);
	}

	/**
	 * Loads through the class loader of type, so name must be visible to the loader that defined
	 * type.
	 */
	public static <T extends Object> T newInstance(final String name, final Class<? extends T> type) throws Exception
	{
		return newInstance(name, type, type.getClassLoader());
	}

	public static <T extends Object> T newInstance(
		final String name,
		final Class<? extends T> type,
		final Class[] constructorArgumentTypes,
		final Object... constructorArguments) throws Exception
	{
		return newInstance(name, type, type.getClassLoader(), constructorArgumentTypes, constructorArguments);
	}

	/**
	 * Chooses the constructor from the arguments, not from constructorArgumentTypes. With null or
	 * no arguments it always asks for the public parameterless constructor and ignores the types.
	 * Otherwise getConstructor matches the types exactly as declared, so an int parameter needs
	 * int.class and not Integer.class. The argument count is then checked against the number of
	 * types.
	 */
	public static <T extends Object> T newInstance(
		final Class<T> clazz,
		final Class[] constructorArgumentTypes,
		final Object... constructorArguments) throws Exception
	{
		final int argsCount;
		final Constructor<T> constructor;
		if (constructorArguments == null || constructorArguments.length == 0)
		{
			argsCount = 0;
			try
			{
				constructor = clazz.getConstructor();
			}
			catch (Exception parameterlessConstructorNotFound)
			{
				// getConstructor finds only public constructors, so a class whose no-argument
				// constructor is private or package-private also ends up here.
				throw new Exception("class \"" + clazz.getName() + "\" doesn't have a public parameterless constructor");
			}
		}
		else
		{
			argsCount = constructorArgumentTypes.length;
			try
			{
				constructor = clazz.getConstructor(constructorArgumentTypes);
			}
			catch (Exception constructorNotFound)
			{
				final StringBuilder sb = new StringBuilder();
				sb.append("the class \"").append(clazz.getName()).
				append("\" doesn't have a public constructor with the arguments [");
				// Lists the requested types in the message, for example [java.lang.String, int],
				// so the failing signature can be read from the error.
				for (int i = 0; i < constructorArgumentTypes.length; i++)
				{
					if (i > 0)
					{
						sb.append(", ");
					}
					sb.append(constructorArgumentTypes[i].getName());
				}
				sb.append("]");
				throw new Exception(sb.toString());
			}
		}

		// Worked case: types {String.class, int.class} with the single argument "a" finds the
		// two-parameter constructor. Then count 1 differs from argsCount 2, and the call fails
		// before anything is invoked.
		final int count = constructorArguments == null ? 0 : constructorArguments.length;
		if (count != argsCount)
		{
			throw new Exception(
				"incorrect count " + count + " of the constructor-arguments (expected " + argsCount + ")");
		}

		try
		{
			return constructor.newInstance(constructorArguments);
		}
		catch (Exception cre)
		{
			// A constructor that throws arrives as InvocationTargetException. Its cause is
			// unwrapped, so the cause of the RuntimeException is the constructor's own exception,
			// while access or argument failures are kept as they are.
			throw new RuntimeException(
				"failed to instantiate \"" + clazz.getName() + "\"",
				cre instanceof InvocationTargetException ? ((InvocationTargetException) cre).getCause() : cre);
		}
	}

	/**
	 * Checks clazz against type first, so an unrelated class fails with IllegalArgumentException
	 * before any constructor is looked up.
	 */
	public static <T extends Object> T newInstance(
		final Class clazz,
		final Class<? extends T> type,
		final Class[] constructorArgumentTypes,
		final Object... constructorArguments) throws Exception
	{
		return (T) newInstance(ensureAssignableFrom(clazz, type), constructorArgumentTypes, constructorArguments);
	}

	/**
	 * Creates an instance through the public parameterless constructor after the same type check.
	 */
	public static <T> T newInstance(final Class clazz, final Class<? extends T> type) throws Exception
	{
		return newInstance(clazz, type, EMPTY_CLASS_ARRAY);
	}

	@Deprecated
	public static <T> T newInstance(final Class clazz, final Class<? extends T> type, final ClassLoader classLoader) throws Exception
	{
		return newInstance(clazz, type);
	}

	/**
	 * Returns a new mutable set of constant names for an enum, and the shared immutable empty set
	 * for any other class. Class.isEnum is false for the class of a constant that has its own
	 * body, so passing such a constant's getClass() also yields the empty set.
	 */
	public static Set<String> getEnumNames(final Class clazz)
	{
		if (!clazz.isEnum())
		{
			return Collections.emptySet();
		}

		final Object[] instances = clazz.getEnumConstants();
		final Set names = new HashSet(instances.length);
		for (final Object instance : instances)
		{
			// Uses name() and not toString(), so an overridden toString doesn't change the result.
			names.add(((Enum) instance).name());
		}
		return names;
	}

	/**
	 * Prints the throwable's toString, then one tab-indented "at" line per frame, then each cause
	 * in the same form under a Caused by: prefix. Unlike Throwable.printStackTrace, every frame of
	 * every cause is printed in full, and suppressed throwables are left out.
	 */
	public static void printStackTrace(final Throwable error, final PrintStream out)
	{
		printStackTrace(error, out, null);
	}

	/**
	 * prefix is null only for the top-level throwable. Recursion passes Caused by: for each deeper
	 * level, so a chain of A caused by B caused by C prints three blocks in that order.
	 */
	private static void printStackTrace(final Throwable error, final PrintStream out, final String prefix)
	{
		StackTraceElement[] stk = error.getStackTrace();
		out.println((prefix == null ? "" : prefix) + error);
		for (StackTraceElement aStk : stk)
		{
			out.println("\tat " + aStk);
		}
		Throwable cause = error.getCause();
		// The identity check keeps recursion from restarting on a throwable that names itself as
		// its cause.
		if (cause != null && cause != error)
		{
			printStackTrace(cause, out, "Caused by: ");
		}
	}

	/**
	 * Same output as the PrintStream overload, written to a PrintWriter.
	 */
	public static void printStackTrace(final Throwable error, final PrintWriter out)
	{
		printStackTrace(error, out, null);
	}

	private static void printStackTrace(final Throwable error, final PrintWriter out, final String prefix)
	{
		StackTraceElement[] stk = error.getStackTrace();
		out.println((prefix == null ? "" : prefix) + error);
		for (StackTraceElement aStk : stk)
		{
			out.println("\tat " + aStk);
		}
		Throwable cause = error.getCause();
		if (cause != null && cause != error)
		{
			printStackTrace(cause, out, "Caused by: ");
		}
	}

	/**
	 * Rethrows errors and exceptions as they are and wraps any other
	 * throwable in a <code>RuntimeException</code>.
	 */
	public static void throwException(final Throwable error) throws Exception
	{
		if (error instanceof Error)
		{
			throw (Error) error;
		}
		if (error instanceof RuntimeException)
		{
			throw (RuntimeException) error;
		}
		if (error instanceof Exception)
		{
			throw (Exception) error;
		}
		throw new RuntimeException(error);
	}

	/**
	 * Always throws. Errors and runtime exceptions pass through unchanged, and any other throwable
	 * is wrapped in RuntimeMaskedException, so callers can use it where the compiler expects a
	 * throw. For example, an IOException comes out wrapped and an IllegalStateException comes out
	 * unchanged.
	 */
	public static void throwRuntimeException(final Throwable error)
	{
		if (error instanceof Error)
		{
			throw (Error) error;
		}
		if (error instanceof RuntimeException)
		{
			throw (RuntimeException) error;
		}
		throw new RuntimeMaskedException(error);
	}

	/**
	 * Follows nested InvocationTargetExceptions down to the innermost target that is not itself a
	 * wrapper, so ITE(ITE(IOException)) gives the IOException. A null argument returns null, and
	 * so does a chain that ends in a null target.
	 */
	public static Throwable getTargetException(final InvocationTargetException error)
	{
		if (error == null)
		{
			return null;
		}
		InvocationTargetException ite = error;
		// The loop has no body. The update clause does the stepping, moving ite one wrapper deeper
		// each time the current target is itself an InvocationTargetException.
		for (Throwable t; (t = ite.getTargetException()) instanceof InvocationTargetException; ite = (InvocationTargetException) t)
		{
		}
		return ite.getTargetException();
	}

	/**
	 * Always throws. The throwable is rethrown unchanged if it is an instance of type; otherwise
	 * it goes through throwRuntimeException, which keeps unchecked throwables and wraps checked
	 * ones. For example, throwTyped(new IOException(), SQLException.class) throws a
	 * RuntimeMaskedException around the IOException.
	 */
	public static <T extends Throwable> void throwTyped(final Throwable throwable, final Class<T> type) throws T
	{
		if (type.isAssignableFrom(throwable.getClass()))
		{
			throw (T) throwable;
		}
		throwRuntimeException(throwable);
	}

	/**
	 * Tests the types in order and rethrows on the first match. Every branch casts to T1, but
	 * generic casts are erased at runtime, so the thrown object is the same whichever type
	 * matched.
	 */
	public static <T1 extends Throwable, T2 extends Throwable> void throwTyped(
		final Throwable throwable,
		final Class<T1> type1,
		final Class<T2> type2) throws T1, T2
	{
		if (type1.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type2.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		throwRuntimeException(throwable);
	}

	/**
	 * Same first-match rule over three types, with unmatched checked throwables wrapped by
	 * throwRuntimeException.
	 */
	public static <T1 extends Throwable, T2 extends Throwable, T3 extends Throwable> void throwTyped(
		final Throwable throwable,
		final Class<T1> type1,
		final Class<T2> type2,
		final Class<T3> type3) throws T1, T2, T3
	{
		if (type1.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type2.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type3.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		throwRuntimeException(throwable);
	}

	/**
	 * Same first-match rule over four types.
	 */
	public static <T1 extends Throwable, T2 extends Throwable, T3 extends Throwable, T4 extends Throwable> void throwTyped(
		final Throwable throwable,
		final Class<T1> type1,
		final Class<T2> type2,
		final Class<T3> type3,
		final Class<T4> type4) throws T1, T2, T3, T4
	{
		if (type1.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type2.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type3.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type4.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		throwRuntimeException(throwable);
	}

	/**
	 * Same first-match rule over five types.
	 */
	public static <T1 extends Throwable, T2 extends Throwable, T3 extends Throwable, T4 extends Throwable, T5 extends Throwable> void throwTyped(
		final Throwable throwable,
		final Class<T1> type1,
		final Class<T2> type2,
		final Class<T3> type3,
		final Class<T4> type4,
		final Class<T5> type5) throws T1, T2, T3, T4, T5
	{
		if (type1.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type2.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type3.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type4.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type5.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		throwRuntimeException(throwable);
	}

	/**
	 * Same first-match rule over six types.
	 */
	public static <T1 extends Throwable, T2 extends Throwable, T3 extends Throwable, T4 extends Throwable, T5 extends Throwable, T6 extends Throwable> void throwTyped(
		final Throwable throwable,
		final Class<T1> type1,
		final Class<T2> type2,
		final Class<T3> type3,
		final Class<T4> type4,
		final Class<T5> type5,
		final Class<T6> type6) throws T1, T2, T3, T4, T5, T6
	{
		if (type1.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type2.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type3.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type4.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type5.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type6.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		throwRuntimeException(throwable);
	}

	/**
	 * Same first-match rule over seven types. The erased T1 casts leave the thrown object
	 * unchanged.
	 */
	public static <T1 extends Throwable, T2 extends Throwable, T3 extends Throwable, T4 extends Throwable, T5 extends Throwable, T6 extends Throwable, T7 extends Throwable> void throwTyped(
		final Throwable throwable,
		final Class<T1> type1,
		final Class<T2> type2,
		final Class<T3> type3,
		final Class<T4> type4,
		final Class<T5> type5,
		final Class<T6> type6,
		final Class<T7> type7) throws T1, T2, T3, T4, T5, T6, T7
	{
		if (type1.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type2.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type3.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type4.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type5.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type6.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		if (type7.isAssignableFrom(throwable.getClass()))
		{
			throw (T1) throwable;
		}
		throwRuntimeException(throwable);
	}

	/**
	 * Orders null before any non-null value and treats two nulls as equal: compare(null, "a") is
	 * -1 and compare("a", null) is 1. Two non-null values are compared with compareTo.
	 */
	@SuppressWarnings({"unchecked"})
	public static <T extends Comparable<T>> int compare(final T t1, final T t2)
	{
		if (t1 == null)
		{
			return t2 == null ? 0 : -1;
		}
		if (t2 == null)
		{
			return 1;
		}
		return t1.compareTo(t2);
	}

	/**
	 * For each hierarchy level that ForEachSuperClass visits from m's declaring class, collects
	 * the method with m's name and parameter types, keyed by the level number passed to get.
	 * getDeclaredMethod only finds a method declared directly on that type, so levels without such
	 * a declaration are simply absent. The TreeMap then iterates in ascending level order.
	 */
	public static Iterable<Method> getAllSuperMethods(final Method m)
	{
		final Map<Integer, Method> methods = new ForEachSuperClass<Map<Integer, Method>, RuntimeException>(m.getDeclaringClass())
		{
			@Override
			protected Map<Integer, Method> get(final Class<?> type, final Map<Integer, Method> previous, final int level) throws RuntimeException
			{
				try
				{
					previous.put(level, type.getDeclaredMethod(m.getName(), m.getParameterTypes()));
				}
				catch (final NoSuchMethodException ignore)
				{
				}
				return previous;
			}
		}.rootFirst(new TreeMap<Integer, Method>(), false);
		final Set<Method> uniqueMethods = new HashSet<>();
		// Removes any entry whose Method equals one already seen, keeping the first in level
		// order. HashSet.add returns false for a repeat, which is what triggers the removal.
		methods.values().removeIf(method -> !uniqueMethods.add(method));
		// Returns the live values view of the TreeMap, so callers iterate the deduplicated methods
		// in level order.
		return methods.values();
	}

	/**
	 * Searches only the annotations declared directly on the element, not inherited ones. Returns
	 * the first whose type is annotationClass or a subtype of it, or null when none matches.
	 */
	public static <T extends Annotation> T getDeclaredAnnotation(AnnotatedElement element, Class<T> annotationClass)
	{
		Annotation[] ann = element.getDeclaredAnnotations();
		if (ann != null)
		{
			for (Annotation a : ann)
			{
				if (annotationClass.isAssignableFrom(a.annotationType()))
				{
					return (T) a;
				}
			}
		}
		return null;
	}

	public static <T> T defaultIfNull(final T object, final T defaultObject)
	{
		return object == null ? defaultObject : object;
	}

	/**
	 * In the new Throwable's stack trace, frame 0 is getCaller itself and frame 1 is the method
	 * that called it, so frame 2 is that method's caller. Class.forName with one argument resolves
	 * the name through the loader of this class. A caller class not visible from that loader
	 * surfaces as a RuntimeException around ClassNotFoundException.
	 */
	public static Class<?> getCaller()
	{
		try
		{
			return Class.forName(new Throwable().getStackTrace()[2].getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Strategy for finding a throwable linked from another one. getExceptions asks every reader
	 * about every throwable it reaches and follows each non-null answer.
	 */
	public static interface NextExceptionReader
	{
		Throwable getNextException(Throwable error);
	}

	/**
	 * Calls getNextExceptionTyped only when the error is an instance of type, and returns null for
	 * null or for errors of other types. This lets every reader in a list be tried on any
	 * throwable.
	 */
	public static abstract class AbstractTypedNextExceptionReader<T extends Throwable> implements NextExceptionReader
	{
		private final Class<T> type;

		protected AbstractTypedNextExceptionReader(final Class<T> type)
		{
			this.type = type;
		}

		protected abstract Throwable getNextExceptionTyped(T error);

		@Override
		public Throwable getNextException(final Throwable error)
		{
			return error == null || !type.isAssignableFrom(error.getClass()) ? null :
				getNextExceptionTyped((T) error);
		}
	}

	/**
	 * Follows three links: the cause, the SQLException next-exception chain and the
	 * InvocationTargetException target. For an InvocationTargetException the cause and the target
	 * are the same object, and getExceptions visits it only once because of its identity set. The
	 * list itself is unmodifiable.
	 */
	public static final List<NextExceptionReader> DEFAULT_NEXT_EXCEPTION_READERS = Collections.unmodifiableList(Arrays.asList(new NextExceptionReader[]{
		Throwable::getCause,
		new AbstractTypedNextExceptionReader<SQLException>(SQLException.class)
		{
			@Override
			protected Throwable getNextExceptionTyped(final SQLException error)
			{
				return error.getNextException();
			}
		},
		new AbstractTypedNextExceptionReader<InvocationTargetException>(InvocationTargetException.class)
		{
			@Override
			protected Throwable getNextExceptionTyped(final InvocationTargetException error)
			{
				return error.getTargetException();
			}
		}
	}));

	/**
	 * Depth-first, pre-order walk. A throwable is added to e the first time set accepts it, and
	 * each reader's result is walked completely before the next reader is asked. A cycle, such as
	 * two exceptions naming each other, stops at the second visit because set rejects the repeat.
	 */
	private static void getExceptions(
		final Throwable error,
		final Iterable<NextExceptionReader> nextExceptionReaders,
		final Collection<Throwable> e,
		final Set<Throwable> set)
	{
		if (set.add(error))
		{
			e.add(error);
			for (final NextExceptionReader r : nextExceptionReaders)
			{
				final Throwable next = r.getNextException(error);
				if (next != null)
				{
					getExceptions(next, nextExceptionReaders, e, set);
				}
			}
		}
	}

	/**
	 * Example with no causes set: an InvocationTargetException wrapping a SQLException whose next
	 * exception is N yields [ite, the SQLException, N]. The cause reader reaches the SQLException,
	 * whose readers reach N, and the target reader then finds the SQLException already seen.
	 */
	public static Iterable<Throwable> getThrowables(final Throwable root)
	{
		return getThrowables(root, DEFAULT_NEXT_EXCEPTION_READERS);
	}

	public static Iterable<Throwable> getThrowables(final Throwable root, final Iterable<NextExceptionReader> nextExceptionReaders)
	{
		// The identity-based set compares throwables by reference, so a throwable is listed once
		// however many links lead to it.
		final List<Throwable> e = new ArrayList<>();
		getExceptions(root, nextExceptionReaders, e, Collections.newSetFromMap(new IdentityHashMap<>()));
		return e;
	}

	/**
	 * Copies one object. The factory is passed along so that a cloner can clone nested values
	 * through LangBaseUtils.clone with the same lookup.
	 */
	public static interface Cloner<T>
	{
		T clone(T t, ClonerFactory clonerFactory);
	}

	/**
	 * Maps a runtime class to the cloner to use. clone(Object, ClassKeyedRegistry) builds one from
	 * the get method of a registry.
	 */
	public static interface ClonerFactory
	{
		Cloner get(Class type);
	}

	/**
	 * Filled by the static blocks below, which run in textual order after this field is assigned;
	 * moving the field below them would make those registrations see null. clone(Object) uses this
	 * registry when no factory is given.
	 */
	public static final ClassKeyedRegistry<Object, Cloner<?>> DEFAULT_CLONERS = new ClassKeyedRegistry<>();

	/**
	 * Falls back on the object's own public clone() method. In rigorous mode each unsupported case
	 * throws IllegalArgumentException. Otherwise the original object is returned, so it is shared
	 * rather than copied.
	 */
	public static class ObjectCloner implements Cloner<Object>
	{
		private final boolean rigorous;

		public ObjectCloner(final boolean rigorous)
		{
			this.rigorous = rigorous;
		}

		@Override
		public Object clone(final Object t, final ClonerFactory clonerFactory)
		{
			if (!(t instanceof Cloneable))
			{
				if (rigorous)
				{
					throw new IllegalArgumentException(t.getClass().getName() + " doesn't implement " + Cloneable.class.getName());
				}
				return t;
			}
			// A public clone() declared on a non-public class is generally not callable through
			// reflection from another package, so such classes are rejected or passed through
			// before the lookup.
			if (!Modifier.isPublic(t.getClass().getModifiers()))
			{
				if (rigorous)
				{
					throw new IllegalArgumentException(t.getClass().getName() + " isn't a public class");
				}
				return t;
			}
			final Method m;
			try
			{
				// getMethod sees only public methods, so a Cloneable class that keeps Object's
				// protected clone() lands in the catch below. The modifier check sends a static or
				// abstract match there too.
				m = t.getClass().getMethod("clone");
				final int mods = m.getModifiers();
				if (!Modifier.isPublic(mods) || Modifier.isStatic(mods) || Modifier.isAbstract(mods))
				{
					// Throwing NoSuchMethodException lets the modifier failures share the single
					// catch branch below.
					throw new NoSuchMethodException(); //jump
				}
			}
			catch (NoSuchMethodException noSuchMethodException)
			{
				if (rigorous)
				{
					throw new IllegalArgumentException(t.getClass().getName() + " has no public instance-method clone()");
				}
				return t;
			}
			try
			{
				// Fields of the result are not passed through the factory, so the copy is only as
				// deep as the class's own clone() makes it.
				return m.invoke(t);
			}
			catch (IllegalAccessException illegalAccessException)
			{
				throw new RuntimeException(illegalAccessException);
			}
			catch (InvocationTargetException invocationTargetException)
			{
				// The exception thrown by clone() itself becomes the cause, not the reflective
				// wrapper around it.
				throw new RuntimeException(invocationTargetException.getTargetException());
			}
		}
	}

	static
	{
		// Registers the rigorous ObjectCloner under Object.class. This runs after DEFAULT_CLONERS
		// has been created because static initializers run in textual order.
		DEFAULT_CLONERS.register(Object.class, new ObjectCloner(true));
	}

	/**
	 * Clones a bean in two steps. The subclass's newInstance creates a new object, then every
	 * readable property of the source is copied onto a writable property of the same name on the
	 * copy. Values are copied by reference through getter and setter, not cloned through the
	 * factory. A property is skipped when the source has no getter or the copy has no setter, as
	 * with the read-only class property.
	 */
	public static abstract class PropertyCopyingCloner<T> implements Cloner<T>
	{
		protected abstract T newInstance(final T t);

		@Override
		public T clone(final T t, final ClonerFactory clonerFactory)
		{
			if (t == null)
			{
				return null;
			}

			final Class<?> beanClass = t.getClass();
			final T clone = newInstance(t);
			try
			{
				final Map<String, PropertyDescriptor> propertyDescriptors = getPropertyDescriptors(beanClass);
				final Class<?> cloneClass = clone.getClass();
				// When the copy has the same class as the source, the source's descriptor map is
				// reused instead of introspecting again.
				final Map<String, PropertyDescriptor> clonePropertyDescriptors =
					cloneClass.equals(beanClass) ? propertyDescriptors : getPropertyDescriptors(cloneClass);
				for (PropertyDescriptor propertyDescriptor : propertyDescriptors.values())
				{
					final Method getter = propertyDescriptor.getReadMethod();
					if (getter == null)
					{
						continue;
					}

					final PropertyDescriptor clonePd = clonePropertyDescriptors.get(propertyDescriptor.getName());
					if (clonePd == null)
					{
						continue;
					}

					final Method setter = clonePd.getWriteMethod();
					if (setter == null)
					{
						continue;
					}

					// Properties are copied in the HashMap's iteration order, which is
					// unspecified.
					setter.invoke(clone, getter.invoke(t));
				}
			}
			catch (Exception e)
			{
				// Reflective and introspection failures leave here, unchecked ones unchanged and
				// checked ones wrapped in RuntimeMaskedException. Because throwRuntimeException
				// always throws, a partly copied clone is never returned.
				throwRuntimeException(e);
			}

			return clone;
		}

		/**
		 * Indexes the bean's property descriptors by name. A null descriptor array yields an empty
		 * map, so nothing is copied.
		 */
		protected Map<String, PropertyDescriptor> getPropertyDescriptors(final Class<?> beanClass) throws Exception
		{
			final BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
			final Map<String, PropertyDescriptor> propertyDescriptorsByName = new HashMap<>();
			final PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
			if (propertyDescriptors != null)
			{
				for (final PropertyDescriptor d : propertyDescriptors)
				{
					propertyDescriptorsByName.put(d.getName(), d);
				}
			}
			return propertyDescriptorsByName;
		}
	}

	/**
	 * Returns the object itself; it is registered for types whose instances are shared rather than
	 * copied.
	 */
	public static final Cloner REFERENCE_CLONER = (object, clonerFactory) -> object;

	/**
	 * Creates an empty collection through newCollection, then adds each element after cloning it
	 * through the same factory, so nested collections and arrays are copied deeply. The copy has
	 * whatever class newCollection picks, which need not be the source's class.
	 */
	public static abstract class CollectionCloner<T extends Collection> implements Cloner<T>
	{
		protected abstract T newCollection(final T template);

		@Override
		public T clone(final T t, final ClonerFactory clonerFactory)
		{
			if (t == null)
			{
				return null;
			}

			final T clone = newCollection(t);
			for (Object e : t)
			{
				// Elements are added in the source's iteration order. A null element stays null,
				// because clone returns null before any lookup.
				clone.add(LangBaseUtils.clone(e, clonerFactory));
			}

			return clone;
		}
	}

	/**
	 * Copies the entries into a map from newMap and clones every value through the factory. Keys
	 * are cloned only when cloneKeys is set; both registrations below pass false, so the copy
	 * shares its keys with the source.
	 */
	public static abstract class MapCloner<T extends Map> implements Cloner<T>
	{
		private final boolean cloneKeys;

		protected MapCloner(final boolean cloneKeys)
		{
			this.cloneKeys = cloneKeys;
		}

		protected abstract T newMap(final T template);

		@Override
		public T clone(final T t, final ClonerFactory clonerFactory)
		{
			if (t == null)
			{
				return null;
			}

			final T clone = newMap(t);
			for (Object o : t.entrySet())
			{
				final Map.Entry e = (Map.Entry) o;
				clone.put(
					cloneKeys ? LangBaseUtils.clone(e.getKey(), clonerFactory) : e.getKey(),
					LangBaseUtils.clone(e.getValue(), clonerFactory));
			}

			return clone;
		}
	}

	static
	{
		// Creates an array with the same runtime component type, so a String[] copies into a
		// String[] and not an Object[]. Each element is then cloned through the factory; filling
		// from the end does not change the result.
		DEFAULT_CLONERS.register(Object[].class, (Cloner<Object[]>) (objects, clonerFactory) ->
		{
			if (objects == null)
			{
				return null;
			}

			final Object[] clone = (Object[]) Array.newInstance(objects.getClass().getComponentType(), objects.length);
			for (int i = objects.length - 1; i >= 0; i--)
			{
				clone[i] = clone(objects[i], clonerFactory);
			}

			return clone;
		});
		// Primitive arrays hold values, not references, so one arraycopy gives an independent
		// copy. A null array would fail on ta.length here; the clone entry point returns null
		// before any cloner is reached.
		DEFAULT_CLONERS.register(byte[].class, (Cloner<byte[]>) (ta, clonerFactory) ->
		{
			final byte[] a = new byte[ta.length];
			System.arraycopy(ta, 0, a, 0, a.length);
			return a;
		});
		DEFAULT_CLONERS.register(char[].class, (Cloner<char[]>) (ta, clonerFactory) ->
		{
			final char[] a = new char[ta.length];
			System.arraycopy(ta, 0, a, 0, a.length);
			return a;
		});
		DEFAULT_CLONERS.register(short[].class, (Cloner<short[]>) (ta, clonerFactory) ->
		{
			final short[] a = new short[ta.length];
			System.arraycopy(ta, 0, a, 0, a.length);
			return a;
		});
		DEFAULT_CLONERS.register(int[].class, (Cloner<int[]>) (ta, clonerFactory) ->
		{
			final int[] a = new int[ta.length];
			System.arraycopy(ta, 0, a, 0, a.length);
			return a;
		});
		DEFAULT_CLONERS.register(long[].class, (Cloner<long[]>) (ta, clonerFactory) ->
		{
			final long[] a = new long[ta.length];
			System.arraycopy(ta, 0, a, 0, a.length);
			return a;
		});
		DEFAULT_CLONERS.register(float[].class, (Cloner<float[]>) (ta, clonerFactory) ->
		{
			final float[] a = new float[ta.length];
			System.arraycopy(ta, 0, a, 0, a.length);
			return a;
		});
		DEFAULT_CLONERS.register(double[].class, (Cloner<double[]>) (ta, clonerFactory) ->
		{
			final double[] a = new double[ta.length];
			System.arraycopy(ta, 0, a, 0, a.length);
			return a;
		});

		// Builders are mutable, so each one is copied through its current text rather than shared.
		DEFAULT_CLONERS.register(StringBuffer.class, (t, clonerFactory) -> t == null ? null : new StringBuffer(t.toString()));
		DEFAULT_CLONERS.register(StringBuilder.class, (t, clonerFactory) -> t == null ? null : new StringBuilder(t.toString()));

		// Every List clones into an ArrayList sized to the source, whatever List class the source
		// is.
		DEFAULT_CLONERS.register(List.class, new CollectionCloner<List>()
		{
			@Override
			protected List newCollection(final List template)
			{
				return new ArrayList<>(template.size());
			}
		});

		// Sets clone into a HashSet, so the iteration order of an ordered source set is not kept
		// in the copy.
		DEFAULT_CLONERS.register(Set.class, new CollectionCloner<Set>()
		{
			@Override
			protected Set newCollection(final Set template)
			{
				return new HashSet<>(template.size());
			}
		});

		// Keeps the source's comparator, so the TreeSet orders the cloned elements the same way. A
		// null comparator means natural ordering.
		DEFAULT_CLONERS.register(SortedSet.class, new CollectionCloner<SortedSet>()
		{
			@Override
			protected SortedSet newCollection(final SortedSet template)
			{
				return new TreeSet<>(template.comparator());
			}
		});

		// Maps clone into a HashMap sized to the source, with shared keys and deep-cloned values.
		DEFAULT_CLONERS.register(Map.class, new MapCloner<Map>(false)
		{
			@Override
			protected Map newMap(final Map template)
			{
				return new HashMap<>(template.size());
			}
		});

		// Keeps the comparator, so the keys are sorted as in the source; with cloneKeys false the
		// keys keep their identity.
		DEFAULT_CLONERS.register(SortedMap.class, new MapCloner<SortedMap>(false)
		{
			@Override
			protected SortedMap newMap(final SortedMap template)
			{
				return new TreeMap<>(template.comparator());
			}
		});

		// EnumSet.clone already returns a set holding the template's elements, and
		// CollectionCloner then adds each element's clone to that set.
		DEFAULT_CLONERS.register(EnumSet.class, new CollectionCloner<EnumSet>()
		{
			@Override
			protected EnumSet newCollection(final EnumSet template)
			{
				return template.clone();
			}
		});

		// Rebuilds the descriptor from its bean class and customizer class. PropertyCopyingCloner
		// then copies the remaining writable properties, such as the display name.
		DEFAULT_CLONERS.register(BeanDescriptor.class, new PropertyCopyingCloner<BeanDescriptor>()
		{
			@Override
			protected BeanDescriptor newInstance(final BeanDescriptor template)
			{
				return new BeanDescriptor(
					template.getBeanClass(),
					template.getCustomizerClass());
			}
		});

		// Rebuilds the descriptor from its name and the same read and write methods. Any
		// IntrospectionException from the constructor is rethrown wrapped.
		DEFAULT_CLONERS.register(PropertyDescriptor.class, new PropertyCopyingCloner<PropertyDescriptor>()
		{
			@Override
			protected PropertyDescriptor newInstance(final PropertyDescriptor template)
			{
				try
				{
					return new PropertyDescriptor(
						template.getName(),
						template.getReadMethod(),
						template.getWriteMethod());
				}
				catch (IntrospectionException e)
				{
					throwRuntimeException(e);
					// Only there for the compiler, since throwRuntimeException always throws.
					return null;
				}
			}
		});

		// Strings, numbers, reflective types, annotations and enum constants keep their identity
		// in a clone when the lookup resolves to these entries.
		DEFAULT_CLONERS.register(String.class, REFERENCE_CLONER);
		DEFAULT_CLONERS.register(Number.class, REFERENCE_CLONER);
		DEFAULT_CLONERS.register(Type.class, REFERENCE_CLONER);
		DEFAULT_CLONERS.register(Annotation.class, REFERENCE_CLONER);
		DEFAULT_CLONERS.register(Enum.class, REFERENCE_CLONER);
	}

	/**
	 * Deep-clones using DEFAULT_CLONERS.
	 */
	public static <T> T clone(final T t)
	{
		return clone(t, DEFAULT_CLONERS);
	}

	/**
	 * Looks up the cloner by the object's runtime class, not by the static type T, and passes the
	 * factory on so nested values use the same lookup. Null returns null before any lookup. The
	 * factory's result is called directly, so the factory must supply a cloner for every class it
	 * is asked about.
	 */
	public static <T> T clone(final T t, final ClonerFactory clonerFactory)
	{
		if (t == null)
		{
			return null;
		}

		return (T) clonerFactory.get(t.getClass()).clone(t, clonerFactory);
	}

	public static <T> T clone(
		final T t,
		final ClassKeyedRegistry<Object, Cloner<?>> cloners)
	{
		// Adapts the registry to ClonerFactory through its get method.
		return clone(t, cloners::get);
	}

	/**
	 * Prefers the Package object. When getPackage returns null, it takes everything before the
	 * last dot of the class name, so a.b.C$D gives a.b. In that fallback, a name without a dot
	 * gives null.
	 */
	public static String getPackageName(final Class clazz)
	{
		final Package p = clazz.getPackage();
		if (p != null)
		{
			return p.getName();
		}

		String s = clazz.getName();
		final int n = s.lastIndexOf('.');
		return n < 0 ? null : s.substring(0, n);
	}

	/**
	 * Collects the most specific interfaces among the types that ForEachSuperClass visits,
	 * dropping any interface that another collected one extends. Example: if List is kept and
	 * Collection comes later, Collection is skipped; if Collection is kept first, meeting List
	 * removes it. Either order ends with List alone. Non-interface types are ignored, and the
	 * result is a new mutable HashSet.
	 */
	public static Set<Class<?>> getDistinctInterfaces(final Class<?> type)
	{
		final Set<Class<?>> interfaces = new HashSet<>();

		new ForEachSuperClass<Object, RuntimeException>(type)
		{
			@Override
			protected Object get(final Class type, final Object previous, final int level) throws RuntimeException
			{
				if (!type.isInterface())
				{
					return null;
				}
				for (final Iterator<Class<?>> i = interfaces.iterator(); i.hasNext(); )
				{
					final Class<?> knownInterface = i.next();
					// The type is already present, or it is a supertype of an interface already
					// kept, so there is nothing to add.
					if (type.equals(knownInterface) || type.isAssignableFrom(knownInterface))
					{
						return null;
					}
					// The new type is more specific than the kept one, so the kept one is dropped
					// through the iterator to avoid a ConcurrentModificationException.
					if (knownInterface.isAssignableFrom(type))
					{
						i.remove();
					}
				}
				interfaces.add(type);
				return null;
			}
		}.parentFirst(null);

		return interfaces;
	}

	/**
	 * Builds a mutable EnumSet from an array. Null gives null, an empty array gives an empty set
	 * of the array's component type, and duplicates collapse, so {A, B, A} gives {A, B}. The empty
	 * case needs the component type because EnumSet.of requires at least one element.
	 */
	public static <E extends Enum<E>> Set<E> setOf(E[] elements)
	{
		if (elements == null)
		{
			return null;
		}

		switch (elements.length)
		{
			case 0:
				return EnumSet.noneOf((Class<E>) elements.getClass().getComponentType());

			case 1:
				return EnumSet.of(elements[0]);
		}
		final Set<E> set = EnumSet.of(elements[0]);
		for (int i = 1; i < elements.length; i++)
		{
			set.add(elements[i]);
		}
		return set;
	}

	/**
	 * Merges two throwables with prioritizeVmErrors false, so any Error outranks a non-Error.
	 */
	public static Throwable suppress(final Throwable throwable, final Throwable suppressed)
	{
		return suppress(throwable, suppressed, false);
	}

	/**
	 * Returns the throwable to rethrow and records the other one as suppressed on it. The first
	 * argument wins unless the second is not suppressible while the first is. Examples with
	 * prioritizeVmErrors false: suppress(IOException a, OutOfMemoryError b) adds a to b and
	 * returns b; suppress(a, IllegalStateException c) adds c to a and returns a. If either side is
	 * null, the other is returned.
	 */
	public static Throwable suppress(
		final Throwable throwable,
		final Throwable suppressed,
		final boolean prioritizeVmErrors)
	{
		// The identity check also avoids addSuppressed with the throwable itself, which Throwable
		// rejects with IllegalArgumentException.
		if (throwable == null || throwable == suppressed)
		{
			return suppressed;
		}
		if (suppressed == null)
		{
			return throwable;
		}
		if ((!isSuppressible(suppressed, prioritizeVmErrors)) && isSuppressible(throwable, prioritizeVmErrors))
		{
			suppressed.addSuppressed(throwable);
			return suppressed;
		}
		throwable.addSuppressed(suppressed);
		return throwable;
	}

	/**
	 * Decides which throwables may be hidden under another. With prioritizeVmErrors false, every
	 * non-Error is suppressible. With it true, everything except VirtualMachineError is, so an
	 * AssertionError becomes suppressible while OutOfMemoryError and StackOverflowError still are
	 * not.
	 */
	final static boolean isSuppressible(final Throwable throwable, boolean prioritizeVmErrors)
	{
		return prioritizeVmErrors ? !(throwable instanceof VirtualMachineError) : !(throwable instanceof Error);
	}

	/**
	 * Shared state and engine of every fluent stage: the operation, the optional handlers, the
	 * error mappers and the finally step. A step never changes an existing stage; it copies the
	 * stage through the copy constructor and sets one field on the copy. An intermediate stage can
	 * therefore be run or extended again on its own.
	 */
	abstract static class Try<T>
	{
		private final SupplierT<T> op;
		private final boolean prioritizeVmErrors;
		/**
		 * Set by CatchAndThrowOn. It observes the failure, which is still rethrown afterwards.
		 */
		private ConsumerT<Throwable> onError;
		/**
		 * Set by Catch. It turns the failure into a return value and consumes the original error
		 * when that error is suppressible.
		 */
		private FunctionT<Throwable, T> returnOnError;
		/**
		 * Set by MapErrors. run tries the mappers in order on the final error, and the first
		 * non-null result replaces it.
		 */
		private FunctionT<Throwable, Throwable>[] errorMappers;
		/**
		 * Runs after the operation and the handlers, with the current return value and error. Its
		 * result becomes the new return value.
		 */
		private BiFunctionT<T, Throwable, T> Finally;

		Try(final SupplierT<T> op, final boolean prioritizeVmErrors)
		{
			this.op = op;
			this.prioritizeVmErrors = prioritizeVmErrors;
		}

		/**
		 * Copies every field by reference. The errorMappers array is shared, but setErrorMappers
		 * only ever replaces it and never writes into it.
		 */
		Try(final Try<T> sample)
		{
			this.op = sample.op;
			this.prioritizeVmErrors = sample.prioritizeVmErrors;
			this.onError = sample.onError;
			this.returnOnError = sample.returnOnError;
			this.errorMappers = sample.errorMappers;
			this.Finally = sample.Finally;
		}

		void setOnError(final ConsumerT<Throwable> onError)
		{
			this.onError = onError;
		}

		void setReturnOnError(final FunctionT<Throwable, T> returnOnError)
		{
			this.returnOnError = returnOnError;
		}

		@SafeVarargs
		final void setErrorMappers(final FunctionT<Throwable, Throwable>... errorMappers)
		{
			this.errorMappers = errorMappers;
		}

		/**
		 * Adapts a plain action to the value-passing form: the action runs and the return value
		 * passes through unchanged.
		 */
		void setFinally(final RunnableT Finally)
		{
			this.Finally = (r, t) ->
			{
				Finally.run();
				return r;
			};
		}

		void setFinally(final BiFunctionT<T, Throwable, T> Finally)
		{
			this.Finally = Finally;
		}

		private boolean isSuppressible(final Throwable t)
		{
			return LangBaseUtils.isSuppressible(t, prioritizeVmErrors);
		}

		/**
		 * Runs the operation. On failure it then runs onError and returnOnError, and it runs the
		 * Finally step in every case. A failure inside any of these steps is merged with the
		 * current error through suppress.
		 */
		private T _run() throws Throwable
		{
			T returnValue = null;
			Throwable error = null;
			try
				{
					returnValue = op.get();
				}
			catch (Throwable t)
				{
					error = t;
					if (this.onError != null)
					{
						try
							{
								this.onError.accept(error);
							}
						catch (Throwable e)
							{
								// If onError itself throws, the original error stays primary
								// unless the new throwable is non-suppressible and the original is
								// suppressible. For example, an IOException followed by an
								// OutOfMemoryError makes the OutOfMemoryError primary.
								error = suppress(error, e, prioritizeVmErrors);
							}
					}
					if (this.returnOnError != null)
					{
						try
							{
								returnValue = this.returnOnError.apply(error);
								// A successful handler consumes only suppressible errors. With
								// prioritizeVmErrors false, an Error still propagates even though
								// the handler produced a value.
								if (isSuppressible(error))
								{
									error = null;
								}
							}
						catch (Throwable e)
							{
								// If the handler throws, its exception replaces a suppressible
								// original outright, and the original is not attached to it. A
								// non-suppressible original is instead merged with the handler's
								// exception through suppress.
								if (isSuppressible(error))
								{
									error = e;
								}
								else
								{
									error = suppress(e, error, prioritizeVmErrors);
								}
							}
					}
					if (error != null)
					{
						// Throwing here still runs the finally block below, which may merge
						// further failures into error and throw again.
						throw error;
					}
				}
			finally
				{
					if (this.Finally != null)
					{
						try
							{
								// Finally sees a null returnValue when the operation failed
								// without a successful Catch, and a null error on success. For
								// example, a successful operation returning 3 with the step (r, t)
								// -> r + 1 makes run return 4.
								returnValue = this.Finally.apply(returnValue, error);
							}
						catch (Throwable e)
							{
								error = suppress(error, e, prioritizeVmErrors);
							}
					}
					if (error != null)
					{
						// A throw from this finally block replaces the one in progress from the
						// catch block. error already holds everything gathered so far, so nothing
						// is lost.
						throw error;
					}
				}

			return returnValue;
		}

		/**
		 * Applies errorMappers to whatever _run throws. A mapper returning null leaves the error
		 * for the next mapper, and if every mapper returns null the error is rethrown unchanged.
		 */
		T run() throws Throwable
		{
			if (errorMappers == null || errorMappers.length == 0)
			{
				// Without mappers, the engine's result or throwable passes straight through.
				return _run();
			}

			try
				{
					return _run();
				}
			catch (Throwable t1)
				{
					Throwable error = t1;
					try
						{
							Throwable mapped = null;
							// Non-suppressible errors skip mapping, so an OutOfMemoryError can
							// never be turned into an ordinary exception.
							if (isSuppressible(error))
							{
								for (final FunctionT<Throwable, Throwable> mapper : errorMappers)
								{
									if ((mapped = mapper.apply(error)) != null)
									{
										break;
									}
								}
								if (mapped != null)
								{
									error = mapped;
								}
							}
						}
					catch (Throwable t)
						{
							// A mapper that throws leaves the error as it was before mapping, with
							// the mapper's exception merged in through suppress.
							error = suppress(error, t, prioritizeVmErrors);
						}
					finally
						{
							// Throwing from finally makes error the outcome of every path through
							// the catch block.
							throw error;
						}
				}
		}

		/**
		 * Mapper behind MapErrorsToException. It keeps an Exception as it is and returns null for
		 * any other throwable, leaving that throwable unmapped.
		 */
		Exception asException(final Throwable t)
		{
			return t instanceof Exception ? (Exception) t : null;
		}

		/**
		 * Mapper behind MapErrorsToRuntimeException. Runtime exceptions stay as they are, checked
		 * exceptions are wrapped in RuntimeMaskedException, and throwables that are not Exceptions
		 * are left unmapped.
		 */
		RuntimeException asRuntimeException(final Throwable t)
		{
			if (t instanceof RuntimeException)
			{
				return (RuntimeException) t;
			}
			return t instanceof Exception ? new RuntimeMaskedException(t) : null;
		}
	}

	/**
	 * Final stage of the TryT chain for operations that return a value. Run declares Throwable,
	 * since no exception type has been fixed.
	 */
	public static class RunT<T> extends Try<T>
	{
		RunT(Try<T> sample)
		{
			super(sample);
		}

		public T Run() throws Throwable
		{
			return run();
		}
	}

	/**
	 * Stage after Finally in the TryT chain, where MapErrors fixes the declared exception types.
	 * For example, a mapper that returns t cast to IOException when it is one, and null otherwise,
	 * with IOException.class yields a Run1 whose Run throws that IOException unchanged and wraps
	 * any other checked exception in RuntimeMaskedException.
	 */
	public static class MapErrorsT<T> extends RunT<T>
	{
		MapErrorsT(Try<T> sample)
		{
			super(sample);
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X extends Exception> Run1<T, X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final Run1<T, X> r = new Run1(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		/**
		 * Mappers are tried in order and the first non-null result wins. Run2 then passes
		 * exceptions of X1 or X2 through unchanged. For example, an error that mapper1 maps to
		 * null and mapper2 maps to an X2 comes out as that X2.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception> Run2<T, X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final Run2<T, X1, X2> r = new Run2(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Run3<T, X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final Run3<T, X1, X2, X3> r = new Run3(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		/**
		 * Declares Exception. Throwables that are not Exceptions reach Run unmapped, where Errors
		 * are rethrown as they are and anything else is wrapped in RuntimeMaskedException.
		 */
		public Run1<T, Exception> MapErrorsToException()
		{
			return MapErrors(this::asException, Exception.class);
		}

		/**
		 * The mapper's non-null result is what Run throws. A null result leaves the original
		 * error, which Run rethrows unchecked, wrapping it if it is checked.
		 */
		public Run1<T, RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final Run1<T, RuntimeException> r = new Run1(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Stage after CatchAndThrowOn; it offers Finally before the mapping and run stages.
	 */
	public static class FinallyT<T> extends MapErrorsT<T>
	{
		FinallyT(Try<T> sample)
		{
			super(sample);
		}

		/**
		 * The action runs after the operation whether or not the operation failed. A failure of
		 * the action is merged into the error through suppress.
		 */
		public MapErrorsT<T> Finally(final RunnableT Finally)
		{
			final MapErrorsT<T> r = new MapErrorsT<>(this);
			r.setFinally(Finally);
			return r;
		}

		/**
		 * The function receives the current return value and error and returns the value to use.
		 * After a failed run its result is discarded, because the error is rethrown.
		 */
		public MapErrorsT<T> Finally(final BiFunctionT<T, Throwable, T> Finally)
		{
			final MapErrorsT<T> r = new MapErrorsT<>(this);
			r.setFinally(Finally);
			return r;
		}
	}

	/**
	 * Entry stage for an operation that may throw any Throwable. Catch variants switch the
	 * declared types to those of the handler, CatchAndThrowOn keeps the undeclared Throwable, and
	 * Finally or MapErrors skip the handler step.
	 */
	public static class TryT<T> extends Try<T>
	{
		TryT(final SupplierT<T> op, final boolean prioritizeVmErrors)
		{
			super(op, prioritizeVmErrors);
		}

		/**
		 * onError only observes. The error is rethrown after it returns, so Run still declares
		 * Throwable.
		 */
		public FinallyT<T> CatchAndThrowOn(final ConsumerT<Throwable> onError)
		{
			final FinallyT<T> r = new FinallyT<>(this);
			r.setOnError(onError);
			return r;
		}

		/**
		 * For suppressible errors the handler's value becomes the result. The chain continues
		 * unchecked because a plain Function can't throw checked exceptions, and a
		 * non-suppressible error still leaves Run unchanged.
		 */
		public FinallyUnchecked<T> Catch(final Function<Throwable, T> onError)
		{
			final FinallyUnchecked<T> r = new FinallyUnchecked<>(this);
			r.setReturnOnError(onError::apply);
			return r;
		}

		/**
		 * After a successful Catch the operation's suppressible error is consumed, so the types
		 * left to declare are those of the handler, here X.
		 */
		public <X extends Exception> Finally1<T, X> Catch(final Function1<Throwable, T, X> onError, final Class<X> exceptionType)
		{
			final Finally1<T, X> r = new Finally1<>(this, exceptionType);
			r.setReturnOnError(onError::apply);
			return r;
		}

		/**
		 * The handler may throw X1 or X2, and these become the types declared from here on.
		 */
		public <X1 extends Exception, X2 extends Exception> Finally2<T, X1, X2> Catch(
			final Function2<Throwable, T, X1, X2> onError,
			final Class<X1> exceptionType1,
			final Class<X2> exceptionType2)
		{
			final Finally2<T, X1, X2> r = new Finally2<>(this, exceptionType1, exceptionType2);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Finally3<T, X1, X2, X3> Catch(
			final Function3<Throwable, T, X1, X2, X3> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2,
			final Class<X3> exceptionType3)
		{
			final Finally3<T, X1, X2, X3> r = new Finally3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setReturnOnError(onError::apply);
			return r;
		}

		/**
		 * Goes straight to the finally step without any handler; the operation's error is rethrown
		 * after the action runs.
		 */
		public MapErrorsT<T> Finally(final RunnableT Finally)
		{
			final MapErrorsT<T> r = new MapErrorsT<>(this);
			r.setFinally(Finally);
			return r;
		}

		public MapErrorsT<T> Finally(final BiFunctionT<T, Throwable, T> Finally)
		{
			final MapErrorsT<T> r = new MapErrorsT<>(this);
			r.setFinally(Finally);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X extends Exception> Run1<T, X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final Run1<T, X> r = new Run1(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception> Run2<T, X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final Run2<T, X1, X2> r = new Run2(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Run3<T, X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final Run3<T, X1, X2, X3> r = new Run3(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public Run1<T, Exception> MapErrorsToException()
		{
			return MapErrors(this::asException, Exception.class);
		}

		public Run1<T, RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final Run1<T, RuntimeException> r = new Run1(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Run for an action without a result; the null returned by the wrapped supplier is discarded.
	 */
	public static class RunVoidT extends Try<Object>
	{
		RunVoidT(Try<Object> sample)
		{
			super(sample);
		}

		public void Run() throws Throwable
		{
			run();
		}
	}

	/**
	 * Offers the same mapping choices as MapErrorsT, for actions without a result.
	 */
	public static class MapErrorsVoidT extends RunVoidT
	{
		MapErrorsVoidT(Try<Object> sample)
		{
			super(sample);
		}

		public <X extends Exception> RunVoid1<X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final RunVoid1<X> r = new RunVoid1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> RunVoid2<X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final RunVoid2<X1, X2> r = new RunVoid2<>(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> RunVoid3<X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final RunVoid3<X1, X2, X3> r = new RunVoid3<>(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public RunVoid1<Exception> MapErrorsToException()
		{
			return MapErrors(this::asException, Exception.class);
		}

		public RunVoid1<RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final RunVoid1<RuntimeException> r = new RunVoid1<>(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Only the action form of Finally is offered, since there is no value to pass through.
	 */
	public static class FinallyVoidT extends MapErrorsVoidT
	{
		FinallyVoidT(final Try<Object> sample)
		{
			super(sample);
		}

		public MapErrorsVoidT Finally(final RunnableT Finally)
		{
			final MapErrorsVoidT r = new MapErrorsVoidT(this);
			r.setFinally(Finally);
			return r;
		}
	}

	/**
	 * Wraps the action in a supplier returning null, so the shared Try engine can run it.
	 */
	public static class TryVoidT extends Try<Object>
	{
		TryVoidT(final RunnableT op, final boolean prioritizeVmErrors)
		{
			super(
				() ->
				{
					op.run();
					return null;
				},
				prioritizeVmErrors
			);
		}

		public FinallyVoidT CatchAndThrowOn(final ConsumerT<Throwable> onError)
		{
			final FinallyVoidT r = new FinallyVoidT(this);
			r.setOnError(onError);
			return r;
		}

		public FinallyVoidUnchecked Catch(final Consumer<Throwable> onError)
		{
			final FinallyVoidUnchecked r = new FinallyVoidUnchecked(this);
			// The consumer is adapted to return null, and that null is the discarded result.
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X extends Exception> FinallyVoid1<X> Catch(final Consumer1<Throwable, X> onError, final Class<X> exceptionType)
		{
			final FinallyVoid1<X> r = new FinallyVoid1<>(this, exceptionType);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> FinallyVoid2<X1, X2> Catch(
			final Consumer2<Throwable, X1, X2> onError,
			final Class<X1> exceptionType1,
			final Class<X2> exceptionType2)
		{
			final FinallyVoid2<X1, X2> r = new FinallyVoid2<>(this, exceptionType1, exceptionType2);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> FinallyVoid3<X1, X2, X3> Catch(
			final Consumer3<Throwable, X1, X2, X3> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2,
			final Class<X3> exceptionType3)
		{
			final FinallyVoid3<X1, X2, X3> r = new FinallyVoid3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public MapErrorsVoidT Finally(final RunnableT Finally)
		{
			final MapErrorsVoidT r = new MapErrorsVoidT(this);
			r.setFinally(Finally);
			return r;
		}

		public <X extends Exception> RunVoid1<X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final RunVoid1<X> r = new RunVoid1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> RunVoid2<X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final RunVoid2<X1, X2> r = new RunVoid2<>(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> RunVoid3<X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final RunVoid3<X1, X2, X3> r = new RunVoid3<>(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public RunVoid1<Exception> MapErrorsToException()
		{
			return MapErrors(this::asException, Exception.class);
		}

		public RunVoid1<RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final RunVoid1<RuntimeException> r = new RunVoid1<>(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Entry points for operations that may throw any Throwable. The overloads without the flag
	 * pass false, so every Error outranks other failures.
	 */
	public static <T> TryT<T> TryT(final SupplierT<T> op, final boolean prioritizeVmErrors)
	{
		return new TryT<>(op, prioritizeVmErrors);
	}

	public static <T> TryT<T> TryT(final SupplierT<T> op)
	{
		return new TryT<>(op, false);
	}

	/**
	 * The overloads taking an action without a result build the void chain.
	 */
	public static TryVoidT TryT(final RunnableT op, final boolean prioritizeVmErrors)
	{
		return new TryVoidT(op, prioritizeVmErrors);
	}

	public static TryVoidT TryT(final RunnableT op)
	{
		return new TryVoidT(op, false);
	}

	/**
	 * Adds the single exception type that Run passes to throwTyped.
	 */
	static class AbstractTry1<T, E extends Exception> extends Try<T>
	{
		final Class<E> exceptionType;

		AbstractTry1(final SupplierT<T> op, final boolean prioritizeVmErrors, final Class<E> exceptionType)
		{
			super(op, prioritizeVmErrors);
			this.exceptionType = exceptionType;
		}

		AbstractTry1(final Try<T> sample, final Class<E> exceptionType)
		{
			super(sample);
			this.exceptionType = exceptionType;
		}
	}

	/**
	 * Runs the operation and narrows its failure. An E, or a subtype of E, comes out unchanged, as
	 * do unchecked throwables; any other checked exception is wrapped in RuntimeMaskedException.
	 */
	public static class Run1<T, E extends Exception> extends AbstractTry1<T, E>
	{
		Run1(Try<T> sample, final Class<E> exceptionType)
		{
			super(sample, exceptionType);
		}

		public T Run() throws E
		{
			try
				{
					return run();
				}
			catch (Throwable error)
				{
					throwTyped(error, super.exceptionType);
					// Unreachable, since throwTyped always throws; the statement is there for the
					// compiler.
					throw new AssertionError(); //never
				}
		}
	}

	/**
	 * Run1 stage where MapErrors can still replace the declared type before Run.
	 */
	public static class MapErrors1<T, E extends Exception> extends Run1<T, E>
	{
		MapErrors1(Try<T> sample, final Class<E> exceptionType)
		{
			super(sample, exceptionType);
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X extends Exception> Run1<T, X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final Run1<T, X> r = new Run1(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception> Run2<T, X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final Run2<T, X1, X2> r = new Run2(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Run3<T, X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final Run3<T, X1, X2, X3> r = new Run3(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final Run1<T, RuntimeException> r = new Run1(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Finally stage that keeps the single type E; the Finally action may throw only E.
	 */
	public static class Finally1<T, E extends Exception> extends MapErrors1<T, E>
	{
		Finally1(Try<T> sample, final Class<E> exceptionType)
		{
			super(sample, exceptionType);
		}

		public MapErrors1<T, E> Finally(final Runnable1<E> Finally)
		{
			final MapErrors1<T, E> r = new MapErrors1<>(this, exceptionType);
			r.setFinally(Finally::run);
			return r;
		}

		public MapErrors1<T, E> Finally(final BiFunction1<T, Throwable, T, E> Finally)
		{
			final MapErrors1<T, E> r = new MapErrors1<>(this, exceptionType);
			r.setFinally(Finally::apply);
			return r;
		}
	}

	/**
	 * Entry stage for an operation throwing E. The op's Supplier1 is adapted to the engine's
	 * supplier type through a method reference.
	 */
	public static class Try1<T, E extends Exception> extends AbstractTry1<T, E>
	{
		Try1(final Supplier1<T, E> op, final boolean prioritizeVmErrors, final Class<E> exceptionType)
		{
			super(op::get, prioritizeVmErrors, exceptionType);
		}

		/**
		 * Keeps E declared, because the error is rethrown after onError; onError itself may throw
		 * only E.
		 */
		public Finally1<T, E> CatchAndThrowOn(final Consumer1<Throwable, E> onError)
		{
			final Finally1<T, E> r = new Finally1<>(this, exceptionType);
			r.setOnError(onError::accept);
			return r;
		}

		public FinallyUnchecked<T> Catch(final Function<Throwable, T> onError)
		{
			final FinallyUnchecked<T> r = new FinallyUnchecked<>(this);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X extends Exception> Finally1<T, X> Catch(final Function1<Throwable, T, X> onError, final Class<X> exceptionType)
		{
			final Finally1<T, X> r = new Finally1<>(this, exceptionType);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> Finally2<T, X1, X2> Catch(
			final Function2<Throwable, T, X1, X2> onError,
			final Class<X1> exceptionType1,
			final Class<X2> exceptionType2)
		{
			final Finally2<T, X1, X2> r = new Finally2<>(this, exceptionType1, exceptionType2);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Finally3<T, X1, X2, X3> Catch(
			final Function3<Throwable, T, X1, X2, X3> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2,
			final Class<X3> exceptionType3)
		{
			final Finally3<T, X1, X2, X3> r = new Finally3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public MapErrors1<T, E> Finally(final Runnable1<E> Finally)
		{
			final MapErrors1<T, E> r = new MapErrors1<>(this, exceptionType);
			r.setFinally(Finally::run);
			return r;
		}

		public MapErrors1<T, E> Finally(final BiFunction1<T, Throwable, T, E> Finally)
		{
			final MapErrors1<T, E> r = new MapErrors1<>(this, exceptionType);
			r.setFinally(Finally::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X extends Exception> Run1<T, X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final Run1<T, X> r = new Run1(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception> Run2<T, X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final Run2<T, X1, X2> r = new Run2(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Run3<T, X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final Run3<T, X1, X2, X3> r = new Run3(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final Run1<T, RuntimeException> r = new Run1(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Run stage declaring RuntimeException, reached after a Catch with a plain Function or from
	 * TryUnchecked. Checked exceptions that still escape are wrapped.
	 */
	public static class MapErrorsUnchecked<T> extends Run1<T, RuntimeException>
	{
		MapErrorsUnchecked(Try<T> sample)
		{
			super(sample, RuntimeException.class);
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X extends Exception> Run1<T, X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final Run1<T, X> r = new Run1(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception> Run2<T, X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final Run2<T, X1, X2> r = new Run2(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Run3<T, X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final Run3<T, X1, X2, X3> r = new Run3(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final Run1<T, RuntimeException> r = new Run1(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}
	}

	/**
	 * Finally accepts plain java.lang.Runnable and java.util.function.BiFunction, which can't
	 * throw checked exceptions, so the stage stays unchecked.
	 */
	public static class FinallyUnchecked<T> extends MapErrorsUnchecked<T>
	{
		public FinallyUnchecked(Try<T> sample)
		{
			super(sample);
		}

		public MapErrorsUnchecked<T> Finally(final java.lang.Runnable Finally)
		{
			final MapErrorsUnchecked<T> r = new MapErrorsUnchecked<>(this);
			r.setFinally(Finally::run);
			return r;
		}

		public MapErrorsUnchecked<T> Finally(final BiFunction<T, Throwable, T> Finally)
		{
			final MapErrorsUnchecked<T> r = new MapErrorsUnchecked<>(this);
			r.setFinally(Finally::apply);
			return r;
		}
	}

	/**
	 * Entry stage for a java.util.function.Supplier. Its fixed type is RuntimeException, so Run
	 * declares nothing checked.
	 */
	public static class TryUnchecked<T> extends AbstractTry1<T, RuntimeException>
	{
		TryUnchecked(final Supplier<T> op, final boolean prioritizeVmErrors)
		{
			super(op::get, prioritizeVmErrors, RuntimeException.class);
		}

		/**
		 * The consumer can't throw checked exceptions, so observing keeps the chain unchecked.
		 */
		public FinallyUnchecked<T> CatchAndThrowOn(final Consumer<Throwable> onError)
		{
			final FinallyUnchecked<T> r = new FinallyUnchecked<>(this);
			r.setOnError(onError::accept);
			return r;
		}

		public FinallyUnchecked<T> Catch(final Function<Throwable, T> onError)
		{
			final FinallyUnchecked<T> r = new FinallyUnchecked<>(this);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X extends Exception> Finally1<T, X> Catch(final Function1<Throwable, T, X> onError, final Class<X> exceptionType)
		{
			final Finally1<T, X> r = new Finally1<>(this, exceptionType);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> Finally2<T, X1, X2> Catch(
			final Function2<Throwable, T, X1, X2> onError,
			final Class<X1> exceptionType1,
			final Class<X2> exceptionType2)
		{
			final Finally2<T, X1, X2> r = new Finally2<>(this, exceptionType1, exceptionType2);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Finally3<T, X1, X2, X3> Catch(
			final Function3<Throwable, T, X1, X2, X3> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2,
			final Class<X3> exceptionType3)
		{
			final Finally3<T, X1, X2, X3> r = new Finally3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public MapErrorsUnchecked<T> Finally(final java.lang.Runnable Finally)
		{
			final MapErrorsUnchecked<T> r = new MapErrorsUnchecked<>(this);
			r.setFinally(Finally::run);
			return r;
		}

		public MapErrorsUnchecked<T> Finally(final BiFunction<T, Throwable, T> Finally)
		{
			final MapErrorsUnchecked<T> r = new MapErrorsUnchecked<>(this);
			r.setFinally(Finally::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X extends Exception> Run1<T, X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final Run1<T, X> r = new Run1(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception> Run2<T, X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final Run2<T, X1, X2> r = new Run2(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Run3<T, X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final Run3<T, X1, X2, X3> r = new Run3(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final Run1<T, RuntimeException> r = new Run1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}
	}

	/**
	 * Void form of Run1. It runs the null-returning supplier and narrows failures to E in the same
	 * way.
	 */
	public static class RunVoid1<E extends Exception> extends AbstractTry1<Object, E>
	{
		RunVoid1(Try<Object> sample, final Class<E> exceptionType)
		{
			super(sample, exceptionType);
		}

		public void Run() throws E
		{
			try
				{
					run();
				}
			catch (Throwable error)
				{
					throwTyped(error, super.exceptionType);
					throw new AssertionError(); //never
				}
		}
	}

	/**
	 * Void stage where MapErrors can still replace E before Run.
	 */
	public static class MapErrorsVoid1<E extends Exception> extends RunVoid1<E>
	{
		MapErrorsVoid1(Try<Object> sample, final Class<E> exceptionType)
		{
			super(sample, exceptionType);
		}

		public <X extends Exception> RunVoid1<X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final RunVoid1<X> r = new RunVoid1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> RunVoid2<X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final RunVoid2<X1, X2> r = new RunVoid2<>(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> RunVoid3<X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final RunVoid3<X1, X2, X3> r = new RunVoid3<>(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final RunVoid1<RuntimeException> r = new RunVoid1<>(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Void run stage declaring RuntimeException, reached after a Catch with a plain Consumer or
	 * from TryVoidUnchecked.
	 */
	public static class MapErrorsVoidUnchecked extends RunVoid1<RuntimeException>
	{
		MapErrorsVoidUnchecked(Try<Object> sample)
		{
			super(sample, RuntimeException.class);
		}

		public <X extends Exception> RunVoid1<X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final RunVoid1<X> r = new RunVoid1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> RunVoid2<X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final RunVoid2<X1, X2> r = new RunVoid2<>(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> RunVoid3<X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final RunVoid3<X1, X2, X3> r = new RunVoid3<>(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final RunVoid1<RuntimeException> r = new RunVoid1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Void finally stage keeping E; the action may throw only E.
	 */
	public static class FinallyVoid1<E extends Exception> extends MapErrorsVoid1<E>
	{
		FinallyVoid1(Try<Object> sample, final Class<E> exceptionType)
		{
			super(sample, exceptionType);
		}

		public MapErrorsVoid1<E> Finally(final Runnable1<E> Finally)
		{
			final MapErrorsVoid1<E> r = new MapErrorsVoid1<>(this, exceptionType);
			r.setFinally(Finally::run);
			return r;
		}
	}

	/**
	 * Entry stage for an action throwing E, wrapped as a supplier that returns null.
	 */
	public static class TryVoid1<E extends Exception> extends AbstractTry1<Object, E>
	{
		TryVoid1(final Runnable1<E> op, final boolean prioritizeVmErrors, final Class<E> exceptionType)
		{
			super(
				() ->
				{
					op.run();
					return null;
				},
				prioritizeVmErrors,
				exceptionType
			);
		}

		public FinallyVoid1<E> CatchAndThrowOn(final Consumer1<Throwable, E> onError)
		{
			final FinallyVoid1<E> r = new FinallyVoid1<>(this, exceptionType);
			r.setOnError(onError::accept);
			return r;
		}

		/**
		 * A plain Consumer handler consumes suppressible errors, and the chain continues
		 * unchecked.
		 */
		public FinallyVoidUnchecked Catch(final Consumer<Throwable> onError)
		{
			final FinallyVoidUnchecked r = new FinallyVoidUnchecked(this);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X extends Exception> FinallyVoid1<X> Catch(final Consumer1<Throwable, X> onError, final Class<X> exceptionType)
		{
			final FinallyVoid1<X> r = new FinallyVoid1<>(this, exceptionType);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> FinallyVoid2<X1, X2> Catch(
			final Consumer2<Throwable, X1, X2> onError,
			final Class<X1> exceptionType1,
			final Class<X2> exceptionType2)
		{
			final FinallyVoid2<X1, X2> r = new FinallyVoid2<>(this, exceptionType1, exceptionType2);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> FinallyVoid3<X1, X2, X3> Catch(
			final Consumer3<Throwable, X1, X2, X3> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2,
			final Class<X3> exceptionType3)
		{
			final FinallyVoid3<X1, X2, X3> r = new FinallyVoid3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public MapErrorsVoid1<E> Finally(final Runnable1<E> Finally)
		{
			final MapErrorsVoid1<E> r = new MapErrorsVoid1<>(this, exceptionType);
			r.setFinally(Finally::run);
			return r;
		}

		public <X extends Exception> RunVoid1<X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final RunVoid1<X> r = new RunVoid1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> RunVoid2<X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final RunVoid2<X1, X2> r = new RunVoid2<>(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> RunVoid3<X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final RunVoid3<X1, X2, X3> r = new RunVoid3<>(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final RunVoid1<RuntimeException> r = new RunVoid1<>(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Finally takes a java.lang.Runnable, so the void chain stays unchecked.
	 */
	public static class FinallyVoidUnchecked extends MapErrorsVoidUnchecked
	{
		FinallyVoidUnchecked(Try<Object> sample)
		{
			super(sample);
		}

		public MapErrorsVoidUnchecked Finally(final java.lang.Runnable Finally)
		{
			final MapErrorsVoidUnchecked r = new MapErrorsVoidUnchecked(this);
			r.setFinally(Finally::run);
			return r;
		}
	}

	/**
	 * Entry stage for a plain java.lang.Runnable, whose only declared type is RuntimeException.
	 */
	public static class TryVoidUnchecked extends AbstractTry1<Object, RuntimeException>
	{
		TryVoidUnchecked(final java.lang.Runnable op, final boolean prioritizeVmErrors)
		{
			super(
				() ->
				{
					op.run();
					return null;
				},
				prioritizeVmErrors,
				RuntimeException.class
			);
		}

		public FinallyVoidUnchecked CatchAndThrowOn(final Consumer<Throwable> onError)
		{
			final FinallyVoidUnchecked r = new FinallyVoidUnchecked(this);
			r.setOnError(onError::accept);
			return r;
		}

		public FinallyVoidUnchecked Catch(final Consumer<Throwable> onError)
		{
			final FinallyVoidUnchecked r = new FinallyVoidUnchecked(this);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X extends Exception> FinallyVoid1<X> Catch(final Consumer1<Throwable, X> onError, final Class<X> exceptionType)
		{
			final FinallyVoid1<X> r = new FinallyVoid1<>(this, exceptionType);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> FinallyVoid2<X1, X2> Catch(
			final Consumer2<Throwable, X1, X2> onError,
			final Class<X1> exceptionType1,
			final Class<X2> exceptionType2)
		{
			final FinallyVoid2<X1, X2> r = new FinallyVoid2<>(this, exceptionType1, exceptionType2);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> FinallyVoid3<X1, X2, X3> Catch(
			final Consumer3<Throwable, X1, X2, X3> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2,
			final Class<X3> exceptionType3)
		{
			final FinallyVoid3<X1, X2, X3> r = new FinallyVoid3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public MapErrorsVoidUnchecked Finally(final java.lang.Runnable Finally)
		{
			final MapErrorsVoidUnchecked r = new MapErrorsVoidUnchecked(this);
			r.setFinally(Finally::run);
			return r;
		}

		public <X extends Exception> RunVoid1<X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final RunVoid1<X> r = new RunVoid1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> RunVoid2<X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final RunVoid2<X1, X2> r = new RunVoid2<>(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> RunVoid3<X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final RunVoid3<X1, X2, X3> r = new RunVoid3<>(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final RunVoid1<RuntimeException> r = new RunVoid1<>(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Example: Try(() -> Files.readAllBytes(path), IOException.class).Catch(t -> null).Run()
	 * returns the bytes, or null after a suppressible failure such as an IOException.
	 */
	public static <T, E extends Exception> Try1<T, E> Try(final Supplier1<T, E> op, final boolean prioritizeVmErrors, final Class<E> exceptionType)
	{
		return new Try1<>(op, prioritizeVmErrors, exceptionType);
	}

	/**
	 * The overload without the flag passes false, so any Error outranks other failures.
	 */
	public static <T, E extends Exception> Try1<T, E> Try(final Supplier1<T, E> op, final Class<E> exceptionType)
	{
		return new Try1<>(op, false, exceptionType);
	}

	/**
	 * Entry point for a plain Supplier; Run declares no checked exceptions.
	 */
	public static <T> TryUnchecked<T> Try(final Supplier<T> op, final boolean prioritizeVmErrors)
	{
		return new TryUnchecked<>(op, prioritizeVmErrors);
	}

	public static <T> TryUnchecked<T> Try(final Supplier<T> op)
	{
		return new TryUnchecked<>(op, false);
	}

	/**
	 * Entry points for actions without a result that may throw E.
	 */
	public static <E extends Exception> TryVoid1<E> Try(final Runnable1<E> op, final boolean prioritizeVmErrors, final Class<E> exceptionType)
	{
		return new TryVoid1<>(op, prioritizeVmErrors, exceptionType);
	}

	public static <E extends Exception> TryVoid1<E> Try(final Runnable1<E> op, final Class<E> exceptionType)
	{
		return new TryVoid1<>(op, false, exceptionType);
	}

	/**
	 * Entry points for a plain java.lang.Runnable.
	 */
	public static TryVoidUnchecked Try(final java.lang.Runnable op, final boolean prioritizeVmErrors)
	{
		return new TryVoidUnchecked(op, prioritizeVmErrors);
	}

	public static TryVoidUnchecked Try(final java.lang.Runnable op)
	{
		return new TryVoidUnchecked(op, false);
	}

	/**
	 * Adds a second exception type. exceptionType from AbstractTry1 holds the first, and Run
	 * passes both to throwTyped in that order.
	 */
	static class AbstractTry2<T, E1 extends Exception, E2 extends Exception> extends AbstractTry1<T, E1>
	{
		final Class<E2> exceptionType2;

		AbstractTry2(final SupplierT<T> op, final boolean prioritizeVmErrors, final Class<E1> exceptionType1, final Class<E2> exceptionType2)
		{
			super(op, prioritizeVmErrors, exceptionType1);
			this.exceptionType2 = exceptionType2;
		}

		AbstractTry2(final Try<T> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2)
		{
			super(sample, exceptionType1);
			this.exceptionType2 = exceptionType2;
		}
	}

	/**
	 * Rethrows an error that matches either type unchanged, checking the first type before the
	 * second. Other checked exceptions are wrapped in RuntimeMaskedException.
	 */
	public static class Run2<T, E1 extends Exception, E2 extends Exception> extends AbstractTry2<T, E1, E2>
	{
		Run2(Try<T> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2)
		{
			super(sample, exceptionType1, exceptionType2);
		}

		public T Run() throws E1, E2
		{
			try
				{
					return run();
				}
			catch (Throwable error)
				{
					throwTyped(error, super.exceptionType, super.exceptionType2);
					throw new AssertionError(); //never
				}
		}
	}

	/**
	 * Run2 stage where MapErrors can still replace both declared types.
	 */
	public static class MapErrors2<T, E1 extends Exception, E2 extends Exception> extends Run2<T, E1, E2>
	{
		MapErrors2(Try<T> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2)
		{
			super(sample, exceptionType1, exceptionType2);
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X extends Exception> Run1<T, X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final Run1<T, X> r = new Run1(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception> Run2<T, X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final Run2<T, X1, X2> r = new Run2(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Run3<T, X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final Run3<T, X1, X2, X3> r = new Run3(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final Run1<T, RuntimeException> r = new Run1(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Finally stage keeping both types; the action may throw only E1 or E2.
	 */
	public static class Finally2<T, E1 extends Exception, E2 extends Exception> extends MapErrors2<T, E1, E2>
	{
		Finally2(Try<T> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2)
		{
			super(sample, exceptionType1, exceptionType2);
		}

		public MapErrors2<T, E1, E2> Finally(final Runnable2<E1, E2> Finally)
		{
			final MapErrors2<T, E1, E2> r = new MapErrors2<>(this, exceptionType, exceptionType2);
			r.setFinally(Finally::run);
			return r;
		}

		public MapErrors2<T, E1, E2> Finally(final BiFunction2<T, Throwable, T, E1, E2> Finally)
		{
			final MapErrors2<T, E1, E2> r = new MapErrors2<>(this, exceptionType, exceptionType2);
			r.setFinally(Finally::apply);
			return r;
		}
	}

	/**
	 * Entry stage for an operation throwing E1 or E2. CatchAndThrowOn keeps both types, while
	 * Catch declares the handler's types instead.
	 */
	public static class Try2<T, E1 extends Exception, E2 extends Exception> extends AbstractTry2<T, E1, E2>
	{
		Try2(final Supplier2<T, E1, E2> op, final boolean prioritizeVmErrors, final Class<E1> exceptionType1, final Class<E2> exceptionType2)
		{
			super(op::get, prioritizeVmErrors, exceptionType1, exceptionType2);
		}

		public Finally2<T, E1, E2> CatchAndThrowOn(final Consumer2<Throwable, E1, E2> onError)
		{
			final Finally2<T, E1, E2> r = new Finally2<>(this, exceptionType, exceptionType2);
			r.setOnError(onError::accept);
			return r;
		}

		public FinallyUnchecked<T> Catch(final Function<Throwable, T> onError)
		{
			final FinallyUnchecked<T> r = new FinallyUnchecked<>(this);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X extends Exception> Finally1<T, X> Catch(final Function1<Throwable, T, X> onError, final Class<X> exceptionType)
		{
			final Finally1<T, X> r = new Finally1<>(this, exceptionType);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> Finally2<T, X1, X2> Catch(
			final Function2<Throwable, T, X1, X2> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2)
		{
			final Finally2<T, X1, X2> r = new Finally2<>(this, exceptionType, exceptionType2);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Finally3<T, X1, X2, X3> Catch(
			final Function3<Throwable, T, X1, X2, X3> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2,
			final Class<X3> exceptionType3)
		{
			final Finally3<T, X1, X2, X3> r = new Finally3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public MapErrors2<T, E1, E2> Finally(final Runnable2<E1, E2> Finally)
		{
			final MapErrors2<T, E1, E2> r = new MapErrors2<>(this, exceptionType, exceptionType2);
			r.setFinally(Finally::run);
			return r;
		}

		public MapErrors2<T, E1, E2> Finally(final BiFunction2<T, Throwable, T, E1, E2> Finally)
		{
			final MapErrors2<T, E1, E2> r = new MapErrors2<>(this, exceptionType, exceptionType2);
			r.setFinally(Finally::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X extends Exception> Run1<T, X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final Run1<T, X> r = new Run1(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception> Run2<T, X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final Run2<T, X1, X2> r = new Run2(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Run3<T, X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final Run3<T, X1, X2, X3> r = new Run3(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final Run1<T, RuntimeException> r = new Run1(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Void form of Run2, narrowing failures to E1 or E2.
	 */
	public static class RunVoid2<E1 extends Exception, E2 extends Exception> extends AbstractTry2<Object, E1, E2>
	{
		RunVoid2(Try<Object> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2)
		{
			super(sample, exceptionType1, exceptionType2);
		}

		public void Run() throws E1, E2
		{
			try
				{
					run();
				}
			catch (Throwable error)
				{
					throwTyped(error, super.exceptionType, super.exceptionType2);
					throw new AssertionError(); //never
				}
		}
	}

	/**
	 * Void stage where MapErrors can still replace both types.
	 */
	public static class MapErrorsVoid2<E1 extends Exception, E2 extends Exception> extends RunVoid2<E1, E2>
	{
		MapErrorsVoid2(Try<Object> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2)
		{
			super(sample, exceptionType1, exceptionType2);
		}

		public <X extends Exception> RunVoid1<X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final RunVoid1<X> r = new RunVoid1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> RunVoid2<X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final RunVoid2<X1, X2> r = new RunVoid2<>(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> RunVoid3<X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final RunVoid3<X1, X2, X3> r = new RunVoid3<>(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final RunVoid1<RuntimeException> r = new RunVoid1<>(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Void finally stage keeping E1 and E2.
	 */
	public static class FinallyVoid2<E1 extends Exception, E2 extends Exception> extends MapErrorsVoid2<E1, E2>
	{
		FinallyVoid2(Try<Object> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2)
		{
			super(sample, exceptionType1, exceptionType2);
		}

		public MapErrorsVoid2<E1, E2> Finally(final Runnable2<E1, E2> Finally)
		{
			final MapErrorsVoid2<E1, E2> r = new MapErrorsVoid2<>(this, exceptionType, exceptionType2);
			r.setFinally(Finally::run);
			return r;
		}
	}

	/**
	 * Entry stage for an action throwing E1 or E2, wrapped as a supplier that returns null.
	 */
	public static class TryVoid2<E1 extends Exception, E2 extends Exception> extends AbstractTry2<Object, E1, E2>
	{
		TryVoid2(final Runnable2<E1, E2> op, final boolean prioritizeVmErrors, final Class<E1> exceptionType1, final Class<E2> exceptionType2)
		{
			super(
				() ->
				{
					op.run();
					return null;
				},
				prioritizeVmErrors,
				exceptionType1,
				exceptionType2
			);
		}

		public FinallyVoid2<E1, E2> CatchAndThrowOn(final Consumer2<Throwable, E1, E2> onError)
		{
			final FinallyVoid2<E1, E2> r = new FinallyVoid2<>(this, exceptionType, exceptionType2);
			r.setOnError(onError::accept);
			return r;
		}

		public FinallyVoidUnchecked Catch(final Consumer<Throwable> onError)
		{
			final FinallyVoidUnchecked r = new FinallyVoidUnchecked(this);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X extends Exception> FinallyVoid1<X> Catch(final Consumer1<Throwable, X> onError, final Class<X> exceptionType)
		{
			final FinallyVoid1<X> r = new FinallyVoid1<>(this, exceptionType);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> FinallyVoid2<X1, X2> Catch(
			final Consumer2<Throwable, X1, X2> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2)
		{
			final FinallyVoid2<X1, X2> r = new FinallyVoid2<>(this, exceptionType, exceptionType2);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> FinallyVoid3<X1, X2, X3> Catch(
			final Consumer3<Throwable, X1, X2, X3> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2,
			final Class<X3> exceptionType3)
		{
			final FinallyVoid3<X1, X2, X3> r = new FinallyVoid3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public MapErrorsVoid2<E1, E2> Finally(final Runnable2<E1, E2> Finally)
		{
			final MapErrorsVoid2<E1, E2> r = new MapErrorsVoid2<>(this, exceptionType, exceptionType2);
			r.setFinally(Finally::run);
			return r;
		}

		public <X extends Exception> RunVoid1<X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final RunVoid1<X> r = new RunVoid1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> RunVoid2<X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final RunVoid2<X1, X2> r = new RunVoid2<>(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> RunVoid3<X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final RunVoid3<X1, X2, X3> r = new RunVoid3<>(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final RunVoid1<RuntimeException> r = new RunVoid1<>(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Factories for operations with two checked types. The overloads without the flag pass false.
	 */
	public static <T, E1 extends Exception, E2 extends Exception> Try2<T, E1, E2> Try(
		final Supplier2<T, E1, E2> op,
		final boolean prioritizeVmErrors,
		final Class<E1> exceptionType1,
		final Class<E2> exceptionType2)
	{
		return new Try2<>(op, prioritizeVmErrors, exceptionType1, exceptionType2);
	}

	public static <T, E1 extends Exception, E2 extends Exception> Try2<T, E1, E2> Try(
		final Supplier2<T, E1, E2> op,
		final Class<E1> exceptionType1,
		final Class<E2> exceptionType2)
	{
		return Try(op, false, exceptionType1, exceptionType2);
	}

	public static <E1 extends Exception, E2 extends Exception> TryVoid2<E1, E2> Try(
		final Runnable2<E1, E2> op,
		final boolean prioritizeVmErrors,
		final Class<E1> exceptionType1,
		final Class<E2> exceptionType2)
	{
		return new TryVoid2<>(op, prioritizeVmErrors, exceptionType1, exceptionType2);
	}

	public static <E1 extends Exception, E2 extends Exception> TryVoid2<E1, E2> Try(
		final Runnable2<E1, E2> op,
		final Class<E1> exceptionType1,
		final Class<E2> exceptionType2)
	{
		return new TryVoid2<>(op, false, exceptionType1, exceptionType2);
	}

	/**
	 * Adds a third exception type, checked last by throwTyped.
	 */
	static class AbstractTry3<T, E1 extends Exception, E2 extends Exception, E3 extends Exception> extends AbstractTry2<T, E1, E2>
	{
		final Class<E3> exceptionType3;

		AbstractTry3(
			final SupplierT<T> op,
			final boolean prioritizeVmErrors,
			final Class<E1> exceptionType1,
			final Class<E2> exceptionType2,
			final Class<E3> exceptionType3)
		{
			super(op, prioritizeVmErrors, exceptionType1, exceptionType2);
			this.exceptionType3 = exceptionType3;
		}

		AbstractTry3(final Try<T> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2, final Class<E3> exceptionType3)
		{
			super(sample, exceptionType1, exceptionType2);
			this.exceptionType3 = exceptionType3;
		}
	}

	/**
	 * Rethrows an error matching any of the three types unchanged, testing them in order. Other
	 * checked exceptions are wrapped in RuntimeMaskedException.
	 */
	public static class Run3<T, E1 extends Exception, E2 extends Exception, E3 extends Exception> extends AbstractTry3<T, E1, E2, E3>
	{
		Run3(Try<T> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2, final Class<E3> exceptionType3)
		{
			super(sample, exceptionType1, exceptionType2, exceptionType3);
		}

		public T Run() throws E1, E2, E3
		{
			try
				{
					return run();
				}
			catch (Throwable error)
				{
					throwTyped(error, super.exceptionType, super.exceptionType2, super.exceptionType3);
					throw new AssertionError(); //never
				}
		}
	}

	/**
	 * Run3 stage where MapErrors can still replace the declared types.
	 */
	public static class MapErrors3<T, E1 extends Exception, E2 extends Exception, E3 extends Exception> extends Run3<T, E1, E2, E3>
	{
		MapErrors3(Try<T> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2, final Class<E3> exceptionType3)
		{
			super(sample, exceptionType1, exceptionType2, exceptionType3);
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X extends Exception> Run1<T, X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final Run1<T, X> r = new Run1(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception> Run2<T, X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final Run2<T, X1, X2> r = new Run2(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Run3<T, X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final Run3<T, X1, X2, X3> r = new Run3(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final Run1<T, RuntimeException> r = new Run1(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Finally stage keeping all three types; the action may throw only these.
	 */
	public static class Finally3<T, E1 extends Exception, E2 extends Exception, E3 extends Exception> extends MapErrors3<T, E1, E2, E3>
	{
		Finally3(Try<T> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2, final Class<E3> exceptionType3)
		{
			super(sample, exceptionType1, exceptionType2, exceptionType3);
		}

		public MapErrors3<T, E1, E2, E3> Finally(final Runnable3<E1, E2, E3> Finally)
		{
			final MapErrors3<T, E1, E2, E3> r = new MapErrors3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setFinally(Finally::run);
			return r;
		}

		public MapErrors3<T, E1, E2, E3> Finally(final BiFunction3<T, Throwable, T, E1, E2, E3> Finally)
		{
			final MapErrors3<T, E1, E2, E3> r = new MapErrors3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setFinally(Finally::apply);
			return r;
		}
	}

	/**
	 * Entry stage for an operation throwing E1, E2 or E3.
	 */
	public static class Try3<T, E1 extends Exception, E2 extends Exception, E3 extends Exception> extends AbstractTry3<T, E1, E2, E3>
	{
		Try3(
			final Supplier3<T, E1, E2, E3> op,
			final boolean prioritizeVmErrors,
			final Class<E1> exceptionType1,
			final Class<E2> exceptionType2,
			final Class<E3> exceptionType3)
		{
			super(op::get, prioritizeVmErrors, exceptionType1, exceptionType2, exceptionType3);
		}

		public Finally3<T, E1, E2, E3> CatchAndThrowOn(final Consumer3<Throwable, E1, E2, E3> onError)
		{
			final Finally3<T, E1, E2, E3> r = new Finally3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setOnError(onError::accept);
			return r;
		}

		public FinallyUnchecked<T> Catch(final Function<Throwable, T> onError)
		{
			final FinallyUnchecked<T> r = new FinallyUnchecked<>(this);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X extends Exception> Finally1<T, X> Catch(final Function1<Throwable, T, X> onError, final Class<X> exceptionType)
		{
			final Finally1<T, X> r = new Finally1<>(this, exceptionType);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> Finally2<T, X1, X2> Catch(
			final Function2<Throwable, T, X1, X2> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2)
		{
			final Finally2<T, X1, X2> r = new Finally2<>(this, exceptionType, exceptionType2);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Finally3<T, X1, X2, X3> Catch(
			final Function3<Throwable, T, X1, X2, X3> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2,
			final Class<X3> exceptionType3)
		{
			final Finally3<T, X1, X2, X3> r = new Finally3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setReturnOnError(onError::apply);
			return r;
		}

		public MapErrors3<T, E1, E2, E3> Finally(final Runnable3<E1, E2, E3> Finally)
		{
			final MapErrors3<T, E1, E2, E3> r = new MapErrors3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setFinally(Finally::run);
			return r;
		}

		public MapErrors3<T, E1, E2, E3> Finally(final BiFunction3<T, Throwable, T, E1, E2, E3> Finally)
		{
			final MapErrors3<T, E1, E2, E3> r = new MapErrors3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setFinally(Finally::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X extends Exception> Run1<T, X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final Run1<T, X> r = new Run1(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception> Run2<T, X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final Run2<T, X1, X2> r = new Run2(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> Run3<T, X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final Run3<T, X1, X2, X3> r = new Run3(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final Run1<T, RuntimeException> r = new Run1(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public Run1<T, RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Void form of Run3.
	 */
	public static class RunVoid3<E1 extends Exception, E2 extends Exception, E3 extends Exception> extends AbstractTry3<Object, E1, E2, E3>
	{
		RunVoid3(Try<Object> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2, final Class<E3> exceptionType3)
		{
			super(sample, exceptionType1, exceptionType2, exceptionType3);
		}

		public void Run() throws E1, E2, E3
		{
			try
				{
					run();
				}
			catch (Throwable error)
				{
					throwTyped(error, super.exceptionType, super.exceptionType2, super.exceptionType3);
					throw new AssertionError(); //never
				}
		}
	}

	/**
	 * Void stage where MapErrors can still replace all three types.
	 */
	public static class MapErrorsVoid3<E1 extends Exception, E2 extends Exception, E3 extends Exception> extends RunVoid3<E1, E2, E3>
	{
		MapErrorsVoid3(Try<Object> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2, final Class<E3> exceptionType3)
		{
			super(sample, exceptionType1, exceptionType2, exceptionType3);
		}

		public <X extends Exception> RunVoid1<X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final RunVoid1<X> r = new RunVoid1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> RunVoid2<X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final RunVoid2<X1, X2> r = new RunVoid2<>(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> RunVoid3<X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final RunVoid3<X1, X2, X3> r = new RunVoid3<>(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final RunVoid1<RuntimeException> r = new RunVoid1<>(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Void finally stage keeping the three types.
	 */
	public static class FinallyVoid3<E1 extends Exception, E2 extends Exception, E3 extends Exception> extends MapErrorsVoid3<E1, E2, E3>
	{
		FinallyVoid3(Try<Object> sample, final Class<E1> exceptionType1, final Class<E2> exceptionType2, final Class<E3> exceptionType3)
		{
			super(sample, exceptionType1, exceptionType2, exceptionType3);
		}

		public MapErrorsVoid3<E1, E2, E3> Finally(final Runnable3<E1, E2, E3> Finally)
		{
			final MapErrorsVoid3<E1, E2, E3> r = new MapErrorsVoid3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setFinally(Finally::run);
			return r;
		}
	}

	/**
	 * Entry stage for an action throwing E1, E2 or E3, wrapped as a supplier that returns null.
	 */
	public static class TryVoid3<E1 extends Exception, E2 extends Exception, E3 extends Exception> extends AbstractTry3<Object, E1, E2, E3>
	{
		TryVoid3(
			final Runnable3<E1, E2, E3> op,
			final boolean prioritizeVmErrors,
			final Class<E1> exceptionType1,
			final Class<E2> exceptionType2,
			final Class<E3> exceptionType3)
		{
			super(
				() ->
				{
					op.run();
					return null;
				},
				prioritizeVmErrors,
				exceptionType1,
				exceptionType2,
				exceptionType3
			);
		}

		public FinallyVoid3<E1, E2, E3> CatchAndThrowOn(final Consumer3<Throwable, E1, E2, E3> onError)
		{
			final FinallyVoid3<E1, E2, E3> r = new FinallyVoid3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setOnError(onError::accept);
			return r;
		}

		public FinallyVoidUnchecked Catch(final Consumer<Throwable> onError)
		{
			final FinallyVoidUnchecked r = new FinallyVoidUnchecked(this);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X extends Exception> FinallyVoid1<X> Catch(final Consumer1<Throwable, X> onError, final Class<X> exceptionType)
		{
			final FinallyVoid1<X> r = new FinallyVoid1<>(this, exceptionType);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> FinallyVoid2<X1, X2> Catch(
			final Consumer2<Throwable, X1, X2> onError,
			final Class<X1> exceptionType1,
			final Class<X2> exceptionType2)
		{
			final FinallyVoid2<X1, X2> r = new FinallyVoid2<>(this, exceptionType1, exceptionType2);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> FinallyVoid3<X1, X2, X3> Catch(
			final Consumer3<Throwable, X1, X2, X3> onError,
			final Class<X1> exceptionType,
			final Class<X2> exceptionType2,
			final Class<X3> exceptionType3)
		{
			final FinallyVoid3<X1, X2, X3> r = new FinallyVoid3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setReturnOnError(t ->
			{
				onError.accept(t);
				return null;
			});
			return r;
		}

		public MapErrorsVoid3<E1, E2, E3> Finally(final Runnable3<E1, E2, E3> Finally)
		{
			final MapErrorsVoid3<E1, E2, E3> r = new MapErrorsVoid3<>(this, exceptionType, exceptionType2, exceptionType3);
			r.setFinally(Finally::run);
			return r;
		}

		public <X extends Exception> RunVoid1<X> MapErrors(Function1<Throwable, X, X> mapper, Class<X> exceptionType)
		{
			final RunVoid1<X> r = new RunVoid1<>(this, exceptionType);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception> RunVoid2<X1, X2> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2)
		{
			final RunVoid2<X1, X2> r = new RunVoid2<>(this, exceptionType1, exceptionType2);
			r.setErrorMappers(mapper1::apply, mapper2::apply);
			return r;
		}

		public <X1 extends Exception, X2 extends Exception, X3 extends Exception> RunVoid3<X1, X2, X3> MapErrors(
			Function1<Throwable, X1, X1> mapper1,
			Class<X1> exceptionType1,
			Function1<Throwable, X2, X2> mapper2,
			Class<X2> exceptionType2,
			Function1<Throwable, X3, X3> mapper3,
			Class<X3> exceptionType3)
		{
			final RunVoid3<X1, X2, X3> r = new RunVoid3<>(this, exceptionType1, exceptionType2, exceptionType3);
			r.setErrorMappers(mapper1::apply, mapper2::apply, mapper3::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrors(Function<Throwable, RuntimeException> mapper)
		{
			final RunVoid1<RuntimeException> r = new RunVoid1<>(this, RuntimeException.class);
			r.setErrorMappers(mapper::apply);
			return r;
		}

		public RunVoid1<RuntimeException> MapErrorsToRuntimeException()
		{
			return MapErrors(this::asRuntimeException);
		}
	}

	/**
	 * Factories for operations with three checked types. The overloads without the flag pass
	 * false.
	 */
	public static <T, E1 extends Exception, E2 extends Exception, E3 extends Exception> Try3<T, E1, E2, E3> Try(
		final Supplier3<T, E1, E2, E3> op,
		final boolean prioritizeVmErrors,
		final Class<E1> exceptionType1,
		final Class<E2> exceptionType2,
		final Class<E3> exceptionType3)
	{
		return new Try3<>(op, prioritizeVmErrors, exceptionType1, exceptionType2, exceptionType3);
	}

	public static <T, E1 extends Exception, E2 extends Exception, E3 extends Exception> Try3<T, E1, E2, E3> Try(
		final Supplier3<T, E1, E2, E3> op,
		final Class<E1> exceptionType1,
		final Class<E2> exceptionType2,
		final Class<E3> exceptionType3)
	{
		return new Try3<>(op, false, exceptionType1, exceptionType2, exceptionType3);
	}

	public static <E1 extends Exception, E2 extends Exception, E3 extends Exception> TryVoid3<E1, E2, E3> Try(
		final Runnable3<E1, E2, E3> op,
		final boolean prioritizeVmErrors,
		final Class<E1> exceptionType1,
		final Class<E2> exceptionType2,
		final Class<E3> exceptionType3)
	{
		return new TryVoid3<>(op, prioritizeVmErrors, exceptionType1, exceptionType2, exceptionType3);
	}

	public static <E1 extends Exception, E2 extends Exception, E3 extends Exception> TryVoid3<E1, E2, E3> Try(
		final Runnable3<E1, E2, E3> op,
		final Class<E1> exceptionType1,
		final Class<E2> exceptionType2,
		final Class<E3> exceptionType3)
	{
		return new TryVoid3<>(op, false, exceptionType1, exceptionType2, exceptionType3);
	}

	/**
	 * Runs the supplier and unwraps one level of InvocationTargetException, so the reflective
	 * target's own exception surfaces. throwException then rethrows Errors and Exceptions
	 * unchanged and wraps any other throwable in RuntimeException.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> T invoke(final SupplierT<T> invokable) throws Exception
	{
		try
		{
			try
			{
				return invokable.get();
			}
			catch (InvocationTargetException ite)
			{
				throw ite.getTargetException();
			}
		}
		catch (Throwable t)
		{
			throwException(t);
			// Unreachable after throwException, which always throws.
			throw new AssertionError(t);
		}
	}

	/**
	 * Runs every runnable even if some of them fail; later failures are attached to the
	 * passed or first error as suppressed exceptions, which is thrown at the end.
	 */
	public static void runAllT(final Throwable error, final Iterator<? extends RunnableT> runnables) throws Throwable
	{
		// With a null iterator the method returns at once, and the passed error is not thrown.
		if (runnables == null)
		{
			return;
		}
		Throwable e = error;
		RunnableT r;
		while (runnables.hasNext())
		{
			r = runnables.next();
			// A null entry is skipped and does not count as a failure.
			if (r == null) //tolerate 'null'
			{
				continue;
			}
			try {
				r.run();
			} catch (Throwable t) {
				// Uses suppress with prioritizeVmErrors false, so the first failure stays primary
				// unless a later Error arrives. For example, an IOException a followed by an
				// OutOfMemoryError b throws b with a suppressed.
				e = suppress(e, t);
			}
		}
		if (e != null)
		{
			throw e;
		}
	}

	public static void runAllT(final Throwable error, final Iterable<? extends RunnableT> runnables) throws Throwable
	{
		// A null iterable stays null, so nothing runs and nothing is thrown.
		runAllT(error, runnables == null ? null : runnables.iterator());
	}

	/**
	 * Adapts each element to a RunnableT lazily, as runAllT pulls it. A null element becomes a
	 * no-op rather than reaching map.
	 */
	private static <T> Iterator<RunnableT> asRunnablesT(final Iterator<T> iterator, final Function<T, RunnableT> map)
	{
		return iterator == null ? null : new Iterator<RunnableT>()
		{
			@Override
			public boolean hasNext()
			{
				return iterator.hasNext();
			}

			@Override
			public RunnableT next()
			{
				final T t = iterator.next();
				return t == null ? () -> {} : map.apply(t);
			}
		};
	}

	private static <T> Iterable<? extends RunnableT> asRunnablesT(final Iterable<T> iterable, final Function<T, RunnableT> map)
	{
		// The returned iterable creates a fresh adapting iterator each time iterator() is called.
		return iterable == null ? null : () -> asRunnablesT(iterable.iterator(), map);
	}

	/**
	 * Runs every action, then narrows the combined failure. An E comes out unchanged, as do
	 * unchecked throwables, and other checked ones are wrapped by throwTyped.
	 */
	public static <E extends Exception, R extends Runnable1<E>> void runAll(
		final E error,
		final Iterable<R> runnables,
		final Class<E> exceptionType) throws E
	{
		try
			{
				// r::run adapts the caller's action type to RunnableT.
				runAllT(error, asRunnablesT(runnables, r -> r::run));
			}
		catch (Throwable e)
			{
				throwTyped(e, exceptionType);
				throw new AssertionError(e);
			}
	}

	public static <E extends Exception, R extends Runnable1<E>> void runAll(
		final Iterable<R> runnables,
		final Class<E> exceptionType) throws E
	{
		runAll(null, runnables, exceptionType);
	}

	@SafeVarargs
	public static <E extends Exception> void runAll(final Class<E> exceptionType, final Runnable1<E>... runnables) throws E
	{
		runAll(null, runnables == null ? null : Arrays.asList(runnables), exceptionType);
	}

	/**
	 * Two-type variant; the combined failure is rethrown unchanged when it matches either type.
	 */
	public static <E1 extends Exception, E2 extends Exception, R extends Runnable2<E1, E2>> void runAll(final E1 error, final Iterable<R> runnables, final Class<E1> exceptionType1, final Class<E2> exceptionType2) throws E1, E2
	{
		try
			{
				runAllT(error, asRunnablesT(runnables, r -> r::run));
			}
		catch (Throwable t)
			{
				throwTyped(t, exceptionType1, exceptionType2);
				throw new AssertionError(t);
			}
	}

	public static <E1 extends Exception, E2 extends Exception, R extends Runnable2<E1, E2>> void runAll(final Iterable<R> runnables, final Class<E1> exceptionType1, final Class<E2> exceptionType2) throws E1, E2
	{
		runAll(null, runnables, exceptionType1, exceptionType2);
	}

	@SafeVarargs
	public static <E1 extends Exception, E2 extends Exception> void runAll(final Class<E1> exceptionType1, final Class<E2> exceptionType2, final Runnable2<E1, E2>... runnables) throws E2, E1
	{
		runAll(null, runnables == null ? null : Arrays.asList(runnables), exceptionType1, exceptionType2);
	}

	/**
	 * Three-type variant of the same narrowing.
	 */
	public static <E1 extends Exception, E2 extends Exception, E3 extends Exception, R extends Runnable3<E1, E2, E3>> void runAll(final E1 error, final Iterable<R> runnables, final Class<E1> exceptionType1, final Class<E2> exceptionType2, final Class<E3> exceptionType3) throws E1, E2, E3
	{
		try
			{
				runAllT(error, asRunnablesT(runnables, r -> r::run));
			}
		catch (Throwable t)
			{
				throwTyped(t, exceptionType1, exceptionType2, exceptionType3);
				throw new AssertionError(t);
			}
	}

	public static <E1 extends Exception, E2 extends Exception, E3 extends Exception, R extends Runnable3<E1, E2, E3>> void runAll(final Iterable<R> runnables, final Class<E1> exceptionType1, final Class<E2> exceptionType2, final Class<E3> exceptionType3) throws E1, E2, E3
	{
		runAll(null, runnables, exceptionType1, exceptionType2, exceptionType3);
	}

	@SafeVarargs
	public static <E1 extends Exception, E2 extends Exception, E3 extends Exception> void runAll(final Class<E1> exceptionType1, final Class<E2> exceptionType2, final Class<E3> exceptionType3, final Runnable3<E1, E2, E3>... runnables) throws E1, E2, E3
	{
		runAll(null, runnables == null ? null : Arrays.asList(runnables), exceptionType1, exceptionType2, exceptionType3);
	}

	/**
	 * The combined failure goes through throwException, so Errors and Exceptions arrive unchanged
	 * and other throwables are wrapped in RuntimeException.
	 */
	@Deprecated
	public static <R extends Runnable> void runAll(final Throwable error, final Iterable<R> runnables) throws Exception
	{
		try
			{
				runAllT(error, asRunnablesT(runnables, r -> r::run));
			}
		catch (Throwable t)
			{
				throwException(t);
				throw new AssertionError(t);
			}
	}

	/**
	 * The combined failure goes through throwRuntimeException, so a checked one, including a
	 * checked error passed in, is wrapped in RuntimeMaskedException.
	 */
	public static <R extends java.lang.Runnable> void runAllUnchecked(final Throwable error, final Iterator<R> runnables)
	{
		try
			{
				runAllT(error, asRunnablesT(runnables, r -> r::run));
			}
		catch (Throwable t)
			{
				throwRuntimeException(t);
				throw new AssertionError(t);
			}
	}

	public static <R extends java.lang.Runnable> void runAllUnchecked(final Throwable error, final Iterable<R> runnables)
	{
		runAllUnchecked(error, runnables == null ? null : runnables.iterator());
	}

	public static void runAllUnchecked(final Iterator<? extends java.lang.Runnable> runnables)
	{
		runAllUnchecked(null, runnables);
	}

	public static void runAllUnchecked(final Iterable<? extends java.lang.Runnable> runnables)
	{
		runAllUnchecked(null, runnables);
	}

	public static void runAllUnchecked(final java.lang.Runnable... runnables)
	{
		runAllUnchecked(null, runnables == null ? null : Arrays.asList(runnables));
	}

	/**
	 * Runs the actions with no earlier error to merge into.
	 */
	public static void runAll(final Iterable<? extends Runnable> runnables) throws Exception
	{
		runAll((Throwable) null, runnables);
	}

	public static void runAll(final Runnable... runnables) throws Exception
	{
		runAll(Arrays.asList(runnables));
	}

	/**
	 * Runs callable, then the actions in a Finally step whether or not callable failed. A failure
	 * of the actions is merged with the callable's through suppress, and the callable's Exceptions
	 * keep their type.
	 */
	@Deprecated
	public static <T> T runAll(final Callable<T> callable, final Iterable<? extends Runnable> runnables) throws Exception
	{
		return Try(callable::call, Exception.class).Finally(() -> runAll(runnables)).Run();
	}

	/**
	 * Unchecked form: runs supplier, then the actions in a Finally step, with every failure
	 * surfacing unchecked.
	 */
	@Deprecated
	public static <T> T runAll(final Supplier<T> supplier, final Iterable<? extends java.lang.Runnable> runnables)
	{
		return Try(supplier).Finally(() -> runAllUnchecked(null, runnables)).Run();
	}

	/**
	 * Closes every closeable in iteration order even when some fail, merging each failure into
	 * error through suppress. A null entry maps to a null action, which asRunnablesT turns into a
	 * no-op.
	 */
	public static void closeAll(final Throwable error, final Iterable<? extends AutoCloseable> closeables) throws Exception
	{
		runAll(
			error,
			closeables == null ? null :
				() ->
				{
					final Iterator<? extends AutoCloseable> i = closeables.iterator();
					// Adapts lazily, so each closeable is fetched from the iterator only when its
					// turn comes.
					return new Iterator<Runnable>()
						{
							@Override
							public boolean hasNext()
							{
								return i.hasNext();
							}

							@Override
							public Runnable next()
							{
								final AutoCloseable c = i.next();
								return c == null ? null : c::close;
							}
						};
				});
	}

	public static void closeAll(final Iterable<? extends AutoCloseable> autoCloseables) throws Exception
	{
		closeAll(null, autoCloseables);
	}

	public static void closeAll(final Throwable error, final AutoCloseable... closeables) throws Exception
	{
		closeAll(error, closeables == null ? null : Arrays.asList(closeables));
	}

	public static void closeAll(final AutoCloseable... closeables) throws Exception
	{
		closeAll(null, closeables);
	}

	/**
	 * Returns {@code System.getProperty(String)} or throws a {@link MissingValueException} if the result is null or has a length of zero.
	 *
	 * @return a system property value
	 */
	public static String forceGetSystemProperty(String name)
	{
		String s = System.getProperty(name);
		if (s != null && s.length() != 0)
		{
			return s;
		}

		throw new MissingValueException("system-property \"" + name + "\" not set");
	}

	/**
	 * Reads the source once and calls target only with a non-null value, so a null source leaves
	 * the target's current value in place. Exceptions of type E from either side propagate.
	 */
	public static <T, E extends Exception> void copyIfSet(final Supplier1<T, E> source, final Consumer1<T, E> target) throws E
	{
		final T value = source.get();
		if (value != null)
		{
			target.accept(value);
		}
	}

	/**
	 * Swaps the current thread's context class loader for the duration of op and restores the
	 * previous one in finally, even when op throws, so nested calls unwind in order. Other threads
	 * never see the change.
	 */
	public static <T, E extends Exception> T withContextClassLoader(final Supplier1<T, E> op, final ClassLoader classLoader) throws E
	{
		final Thread currentThread = Thread.currentThread();
		final ClassLoader previousContextClassLoader = currentThread.getContextClassLoader();
		try
			{
				currentThread.setContextClassLoader(classLoader);
				return op.get();
			}
		finally
			{
				currentThread.setContextClassLoader(previousContextClassLoader);
			}
	}

	public static <T, E extends Exception> T withContextClassLoader(final Supplier1<T, E> op) throws E
	{
		// Uses the loader that loaded the runtime class of op.
		return withContextClassLoader(op, op.getClass().getClassLoader());
	}

	/**
	 * Runtime exceptions pass through unchanged and checked ones are wrapped in
	 * RuntimeMaskedException. Errors are not caught here and propagate directly.
	 */
	public static <T> T noCheckedExceptions(final Supplier1<T, Exception> operation)
	{
		try
			{
				return operation.get();
			}
		catch (Exception e)
			{
				throwRuntimeException(e);
				throw new AssertionError(e);
			}
	}

	public static void noCheckedExceptions(final Runnable1<Exception> operation)
	{
		try
			{
				operation.run();
			}
		catch (Exception e)
			{
				throwRuntimeException(e);
				throw new AssertionError(e);
			}
	}

	/**
	 * Calls the suppliers one at a time, in order, and returns the first value that passes test
	 * without calling the rest. A null array or no match returns null. An exception of type E from
	 * a supplier or from the test stops the search.
	 */
	@SafeVarargs
	public static <T, E extends Exception> T firstMatching(final Predicate1<T, E> test, final Supplier1<T, E>... suppliers) throws E
	{
		if (suppliers != null)
		{
			T t;
			for (Supplier1<T, E> supplier : suppliers)
			{
				if (test.test(t = supplier.get()))
				{
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Example: suppliers returning null, then "x", then throwing give "x", and the third supplier
	 * is never called.
	 */
	@SafeVarargs
	public static <T, E extends Exception> T firstNotNull(final Supplier1<T, E>... suppliers) throws E
	{
		return firstMatching(Objects::nonNull, suppliers);
	}
}
