/*
 * One-argument consumer whose accept may throw any Throwable, errors included.
 */
package de.sytavia.sst.shared.lang;

public interface ConsumerT<T> {

    void accept(T t) throws Throwable;

}
