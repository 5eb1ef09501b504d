/*
 * Two-argument function returning R whose apply declares one checked exception E.
 */
package de.sytavia.sst.shared.lang;

public interface BiFunction1<T, U, R, E extends Exception> {

    R apply(T t, U u) throws E;

}
