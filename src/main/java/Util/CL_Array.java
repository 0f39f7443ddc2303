package Util;

/**
 * Arrays that grow by one row.
 */
public class CL_Array {

	/**
	 * Rows are Object[] of at least 12 columns, since the tables store Boolean and ImageIcon in
	 * them.
	 */
	public static Object[][] arrayExpand(Object[][] _array) {
		Object[][] array = new Object[_array.length + 1][];
		System.arraycopy(_array, 0, array, 0, _array.length);
		array[_array.length] = new Object[Math.max(12, _array.length > 0 ? _array[0].length : 0)];
		return array;
	}

	public static int[] arrayExpand(int[] _array) {
		return java.util.Arrays.copyOf(_array, _array.length + 1);
	}
}
