/*
 * Loads display texts from XML: each item element inside an hwres element becomes one Properties
 * entry mapping its itemid attribute to its text. Every parse overload funnels into
 * parse(InputSource), which clears the table and drives the SAX callbacks on this object.
 * startElement sets flags and empties a shared buffer, characters appends text while inside an
 * item, and endElement stores the buffered text. Lookups then read the table through getString,
 * getProperty or getProperties.
 */
package com.hs.bf.adk.config;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * <p>Description: 读取类系统显示信息XML配置文件的类</p>
 */
public class XMLResourceBundles implements ContentHandler, ErrorHandler
{

  //当前默认的解析器 ：Xerces 解析器。
  static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";
  static final String EX_CANNOT_PARSE_XML = "Cannot parse xml.";

  //HW Resource Names

  private final String HW_RES_ROOT = "hwres";
  private final String HW_ITEM = "item";
  private final String HW_ITEM_ID = "itemid";

  public boolean dubugMode = false;

  private Properties m_props = null;
  private String res = null;
  private URL resURL = null;
  private String resString = null;
  private String resFile = null;

  /**
   * Text buffer created on the first start tag inside hwres and emptied at each later start tag.
   */
  private StringBuffer elementContent = null;
  /**
   * True between the start and end of hwres; elements outside it are ignored.
   */
  private boolean isRecordTagStarted = false;
  /**
   * Set at an item start and cleared at its end; characters appends only while it is set.
   */
  private boolean isItemElement = false;

  private String temp_itemid = "";

  /**
   * 解析一个XML文件
   */
  public void parse(InputSource input) throws Exception{
    try{
      // Clears earlier entries first, so each parse replaces rather than merges; a failed parse
      // keeps the entries read before the error.
      initialize();
      XMLReader parser = (XMLReader)Class.forName(DEFAULT_PARSER_NAME).newInstance();

      parser.setContentHandler(this);

      parser.setErrorHandler(this);

      parser.setFeature("http://xml.org/sax/features/validation", false);
      // Handlers compare localName, which namespace processing fills in, so a prefixed element
      // such as x:item still matches.
      parser.setFeature("http://xml.org/sax/features/namespaces", true);
      parser.setFeature("http://apache.org/xml/features/validation/schema", false);

      //禁止加载外部实体和外部DTD
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      parser.parse(input);
    }
    catch (SAXParseException spe){
      // Errors are printed, not thrown, so callers see only a partial or empty table.
      spe.printStackTrace(System.err);
    }
    catch (SAXException se){
      if (se.getException() != null) {
        se.getException().printStackTrace(System.err);
      } else {
        se.printStackTrace(System.err);
      }
    }
    catch (Exception e){
      e.printStackTrace(System.err);
    }
  }

  public void parse(Reader reader){
    try {
      parse(new InputSource(reader));
    } catch (Exception e) {
    }
  }

