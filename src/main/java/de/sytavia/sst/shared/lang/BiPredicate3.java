/*
 * Two-argument boolean test whose test method declares checked exceptions E1, E2, E3.
 */
package de.sytavia.sst.shared.lang;

public interface BiPredicate3<T, U, E1 extends Exception, E2 extends Exception, E3 extends Exception> {

    boolean test(T t, U u) throws E1, E2, E3;

}
