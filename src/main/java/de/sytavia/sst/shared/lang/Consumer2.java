/*
 * One-argument consumer whose accept declares checked exceptions E1 and E2.
 */
package de.sytavia.sst.shared.lang;

public interface Consumer2<T, E1 extends Exception, E2 extends Exception> {

    void accept(T t) throws E1, E2;

}
