package de.sytavia.sst.shared.lang.reflect;

/**
 * Read side of an Accessor; it may throw any checked exception.
 */
public interface Reader<T, B> extends Accessor<T, B> {

	/**
	 * Method that is used to read data from some bean.
	 *
	 * @param bean the bean
	 * @return the read value
	 */

	T read(B bean) throws Exception;
}
