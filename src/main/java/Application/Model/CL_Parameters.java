/*
 * Keeps named string parameters in one XML file whose root holds RECORD elements, each with a
 * PAR_NAME and a PAR_VALUE child. selectAll reads every record, get looks up one value, and set
 * changes the matching values and then has transformXml write the whole document back to the file.
 * makeBak checks that the file parses before copying it to a .bak file, and restores from that
 * copy when it does not. Errors are never thrown to callers: each method shows an error dialog and
 * returns an empty or partial result instead.
 */
package Application.Model;

import Bean.CL_BeanParameter;

import Constants.CL_Constants;

import Util.CL_File;
import Util.CL_OptionPane;
import Util.CL_Path;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * TABLE PARAMETERS<BR>
 * Classe d'accès aux paramètres 
 *
 */
public class CL_Parameters implements CL_Constants {
	/**
	 * The path is built once, when the class loads, from the default base path with
	 * XML/PARAMETERS.XML appended. Every method reads or writes this one file.
	 */
	private static String XMLFILE = CL_Path.getDefault() + "XML/PARAMETERS.XML";
	
	/**
	 * Saves a backup copy only if the current file is well formed. On failure, the user chooses
	 * between restoring from the backup and exiting the application.
	 */
	public static void makeBak() {
		// With no file there is nothing to check or back up, so the method returns without
		// creating a .bak file.
		if(!new File(XMLFILE).exists())return;
		FileInputStream fis = null;
	    try {
	        // Lecture complète du fichier pour vérifier qu'il est valide avant de le copier
	        fis = new FileInputStream(new File(XMLFILE));
	        InputSource src = new InputSource(fis);
	        DOMParser prsr = new DOMParser();
	        prsr.parse(src);
	        Document doc = prsr.getDocument();
	        // The result is discarded. Only a full parse and reaching the root element are needed
	        // to prove the file is readable.
	        doc.getDocumentElement().getChildNodes();
	        // The stream is closed before the copy, so the source file is not held open while it
	        // is being copied.
	        if(fis!=null) {try {fis.close();}catch (Exception e) {} fis = null;}
            CL_File.copy (new File(XMLFILE), new File(XMLFILE + ".bak"));
	    } catch (Exception e) {
	    	if(fis!=null) {try {fis.close();}catch (Exception ee) {} fis = null;}
	    	// The same catch also handles a failure of the copy itself, not only a parse error.
	    	CL_OptionPane.showMessageDialog (null, "[" + new File(XMLFILE).getPath() + "][.bak]", "EasyBackup", JOptionPane.ERROR_MESSAGE);
			// A return value of 1 is JOptionPane's NO_OPTION, so answering no exits the
			// application. Answering yes falls through and copies the .bak file over the main
			// file.
			if(CL_OptionPane.showConfirmDialog (null, "[" + new File(XMLFILE).getName() + ".bak]>>>[" + new File(XMLFILE).getName()+ "] ?", "EasyBackup", JOptionPane.YES_NO_OPTION)==1) {
				System.exit(0);
                return;
            }
            CL_File.copy (new File(XMLFILE + ".bak"), new File(XMLFILE));
	    } finally {
	      if(fis!=null) {try {fis.close();}catch (Exception ee) {}}
	    }
	}
	
