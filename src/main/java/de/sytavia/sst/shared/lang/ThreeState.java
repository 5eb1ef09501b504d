package de.sytavia.sst.shared.lang;

import java.io.Serializable;

/**
 * more or less like a {@link Boolean}, but with 3 possible values
 */

public class ThreeState implements Comparable, Serializable {

	public static final int VALUE_TRUE = 1;
	public static final int VALUE_FALSE = 0;
	public static final int VALUE_UNKNOWN = 2;

	/**
	 * The three constants are the only instances created here, and equals compares only the int
	 * value. Deserialization makes new instances, so compare with equals rather than ==.
	 */
	public static final ThreeState TRUE = new ThreeState(VALUE_TRUE);
	public static final ThreeState FALSE = new ThreeState(VALUE_FALSE);
	public static final ThreeState UNKNOWN = new ThreeState(VALUE_UNKNOWN);

	/**
	 * Creates the object.
	 *
	 * @param val the initial data
	 */
	private ThreeState(int val) {
		this.value = val;
	}

	/**
	 * @return the current value
	 */

	public int getValue() {
		return value;
	}

	/**
	 * Compares this object with the specified object for equality.<br>
	 *
	 * @return true or false
	 */

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ThreeState && ((ThreeState) obj).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public int compareTo(Object o) {
		// Orders FALSE (0) before TRUE (1) before UNKNOWN (2).
		return value - ((ThreeState) o).value;
	}

	/**
	 * Creates an instance for the specified data.
	 *
	 * @param b the data
	 * @return the instance
	 */

	public static ThreeState fromBoolean(final Boolean b) {
		// null maps to UNKNOWN; otherwise the Boolean's value decides between TRUE and FALSE.
		return fromBooleans(b != null, b != null && b);
	}

	/**
	 * Creates an instance for the specified data.
	 *
	 * @param known indicates if the value is known or not
	 * @param value the value
	 * @return the instance
	 */

	public static ThreeState fromBooleans(final boolean known, final boolean value) {
		return known ? (value ? TRUE : FALSE) : UNKNOWN;
	}

	/**
	 * Returns the human-readable representation of this object.
	 *
	 * @return the obtained string
	 */

	@Override
	public String toString() {
		switch (value) {
			case VALUE_FALSE:
				return "false";
			case VALUE_TRUE:
				return "true";
			case VALUE_UNKNOWN:
				return "unknown";
			default:
				return null;
		}
	}

	private final int value;
}
