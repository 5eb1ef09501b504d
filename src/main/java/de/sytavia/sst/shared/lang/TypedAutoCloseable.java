package de.sytavia.sst.shared.lang;

/**
 * variant of {@link AutoCloseable} that supports an exception-type
 *
 * @param <E> the type of the possible {@link Exception}
 */

public interface TypedAutoCloseable<E extends Exception> extends AutoCloseable {

	/**
	 * @see AutoCloseable#close()
	 */

	@Override
	void close() throws E;
}
