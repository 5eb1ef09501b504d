/*
 * Two-argument function returning R whose apply declares checked exceptions E1, E2, E3.
 */
package de.sytavia.sst.shared.lang;

public interface BiFunction3<T, U, R, E1 extends Exception, E2 extends Exception, E3 extends Exception> {

    R apply(T t, U u) throws E1, E2, E3;

}
