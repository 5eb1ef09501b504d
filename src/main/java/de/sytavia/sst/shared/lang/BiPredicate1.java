/*
 * Two-argument boolean test whose test method declares one checked exception E.
 */
package de.sytavia.sst.shared.lang;

public interface BiPredicate1<T, U, E extends Exception> {

    boolean test(T t, U u) throws E;

}
