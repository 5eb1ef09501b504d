package de.sytavia.sst.shared.lang.reflect;

/**
 * Write side of an Accessor; it may throw any checked exception.
 */
public interface Writer<T, B> extends Accessor<T, B> {

	/**
	 * Method that is used to write data to some bean.
	 *
	 * @param bean  the bean
	 * @param value the value to write
	 */

	void write(B bean, T value) throws Exception;
}
