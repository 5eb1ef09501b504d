package de.sytavia.sst.shared.lang;

/**
 * A consumer like {@link Consumer}, but it can work on Functional1 level.
 * The signature for the consumer-generic is not <?|Throwable>, but Consumer1<?|Exception>
 */
public interface Consumer1<T, E extends Exception> {

    /**
     * One-argument action whose accept may throw the single checked exception E.
     */
    void accept(T t) throws E;

}
