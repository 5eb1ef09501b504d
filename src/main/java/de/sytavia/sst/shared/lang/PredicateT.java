/*
 * One-argument boolean test whose test method may throw any Throwable.
 */
package de.sytavia.sst.shared.lang;

public interface PredicateT<T> {

	boolean test(T t) throws Throwable;

}
