package Util;

/**
 * Small text functions.
 */
public class CL_Fcts {

	/**
	 * Shortens a percentage to at most _iDigits digits: "33.333332" gives "33.3", "100.0" gives
	 * "100", "5.0E-5" gives "0". "NaN" and "Infinity" are returned as they are.
	 */
	public static String maxDigits(String _sValue, int _iDigits) {
		if (!_sValue.matches("-?[0-9.E-]+")) return _sValue;
		String s = new java.math.BigDecimal(_sValue).toPlainString();
		int iInt = s.indexOf(".") < 0 ? s.length() : s.indexOf(".");
		if (iInt >= _iDigits || iInt == s.length()) return s.substring(0, iInt);
		s = s.substring(0, Math.min(s.length(), _iDigits + 1));
		while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
		if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
		return s;
	}
}
