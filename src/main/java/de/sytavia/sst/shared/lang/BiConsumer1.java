package de.sytavia.sst.shared.lang;

/**
 * A consumer like BiConsumer, but it can work on BiConsumer1 level.
 * The signature for the consumer-generic is not <?|Throwable>, but BiConsumer1<?|Exception>
 */
public interface BiConsumer1<T, U, E extends Exception> {

    /**
     * Two-argument action whose accept may throw the single checked exception E.
     */
    void accept(T t, U u) throws E;

}
