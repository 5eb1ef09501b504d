package de.sytavia.sst.shared.lang;

/**
 * variant of {@link Runnable} that supports {@link Throwable} as possible exception-type
 */

public interface RunnableT {

	/**
	 * @see Runnable#run()
	 */

	void run() throws Throwable;
}
