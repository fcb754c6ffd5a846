// Stand-in for the AltBeacon library's org.altbeacon.beacon.Identifier (device library): a beacon
// identifier (UUID or 16-bit number) compared by value.
package org.altbeacon.beacon;

public class Identifier implements Comparable<Identifier> {

	private final String value;

	private Identifier(String value) {
		this.value = value;
	}

	public static Identifier fromInt(int intValue) {
		if (intValue < 0 || intValue > 0xFFFF) {
			throw new IllegalArgumentException("Identifiers can only be constructed from integers between 0 and 65535 (inclusive).");
		}
		return new Identifier(String.valueOf(intValue));
	}

	/** Decimal numbers, 0x-hex numbers and UUID strings, as the library accepts them. */
	public static Identifier parse(String stringValue) {
		if (stringValue == null) {
			throw new NullPointerException("Identifiers cannot be constructed from null pointers");
		}
		if (stringValue.startsWith("0x")) {
			return fromInt(Integer.parseInt(stringValue.substring(2), 16));
		}
		return new Identifier(stringValue.toLowerCase());
	}

	public int toInt() {
		return Integer.parseInt(value);
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public boolean equals(Object that) {
		return that instanceof Identifier && ((Identifier) that).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public int compareTo(Identifier that) {
		return value.compareTo(that.value);
	}
}
