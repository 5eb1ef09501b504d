package de.sytavia.sst.shared.lang.reflect;

import de.sytavia.sst.shared.lang.LangBaseUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * implementation of {@link Reader} that invokes a getter-method
 */

public class MethodReader<T, B> implements Reader<T, B> {

	/**
	 * Creates an instance.
	 */

	public MethodReader(Method m) {
		method = m;
	}

	/**
	 * Method that is used to read data from some bean.
	 *
	 * @param bean the bean
	 * @return the read value
	 */

	@Override
	public T read(B bean) throws Exception {
		try {
			return (T) method.invoke(bean);
		} catch (InvocationTargetException e) {
			// Passes on the getter's own exception instead of the reflective wrapper. The return
			// below only applies if throwException returns normally.
			LangBaseUtils.throwException(e.getTargetException());
			return null;
		}
	}

	private final Method method;
}
