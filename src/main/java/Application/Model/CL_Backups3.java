/*
 * Keeps backup definitions as BACKUP elements under the root of the XML file named by XMLFILE,
 * with one child element per CL_BeanBackup property. maxID scans the stored ID values to pick the
 * next one, and addRecord uses that value as the ID of a new BACKUP element, written first among
 * its children. updateRecord finds the BACKUP whose ID text matches the bean and overwrites the
 * elements that come after that ID. Each method reparses the file from disk, and both writers pass
 * the whole DOM to transformXml, which rewrites the file. Failures are shown in an error dialog
 * instead of being thrown.
 */
package Application.Model;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Util.CL_Crypto;
import Util.CL_OptionPane;
import Util.CL_Path;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JFrame;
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
 * Every member is static and the only shared state is the file path, so each call rereads the file
 * from disk and holds no cached document between calls.
 */
public class CL_Backups3 implements CL_Constants 
{
	/**
	 * The path is built once, when the class loads, from CL_Path.getDefault() followed by the
	 * relative part; a later change to that default does not move this file.
	 */
	private static String XMLFILE=CL_Path.getDefault()+"XML/BACKUPS3.XML";
	
	//==============================================================================================
	// Gestion des parametres locaux ( fichier BACKUPS3.XML )
	//==============================================================================================
		
	@SuppressWarnings("deprecation")
	public static String maxID()
	{
		// Starts at 0, so a file with no BACKUP records, or none with an ID child, gives "1" as
		// the next ID.
		long lMaxID=0;
		FileInputStream fis=null;
		try
		{
			// If the file is missing or unreadable, the constructor throws and the catch below
			// shows the message; the method still returns lMaxID+1, which is "1" at this point.
			fis=new FileInputStream(new File(XMLFILE));
			InputSource src=new InputSource(fis);
			// The parser is the Xerces DOM parser that ships inside the JDK; the deprecation
			// suppression on these methods covers this internal class.
			com.sun.org.apache.xerces.internal.parsers.DOMParser prsr=new com.sun.org.apache.xerces.internal.parsers.DOMParser();
			// With this feature set, a file that contains a DOCTYPE declaration fails to parse and
			// ends in the catch block instead of being read.
			prsr.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
			prsr.parse(src);
			Document doc=prsr.getDocument();
			NodeList messagesChildren=doc.getDocumentElement().getChildNodes();
			// Only direct children of the root element are checked, so BACKUP elements nested
			// deeper are ignored; text and whitespace nodes between records fail the name test and
			// are skipped.
			for (int k=0;k<messagesChildren.getLength();k++)
			{
				if ( messagesChildren.item(k).getNodeName().equals("BACKUP") )
				{
					Node recordNode=messagesChildren.item(k);
					NodeList recordChildren=recordNode.getChildNodes();
					for (int l=0;l<recordChildren.getLength();l++)
					{
						// The comparison is strictly less-than, so a repeated ID leaves the
						// maximum as it is. ID text that is not a number throws
						// NumberFormatException, which goes to the dialog and cuts the scan short,
						// keeping the maximum found so far.
						if ( recordChildren.item(l).getNodeName().equals("ID") && lMaxID < Long.parseLong(recordChildren.item(l).getTextContent()) )
						{
							lMaxID = Long.parseLong(recordChildren.item(l).getTextContent());
						}
					}
				}
			}
		}
		catch (Exception e) { CL_OptionPane.showMessageDialog((JFrame)null,e.getMessage()+" ["+new File(XMLFILE).getName()+"]","EasyBackup",JOptionPane.ERROR_MESSAGE); }
		finally
		{
			if ( fis!=null ) { try { fis.close(); } catch (Exception e) {} fis=null; }
		}
		// Adds one to the highest ID and converts it to text; stored IDs 3, 7 and 5 give 7+1, so
		// "8" is returned.
		return lMaxID+1+"";
	}
		
	//==============================================================================================
	// Gestion des parametres locaux ( fichier BACKUPS3.XML )
	//==============================================================================================
	
