package de.sytavia.sst.shared.lang;

/**
 * A Functional1 version of Runnable.
 * @deprecated
 */
@Deprecated
public interface Runnable<E extends Exception> extends Runnable1<E>{

}
