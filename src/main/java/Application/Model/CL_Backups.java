/*
 * Stores backup job definitions as BACKUP elements under the root of one XML file, and reads and
 * edits them in that file. Every method parses the whole file again with a DOM parser and walks
 * the root's children named BACKUP, matching each field child by tag name. Read methods copy those
 * fields into CL_BeanBackup objects or counts. Write methods change nodes in the parsed tree and
 * pass it to transformXml, which rewrites the file in full. The only shared state is the file
 * path, and every method is static synchronized, so calls within one JVM run one at a time.
 * Failures show a CL_OptionPane dialog and return a default value instead of throwing.
 */
package Application.Model;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Util.CL_Crypto;
import Util.CL_File;
import Util.CL_OptionPane;
import Util.CL_Path;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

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
import org.xml.sax.SAXException;

/**
 * All members are static and no parsed tree is cached between calls. Each call therefore sees the
 * file as it is at that moment, including changes made by the previous call.
 */
public class CL_Backups implements CL_Constants {
 
 /**
  * Path of the XML store, built once when the class loads by adding "XML/BACKUPS.XML" to
  * CL_Path.getDefault(). Every method reads or writes this path, and makeBak also uses the same
  * path with ".bak" added.
  */
 private static String XMLFILE = CL_Path.getDefault() + "XML/BACKUPS.XML";
  
