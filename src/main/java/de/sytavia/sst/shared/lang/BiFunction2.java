/*
 * Two-argument function returning R whose apply declares checked exceptions E1 and E2.
 */
package de.sytavia.sst.shared.lang;

public interface BiFunction2<T, U, R, E1 extends Exception, E2 extends Exception> {

    R apply(T t, U u) throws E1, E2;

}
