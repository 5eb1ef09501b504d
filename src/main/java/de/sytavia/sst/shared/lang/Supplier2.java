package de.sytavia.sst.shared.lang;

/**
 * variant of {@link Supplier1} that supports two exception-types
 *
 * @param <T>  the type of the result of the supply-operation
 * @param <E1> the type of the first possible {@link Exception}
 * @param <E2> the type of the second possible {@link Exception}
 */

public interface Supplier2<T, E1 extends Exception, E2 extends Exception> {

	/**
	 * @see Supplier#get()
	 */

	T get() throws E1, E2;
}
