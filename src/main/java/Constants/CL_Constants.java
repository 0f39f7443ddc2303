/*
 * Centralizes the application's shared constants: identity strings, AWT fonts, date formats,
 * service URLs, file paths under the default data directory, and key names. Every field is
 * evaluated once, when the interface is first initialized, so the paths capture whatever
 * CL_Path.getDefault() returns at that moment and never follow later changes.
 */
package Constants;

import Util.CL_Path;

import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Fields in an interface are implicitly public, static and final, so the explicit modifiers below
 * change nothing; classes may reach them by name or by implementing the interface.
 */
public interface CL_Constants {

  public static final String VERSION = "2026.0.0";
  public static final String SOFTWARE = "EasyBackup";
  public static final String PREFIX1 = "EB";

  /**
   * Each of these fonts names the same family; if that family is not installed, AWT substitutes a
   * default font at the requested style and size.
   */
  public static final Font FONT_ARIAL_PLAIN_8 = new Font("Arial Unicode MS", Font.PLAIN, 8);
  public static final Font FONT_ARIAL_PLAIN_9 = new Font("Arial Unicode MS", Font.PLAIN, 9);
  public static final Font FONT_ARIAL_PLAIN_10 = new Font("Arial Unicode MS", Font.PLAIN, 10);
  public static final Font FONT_ARIAL_PLAIN_11 = new Font("Arial Unicode MS", Font.PLAIN, 11);
  public static final Font FONT_ARIAL_PLAIN_12 = new Font("Arial Unicode MS", Font.PLAIN, 12);
  public static final Font FONT_ARIAL_PLAIN_13 = new Font("Arial Unicode MS", Font.PLAIN, 13);
  public static final Font FONT_ARIAL_PLAIN_16 = new Font("Arial Unicode MS", Font.PLAIN, 16);
  public static final Font FONT_ARIAL_PLAIN_62 = new Font("Arial Unicode MS", Font.PLAIN, 62);
  public static final Font FONT_ARIAL_ITALIC_12 = new Font("Arial Unicode MS", Font.ITALIC, 12);
  public static final Font FONT_ARIAL_ITALIC_16 = new Font("Arial Unicode MS", Font.ITALIC, 16);
  public static final Font FONT_ARIAL_BOLD_11 = new Font("Arial Unicode MS", Font.BOLD, 11);
  public static final Font FONT_ARIAL_BOLD_12 = new Font("Arial Unicode MS", Font.BOLD, 12);
  public static final Font FONT_ARIAL_BOLD_13 = new Font("Arial Unicode MS", Font.BOLD, 13);
  public static final Font FONT_ARIAL_BOLD_14 = new Font("Arial Unicode MS", Font.BOLD, 14);
  public static final Font FONT_ARIAL_BOLD_16 = new Font("Arial Unicode MS", Font.BOLD, 16);
  public static final Font FONT_ARIAL_BOLD_18 = new Font("Arial Unicode MS", Font.BOLD, 18);
  public static final Font FONT_ARIAL_BOLD_20 = new Font("Arial Unicode MS", Font.BOLD, 20);
  public static final Font FONT_ARIAL_BOLD_22 = new Font("Arial Unicode MS", Font.BOLD, 22);
  public static final Font FONT_ARIAL_BOLD_24 = new Font("Arial Unicode MS", Font.BOLD, 24);
  public static final Font FONT_ARIAL_BOLD_32 = new Font("Arial Unicode MS", Font.BOLD, 32);
  public static final Font FONT_ARIAL_BOLD_62 = new Font("Arial Unicode MS", Font.BOLD, 62);
  /**
   * Courier is a fixed-width family, so text drawn in it keeps columns aligned.
   */
  public static final Font FONT_COURIER_PLAIN_12 = new Font("Courier", Font.PLAIN, 12);

