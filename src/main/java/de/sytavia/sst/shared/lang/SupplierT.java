package de.sytavia.sst.shared.lang;

/**
 * variant of {@link Supplier} that supports {@link Throwable} as possible exception-type
 *
 * @param <T> the type of the result of the supply-operation
 */

public interface SupplierT<T> {

	/**
	 * @see Supplier#get()
	 */

	T get() throws Throwable;
}
