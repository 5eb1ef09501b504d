package de.sytavia.sst.shared.lang;

/**
 * A predicate similar to {@link Predicate}, but it can work on Functional1 level.
 * The signature for the predicate-generic is not <?|Throwable>, but Predicate<?|Exception>
 */
public interface Predicate1<T,E extends Exception> {

	/**
	 * One-argument test that may throw the single checked exception E.
	 */
	boolean test(T t) throws E;

}
