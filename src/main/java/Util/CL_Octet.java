package Util;

/**
 * Sizes and durations shown to the user.
 */
public class CL_Octet {

	/**
	 * Conversion size en Ko, Mo, Go ...
	 * @param _sValue number of bytes
	 */
	public static String convert(String _sValue) {
		float f = Long.parseLong(_sValue);
		if (f > 1000000000)
			return dec(f / 1000000000f) + " Go";
		else if (f > 1000001)
			return dec(f / 1000000f) + " Mo";
		else if (f > 1001)
			return dec(f / 1000f) + " Ko";
		else if (f > 0)
			return f + " o";
		else
			return "0 o";
	}

	private static String dec(float _s) {
		String s = _s + "";
		if (s.indexOf(".") > 0 && s.substring(s.indexOf(".")).length() > 2)
			return s.substring(0, s.indexOf(".") + 3);
		return s;
	}

	/**
	 * @param _lSeconds duration in seconds
	 * @return hh:mm:ss
	 */
	public static String conv60(long _lSeconds) {
		return String.format("%02d:%02d:%02d", _lSeconds / 3600, (_lSeconds / 60) % 60, _lSeconds % 60);
	}
}
