/*
 * Keeps the history of runs in an XML file; each public method parses the whole file again from
 * disk and changes or reads the DOM. For writes, it then writes the DOM back over the same file.
 * addRecord appends one LOG element built from a backup bean, selectAll turns each LOG element
 * back into a bean, and deleteAll empties the root. The public methods are synchronized on the
 * class, so one caller's parse and write are not interleaved with another's. Any failure is shown
 * in a dialog naming the file and is not thrown to the caller.
 */
package Application.Model;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Util.CL_OptionPane;
import Util.CL_Path;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * TABLE LOGS<BR>
 * History of the save, replace and restore runs: one LOG record, a snapshot of the backup, at
 * the end of each run. The workers of the five slots write at the same time, so every access is
 * synchronized.
 */
public class CL_Logs implements CL_Constants {

 /**
  * The path is resolved once, when the class loads.
  */
 private static String XMLFILE = CL_Path.getDefault() + "XML/LOGS.XML";

 /**
  * Nothing is cached, so each call sees the latest write. The stream is closed even when parsing
  * throws.
  */
 private static Document parse() throws Exception
 {
  FileInputStream fis = new FileInputStream(new File(XMLFILE));
  try
  {
   DOMParser prsr = new DOMParser();
   prsr.parse(new InputSource(fis));
   return prsr.getDocument();
  }
  finally
  {
   fis.close();
  }
 }

 /**
  * The value becomes text through string concatenation, so booleans give "true" or "false" and
  * numbers give decimal text, which selectAll parses back.
  */
 private static void add(Document _doc, Node _record, String _sName, Object _value)
 {
  Node item = _doc.createElement(_sName);
  item.appendChild(_doc.createTextNode(_value + ""));
  _record.appendChild(item);
 }

 /**
  * A null bean (the backup could not be read) is not recorded.
  */
 public static synchronized void addRecord(CL_BeanBackup _bb)
 {
  if(_bb == null){ return; }
  try
  {
   Document doc = parse();
   Node record = doc.createElement("LOG");
   add(doc, record, "NAME", _bb.getName());
   add(doc, record, "COMPRESSED", _bb.getCompressed());
   add(doc, record, "PROTECTED", _bb.getProtected());
   add(doc, record, "CURRENT", _bb.getCurrent());
   add(doc, record, "TOTAL", _bb.getTotal());
   add(doc, record, "TIME", _bb.getTime());
   add(doc, record, "LENGTH", _bb.getLength());
   add(doc, record, "SAVEDATELASTEXECUTION", _bb.getSaveDateLastExecution());
   add(doc, record, "SAVEFAILLASTEXECUTION", _bb.getSaveFailLastExecution());
   add(doc, record, "REPLACEDATELASTEXECUTION", _bb.getReplaceDateLastExecution());
   add(doc, record, "REPLACEFAILLASTEXECUTION", _bb.getReplaceFailLastExecution());
   add(doc, record, "RESTOREDATELASTEXECUTION", _bb.getRestoreDateLastExecution());
   add(doc, record, "RESTOREFAILLASTEXECUTION", _bb.getRestoreFailLastExecution());
   // The record goes last under the root, so the file order is the order of the runs.
   doc.getDocumentElement().appendChild(record);
   // The whole document is written over the file; if parsing failed earlier, nothing is written.
   transformXml(doc);
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
 }

 /**
  * @return the records in the order of the runs
  */
 public static synchronized ArrayList<CL_BeanBackup> selectAll()
 {
  ArrayList<CL_BeanBackup> al = new ArrayList<CL_BeanBackup>();
  try
  {
   NodeList logs = parse().getDocumentElement().getChildNodes();
   for (int k = 0; k < logs.getLength(); k++){
    // getChildNodes also returns the whitespace text between records, so only LOG elements are
    // read.
    if(!logs.item(k).getNodeName().equals("LOG")){ continue; }
    CL_BeanBackup bb = new CL_BeanBackup();
    NodeList recordChildren = logs.item(k).getChildNodes();
    for (int l = 0; l < recordChildren.getLength(); l++){
     String sName = recordChildren.item(l).getNodeName();
     // Unknown element names are ignored, and a missing element leaves the bean's default. A
     // number that fails to parse throws, so the loop stops and the records read so far are
     // returned.
     String sValue = recordChildren.item(l).getTextContent();
     if(sName.equals("NAME")){ bb.setName(sValue); }
     if(sName.equals("COMPRESSED")){ bb.setCompressed(Boolean.parseBoolean(sValue)); }
     if(sName.equals("PROTECTED")){ bb.setProtected(Boolean.parseBoolean(sValue)); }
     if(sName.equals("CURRENT")){ bb.setCurrent(Integer.parseInt(sValue)); }
     if(sName.equals("TOTAL")){ bb.setTotal(Integer.parseInt(sValue)); }
     if(sName.equals("TIME")){ bb.setTime(Long.parseLong(sValue)); }
     if(sName.equals("LENGTH")){ bb.setLength(Long.parseLong(sValue)); }
     if(sName.equals("SAVEDATELASTEXECUTION")){ bb.setSaveDateLastExecution(sValue); }
     if(sName.equals("SAVEFAILLASTEXECUTION")){ bb.setSaveFailLastExecution(sValue); }
     if(sName.equals("REPLACEDATELASTEXECUTION")){ bb.setReplaceDateLastExecution(sValue); }
     if(sName.equals("REPLACEFAILLASTEXECUTION")){ bb.setReplaceFailLastExecution(sValue); }
     if(sName.equals("RESTOREDATELASTEXECUTION")){ bb.setRestoreDateLastExecution(sValue); }
     if(sName.equals("RESTOREFAILLASTEXECUTION")){ bb.setRestoreFailLastExecution(sValue); }
    }
    al.add(bb);
   }
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  // Never null; after a failure the list is empty or partial.
  return al;
 }

 public static synchronized void deleteAll()
 {
  try
  {
   Document doc = parse();
   NodeList logs = doc.getDocumentElement().getChildNodes();
   // The list is live, so removing from the end keeps the remaining indexes valid. Removing
   // forward would skip every other node. Whitespace text nodes are removed too.
   for (int k = logs.getLength() - 1; k >= 0; k--){
    doc.getDocumentElement().removeChild(logs.item(k));
   }
   transformXml(doc);
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
 }

 /**
  * Default transformer settings with UTF-8 output replace the file's whole content.
  */
 private static void transformXml(Document _document) throws Exception
 {
  Transformer transformer = TransformerFactory.newInstance().newTransformer();
  transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
  transformer.transform(new DOMSource(_document), new StreamResult(new File(XMLFILE)));
 }

}
