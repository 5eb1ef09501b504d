/*
 * Two-argument consumer whose accept declares checked exceptions E1, E2 and E3.
 */
package de.sytavia.sst.shared.lang;

public interface BiConsumer3<T, U, E1 extends Exception, E2 extends Exception, E3 extends Exception> {

    void accept(T t, U u) throws E1, E2, E3;

}