  public void parse(URL resinfoURL){
    try (InputStream ins = resinfoURL.openStream()) {
      parse(ins);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void parse(String resinfoPath){
    try (FileInputStream fins = new FileInputStream(resinfoPath)) {
      // A file that cannot be opened surfaces as a RuntimeException before initialize runs,
      // keeping any earlier table.
      parse(new InputSource(fins));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void parse(InputStream is){
    try {
      parse(new InputSource(is));
    } catch (Exception e) {
    }
  }

  /*---------------------------- For ContentHandler  BEGIN ------------------------*/

  public void startDocument(){}

  public void processingInstruction(String target, String data){}

  /**
   * 当标签开始时 执行此方法
   */
  public void startElement(String namespaceURI,
                           String localName,
                           String qName,
                           Attributes atts){
    // Elements count only once an hwres start tag has been seen, at whatever depth.
    if (localName.equals(HW_RES_ROOT)){
      this.isRecordTagStarted = true;
    }
    if (this.isRecordTagStarted){
      if (localName.equals(HW_ITEM)){
        this.temp_itemid = atts.getValue(HW_ITEM_ID);
        this.isItemElement = true;
      }
      // Every start tag inside hwres empties the buffer, so a child element inside an item
      // discards the item text read before it.
      if(this.elementContent==null){
        this.elementContent =  new StringBuffer();
      }else{
        this.elementContent.delete(0,this.elementContent.length());
      }
    }
  }

  /**
   * 当标签内含有字符时 执行此方法
   */
  public void characters(char[] ch, int start, int length){
    // The parser may deliver one text in several chunks, hence the buffer; whitespace is kept
    // untrimmed, so <item itemid="a"> Hi </item> stores " Hi ".
    if (this.isItemElement){
      this.elementContent.append(ch,start,length);
    }
  }

  /**
   * 当标签内含有空格时 执行此方法
   */
  public void ignorableWhitespace(char[] ch, int start, int length){}

  /**
   * 当标签结束时 执行此方法
   */
  public void endElement(String namespaceURI,
                         String localName,
                         String qName){
    if (localName.equals(HW_RES_ROOT)){
      this.isRecordTagStarted = false;
      // Closing hwres ends recording, so items after it are not stored.
      this.temp_itemid = "";
    }
    if (this.isRecordTagStarted){
      if (localName.equals(HW_ITEM)){
        // Example: <hwres><item itemid="title">Welcome</item></hwres> stores title=Welcome. A
        // missing itemid gives null and the entry is skipped, since Properties rejects null keys;
        // a repeated itemid keeps the last text.
        this.res = this.elementContent.toString();
        if (this.temp_itemid!=null && this.res!=null)
          m_props.setProperty(this.temp_itemid,this.res);
        this.isItemElement = false;
      }
    }
  }

  public void endDocument(){}

  public void startPrefixMapping(String prefix, String uri){}

  public void endPrefixMapping(String prefix){}

  public void setDocumentLocator(Locator locator){}

  public void skippedEntity(String name){}
  /*---------------------------- For ContentHandler  END ------------------------*/

  /*---------------------------- For ErrorHandler BEGIN  ------------------------*/
  /**
   * Error.
   */
  public void error(SAXParseException exception){}

  /**
   * Fatal error.
   */
  public void fatalError(SAXParseException exception){}

  /**
   * Warning.
   */
  public void warning(SAXParseException exception){}
  /*---------------------------- For ErrorHandler END ------------------------*/

  public void initialize(){
    m_props = new Properties();
  }

  public void setResourceInfo(URL resourceURL){
    try {
      resURL = resourceURL;
      String resString = resourceURL.toString();

      int idx1 = resString.lastIndexOf("/");
      int idx2 = resString.length();
      this.resString = resString.substring(0, idx1);
      resFile = resString.substring(idx1 + 1, idx2);

      resURL.openConnection();

      //start parse the resource bundles
      parse(resURL);

    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

  public void setResourceInfo(String filePath){
    try {
      //start parse the resource bundles
      parse(filePath);
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

  /**
   *
   * @param itemid String Key
   * @return String Value
   */
  public String getString(String itemid){
    String value = "";

    try {
      // An unknown key yields null, not the empty string.
      value = m_props.getProperty(itemid);
      return value;
    } catch (Exception e) {
      // Reached when no parse has run and m_props is null; debug mode returns the exception text
      // instead of an empty string.
      if (this.dubugMode){
        return e.toString();
      } else {
        return "";
      }
    }
  }

  /**
   * 与getString相同
   * @param itemid String Key
   * @return String Value
   */
  public String getProperty(String itemid){
    return getString(itemid);
  }

  /**
   * 获取所有.
   * @return Properties Key Value
   */
  public Properties getProperties(){
    // The copy holds m_props only as defaults, so getProperty sees the entries but size and
    // entrySet on it see none.
    return new Properties(m_props);
  }

}
