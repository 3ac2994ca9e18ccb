package com.dramevik.iman.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for quantities and weights: each value is taken as the decimal text
 * it prints as, so 0.1 + 0.2 gives 0.3 and 3 x 2 gives 6.0. Division keeps ten decimal places;
 * dividing by zero gives the floating-point result (Infinity or NaN) instead of an exception.
 */
public class NumericCalculator {

	public static double addD(double a, double b) {
		return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
	}

	public static double mulD(double a, double b) {
		return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
	}

	public static float add(float a, float b) {
		return decimal(a).add(decimal(b)).floatValue();
	}

	public static float mul(float a, float b) {
		return decimal(a).multiply(decimal(b)).floatValue();
	}

	public static float div(float a, float b) {
		if (b == 0)
			return a / b;
		return decimal(a).divide(decimal(b), 10, RoundingMode.HALF_UP).floatValue();
	}

	private static BigDecimal decimal(float f) {
		return new BigDecimal(Float.toString(f));
	}
}
