package de.sytavia.sst.shared.lang;

/**
 * variant of {@link Runnable} that supports an exception-type
 *
 * @param <E> the type of the possible {@link Exception}
 */

public interface Runnable1<E extends Exception> {

	/**
	 * @see Runnable#run()
	 */

	void run() throws E;
}
