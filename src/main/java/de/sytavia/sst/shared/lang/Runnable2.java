package de.sytavia.sst.shared.lang;

/**
 * variant of {@link Runnable1} that supports two exception-types
 *
 * @param <E1> the type of the first possible {@link Exception}
 * @param <E2> the type of the second possible {@link Exception}
 */

public interface Runnable2<E1 extends Exception, E2 extends Exception> {

	/**
	 * @see Runnable#run()
	 */

	void run() throws E1, E2;
}
