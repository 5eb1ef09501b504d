package de.sytavia.sst.shared.lang.reflect;

import de.sytavia.sst.shared.lang.LangBaseUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * implementation of {@link Writer} that invokes a setter-method
 */

public class MethodWriter<T, B> implements Writer<T, B> {

	/**
	 * Creates an instance.
	 */

	public MethodWriter(Method m) {
		method = m;
	}

	/**
	 * Method that is used to write data to some bean.
	 *
	 * @param bean  the bean
	 * @param value the value to write
	 */

	@Override
	public void write(B bean, T value) throws Exception {
		try {
			method.invoke(bean, value);
		} catch (InvocationTargetException e) {
			// Passes on the setter's own exception instead of the reflective wrapper, so callers
			// see what the setter threw.
			LangBaseUtils.throwException(e.getTargetException());
		}
	}

	private final Method method;
}