  /**
   * SimpleDateFormat keeps mutable parsing and formatting state, so each shared instance here must
   * not be used by two threads at the same time without outside locking.
   */
  public static final DateFormat DATEFORMATHHmm = new SimpleDateFormat("HH:mm");
  public static final DateFormat DATEFORMATHHmmss = new SimpleDateFormat("HH:mm:ss");
  public static final DateFormat DATEFORMATMMyyyy = new SimpleDateFormat("MMyyyy");
  public static final DateFormat DATEFORMATyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
  /**
   * In this pattern and the other yyyydd variants the day digits come before the month digits, so
   * they are not interchangeable with the yyyyMMdd forms.
   */
  public static final DateFormat DATEFORMATyyyyddMM = new SimpleDateFormat("yyyyddMM");
  /**
   * The MM/dd and dd/MM pairs differ only in field order; text formatted with one must be parsed
   * with the same one, or day and month swap.
   */
  public static final DateFormat DATEFORMATMMddyyyy = new SimpleDateFormat("MM/dd/yyyy");
  public static final DateFormat DATEFORMATddMMyyyy = new SimpleDateFormat("dd/MM/yyyy");
  public static final DateFormat DATEFORMATMMddyyyyHHmm = new SimpleDateFormat("MM/dd/yyyy HH:mm");
  public static final DateFormat DATEFORMATddMMyyyyHHmm = new SimpleDateFormat("dd/MM/yyyy HH:mm");
  public static final DateFormat DATEFORMATMMddyyyyHHmmss = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
  public static final DateFormat DATEFORMATddMMyyyyHHmmss = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
  public static final DateFormat DATEFORMATyyyyMMddHHmm = new SimpleDateFormat("yyyyMMddHHmm");
  public static final DateFormat DATEFORMATyyyyddMMHHmm = new SimpleDateFormat("yyyyddMMHHmm");
  public static final DateFormat DATEFORMATyyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
  public static final DateFormat DATEFORMATyyyyddMMHHmmss = new SimpleDateFormat("yyyyddMMHHmmss");

  /**
   * These base URLs end with an open LANGUAGE= or ? query, so callers append the language code or
   * parameters before use.
   */
  public static final String URL_DOWNLOADS = "https://www.vendor.example/downloads.aspx?LANGUAGE=";
  public static final String URL_EUROPESOFTWARES = "https://www.vendor.example/default.aspx?LANGUAGE=";
  public static final String URL_INSTALL = "https://activ.vendor.example/install.aspx?";
  public static final String URL_SOFTWARE = "https://www.vendor.example/shareware-windows-macintosh-linux-solaris-easybackup/easybackup.aspx?LANGUAGE=";
  public static final String URL_SUPPORT = "https://e-commerce-support.vendor.example/default.aspx?LANGUAGE=";
  /**
   * The software code in this query is literal text rather than built from PREFIX1, so changing
   * PREFIX1 does not update it.
   */
  public static final String URL_ADVERTISING = "https://redirections.vendor.example/redirections.aspx?"+
                                               "SOFTWARE=EB&LANGUAGE=";
  public static final String URL_UPGRADE = "https://www.vendor.example/UPGRADE/easybackup.txt";
  public static final String URL_PIRATES = "https://www1.vendor.example/PIRATES/EBPIRATES.XML";
  /**
   * The relative part is appended with no separator, so CL_Path.getDefault() must return a path
   * ending in a separator; a null result would become the text "null" through String.valueOf.
   */
  public static final String PATH_UPGRADE = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Upgrade/easybackup.txt").toString();
  public static final String PATH_TEMP = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Temp").toString();
  /**
   * Five restore logs and five save logs sit in the Logs subfolder, each a fixed name numbered one
   * to five.
   */
  public static final String RESTORELOG1 = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Logs/restore1.txt").toString();
  public static final String RESTORELOG2 = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Logs/restore2.txt").toString();
  public static final String RESTORELOG3 = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Logs/restore3.txt").toString();
  public static final String RESTORELOG4 = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Logs/restore4.txt").toString();
  public static final String RESTORELOG5 = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Logs/restore5.txt").toString();
  public static final String SAVELOG1 = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Logs/save1.txt").toString();
  public static final String SAVELOG2 = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Logs/save2.txt").toString();
  public static final String SAVELOG3 = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Logs/save3.txt").toString();
  public static final String SAVELOG4 = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Logs/save4.txt").toString();
  public static final String SAVELOG5 = new StringBuilder(String.valueOf(CL_Path.getDefault())).append("Logs/save5.txt").toString();
  /**
   * The key names repeat the EB prefix as literal text instead of reading PREFIX1.
   */
  public static final String KEY = "EBKEY";
  public static final String YEARKEY = "EBYEARKEY";
  public static final String OKKEY = "EBOKKEY";
  public static final String NAMEKEY = "EBNAMEKEY";
  public static final String LICENCEKEY = "EBLICENCEKEY";
  public static final String HTTPKEY = "EBHTTPKEY";
  public static final String DECLAREDKEY = "EBDECLAREDKEY";
  public static final String PIRATEKEY = "EBPIRATEKEY";

}
