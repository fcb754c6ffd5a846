package com.zentetix.framework;

import java.math.BigDecimal;

/**
 * Utility class for handling and converting various number types.
 * 
 */
public final class NumberUtils {

	/**
	 * Round a BigDecimal value to a number of decimal places with the
	 * appropriate rounding mechanism, as specified by <code>roundUp</code>.
	 * 
	 * @param number
	 *            A big decimal
	 * @param decimalPlaces
	 *            The number of decimals (above zero) to round <code>number</code> to.
	 * @param roundUp
	 *            round up ({@code true}), or down ({@code false}).
	 * @return The rounded BigDecimal value.
	 * 
	 * @throws NumberFormatException
	 */
	public static BigDecimal round(BigDecimal number, int decimalPlaces, boolean roundUp) throws NumberFormatException {
		return number.setScale(decimalPlaces, roundUp ? BigDecimal.ROUND_UP : BigDecimal.ROUND_DOWN);
	}

	/**
	 * Convert a long to an int value safely, that is by checking if <code>l</code> could fit within an int type.
	 * 
	 * @param l
	 * @return <code>l</code> as an int.
	 * @throws IllegalArgumentException
	 *             If <code>l</code> does not hold true to <code>((int) l == l == true</code>.
	 */
	public static Integer safeLongToInt(long l) {
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
		}
		return (int) l;
	}

	// ============= ROUND TO NEXT INTEGER ====================== //
	public static int roundToNextInteger(int totalNr, int splitBy) {
		int nextInt = 0;
		// floating-point division so that a zero divisor yields NaN/Infinity instead of throwing
		Double div = Double.valueOf((double) totalNr / splitBy);
		if (div.isNaN() || div.isInfinite()) {
			return nextInt;
		}
		nextInt = div.intValue();
		if (totalNr % splitBy != 0) {
			nextInt++;
		}
		return nextInt;
	}
	// ========================================================== //

}