	/**
	 * Builds one bean for each RECORD element, in document order. If a record has no PAR_NAME or
	 * PAR_VALUE child, that bean field is left at its default. A missing or unreadable file shows
	 * a dialog and returns the records collected so far, which is an empty list when parsing
	 * fails.
	 */
	public static ArrayList<CL_BeanParameter> selectAll() {
		ArrayList<CL_BeanParameter> al = new ArrayList<CL_BeanParameter>();
		FileInputStream fis = null;
	    try {
            fis = new FileInputStream(new File(XMLFILE));
            InputSource src = new InputSource(fis);
            DOMParser prsr = new DOMParser();
            prsr.parse(src);
            Document doc = prsr.getDocument();
            NodeList CategoriessChildren = doc.getDocumentElement().getChildNodes();
            for (int k = 0; k < CategoriessChildren.getLength(); k++) {
                if(CategoriessChildren.item(k).getNodeName().equals("RECORD")) {
                    Node recordNode = CategoriessChildren.item(k);
                    NodeList recordChildren = recordNode.getChildNodes();
                    CL_BeanParameter bm =new CL_BeanParameter();
                    for (int l = 0; l < recordChildren.getLength(); l++) {
                        if(recordChildren.item(l).getNodeName().equals("PAR_NAME")) {
                        	bm.setName(recordChildren.item(l).getTextContent());
                        }
                        if(recordChildren.item(l).getNodeName().equals("PAR_VALUE")) {
                        	bm.setValue(recordChildren.item(l).getTextContent());
                        }
                    }
                    // A bean is added for every RECORD, even one with neither child.
                    al.add(bm);
                }
            }
	    } catch (Exception e) {
	    	CL_OptionPane.showMessageDialog (null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", JOptionPane.ERROR_MESSAGE);
	    } finally {
	            if(fis!=null) {try {fis.close();}catch (Exception e) {} fis = null;}
	    }
	    return al;
	}
	/**
	 * Returns the value of the first record whose name matches, or "" when the file is missing, no
	 * record matches, or reading fails. An empty result therefore cannot be told apart from a
	 * stored empty value.
	 */
	public static String get(String _sName) {
		if(!new File(XMLFILE).exists())return "";
		boolean ok1 = false;
		FileInputStream fis = null;
	    try {
            fis = new FileInputStream(new File(XMLFILE));
            InputSource src = new InputSource(fis);
            DOMParser prsr = new DOMParser();
            prsr.parse(src);
            Document doc = prsr.getDocument();
            NodeList parameterChildren = doc.getDocumentElement().getChildNodes();
            for (int k = 0; k < parameterChildren.getLength(); k++) {
                if(parameterChildren.item(k).getNodeName().equals("RECORD")) {
                    Node recordNode = parameterChildren.item(k);
                    NodeList recordChildren = recordNode.getChildNodes();
                    // The flag is reset for each record, so a name match never carries over to the
                    // next record's value.
                    ok1 = false;
                    for (int l = 0; l < recordChildren.getLength(); l++) {
                        if(recordChildren.item(l).getNodeName().equals("PAR_NAME")) {
                        	if (recordChildren.item(l).getTextContent().equals(_sName)) ok1 = true;
                        }
                        // The order of children matters. For a record laid out as PAR_NAME "X"
                        // then PAR_VALUE "1", get("X") returns "1". If PAR_VALUE comes before
                        // PAR_NAME, it is skipped.
                        if(ok1) {
                        	if(recordChildren.item(l).getNodeName().equals("PAR_VALUE")) {
	                        	// There is no finally block here, so the stream is closed on this
	                        	// return path and again after the loop.
	                        	if(fis!=null) {try {fis.close();}catch (Exception e) {} fis = null;}
	                            return recordChildren.item(l).getTextContent();
                        	}
                        }
                    }
                }
            }
	    } catch (Exception e) {
	    	CL_OptionPane.showMessageDialog (null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", JOptionPane.ERROR_MESSAGE);
	    }
        if(fis!=null) {try {fis.close();}catch (Exception e) {} fis = null;}
	    return "";
	}
	/**
	 * Unlike get, the loop does not stop at the first match: every matching record's value is
	 * replaced. If no record matches, no record is added, yet the file is still rewritten.
	 */
	public static void set(String _sName, String _sValue) {
		boolean ok1 = false;
		FileInputStream fis = null;
	    try {
            fis = new FileInputStream(new File(XMLFILE));
            InputSource src = new InputSource(fis);
            DOMParser prsr = new DOMParser();
            prsr.parse(src);
            Document doc = prsr.getDocument();
            NodeList parameterChildren = doc.getDocumentElement().getChildNodes();
            for (int k = 0; k < parameterChildren.getLength(); k++) {
                if(parameterChildren.item(k).getNodeName().equals("RECORD")) {
                    Node recordNode = parameterChildren.item(k);
                    NodeList recordChildren = recordNode.getChildNodes();
                    ok1 = false;
                    for (int l = 0; l < recordChildren.getLength(); l++) {
                        if(recordChildren.item(l).getNodeName().equals("PAR_NAME")) {
                        	if (recordChildren.item(l).getTextContent().equals(_sName)) ok1 = true;
                        }
                        if(ok1) {
                        	if(recordChildren.item(l).getNodeName().equals("PAR_VALUE")) {
	                        	recordChildren.item(l).setTextContent(_sValue);
                        	}
                        }
                    }
                }
            }
            // The document is already fully parsed in memory at this point, so the rewrite does
            // not depend on the input stream.
            transformXml (doc);
	    } catch (Exception e) {
	    	CL_OptionPane.showMessageDialog (null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", JOptionPane.ERROR_MESSAGE);
        } finally {
        	if(fis!=null) {try {fis.close();}catch (Exception e) {} fis = null;}
        }
	}
    /**
     * Overwrites the parameter file with the whole DOM, encoded as UTF-8. Any failure only shows a
     * dialog, so callers cannot tell whether the write succeeded.
     */
    public static void transformXml (Document _document) {
      try {
    	  Source source = new DOMSource(_document);
          File file = new File(XMLFILE);
          Result resultat = new StreamResult(file);
          TransformerFactory fabrique = TransformerFactory.newInstance();
          Transformer  transformer = fabrique.newTransformer();
          transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
          transformer.transform(source, resultat);
      } catch(Exception e) {
      	CL_OptionPane.showMessageDialog (null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", JOptionPane.ERROR_MESSAGE);
      }
    }
}
