/*
 * One-argument function returning R whose apply may throw any Throwable.
 */
package de.sytavia.sst.shared.lang;

public interface FunctionT<T, R> {

    R apply(T t) throws Throwable;

}
