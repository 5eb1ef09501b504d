package de.sytavia.sst.shared.lang.reflect;

/**
 * method for reading from and writing to some data
 */

public interface Accessor<T, B> {
}