		@SuppressWarnings("deprecation")
		public static long addRecord( CL_BeanBackup _bm )
		{
			// The next ID is computed by a separate full read of the file before this method
			// parses it again, so the new record gets a number one above every ID present at that
			// moment.
			String sIndex=maxID();
			FileInputStream fis=null;
			try
			{
				fis=new FileInputStream(new File(XMLFILE));
				InputSource src=new InputSource(fis);
				com.sun.org.apache.xerces.internal.parsers.DOMParser prsr=new com.sun.org.apache.xerces.internal.parsers.DOMParser();
				// Same DOCTYPE rule as in maxID: such a file goes to the catch block, shows the
				// dialog and returns 0.
				prsr.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
				prsr.parse(src);
				Document doc=prsr.getDocument();
				// The new record is built in memory first and only joins the document at the end.
				// ID must stay the first child, because updateRecord only rewrites the elements it
				// meets after a matching ID.
				Node itemChild=doc.createElement("BACKUP");
				Node item=doc.createElement("ID");
				itemChild.appendChild(item);
				Node value=doc.createTextNode(sIndex);
				item.appendChild(value);
				item=doc.createElement("ISSELECTED");
				itemChild.appendChild(item);
				// Appending +"" turns primitives and objects into their string form, so a boolean
				// is stored as "true" or "false" and a null object reference as the text "null".
				value=doc.createTextNode(_bm.getSelected()+"");
				item.appendChild(value);
				item=doc.createElement("NAME");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getName()+"");
				item.appendChild(value);
				item=doc.createElement("DESIGNATION");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getDesignation());
				item.appendChild(value);
				item=doc.createElement("SOURCE");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSource());
				item.appendChild(value);
				item=doc.createElement("DESTINATION");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getDestination());
				item.appendChild(value);
				item=doc.createElement("SAVE");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSave()+"");
				item.appendChild(value);
				item=doc.createElement("RESTORE");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getRestore()+"");
				item.appendChild(value);
				item=doc.createElement("TIME");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getTime()+"");
				item.appendChild(value);
				item=doc.createElement("LENGTH");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getLength()+"");
				item.appendChild(value);
				item=doc.createElement("CURRENT");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getCurrent()+"");
				item.appendChild(value);
				item=doc.createElement("TOTAL");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getTotal()+"");
				item.appendChild(value);
				item=doc.createElement("SAVEOVERWRITEFILES");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveOverwriteFiles()+"");
				item.appendChild(value);
				item=doc.createElement("SAVEEMPTYDIRECTORY");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveEmptyDirectory()+"");
				item.appendChild(value);
				item=doc.createElement("SAVESUBDIRECTORIES");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveSubDirectories()+"");
				item.appendChild(value);
				item=doc.createElement("SAVEEXCLUDES");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveExcludes()+"");
				item.appendChild(value);
				item=doc.createElement("SAVEEXTENSIONS");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveExtensions());
				item.appendChild(value);
				item=doc.createElement("SAVEINCLUDES");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveIncludes()+"");
				item.appendChild(value);
				item=doc.createElement("DELETEEMPTYDIRECTORIES");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getDeleteEmptyDirectories()+"");
				item.appendChild(value);
				item=doc.createElement("DELETEOLDFILES");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getDeleteOldFiles()+"");
				item.appendChild(value);
				item=doc.createElement("SAVEINCLUDESEXTENSIONS");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveIncludesExtensions());
				item.appendChild(value);
				item=doc.createElement("SAVEEXCLUDESDOSSIER");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveExcludesDossier()+"");
				item.appendChild(value);
				item=doc.createElement("SAVEEXTENSIONSDOSSIER");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveExtensionsDossier());
				item.appendChild(value);
				item=doc.createElement("SAVEINCLUDESDOSSIER");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveIncludesDossier()+"");
				item.appendChild(value);
				item=doc.createElement("SAVEINCLUDESEXTENSIONSDOSSIER");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveIncludesExtensionsDossier());
				item.appendChild(value);
				item=doc.createElement("RESTOREOVERWRITEFILES");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getRestoreOverwriteFiles()+"");
				item.appendChild(value);
				item=doc.createElement("SAVEDATELASTEXECUTION");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveDateLastExecution()+"");
				item.appendChild(value);
				item=doc.createElement("REPLACEDATELASTEXECUTION");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getReplaceDateLastExecution()+"");
				item.appendChild(value);
				item=doc.createElement("RESTOREDATELASTEXECUTION");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getRestoreDateLastExecution()+"");
				item.appendChild(value);
				item=doc.createElement("SAVEFAILLASTEXECUTION");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getSaveFailLastExecution()+"");
				item.appendChild(value);
				item=doc.createElement("REPLACEFAILLASTEXECUTION");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getReplaceFailLastExecution()+"");
				item.appendChild(value);
				item=doc.createElement("RESTOREFAILLASTEXECUTION");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getRestoreFailLastExecution()+"");
				item.appendChild(value);
				item=doc.createElement("COMPRESSED");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getCompressed()+"");
				item.appendChild(value);
				item=doc.createElement("LEVELCOMPRESSION");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getLevelCompression()+"");
				item.appendChild(value);
				item=doc.createElement("COMPRESSIONEXTENSION");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getCompressionExtension());
				item.appendChild(value);
				item=doc.createElement("PROTECTED");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getProtected()+"");
				item.appendChild(value);
				item=doc.createElement("ENCODING");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getEncoding()+"");
				item.appendChild(value);
				item=doc.createElement("PASSWORD");
				itemChild.appendChild(item);
				// The stored text is whatever CL_Crypto.cr returns for the password with 27, not
				// the password as given; updateRecord makes the same call so both paths store the
				// value in the same form.
				value=doc.createTextNode(CL_Crypto.cr(_bm.getPassword(),27));
				item.appendChild(value);
				item=doc.createElement("GROUP");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getGroup());
				item.appendChild(value);
				item=doc.createElement("DATES");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getDates());
				item.appendChild(value);
				item=doc.createElement("ISMONITORING");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.isMonitoring()+"");
				item.appendChild(value);
				item=doc.createElement("MONITORINGTIME");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.getMonitoringTime()+"");
				item.appendChild(value);
				item=doc.createElement("HASUPDATE");
				itemChild.appendChild(item);
				value=doc.createTextNode(_bm.hasUpdate()+"");
				item.appendChild(value);
				// The record is attached to the document's first child. When the root element is
				// that first child, the new BACKUP becomes its last child, which is where maxID
				// and updateRecord look for records.
				Node recordChild=doc.getFirstChild();
				recordChild.appendChild(itemChild);
				// Merges adjacent text nodes under the root before the document is written out.
				doc.getDocumentElement().normalize();
				// transformXml catches and reports its own errors, so the code below still returns
				// the new ID even if the file could not be rewritten.
				transformXml(doc);	
				// This method has no finally block, so the input stream is closed by hand here on
				// success and again in the catch branch.
				if ( fis!=null ) { try { fis.close(); } catch (Exception e) {} fis=null;}
				// Returns the ID text that was written, parsed back to a number; a file holding
				// IDs up to 7 gives 8.
				return Long.parseLong(sIndex);
			}
			catch(Exception e) 
			{ 
				CL_OptionPane.showMessageDialog((JFrame)null,e.getMessage()+" ["+new File(XMLFILE).getName()+"]","EasyBackup",JOptionPane.ERROR_MESSAGE);
				if ( fis!=null ) { try { fis.close(); } catch (Exception ex) {} fis=null;}	
				// 0 means failure. maxID never returns less than "1", so 0 can never be a real new
				// ID.
				return 0;
			}
		}
		
		
		
		
		
		
		/**
		 * The bean's getId() selects the record to change. Only records whose ID text matches are
		 * rewritten, and the file is saved even when nothing matched.
		 */
		@SuppressWarnings("deprecation")
		public static void updateRecord( CL_BeanBackup _bb )
		{
			// Set to true once the current BACKUP's ID matches; from then on, each later child of
			// that record whose name is listed below gets the bean's value.
			boolean ok1=false;
			FileInputStream fis=null;
			try
			{
				fis=new FileInputStream(new File(XMLFILE));
				InputSource src=new InputSource(fis);
				com.sun.org.apache.xerces.internal.parsers.DOMParser prsr=new com.sun.org.apache.xerces.internal.parsers.DOMParser();
				// Same DOCTYPE rule as the other readers; a rejected file produces the dialog and
				// nothing is written.
				prsr.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
				prsr.parse(src);
				Document doc=prsr.getDocument();
				NodeList parameterChildren=doc.getDocumentElement().getChildNodes();
				for (int k=0;k<parameterChildren.getLength();k++)
				{
					// Records are found only among direct children of the root element, the same
					// place where addRecord appends them.
					if ( parameterChildren.item(k).getNodeName().equals("BACKUP") )
					{
						Node recordNode=parameterChildren.item(k);
						NodeList recordChildren=recordNode.getChildNodes();
						// Reset for each BACKUP so that a match in one record does not spill into
						// the next one.
						ok1=false;
						for (int l=0;l<recordChildren.getLength();l++)
						{
							// The match compares strings, so an ID stored as "07" does not match a
							// bean id of 7. If several records share the id, each of them is
							// rewritten.
							if ( recordChildren.item(l).getNodeName().equals("ID") && recordChildren.item(l).getTextContent().equals(_bb.getId()+"") ) { ok1=true; }
							// Only elements after the ID in the same record are reached while ok1
							// is true. ISSELECTED is not in this list, so its stored value is
							// kept.
							if ( ok1 && recordChildren.item(l).getNodeName().equals("NAME") ) { recordChildren.item(l).setTextContent(_bb.getName()); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("DESIGNATION") ) { recordChildren.item(l).setTextContent(_bb.getDesignation()); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SOURCE") ) { recordChildren.item(l).setTextContent(_bb.getSource()); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("DESTINATION") ) { recordChildren.item(l).setTextContent(_bb.getDestination()); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVE") ) { recordChildren.item(l).setTextContent(_bb.getSave()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("RESTORE") ) { recordChildren.item(l).setTextContent(_bb.getRestore()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("TIME") ) { recordChildren.item(l).setTextContent(_bb.getTime()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("LENGTH") ) { recordChildren.item(l).setTextContent(_bb.getLength()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("CURRENT") ) { recordChildren.item(l).setTextContent(_bb.getCurrent()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("TOTAL") ) { recordChildren.item(l).setTextContent(_bb.getTotal()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEOVERWRITEFILES") ) { recordChildren.item(l).setTextContent(_bb.getSaveOverwriteFiles()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEEMPTYDIRECTORY") ) { recordChildren.item(l).setTextContent(_bb.getSaveEmptyDirectory()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVESUBDIRECTORIES") ) { recordChildren.item(l).setTextContent(_bb.getSaveSubDirectories()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEEXCLUDES") ) { recordChildren.item(l).setTextContent(_bb.getSaveExcludes()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEEXTENSIONS") ) { recordChildren.item(l).setTextContent(_bb.getSaveExtensions()); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEINCLUDES") ) { recordChildren.item(l).setTextContent(_bb.getSaveIncludes()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("DELETEEMPTYDIRECTORIES") ) { recordChildren.item(l).setTextContent(_bb.getDeleteEmptyDirectories()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("DELETEOLDFILES") ) { recordChildren.item(l).setTextContent(_bb.getDeleteOldFiles()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEINCLUDESEXTENSIONS") ) { recordChildren.item(l).setTextContent(_bb.getSaveIncludesExtensions()); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEEXCLUDESDOSSIER") ) { recordChildren.item(l).setTextContent(_bb.getSaveExcludesDossier()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEEXTENSIONSDOSSIER") ) { recordChildren.item(l).setTextContent(_bb.getSaveExtensionsDossier()); }	
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEINCLUDESDOSSIER") ) { recordChildren.item(l).setTextContent(_bb.getSaveIncludesDossier()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEINCLUDESEXTENSIONSDOSSIER") ) { recordChildren.item(l).setTextContent(_bb.getSaveIncludesExtensionsDossier()); }			
							if ( ok1 && recordChildren.item(l).getNodeName().equals("RESTOREOVERWRITEFILES") ) { recordChildren.item(l).setTextContent(_bb.getRestoreOverwriteFiles()+""); }	
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEDATELASTEXECUTION") ) { recordChildren.item(l).setTextContent(_bb.getSaveDateLastExecution()); }				
							if ( ok1 && recordChildren.item(l).getNodeName().equals("REPLACEDATELASTEXECUTION") ) { recordChildren.item(l).setTextContent(_bb.getReplaceDateLastExecution()); }		
							if ( ok1 && recordChildren.item(l).getNodeName().equals("RESTOREDATELASTEXECUTION") ) { recordChildren.item(l).setTextContent(_bb.getRestoreDateLastExecution()); }		
							if ( ok1 && recordChildren.item(l).getNodeName().equals("SAVEFAILLASTEXECUTION") ) { recordChildren.item(l).setTextContent(_bb.getSaveFailLastExecution()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("REPLACEFAILLASTEXECUTION") ) { recordChildren.item(l).setTextContent(_bb.getReplaceFailLastExecution()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("RESTOREFAILLASTEXECUTION") ) { recordChildren.item(l).setTextContent(_bb.getRestoreFailLastExecution()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("COMPRESSED") ) { recordChildren.item(l).setTextContent(_bb.getCompressed()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("LEVELCOMPRESSION") ) { recordChildren.item(l).setTextContent(_bb.getLevelCompression()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("COMPRESSIONEXTENSION") ) { recordChildren.item(l).setTextContent(_bb.getCompressionExtension()); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("PROTECTED") ) { recordChildren.item(l).setTextContent(_bb.getProtected()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("ENCODING") ) { recordChildren.item(l).setTextContent(_bb.getEncoding()+""); }
							// Uses the same CL_Crypto.cr call with 27 as addRecord, so an updated
							// password is stored in the same form as a newly added one.
							if ( ok1 && recordChildren.item(l).getNodeName().equals("PASSWORD") ) { recordChildren.item(l).setTextContent(CL_Crypto.cr(_bb.getPassword(),27)); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("GROUP") ) { recordChildren.item(l).setTextContent(_bb.getGroup()); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("DATES") ) { recordChildren.item(l).setTextContent(_bb.getDates()); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("ISMONITORING") ) { recordChildren.item(l).setTextContent(_bb.isMonitoring()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("MONITORINGTIME") ) { recordChildren.item(l).setTextContent(_bb.getMonitoringTime()+""); }
							if ( ok1 && recordChildren.item(l).getNodeName().equals("HASUPDATE") ) { recordChildren.item(l).setTextContent(_bb.hasUpdate()+""); }
						}
					}
				}
				// The whole document is written back even when no BACKUP matched, which rewrites
				// the file with its content unchanged.
				transformXml(doc);	
			}
			catch(Exception e) { CL_OptionPane.showMessageDialog((JFrame)null,e.getMessage()+" ["+new File(XMLFILE).getName()+"]","EasyBackup",JOptionPane.ERROR_MESSAGE); }
			finally{  if ( fis!=null ) { try { fis.close(); } catch (Exception e1) {} fis=null;}}
		}
		
	/**
	 * Serializes the given DOM over XMLFILE; addRecord and updateRecord call it with the document
	 * they parsed from that same file.
	 */
	public static void transformXml( Document _document )
	{
		try
		{
			// The whole document is the source, so the file is replaced by a full copy of it
			// rather than changed in place.
			Source source=new DOMSource(_document);
			File file=new File(XMLFILE);
			// A StreamResult on a File writes to that path, replacing what the file held before.
			Result resultat=new StreamResult(file);
			TransformerFactory fabrique=TransformerFactory.newInstance();
			Transformer transformer=fabrique.newTransformer();
			// Indented output keeps the file readable. The whitespace text nodes this adds are
			// skipped by the name tests in maxID and updateRecord when the file is read back.
			transformer.setOutputProperty(OutputKeys.INDENT,"yes");
			// Declares and writes UTF-8, so any text in the bean values keeps its characters when
			// the file is read back.
			transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
			// Any failure here, such as a destination that cannot be written, is caught below and
			// shown in a dialog; callers are not told that the write failed.
			transformer.transform(source,resultat);
		}
		catch(Exception e ) { CL_OptionPane.showMessageDialog((JFrame)null,e.getMessage()+" ["+new File(XMLFILE).getName()+"]","EasyBackup",JOptionPane.ERROR_MESSAGE); }
	}
}
