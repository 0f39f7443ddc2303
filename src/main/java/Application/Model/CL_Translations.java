package Application.Model;

import Util.CL_Path;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * TABLE TRANSLATIONS<BR>
 * Texts of the user interface, one RECORD per id with one element per language code
 * (XML/TRANSLATIONS.XML). A language with no text for an id falls back to EN.
 */
public class CL_Translations {

 private static String XMLFILE = CL_Path.getDefault() + "XML/TRANSLATIONS.XML";

 /**
  * "id|LANGUAGE" -> text, read once.
  */
 private static HashMap<String, String> m_hmTexts = null;

 private static synchronized HashMap<String, String> load()
 {
  if(m_hmTexts != null){ return m_hmTexts; }
  m_hmTexts = new HashMap<String, String>();
  FileInputStream fis = null;
  try
  {
   fis = new FileInputStream(new File(XMLFILE));
   DOMParser prsr = new DOMParser();
   prsr.parse(new InputSource(fis));
   NodeList records = prsr.getDocument().getDocumentElement().getChildNodes();
   for (int k = 0; k < records.getLength(); k++){
    if(!records.item(k).getNodeName().equals("RECORD")){ continue; }
    NodeList texts = records.item(k).getChildNodes();
    String sId = "";
    for (int l = 0; l < texts.getLength(); l++){
     if(texts.item(l).getNodeName().equals("ID")){ sId = texts.item(l).getTextContent(); }
     else if(texts.item(l).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE){
      m_hmTexts.put(sId + "|" + texts.item(l).getNodeName(), texts.item(l).getTextContent());
     }
    }
   }
  }
  catch(Exception e)
  {
   e.printStackTrace();
  }
  finally
  {
   if(fis != null){ try{ fis.close(); }catch(Exception x){} }
  }
  return m_hmTexts;
 }

 /**
  * @return true if some text exists in this language
  */
 public static boolean hasLanguage(String _sLang)
 {
  for(String sKey : load().keySet()){
   if(sKey.endsWith("|" + _sLang)){ return true; }
  }
  return false;
 }

 /**
  * @return the text, its English text if it has none in this language, or "" (never null)
  */
 public static String translateByID(int _iId, String _sLang)
 {
  String s = load().get(_iId + "|" + _sLang);
  if(s == null){ s = load().get(_iId + "|EN"); }
  return s == null ? "" : s;
 }

}
