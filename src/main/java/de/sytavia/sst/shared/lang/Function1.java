/*
 * One-argument function returning R whose apply declares one checked exception E.
 */
package de.sytavia.sst.shared.lang;

public interface Function1<T, R, E extends Exception> {

    R apply(T t) throws E;

}
