/*
 * Abstract Callable that hands the subclass's callWithContextClassLoader, together with the chosen
 * class loader, to LangBaseUtils.withContextClassLoader. call delegates to call2, which keeps the
 * narrower exception type E for callers that invoke it directly.
 */
package de.sytavia.sst.shared.lang;

import java.util.concurrent.Callable;

/**
 * Run your implementation in a ClassLoader of your choice.
 * @deprecated
 */
@Deprecated
public abstract class CallWithContextClassLoader<T,E extends Exception> implements Callable<T>{
	
	private final ClassLoader classLoader;

	public CallWithContextClassLoader(ClassLoader classLoader) {
		// A null loader falls back to the loader that defined the concrete subclass.
		this.classLoader=classLoader==null?getClass().getClassLoader():classLoader;
	}
	
	public CallWithContextClassLoader() {
		this(null);
	}

	@Override
	public T call() throws Exception{
		return call2();
	}
	public T call2() throws E{
		return LangBaseUtils.withContextClassLoader(CallWithContextClassLoader.this::callWithContextClassLoader, classLoader);
	}

	protected abstract T callWithContextClassLoader() throws E;

}
