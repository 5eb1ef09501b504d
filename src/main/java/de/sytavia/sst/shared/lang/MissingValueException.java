package de.sytavia.sst.shared.lang;

/**
 * runtime-exception for a value that is required but not set
 */
public class MissingValueException extends RuntimeException {

	/**
	 * @param message the description of the missing value
	 */
	public MissingValueException(String message) {
		super(message);
	}
}
