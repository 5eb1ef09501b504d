/*
 * Two-argument boolean test whose test method declares checked exceptions E1 and E2.
 */
package de.sytavia.sst.shared.lang;

public interface BiPredicate2<T, U, E1 extends Exception, E2 extends Exception> {

    boolean test(T t, U u) throws E1, E2;

}
