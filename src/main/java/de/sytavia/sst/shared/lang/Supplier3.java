package de.sytavia.sst.shared.lang;

/**
 * variant of {@link Supplier1} that supports three exception-types
 *
 * @param <T>  the type of the result of the supply-operation
 * @param <E1> the type of the first possible {@link Exception}
 * @param <E2> the type of the second possible {@link Exception}
 * @param <E3> the type of the third possible {@link Exception}
 */

public interface Supplier3<T, E1 extends Exception, E2 extends Exception, E3 extends Exception> {

	/**
	 * @see Supplier#get()
	 */

	T get() throws E1, E2, E3;
}