 /**
  * Tests whether the store still parses and uses the result to keep a ".bak" copy. If it parses,
  * the file is copied over the ".bak". If it does not, the user is asked whether to put the ".bak"
  * back in its place or exit the program.
  */
 public static synchronized void makeBak()
 {
  Document doc = null;
  NodeList messagesChildren;
  FileInputStream fis = null;
  // A missing store returns at once, with no copy and no dialog, so a first run with no file does
  // nothing here.
  if(!new File(XMLFILE).exists()){ return; }
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   // only reached when the file parses, so a corrupt file never replaces the backup
   messagesChildren = doc.getDocumentElement().getChildNodes();
   // Releases the input handle before CL_File.copy reads the same file. Setting fis to null stops
   // the finally block from closing it a second time.
   if(fis != null){ try{ fis.close(); }catch(Exception xx){} fis = null; } 
   CL_File.copy(new File(XMLFILE), new File(XMLFILE + ".bak"));  
  }
  catch(Exception e)
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; } 
   // Parsing or copying failed. The dialog shows the store's path followed by "[.bak]", and the
   // stream is already closed by this point.
   CL_OptionPane.showMessageDialog(null, "[" + new File(XMLFILE).getPath() + "][.bak]", "EasyBackup", 0);
   // A confirm result of 1 ends the whole JVM through System.exit, so no restore happens. Any
   // other result goes on to the next line.
   if (1 == CL_OptionPane.showConfirmDialog(null, "[" + new File(XMLFILE).getName() + ".bak]>>>[" + new File(XMLFILE).getName() + "] ?", "EasyBackup", 0)){ System.exit(0); }
   // Copies the ".bak" file over the store, so the methods called after this one read the last
   // copy that parsed.
   CL_File.copy(new File(XMLFILE + ".bak"), new File(XMLFILE));
  }
  finally
  {
   // Closes the stream only on paths where the earlier code left fis set.
   if(fis != null){ try{ fis.close(); }catch(Exception xx){} }
  }
 }
 
 /**
  * Returns, as a decimal string, one more than the largest numeric ID text found in any BACKUP.
  * addRecord uses it to pick the next ID, so IDs grow but gaps left by deleteById are never
  * reused.
  */
 public static synchronized String maxID()
 {
  // Starts at zero, so a file with no BACKUP or no ID elements gives "1".
  long lMaxID = 0;
  Document doc = null;
  FileInputStream fis = null;
  NodeList messagesChildren, recordChildren;
  Node recordNode;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   messagesChildren = doc.getDocumentElement().getChildNodes();
   // Scans every root child and not only the first match, because IDs are not assumed to be in
   // order. For example, IDs 3, 7, 5 leave lMaxID at 7.
   for (int k = 0; k < messagesChildren.getLength(); k++){
    if(messagesChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = messagesChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     for (int l = 0; l < recordChildren.getLength(); l++){
      if(recordChildren.item(l).getNodeName().equals("ID")){
       // Parses the text twice, once to compare and once to store. Non-numeric text throws
       // NumberFormatException, which ends the scan inside the catch.
       if(lMaxID < Long.parseLong(recordChildren.item(l).getTextContent())){ lMaxID = Long.parseLong(recordChildren.item(l).getTextContent()); }
      }
     }
    }
   }
  }
  catch(Exception e)
  {
   // After a failure lMaxID keeps the largest ID read so far, so the method still returns a value
   // and does not throw.
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
  // The pre-increment adds one before converting to text. For the IDs 3, 7, 5 this returns "8",
  // and after a parse error right at the start it returns "1".
  return "" + ++lMaxID;
 }
 
 /**
  * Lists each different GROUP text, in the order it first appears, after a leading "*" entry.
  * countSelectedByGroup and selectAllByGroup treat "*" as matching every group.
  */
 public static synchronized ArrayList<String> selectAllDistinctGroups()
 {
  Document doc = null;
  FileInputStream fis = null;
  NodeList messagesChildren, recordChildren;
  Node recordNode;
  ArrayList<String> alGroups = new ArrayList<String>();
  // "*" is added before any scanning, so the list is never empty, even when the file cannot be
  // read.
  alGroups.add("*");
  boolean isFound;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   messagesChildren = doc.getDocumentElement().getChildNodes();
   for (int k = 0; k < messagesChildren.getLength(); k++){
    if(messagesChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = messagesChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     for (int l = 0; l < recordChildren.getLength(); l++){
      if(recordChildren.item(l).getNodeName().equals("GROUP")){      
       isFound = false;
       // Linear search through the list built so far. A GROUP whose text is "*" matches the first
       // entry and is not added again. For example, groups A, B, A give ["*", "A", "B"].
       for(int j=0; j<alGroups.size(); j++){
        if(alGroups.get(j).equals(recordChildren.item(l).getTextContent())){ isFound = true; }
       }
       // Only text not already in the list is added, so each group appears once in first-seen
       // order.
       if(!isFound){ alGroups.add(recordChildren.item(l).getTextContent()); }
      }
     }
    }
   }
  }
  catch(Exception e)
  {
   // Errors are shown and swallowed, so the caller gets "*" plus the groups collected before the
   // failure.
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
  return alGroups;
 } 
 
 /**
  * Counts ID elements found inside BACKUP elements, not the BACKUP elements themselves. Records
  * written by addRecord have exactly one ID each, so for them the two counts agree.
  */
 public static synchronized int countAll()
 {
  int iCount = 0;
  Document doc = null;
  FileInputStream fis = null;
  NodeList messagesChildren, recordChildren;
  Node recordNode;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   messagesChildren = doc.getDocumentElement().getChildNodes();
   for (int k = 0; k < messagesChildren.getLength(); k++){
    if(messagesChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = messagesChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     for (int l = 0; l < recordChildren.getLength(); l++){
      // A BACKUP with no ID child adds nothing, and one with two ID children adds two.
      if(recordChildren.item(l).getNodeName().equals("ID")){
       iCount ++;
      }
     }
    }
   }
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
  return iCount;
 } 
 
 /**
  * Counts ISSELECTED elements inside BACKUPs whose text parses as true. Returns 0 when the file is
  * missing or cannot be parsed.
  */
 public static synchronized int countAllSelected()
 {
  int iCount = 0;
  Document doc = null;
  FileInputStream fis = null;
  NodeList messagesChildren, recordChildren;
  Node recordNode;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   messagesChildren = doc.getDocumentElement().getChildNodes();
   for (int k = 0; k < messagesChildren.getLength(); k++){
    if(messagesChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = messagesChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     for (int l = 0; l < recordChildren.getLength(); l++){
      if(recordChildren.item(l).getNodeName().equals("ISSELECTED")){
       // Boolean.parseBoolean returns true only for "true" in any letter case. Empty text, "1" or
       // "yes" count as not selected.
       if(Boolean.parseBoolean(recordChildren.item(l).getTextContent()))
       {
        iCount ++;
       }
      }
     }
    }
   }
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
  return iCount;
 } 
 
 /**
  * Counts BACKUPs that are both selected and in the given group. Passing "*" counts selected
  * records of any group, provided they have a GROUP element.
  */
 public static synchronized int countSelectedByGroup(String _sGroup)
 {
  int iCount = 0;
  Document doc = null;
  FileInputStream fis = null;
  NodeList messagesChildren, recordChildren;
  Node recordNode;
  boolean bOK, bSelected;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   messagesChildren = doc.getDocumentElement().getChildNodes();
   for (int k = 0; k < messagesChildren.getLength(); k++){
    if(messagesChildren.item(k).getNodeName().equals("BACKUP"))
    {
     recordNode = messagesChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     // Both flags are reset for each BACKUP, so a match in one record cannot carry over into the
     // next.
     bOK = false;
     bSelected = false;
     for (int l = 0; l < recordChildren.getLength(); l++)
     {
      if(recordChildren.item(l).getNodeName().equals("GROUP"))
      {
       // Either an exact, case-sensitive text match or the "*" wildcard sets bOK. A record with no
       // GROUP element never matches, not even for "*".
       if(recordChildren.item(l).getTextContent().equals(_sGroup) || _sGroup.equals("*")){ bOK = true; }
      }
      if(recordChildren.item(l).getNodeName().equals("ISSELECTED"))
      {
       bSelected = Boolean.parseBoolean(recordChildren.item(l).getTextContent());
      }
     }
     // Both conditions are checked after the whole record has been scanned, so the order of GROUP
     // and ISSELECTED inside a record does not matter. If several ISSELECTED children exist, the
     // last one read decides.
     if(bOK && bSelected){ iCount ++; }
    }
   }
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
  return iCount;
 } 

 /**
  * Adds one BACKUP element built from the bean and returns its new ID, or 0 after a failure. The
  * ID is taken from maxID before this method opens the file. Calling it inside this synchronized
  * method reenters the same class lock, so no other call can add a record in between.
  */
 public static synchronized long addRecord(CL_BeanBackup _bm)
 {
  Document doc = null;
  Node itemChild, item, value, recordChild;
  // Reads the file once to compute the ID, and it is read again below to build the tree that is
  // written back.
  String sIndex = maxID();
  FileInputStream fis = null;
  try 
  { 
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   // The ID child is appended first on purpose. The update methods flag a record when they pass
   // its ID and change only fields that come after it, so ID must come before every other field.
   itemChild = doc.createElement("BACKUP");
   item = doc.createElement("ID");
   // Each element is attached to the BACKUP before its text node is added. The tag names here must
   // match the names the read methods test for, or those fields will be skipped when reading.
   itemChild.appendChild(item);
   value = doc.createTextNode(sIndex);
   item.appendChild(value);
   item = doc.createElement("ISSELECTED");
   itemChild.appendChild(item);
   // Non-string values are turned into text by adding "". Booleans become "true" or "false", which
   // Boolean.parseBoolean in the readers reads back.
   value = doc.createTextNode(_bm.getSelected() + "");
   item.appendChild(value);
   item = doc.createElement("NAME");
   itemChild.appendChild(item);
   // Adding "" makes a null name into the text "null". Fields passed without it, such as
   // DESIGNATION, go to createTextNode as they are.
   value = doc.createTextNode(_bm.getName() + "");
   item.appendChild(value);
   item = doc.createElement("DESIGNATION");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getDesignation());
   item.appendChild(value);
   item = doc.createElement("SOURCE");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSource());
   item.appendChild(value);
   item = doc.createElement("DESTINATION");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getDestination());
   item.appendChild(value);
   item = doc.createElement("SAVE");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSave() + "");
   item.appendChild(value);
   item = doc.createElement("RESTORE");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getRestore() + "");
   item.appendChild(value);
   item = doc.createElement("TIME");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getTime() + "");
   item.appendChild(value);
   item = doc.createElement("LENGTH");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getLength() + "");
   item.appendChild(value);
   item = doc.createElement("CURRENT");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getCurrent() + "");
   item.appendChild(value);
   item = doc.createElement("TOTAL");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getTotal() + "");
   item.appendChild(value);
   item = doc.createElement("SAVEOVERWRITEFILES");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveOverwriteFiles() + "");
   item.appendChild(value);
   item = doc.createElement("SAVEEMPTYDIRECTORY");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveEmptyDirectory() + "");
   item.appendChild(value);
   item = doc.createElement("DELETEEMPTYDIRECTORIES");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getDeleteEmptyDirectories() + "");
   item.appendChild(value);
   item = doc.createElement("DELETEOLDFILES");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getDeleteOldFiles() + "");
   item.appendChild(value);
   item = doc.createElement("SAVESUBDIRECTORIES"); 
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveSubDirectories() + "");
   item.appendChild(value);
   item = doc.createElement("SAVEEXCLUDES");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveExcludes() + "");
   item.appendChild(value);
   item = doc.createElement("SAVEEXTENSIONS");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveExtensions());
   item.appendChild(value);
   item = doc.createElement("SAVEINCLUDES");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveIncludes() + "");
   item.appendChild(value);
   item = doc.createElement("SAVEINCLUDESEXTENSIONS");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveIncludesExtensions());
   item.appendChild(value);
   item = doc.createElement("SAVEEXCLUDESDOSSIER");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveExcludesDossier() + "");
   item.appendChild(value);
   item = doc.createElement("SAVEEXTENSIONSDOSSIER");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveExtensionsDossier());
   item.appendChild(value);
   item = doc.createElement("SAVEINCLUDESDOSSIER");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveIncludesDossier() + "");
   item.appendChild(value);
   item = doc.createElement("SAVEINCLUDESEXTENSIONSDOSSIER");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveIncludesExtensionsDossier());
   item.appendChild(value);
   item = doc.createElement("RESTOREOVERWRITEFILES");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getRestoreOverwriteFiles() + "");
   item.appendChild(value);
   item = doc.createElement("SAVEDATELASTEXECUTION");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveDateLastExecution() + "");
   item.appendChild(value);
   item = doc.createElement("REPLACEDATELASTEXECUTION");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getReplaceDateLastExecution() + "");
   item.appendChild(value);
   item = doc.createElement("RESTOREDATELASTEXECUTION");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getRestoreDateLastExecution() + "");
   item.appendChild(value);
   item = doc.createElement("SAVEFAILLASTEXECUTION");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getSaveFailLastExecution() + "");
   item.appendChild(value);
   item = doc.createElement("REPLACEFAILLASTEXECUTION");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getReplaceFailLastExecution() + "");
   item.appendChild(value);
   item = doc.createElement("RESTOREFAILLASTEXECUTION");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getRestoreFailLastExecution() + "");
   item.appendChild(value);   
   item = doc.createElement("COMPRESSED");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getCompressed() + "");
   item.appendChild(value);
   item = doc.createElement("LEVELCOMPRESSION");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getLevelCompression() + "");
   item.appendChild(value);
   item = doc.createElement("COMPRESSIONEXTENSION");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getCompressionExtension());
   item.appendChild(value);
   item = doc.createElement("PROTECTED");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getProtected() + "");
   item.appendChild(value);
   item = doc.createElement("ENCODING");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getEncoding() + "");
   item.appendChild(value);
   item = doc.createElement("PASSWORD");
   itemChild.appendChild(item);
   // The password is stored after CL_Crypto.cr with the argument 27. Every reader passes the same
   // 27 to CL_Crypto.decr, so this value has to stay the same in all those places.
   value = doc.createTextNode(CL_Crypto.cr(_bm.getPassword(), 27));
   item.appendChild(value);
   item = doc.createElement("GROUP");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getGroup());
   item.appendChild(value); 
   item = doc.createElement("DATES");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getDates());
   item.appendChild(value);
   item = doc.createElement("ISMONITORING");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.isMonitoring() + "");
   item.appendChild(value);
   item = doc.createElement("MONITORINGTIME");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.getMonitoringTime() + "");
   item.appendChild(value);
   item = doc.createElement("HASUPDATE");
   itemChild.appendChild(item);
   value = doc.createTextNode(_bm.hasUpdate() + "");
   item.appendChild(value);
   // getFirstChild is the root element only when nothing, such as a comment or a DOCTYPE, comes
   // before it. The other methods look up the root with getDocumentElement.
   recordChild = doc.getFirstChild();
   recordChild.appendChild(itemChild);
   // Merges adjacent text nodes under the root before the tree is written.
   doc.getDocumentElement().normalize();
   // transformXml shows and swallows its own errors, so a failed write does not reach the catch
   // below, and the new ID is still returned.
   transformXml(doc);
   if(fis != null){ try{ fis.close(); }catch(Exception xx){} fis = null; }
   // Converts back the same string that was written as the ID. For example, maxID's "8" becomes
   // 8L.
   return Long.parseLong(sIndex);
  } 
  catch(Exception e) 
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
   // 0 is the failure value. maxID never produces it as a new ID, because the smallest value it
   // returns is 1.
   return 0;
  }
 }
 
 /**
  * Reads every BACKUP into a new CL_BeanBackup and returns them sorted. A tag this method does not
  * know is ignored, and a tag that is missing leaves whatever value the bean's constructor set.
  */
 public static synchronized ArrayList<CL_BeanBackup> selectAll()
 {
  Document doc = null;
  FileInputStream fis = null;
  NodeList CategoriessChildren, recordChildren;
  Node recordNode;
  ArrayList<CL_BeanBackup> al = new ArrayList<CL_BeanBackup>();
  CL_BeanBackup bm;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   CategoriessChildren = doc.getDocumentElement().getChildNodes();
   for (int k = 0; k < CategoriessChildren.getLength(); k++){
    if(CategoriessChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = CategoriessChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     // A new bean is made for each record, so values never carry over from one record to the next.
     bm = new CL_BeanBackup();
     for (int l = 0; l < recordChildren.getLength(); l++){
      // Child nodes are matched only by name. Whitespace text nodes between elements have the name
      // "#text" and fall through every test.
      if(recordChildren.item(l).getNodeName().equals("ID")){
       // The ID is parsed as an int here, while maxID uses long. An ID above Integer.MAX_VALUE
       // throws and ends the whole scan.
       bm.setId(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("ISSELECTED")){
       bm.setSelected(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("NAME")){
       bm.setName(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("DESIGNATION")){
       bm.setDesignation(recordChildren.item(l).getTextContent());
      }    
      if(recordChildren.item(l).getNodeName().equals("SOURCE")){
       bm.setSource(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("DESTINATION")){
       bm.setDestination(recordChildren.item(l).getTextContent());
      }     
      if(recordChildren.item(l).getNodeName().equals("SAVE")){
       bm.setSave(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("RESTORE")){
       bm.setRestore(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      // Numeric fields throw NumberFormatException on empty or non-numeric text. The catch then
      // stops the scan, so this record and all records after it are left out.
      if(recordChildren.item(l).getNodeName().equals("TIME")){
       bm.setTime(Long.parseLong(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("LENGTH")){
       bm.setLength(Long.parseLong(recordChildren.item(l).getTextContent()));
      }      
      if(recordChildren.item(l).getNodeName().equals("CURRENT")){
       bm.setCurrent(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("TOTAL")){
       bm.setTotal(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEOVERWRITEFILES")){
       bm.setSaveOverwriteFiles(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEEMPTYDIRECTORY")){
       bm.setSaveEmptyDirectory(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      } 
      if(recordChildren.item(l).getNodeName().equals("SAVESUBDIRECTORIES")){
       bm.setSaveSubDirectories(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEEXCLUDES")){
       bm.setSaveExcludes(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }  
      if(recordChildren.item(l).getNodeName().equals("SAVEEXTENSIONS")){
       bm.setSaveExtensions(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDES")){
       bm.setSaveIncludes(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("DELETEOLDFILES")){
       bm.setDeleteOldFiles(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("DELETEEMPTYDIRECTORIES")){
       bm.setDeleteEmptyDirectories(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }      
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDESEXTENSIONS")){
       bm.setSaveIncludesExtensions(recordChildren.item(l).getTextContent());
      }   
      if(recordChildren.item(l).getNodeName().equals("SAVEEXCLUDESDOSSIER")){
       bm.setSaveExcludesDossier(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }  
      if(recordChildren.item(l).getNodeName().equals("SAVEEXTENSIONSDOSSIER")){
       bm.setSaveExtensionsDossier(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDESDOSSIER")){
       bm.setSaveIncludesDossier(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDESEXTENSIONSDOSSIER")){
       bm.setSaveIncludesExtensionsDossier(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("RESTOREOVERWRITEFILES")){
       bm.setRestoreOverwriteFiles(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }       
      if(recordChildren.item(l).getNodeName().equals("SAVEDATELASTEXECUTION")){
       bm.setSaveDateLastExecution(recordChildren.item(l).getTextContent());
      } 
      if(recordChildren.item(l).getNodeName().equals("REPLACEDATELASTEXECUTION")){
       bm.setReplaceDateLastExecution(recordChildren.item(l).getTextContent());
      } 
      if(recordChildren.item(l).getNodeName().equals("RESTOREDATELASTEXECUTION")){
       bm.setRestoreDateLastExecution(recordChildren.item(l).getTextContent());
      } 
      if(recordChildren.item(l).getNodeName().equals("SAVEFAILLASTEXECUTION")){
       bm.setSaveFailLastExecution(recordChildren.item(l).getTextContent());
      } 
      if(recordChildren.item(l).getNodeName().equals("REPLACEFAILLASTEXECUTION")){
       bm.setReplaceFailLastExecution(recordChildren.item(l).getTextContent());
      }   
      if(recordChildren.item(l).getNodeName().equals("RESTOREFAILLASTEXECUTION")){
       bm.setRestoreFailLastExecution(recordChildren.item(l).getTextContent());
      }      
      if(recordChildren.item(l).getNodeName().equals("COMPRESSED")){
       bm.setCompressed(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("LEVELCOMPRESSION")){
       bm.setLevelCompression(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("COMPRESSIONEXTENSION")){
       bm.setCompressionExtension(recordChildren.item(l).getTextContent());
      }    
      if(recordChildren.item(l).getNodeName().equals("PROTECTED")){
       bm.setProtected(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }      
      if(recordChildren.item(l).getNodeName().equals("ENCODING")){
       bm.setEncoding(Integer.parseInt(recordChildren.item(l).getTextContent()));
      } 
      if(recordChildren.item(l).getNodeName().equals("PASSWORD")){
       // Reverses the encoding used in addRecord and updateRecord, using the same argument, 27.
       bm.setPassword(CL_Crypto.decr(recordChildren.item(l).getTextContent(), 27));
      } 
      if(recordChildren.item(l).getNodeName().equals("GROUP")){
       bm.setGroup(recordChildren.item(l).getTextContent());
      }       
      if(recordChildren.item(l).getNodeName().equals("DATES")){
       bm.setDates(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("ISMONITORING")){
       bm.setIsMonitoring(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      } 
      if(recordChildren.item(l).getNodeName().equals("MONITORINGTIME")){
       bm.setMonitoringTime(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }   
      if(recordChildren.item(l).getNodeName().equals("HASUPDATE")){
       bm.setHasUpdate(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }          
     }
     // Each bean is added once its record has been fully scanned, so a record missing every known
     // tag still appears, with default values.
     al.add(bm);
    }
   }
  }
  catch(Exception e)
  {
   // After an error the list holds the beans finished before the failure, and it is still sorted
   // and returned.
   CL_OptionPane.showMessageDialog(null, e.getMessage()  + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
  // Uses the bean's own natural ordering, so CL_BeanBackup must implement Comparable. The file's
  // order is not kept.
  Collections.sort(al);
  return al;
 }
 
 /**
  * Same field mapping as selectAll, but it keeps only the records whose GROUP equals _sGroup or,
  * when _sGroup is "*", any record that has a GROUP element.
  */
 public static synchronized ArrayList<CL_BeanBackup> selectAllByGroup(String _sGroup)
 {
  Document doc = null;
  FileInputStream fis = null;
  NodeList CategoriessChildren, recordChildren;
  Node recordNode;
  ArrayList<CL_BeanBackup> al = new ArrayList<CL_BeanBackup>();
  CL_BeanBackup bm;
  Boolean isOK;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   CategoriessChildren = doc.getDocumentElement().getChildNodes();
   for (int k = 0; k < CategoriessChildren.getLength(); k++){
    if(CategoriessChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = CategoriessChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     // The flag is reset for each BACKUP. It is a boxed Boolean, but it only ever holds true or
     // false and is unboxed in the test below.
     isOK = false;
     bm = new CL_BeanBackup();
     for (int l = 0; l < recordChildren.getLength(); l++){
      if(recordChildren.item(l).getNodeName().equals("ID")){
       bm.setId(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("ISSELECTED")){
       bm.setSelected(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("NAME")){
       bm.setName(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("DESIGNATION")){
       bm.setDesignation(recordChildren.item(l).getTextContent());
      }    
      if(recordChildren.item(l).getNodeName().equals("SOURCE")){
       bm.setSource(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("DESTINATION")){
       bm.setDestination(recordChildren.item(l).getTextContent());
      }     
      if(recordChildren.item(l).getNodeName().equals("SAVE")){
       bm.setSave(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("RESTORE")){
       bm.setRestore(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("TIME")){
       bm.setTime(Long.parseLong(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("LENGTH")){
       bm.setLength(Long.parseLong(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("CURRENT")){
       bm.setCurrent(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("TOTAL")){
       bm.setTotal(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEOVERWRITEFILES")){
       bm.setSaveOverwriteFiles(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEEMPTYDIRECTORY")){
       bm.setSaveEmptyDirectory(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVESUBDIRECTORIES")){
       bm.setSaveSubDirectories(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEEXCLUDES")){
       bm.setSaveExcludes(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEEXTENSIONS")){
       bm.setSaveExtensions(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDES")){
       bm.setSaveIncludes(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("DELETEOLDFILES")){
       bm.setDeleteOldFiles(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("DELETEEMPTYDIRECTORIES")){
       bm.setDeleteEmptyDirectories(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDESEXTENSIONS")){
       bm.setSaveIncludesExtensions(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEEXCLUDESDOSSIER")){
       bm.setSaveExcludesDossier(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEEXTENSIONSDOSSIER")){
       bm.setSaveExtensionsDossier(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDESDOSSIER")){
       bm.setSaveIncludesDossier(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDESEXTENSIONSDOSSIER")){
       bm.setSaveIncludesExtensionsDossier(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("RESTOREOVERWRITEFILES")){
       bm.setRestoreOverwriteFiles(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEDATELASTEXECUTION")){
       bm.setSaveDateLastExecution(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("REPLACEDATELASTEXECUTION")){
       bm.setReplaceDateLastExecution(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("RESTOREDATELASTEXECUTION")){
       bm.setRestoreDateLastExecution(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEFAILLASTEXECUTION")){
       bm.setSaveFailLastExecution(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("REPLACEFAILLASTEXECUTION")){
       bm.setReplaceFailLastExecution(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("RESTOREFAILLASTEXECUTION")){
       bm.setRestoreFailLastExecution(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("COMPRESSED")){
       bm.setCompressed(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("LEVELCOMPRESSION")){
       bm.setLevelCompression(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("COMPRESSIONEXTENSION")){
       bm.setCompressionExtension(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("PROTECTED")){
       bm.setProtected(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("ENCODING")){
       bm.setEncoding(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("PASSWORD")){
       bm.setPassword(CL_Crypto.decr(recordChildren.item(l).getTextContent(), 27));
      }
      if(recordChildren.item(l).getNodeName().equals("GROUP")){
       bm.setGroup(recordChildren.item(l).getTextContent());
       // The group is compared after it is stored in the bean, with an exact, case-sensitive
       // match. A null _sGroup throws here, and the catch stops the scan.
       if(bm.getGroup().equals(_sGroup) || _sGroup.equals("*")){ isOK = true; }
      }
      if(recordChildren.item(l).getNodeName().equals("DATES")){
       bm.setDates(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("ISMONITORING")){
       bm.setIsMonitoring(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      } 
      if(recordChildren.item(l).getNodeName().equals("MONITORINGTIME")){
       bm.setMonitoringTime(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }      
      if(recordChildren.item(l).getNodeName().equals("HASUPDATE")){
       bm.setHasUpdate(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }        
     }
     // A record is kept only if a GROUP child matched at some point while scanning it. Records
     // with no GROUP are always left out.
     if(isOK){ al.add(bm); }
    }
   }
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
  // The filtered list is sorted the same way selectAll sorts its results.
  Collections.sort(al);
  return al;
 }
 
 /**
  * Returns a bean filled from the first BACKUP whose ID equals _Id, or null when no record matches
  * or reading fails. The throws clause makes callers handle SAXException and IOException, although
  * the body catches every Exception itself.
  */
 public static synchronized CL_BeanBackup getById(int _Id) throws SAXException, IOException
 {
  Document doc = null;
  FileInputStream fis = null;
  NodeList CategoriessChildren, recordChildren;
  Node recordNode;
  // One bean is reused for every record scanned. Each record's fields overwrite it, and it is
  // returned only after the record whose ID matched has been read to the end.
  CL_BeanBackup bb = new CL_BeanBackup();
  boolean ok;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   CategoriessChildren = doc.getDocumentElement().getChildNodes();
   for (int k = 0; k < CategoriessChildren.getLength(); k++){
    // The match flag is reset for each root child, so only the record now being scanned can cause
    // the return.
    ok = false;
    if(CategoriessChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = CategoriessChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     for (int l = 0; l < recordChildren.getLength(); l++){
      // The ID text is compared as a number, so "007" matches 7. This is unlike the update and
      // delete methods, which compare decimal strings. Non-numeric ID text throws and leads to the
      // null result.
      if(recordChildren.item(l).getNodeName().equals("ID") && Long.parseLong(recordChildren.item(l).getTextContent()) == _Id){
       ok = true;
       bb.setId(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }        
      if(recordChildren.item(l).getNodeName().equals("NAME")){
       bb.setName(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("ISSELECTED")){
       bb.setSelected(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("DESIGNATION")){
       bb.setDesignation(recordChildren.item(l).getTextContent());
      } 
      if(recordChildren.item(l).getNodeName().equals("SOURCE")){
       bb.setSource(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("DESTINATION")){
       bb.setDestination(recordChildren.item(l).getTextContent());
      }      
      if(recordChildren.item(l).getNodeName().equals("SAVE")){
       bb.setSave(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("RESTORE")){
       bb.setRestore(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("TIME")){
       bb.setTime(Long.parseLong(recordChildren.item(l).getTextContent()));
      }      
      if(recordChildren.item(l).getNodeName().equals("LENGTH")){
       bb.setLength(Long.parseLong(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("CURRENT")){
       bb.setCurrent(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("TOTAL")){
       bb.setTotal(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEOVERWRITEFILES")){
       bb.setSaveOverwriteFiles(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEEMPTYDIRECTORY")){
       bb.setSaveEmptyDirectory(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      } 
      if(recordChildren.item(l).getNodeName().equals("SAVESUBDIRECTORIES")){
       bb.setSaveSubDirectories(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      } 
      if(recordChildren.item(l).getNodeName().equals("SAVEEXCLUDES")){
       bb.setSaveExcludes(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      } 
      if(recordChildren.item(l).getNodeName().equals("SAVEEXTENSIONS")){
       bb.setSaveExtensions(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDES")){
       bb.setSaveIncludes(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }  
      if(recordChildren.item(l).getNodeName().equals("DELETEOLDFILES")){
       bb.setDeleteOldFiles(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("DELETEEMPTYDIRECTORIES")){
       bb.setDeleteEmptyDirectories(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }      
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDESEXTENSIONS")){
       bb.setSaveIncludesExtensions(recordChildren.item(l).getTextContent());
      }    
      if(recordChildren.item(l).getNodeName().equals("SAVEEXCLUDESDOSSIER")){
       bb.setSaveExcludesDossier(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }    
      if(recordChildren.item(l).getNodeName().equals("SAVEEXTENSIONSDOSSIER")){
       bb.setSaveExtensionsDossier(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDESDOSSIER")){
       bb.setSaveIncludesDossier(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      } 
      if(recordChildren.item(l).getNodeName().equals("SAVEINCLUDESEXTENSIONSDOSSIER")){
       bb.setSaveIncludesExtensionsDossier(recordChildren.item(l).getTextContent());
      } 
      if(recordChildren.item(l).getNodeName().equals("RESTOREOVERWRITEFILES")){
       bb.setRestoreOverwriteFiles(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }       
      if(recordChildren.item(l).getNodeName().equals("SAVEDATELASTEXECUTION")){
       bb.setSaveDateLastExecution(recordChildren.item(l).getTextContent());
      } 
      if(recordChildren.item(l).getNodeName().equals("REPLACEDATELASTEXECUTION")){
       bb.setReplaceDateLastExecution(recordChildren.item(l).getTextContent());
      } 
      if(recordChildren.item(l).getNodeName().equals("RESTOREDATELASTEXECUTION")){
       bb.setRestoreDateLastExecution(recordChildren.item(l).getTextContent());
      } 
      if(recordChildren.item(l).getNodeName().equals("SAVEFAILLASTEXECUTION")){
       bb.setSaveFailLastExecution(recordChildren.item(l).getTextContent());
      } 
      if(recordChildren.item(l).getNodeName().equals("REPLACEFAILLASTEXECUTION")){
       bb.setReplaceFailLastExecution(recordChildren.item(l).getTextContent());
      }   
      if(recordChildren.item(l).getNodeName().equals("RESTOREFAILLASTEXECUTION")){
       bb.setRestoreFailLastExecution(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("COMPRESSED")){
       bb.setCompressed(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("LEVELCOMPRESSION")){
       bb.setLevelCompression(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("COMPRESSIONEXTENSION")){
       bb.setCompressionExtension(recordChildren.item(l).getTextContent());
      }        
      if(recordChildren.item(l).getNodeName().equals("PROTECTED")){
       bb.setProtected(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("ENCODING")){
       bb.setEncoding(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }
      if(recordChildren.item(l).getNodeName().equals("PASSWORD")){
       bb.setPassword(CL_Crypto.decr(recordChildren.item(l).getTextContent(), 27));
      } 
      if(recordChildren.item(l).getNodeName().equals("GROUP")){
       bb.setGroup(recordChildren.item(l).getTextContent());
      }      
      if(recordChildren.item(l).getNodeName().equals("DATES")){
       bb.setDates(recordChildren.item(l).getTextContent());
      }
      if(recordChildren.item(l).getNodeName().equals("ISMONITORING")){
       bb.setIsMonitoring(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      } 
      if(recordChildren.item(l).getNodeName().equals("MONITORINGTIME")){
       bb.setMonitoringTime(Integer.parseInt(recordChildren.item(l).getTextContent()));
      }      
      if(recordChildren.item(l).getNodeName().equals("HASUPDATE")){
       bb.setHasUpdate(Boolean.parseBoolean(recordChildren.item(l).getTextContent()));
      }       
     }
     // The return is delayed until every field of the matching record has been copied in. Its
     // stream is closed here because this path skips the cleanup near the end.
     if(ok){
      if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
      return bb; 
     }
    }
   }
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  // This close is outside any finally block, and it runs when no record matched or after the
  // catch.
  if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  return null;
 }   
 
 /**
  * Overwrites the stored fields of the BACKUP whose ID text equals the bean's ID, then rewrites
  * the whole file. ID and ISSELECTED are not changed here, and the file is rewritten even if no
  * record matched.
  */
 public static synchronized void updateRecord(CL_BeanBackup _bb) throws SAXException, IOException
 {
  Document doc = null;
  NodeList parameterChildren, recordChildren;
  Node recordNode;
  boolean ok1 = false;
  FileInputStream fis = null;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   parameterChildren = doc.getDocumentElement().getChildNodes();
   for(int k = 0; k < parameterChildren.getLength(); k++){
    if(parameterChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = parameterChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     // The flag is reset for each record and set when its ID is reached, so only fields after the
     // ID element are changed. Records written by addRecord meet this rule, because ID is their
     // first child.
     ok1 = false;
     for(int l = 0; l < recordChildren.getLength(); l++){
      // The ID is compared as a string. For example, getId() 12 matches only the text "12", not
      // "012".
      if(recordChildren.item(l).getNodeName().equals("ID") && recordChildren.item(l).getTextContent().equals(_bb.getId() + "")){ ok1 = true; }
      if(ok1 && recordChildren.item(l).getNodeName().equals("NAME")){ recordChildren.item(l).setTextContent(_bb.getName()); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("DESIGNATION")){ recordChildren.item(l).setTextContent(_bb.getDesignation()); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("SOURCE")){ recordChildren.item(l).setTextContent(_bb.getSource()); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("DESTINATION")){ recordChildren.item(l).setTextContent(_bb.getDestination()); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVE")){ recordChildren.item(l).setTextContent(_bb.getSave() + ""); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("RESTORE")){ recordChildren.item(l).setTextContent(_bb.getRestore() + ""); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("TIME")){ recordChildren.item(l).setTextContent(_bb.getTime() + ""); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("LENGTH")){ recordChildren.item(l).setTextContent(_bb.getLength() + ""); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("CURRENT")){ recordChildren.item(l).setTextContent(_bb.getCurrent() + ""); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("TOTAL")){ recordChildren.item(l).setTextContent(_bb.getTotal() + ""); }     
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEOVERWRITEFILES")){ recordChildren.item(l).setTextContent(_bb.getSaveOverwriteFiles() + ""); }    
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEEMPTYDIRECTORY")){ recordChildren.item(l).setTextContent(_bb.getSaveEmptyDirectory() + ""); } 
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVESUBDIRECTORIES")){ recordChildren.item(l).setTextContent(_bb.getSaveSubDirectories() + ""); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEEXCLUDES")){ recordChildren.item(l).setTextContent(_bb.getSaveExcludes() + ""); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEEXTENSIONS")){ recordChildren.item(l).setTextContent(_bb.getSaveExtensions()); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEINCLUDES")){ recordChildren.item(l).setTextContent(_bb.getSaveIncludes() + ""); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("DELETEOLDFILES")){ recordChildren.item(l).setTextContent(_bb.getDeleteOldFiles() + ""); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("DELETEEMPTYDIRECTORIES")){ recordChildren.item(l).setTextContent(_bb.getDeleteEmptyDirectories() + ""); } 
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEINCLUDESEXTENSIONS")){ recordChildren.item(l).setTextContent(_bb.getSaveIncludesExtensions()); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEEXCLUDESDOSSIER")){ recordChildren.item(l).setTextContent(_bb.getSaveExcludesDossier() + ""); }     
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEEXTENSIONSDOSSIER")){ recordChildren.item(l).setTextContent(_bb.getSaveExtensionsDossier()); } 
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEINCLUDESDOSSIER")){ recordChildren.item(l).setTextContent(_bb.getSaveIncludesDossier() + ""); }   
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEINCLUDESEXTENSIONSDOSSIER")){ recordChildren.item(l).setTextContent(_bb.getSaveIncludesExtensionsDossier()); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("RESTOREOVERWRITEFILES")){ recordChildren.item(l).setTextContent(_bb.getRestoreOverwriteFiles() + ""); }    
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEDATELASTEXECUTION")){ recordChildren.item(l).setTextContent(_bb.getSaveDateLastExecution()); }    
      if(ok1 && recordChildren.item(l).getNodeName().equals("REPLACEDATELASTEXECUTION")){ recordChildren.item(l).setTextContent(_bb.getReplaceDateLastExecution()); }  
      if(ok1 && recordChildren.item(l).getNodeName().equals("RESTOREDATELASTEXECUTION")){ recordChildren.item(l).setTextContent(_bb.getRestoreDateLastExecution()); }   
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEFAILLASTEXECUTION")){ recordChildren.item(l).setTextContent(_bb.getSaveFailLastExecution() + ""); } 
      if(ok1 && recordChildren.item(l).getNodeName().equals("REPLACEFAILLASTEXECUTION")){ recordChildren.item(l).setTextContent(_bb.getReplaceFailLastExecution() + ""); }   
      if(ok1 && recordChildren.item(l).getNodeName().equals("RESTOREFAILLASTEXECUTION")){ recordChildren.item(l).setTextContent(_bb.getRestoreFailLastExecution() + ""); }        
      if(ok1 && recordChildren.item(l).getNodeName().equals("COMPRESSED")){ recordChildren.item(l).setTextContent(_bb.getCompressed() + ""); }    
      if(ok1 && recordChildren.item(l).getNodeName().equals("LEVELCOMPRESSION")){ recordChildren.item(l).setTextContent(_bb.getLevelCompression() + ""); }  
      if(ok1 && recordChildren.item(l).getNodeName().equals("COMPRESSIONEXTENSION")){ recordChildren.item(l).setTextContent(_bb.getCompressionExtension()); }    
      if(ok1 && recordChildren.item(l).getNodeName().equals("PROTECTED")){ recordChildren.item(l).setTextContent(_bb.getProtected() + ""); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("ENCODING")){ recordChildren.item(l).setTextContent(_bb.getEncoding() + ""); }
      // The password is encoded with CL_Crypto.cr and 27, the same way as in addRecord, so the
      // readers can decode it with decr.
      if(ok1 && recordChildren.item(l).getNodeName().equals("PASSWORD")){ recordChildren.item(l).setTextContent(CL_Crypto.cr(_bb.getPassword(), 27)); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("GROUP")){ recordChildren.item(l).setTextContent(_bb.getGroup()); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("DATES")){ recordChildren.item(l).setTextContent(_bb.getDates()); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("ISMONITORING")){ recordChildren.item(l).setTextContent(_bb.isMonitoring() + ""); }
      if(ok1 && recordChildren.item(l).getNodeName().equals("MONITORINGTIME")){ recordChildren.item(l).setTextContent(_bb.getMonitoringTime() + ""); } 
      if(ok1 && recordChildren.item(l).getNodeName().equals("HASUPDATE")){ recordChildren.item(l).setTextContent(_bb.hasUpdate() + ""); } 
     }
    }
   }
   // Only reached if every field was set without an error. Any exception skips the write and
   // leaves the file unchanged.
   transformXml(doc);
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
 } 
 
 /**
  * In the BACKUP whose ID text equals _iID, writes the literal "4" into SAVEFAILLASTEXECUTION,
  * then rewrites the file.
  */
 public static synchronized void updateHasUpdateByID(int _iID)
 {
  Document doc = null;
  NodeList parameterChildren, recordChildren;
  Node recordNode;
  boolean ok1 = false;
  FileInputStream fis = null;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   parameterChildren = doc.getDocumentElement().getChildNodes();
   for(int k = 0; k < parameterChildren.getLength(); k++){
    if(parameterChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = parameterChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     ok1 = false;
     for(int l = 0; l < recordChildren.getLength(); l++){
      // Same rule as updateRecord: the record is found by the exact decimal string of its ID, and
      // only fields after the ID are changed.
      if(recordChildren.item(l).getNodeName().equals("ID") && recordChildren.item(l).getTextContent().equals(_iID + "")){ ok1 = true; }
      // No loop stops once a match is found. If the ID text appears in several records, each one
      // is changed.
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVEFAILLASTEXECUTION")){ recordChildren.item(l).setTextContent("4"); }
     }
    }
   }
   transformXml(doc);
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
 }  
 
 /**
  * Returns the SOURCE text of the first BACKUP that has a SOFTWARE child equal to _sSoftware, or
  * null. addRecord writes no SOFTWARE element, so only records that got one some other way can
  * match.
  */
 public static synchronized String getSourceBySoftware(String _sSoftware)
 {
  Document doc = null;
  NodeList parameterChildren, recordChildren;
  Node recordNode;
  boolean ok1 = false;
  FileInputStream fis = null;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   parameterChildren = doc.getDocumentElement().getChildNodes();
   for(int k = 0; k < parameterChildren.getLength(); k++){
    if(parameterChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = parameterChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     ok1 = false;
     for(int l = 0; l < recordChildren.getLength(); l++){
      // The flag is set as the loop passes SOFTWARE, so a SOURCE placed before SOFTWARE in the
      // same record is not found.
      if(recordChildren.item(l).getNodeName().equals("SOFTWARE") && recordChildren.item(l).getTextContent().equals(_sSoftware)){ ok1 = true; }
      if(ok1 && recordChildren.item(l).getNodeName().equals("SOURCE")){
       // Returning from inside the try skips the cleanup at the end, so the stream is closed here
       // first.
       if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; } 
       return recordChildren.item(l).getTextContent();
      }
     }
    }
   }
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; } 
  // null means either that no record matched or that reading failed, and the caller cannot tell
  // which.
  return null;
 }  
 
 /**
  * Returns the SAVE flag of the first record whose SOFTWARE equals _sSoftware. It uses the same
  * SOFTWARE-before-field order rule as getSourceBySoftware.
  */
 public static synchronized boolean getSaveBySoftware(String _sSoftware)
 {
  Document doc = null;
  NodeList parameterChildren, recordChildren;
  Node recordNode;
  boolean ok1 = false;
  FileInputStream fis = null;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   parameterChildren = doc.getDocumentElement().getChildNodes();
   for(int k = 0; k < parameterChildren.getLength(); k++){
    if(parameterChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = parameterChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     ok1 = false;
     for(int l = 0; l < recordChildren.getLength(); l++){
      if(recordChildren.item(l).getNodeName().equals("SOFTWARE") && recordChildren.item(l).getTextContent().equals(_sSoftware)){ ok1 = true; }
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVE")){ 
       if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; } 
       // A stored value that does not read as true, such as "yes", gives false.
       return Boolean.parseBoolean(recordChildren.item(l).getTextContent());
      }
     }
    }
   }
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; } 
  // false is returned both when nothing matched and on error, which looks the same as a stored
  // false.
  return false;
 }
 
 /**
  * Returns the RESTORE flag of the first record whose SOFTWARE equals _sSoftware. It returns false
  * when no record matched, when reading failed, or when the stored text is not "true".
  */
 public static synchronized boolean getRestoreBySoftware(String _sSoftware)
 {
  Document doc = null;
  NodeList parameterChildren, recordChildren;
  Node recordNode;
  boolean ok1 = false;
  FileInputStream fis = null;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   parameterChildren = doc.getDocumentElement().getChildNodes();
   for(int k = 0; k < parameterChildren.getLength(); k++){
    if(parameterChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = parameterChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     ok1 = false;
     for(int l = 0; l < recordChildren.getLength(); l++){
      if(recordChildren.item(l).getNodeName().equals("SOFTWARE") && recordChildren.item(l).getTextContent().equals(_sSoftware)){ ok1 = true; }
      if(ok1 && recordChildren.item(l).getNodeName().equals("RESTORE")){ 
       if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; } 
       return Boolean.parseBoolean(recordChildren.item(l).getTextContent());
      }
     }
    }
   }
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; } 
  return false;
 }
 
 /**
  * Sets SOURCE in every record whose SOFTWARE equals _sSoftware, then rewrites the file even if
  * nothing changed.
  */
 public static synchronized void updateSourceBySoftware(String _sSoftware, String _sSource)
 {
  Document doc = null;
  NodeList parameterChildren, recordChildren;
  Node recordNode;
  boolean ok1 = false;
  FileInputStream fis = null;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   parameterChildren = doc.getDocumentElement().getChildNodes();
   for(int k = 0; k < parameterChildren.getLength(); k++){
    if(parameterChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = parameterChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     ok1 = false;
     for(int l = 0; l < recordChildren.getLength(); l++){
      if(recordChildren.item(l).getNodeName().equals("SOFTWARE") && recordChildren.item(l).getTextContent().equals(_sSoftware)){ ok1 = true; }
      // Only a SOURCE that comes after the matching SOFTWARE in the same record is changed,
      // because the flag is set as the loop passes SOFTWARE.
      if(ok1 && recordChildren.item(l).getNodeName().equals("SOURCE")){ recordChildren.item(l).setTextContent(_sSource); }
     }
    }
   }
   // The tree is written back whether or not any record matched, so the file may be rewritten with
   // the same content.
   transformXml(doc);
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
 }  
 
 /**
  * Writes the boolean as "true" or "false" into SAVE for every record whose SOFTWARE equals
  * _sSoftware, then rewrites the file.
  */
 public static synchronized void updateSaveBySoftware(String _sSoftware, boolean _bSave)
 {
  Document doc = null;
  NodeList parameterChildren, recordChildren;
  Node recordNode;
  boolean ok1 = false;
  FileInputStream fis = null;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   parameterChildren = doc.getDocumentElement().getChildNodes();
   for(int k = 0; k < parameterChildren.getLength(); k++){
    if(parameterChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = parameterChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     ok1 = false;
     for(int l = 0; l < recordChildren.getLength(); l++){
      if(recordChildren.item(l).getNodeName().equals("SOFTWARE") && recordChildren.item(l).getTextContent().equals(_sSoftware)){ ok1 = true; }
      if(ok1 && recordChildren.item(l).getNodeName().equals("SAVE")){ recordChildren.item(l).setTextContent(_bSave + ""); }
     }
    }
   }
   transformXml(doc);
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }    }
 }  
 
 /**
  * Writes the boolean as "true" or "false" into RESTORE for every record whose SOFTWARE equals
  * _sSoftware, then rewrites the file. It uses the same field-order rule as the other
  * SOFTWARE-based updates.
  */
 public static synchronized void updateRestoreBySoftware(String _sSoftware, boolean _bRestore)
 {
  Document doc = null;
  NodeList parameterChildren, recordChildren;
  Node recordNode;
  boolean ok1 = false;
  FileInputStream fis = null;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   parameterChildren = doc.getDocumentElement().getChildNodes();
   for(int k = 0; k < parameterChildren.getLength(); k++){
    if(parameterChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = parameterChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     ok1 = false;
     for(int l = 0; l < recordChildren.getLength(); l++){
      if(recordChildren.item(l).getNodeName().equals("SOFTWARE") && recordChildren.item(l).getTextContent().equals(_sSoftware)){ ok1 = true; }
      if(ok1 && recordChildren.item(l).getNodeName().equals("RESTORE")){ recordChildren.item(l).setTextContent(_bRestore + ""); }
     }
    }
   }
   transformXml(doc);
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }    }
 } 
 
 /**
  * Sets ISSELECTED to "true" or "false" in the record whose ID text equals _lID, which changes
  * what countAllSelected and countSelectedByGroup return next.
  */
 public static synchronized void updateSelectedByID(long _lID, boolean _bSelected)
 {
  Document doc = null;
  NodeList parameterChildren, recordChildren;
  Node recordNode;
  boolean ok1 = false;
  FileInputStream fis = null;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   parameterChildren = doc.getDocumentElement().getChildNodes();
   for(int k = 0; k < parameterChildren.getLength(); k++){
    if(parameterChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = parameterChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     ok1 = false;
     for(int l = 0; l < recordChildren.getLength(); l++){
      // The long ID is turned into decimal text for a string comparison. For example, 5 matches
      // "5" but not "05". ISSELECTED comes right after ID in records written by addRecord, so it
      // falls inside the flagged range.
      if(recordChildren.item(l).getNodeName().equals("ID") && recordChildren.item(l).getTextContent().equals(_lID + "")){ ok1 = true; }
      if(ok1 && recordChildren.item(l).getNodeName().equals("ISSELECTED")){ recordChildren.item(l).setTextContent(_bSelected + ""); }
     }
    }
   }
   transformXml(doc);
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
 } 
  
 /**
  * Removes the BACKUP whose ID text equals _iID from the root, then writes the tree back. IDs that
  * are removed are not given out again, because maxID only looks at IDs still in the file.
  */
 public static synchronized void deleteById(int _iID)
 {
  Document doc = null;
  FileInputStream fis = null;
  NodeList messagesChildren, recordChildren;
  Node recordNode;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   InputSource src = new InputSource(fis);
   DOMParser prsr = new DOMParser();
   prsr.parse(src);
   doc = prsr.getDocument();
   messagesChildren = doc.getDocumentElement().getChildNodes();
   for (int k = 0; k < messagesChildren.getLength(); k++){
    if(messagesChildren.item(k).getNodeName().equals("BACKUP")){
     recordNode = messagesChildren.item(k);
     recordChildren = recordNode.getChildNodes();
     for (int l = 0; l < recordChildren.getLength(); l++){
      // The ID is matched by its exact decimal string. The match removes the whole BACKUP element
      // through its parent, the root.
      if(recordChildren.item(l).getNodeName().equals("ID") && recordChildren.item(l).getTextContent().equals(_iID + "")) {
       messagesChildren.item(k).getParentNode().removeChild(messagesChildren.item(k));
      }
     }
    }
   }
   // The file is rewritten even when no ID matched.
   transformXml(doc);
  }
  catch(Exception e)
  {
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} fis = null; }
  }
 }   

 /**
  * Writes the given tree over the store with a default Transformer, using UTF-8 as the output
  * encoding. It is the only method that writes the file, and every update path goes through it.
  */
 public static synchronized void transformXml(Document _document)
 {
  try
  {
   Source source = new DOMSource(_document);
   File file = new File(XMLFILE);
   // StreamResult on the File replaces the whole file rather than adding to it, so the tree passed
   // in must hold every record that should remain.
   Result resultat = new StreamResult(file);
   TransformerFactory fabrique = TransformerFactory.newInstance();
   Transformer transformer = fabrique.newTransformer();
   // Only the encoding is set. No indent property is set, so whitespace in the output comes from
   // text nodes already in the tree.
   transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
   transformer.transform(source, resultat);
  } 
  catch(Exception e)
  {
   // Errors are shown and not rethrown, so callers go on as if the write had succeeded. A write
   // that stops partway can leave a file that makeBak later fails to parse.
   CL_OptionPane.showMessageDialog(null, e.getMessage() + " [" + new File(XMLFILE).getName() + "]", "EasyBackup", 0);
  }
 } 

}
