/*
 * Two-argument function returning R whose apply may throw any Throwable.
 */
package de.sytavia.sst.shared.lang;

public interface BiFunctionT<T, U, R> {

    R apply(T t, U u) throws Throwable;

}
