/*
 * Two-argument boolean test whose test method may throw any Throwable.
 */
package de.sytavia.sst.shared.lang;

public interface BiPredicateT<T, U> {

    boolean test(T t, U u) throws Throwable;

}
