/*
 * Two-argument consumer whose accept may throw any Throwable, errors included.
 */
package de.sytavia.sst.shared.lang;

public interface BiConsumerT<T, U> {

    void accept(T t, U u) throws Throwable;

}
