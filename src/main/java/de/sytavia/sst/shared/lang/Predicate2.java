/*
 * One-argument boolean test whose test method declares checked exceptions E1 and E2.
 */
package de.sytavia.sst.shared.lang;

public interface Predicate2<T,E1 extends Exception,E2 extends Exception> {

	boolean test(T t) throws E1,E2;

}
