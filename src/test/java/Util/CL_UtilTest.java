/*
 * Unit tests for helpers: a keyed password encoding that must read back and store as uppercase
 * hex, shortening of numbers and byte or duration text, a date pattern that must round-trip and
 * reject empty text, and text lookup by ID that falls back to English.
 */
package Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Application.Model.CL_Translations;

import java.text.ParseException;

import org.junit.Test;

public class CL_UtilTest {

	@Test
	public void storedPasswordsReadBackAndStayXmlText() {
		// Covers empty, plain, and non-ASCII or XML-special input; the "*" lets the empty string
		// encode to empty hex.
		for (String s : new String[] {"", "secret", "pässwörd<&>\"'"}) {
			String sStored = CL_Crypto.cr(s, 27);
			assertEquals(s, CL_Crypto.decr(sStored, 27));
			assertTrue(sStored.matches("[0-9A-F]*"));
		}
		assertFalse(CL_Crypto.cr("secret", 27).contains("secret"));
	}

	@Test
	public void progressSizesAndDurationsAreShortened() {
		assertEquals("33.3", CL_Fcts.maxDigits("33.333332", 3));
		assertEquals("18.5", CL_Fcts.maxDigits("18.5", 3));
		assertEquals("100", CL_Fcts.maxDigits("100.0", 3));
		assertEquals("25", CL_Fcts.maxDigits("25.0", 3));
		assertEquals("0", CL_Fcts.maxDigits("5.0E-5", 3));
		assertEquals("NaN", CL_Fcts.maxDigits("NaN", 3));
		assertEquals("0 o", CL_Octet.convert("0"));
		assertEquals("512.0 o", CL_Octet.convert("512"));
		assertEquals("1.53 Mo", CL_Octet.convert("1536000"));
		// 3665 s is 1 h, 1 min, 5 s, each padded to two digits.
		assertEquals("01:01:05", CL_Octet.conv60(3665));
	}

	@Test
	public void datesParseBackAndAnEmptyDateDoesNot() throws Exception {
		String s = CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date());
		assertEquals(s, CL_Dateformat.getddMMyyyyHHmm().format(CL_Dateformat.getddMMyyyyHHmm().parse(s)));
		try {
			CL_Dateformat.getddMMyyyyHHmm().parse("");
			// Reached only if parsing "" did not throw, which fails the test.
			assertTrue(false);
		} catch (ParseException e) {
			// the tray tooltip and the recall rely on it
		}
	}

	@Test
	public void textsFallBackToEnglish() {
		assertEquals("Exit", CL_Translations.translateByID(3, "EN"));
		// "XX" is not a known language, so the English text is expected.
		assertEquals("Exit", CL_Translations.translateByID(3, "XX"));
		assertEquals("", CL_Translations.translateByID(5, "EN"));
		assertFalse(CL_Translations.hasLanguage("XX"));
	}
}
