/*
 * Declares an enum, two interfaces and an implementation whose methods take strings, ints, enum
 * constants and interface-typed arguments, giving the cross-loader test one case per kind of
 * value.
 */
package de.sytavia.sst.shared.lang.proxy;

/**
 * Types that ClassLoaderFacadeInvocationHandlerTest loads through two separate class loaders.
 */
public class Greeting {

	public enum Mood {
		HAPPY, SAD
	}

	public interface Named {
		String name();
	}

	public interface Greeter {
		String plain(String s, int n);

		Mood flip(Mood m);

		String greet(Named n, Mood m);
	}

	public static class Impl implements Greeter {
		@Override
		public String plain(String s, int n) {
			// A negative count throws, which gives the test an exception to follow across the
			// proxy.
			if (n < 0)
				throw new IllegalArgumentException(s);
			return s + n;
		}

		@Override
		public Mood flip(Mood m) {
			return m == Mood.HAPPY ? Mood.SAD : Mood.HAPPY;
		}

		@Override
		public String greet(Named n, Mood m) {
			return (m == Mood.HAPPY ? "Hi " : "Bye ") + n.name();
		}
	}
}
