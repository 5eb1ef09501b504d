package de.sytavia.sst.shared.lang;

/**
 * variant of {@link Supplier} that supports an exception-type
 *
 * @param <T> the type of the result of the supply-operation
 * @param <E> the type of the possible {@link Exception}
 */

public interface Supplier1<T, E extends Exception> {

	/**
	 * @see Supplier#get()
	 */

	T get() throws E;
}
