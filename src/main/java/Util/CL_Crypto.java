package Util;

/**
 * Stored passwords (BACKUPS.XML, DEFAULTPASSWORD): each character is shifted by the key and
 * written as four hex digits, so the text stays XML-safe. decr(cr(s, k), k) gives s back.
 */
public class CL_Crypto {

	public static String cr(String _sValue, int _iKey) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _sValue.length(); i++) {
			sb.append(String.format("%04X", (_sValue.charAt(i) + _iKey * (i + 1)) & 0xFFFF));
		}
		return sb.toString();
	}

	public static String decr(String _sValue, int _iKey) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 4 <= _sValue.length(); i += 4) {
			sb.append((char) ((Integer.parseInt(_sValue.substring(i, i + 4), 16) - _iKey * (i / 4 + 1)) & 0xFFFF));
		}
		return sb.toString();
	}
}
