package com.dormebex.book.math;

public abstract class Fmt {
	// TODO: this needs to handle right aligning, making the width consistant, etc.

	private final static int numIntDigits = 4;
	private final static int numFracDigits = 3;
	/**
	 * 4 integer characters, a decimal point and 3 fraction digits give 8. Wider integers are not
	 * cut, so this is a minimum.
	 */
	public final static int width = numIntDigits + numFracDigits + 1;
		// Width is 8 by default

	// Precalculate the multiplication scaler that shifts the decimal digits
	private final static long scale = (long)Math.pow(10, numFracDigits);

	/**
	 * Return the formatted version of the number as a string
	 */
	public static String format(double d) {
		// Rounds the fraction's magnitude to 3 digits. For 2.9996 that is 999.6, which rounds to
		// 1000.
		long scaledInteger = Math.round(Math.abs(d - (long)d) * scale);

		// The carry is 1 only when rounding reaches scale. 2.9996 then gives fraction 0 and
		// integer 3, so "   3.000".
		long carry = scaledInteger / scale;
		long fraction = scaledInteger - scale * carry;

		// The carry moves away from zero, so it follows the sign of d
		long integer = (long)d + (d < 0 ? -carry : carry);
		String integerString = ""  + integer;
		String fractionString = ""  + fraction;

		// Don't lose the "-" for negative numbers
		if (integer == 0 && d < 0) {
			integerString = "-" + integerString;
		}

		  // Left pad the integer part
		while (integerString.length() < numIntDigits) {
			integerString = " " + integerString;
	    }
		 // Left pad the fraction part with zeros
		while (fractionString.length() < numFracDigits) {
			fractionString = "0" + fractionString;
		}

		return integerString + "." + fractionString;
	}
}
