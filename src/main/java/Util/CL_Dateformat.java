package Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date formats. A new instance on each call: the worker threads format dates at the same time.
 */
public class CL_Dateformat {

	public static DateFormat getddMMyyyyHHmm() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm");
	}
}
