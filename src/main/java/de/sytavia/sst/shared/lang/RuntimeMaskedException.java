package de.sytavia.sst.shared.lang;

/**
 * runtime-exception wrapping another throwable; a wrapped RuntimeMaskedException is replaced by its own cause
 */
public final class RuntimeMaskedException extends RuntimeException {

	/**
	 * @param cause the cause of this exception
	 */
	public RuntimeMaskedException(Throwable cause) {
		// A wrapped mask is replaced by its own cause, so masks are never nested one inside
		// another.
		super(cause instanceof RuntimeMaskedException ? ((RuntimeMaskedException) cause).getCause() : cause);
	}
}
