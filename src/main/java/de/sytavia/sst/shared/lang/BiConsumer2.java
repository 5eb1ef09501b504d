/*
 * Two-argument consumer whose accept declares checked exceptions E1 and E2.
 */
package de.sytavia.sst.shared.lang;

public interface BiConsumer2<T, U, E1 extends Exception, E2 extends Exception> {

    void accept(T t, U u) throws E1, E2;

}
