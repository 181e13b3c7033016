/*
 * Reads connection-pool settings from XML with a SAX parser and flattens them into a Properties
 * table whose keys are built from each pool's name. Each parse overload opens its source and
 * passes it to parse(InputSource). That method replaces the table, configures the parser and
 * registers this object as both content and error handler. startElement copies the attributes of a
 * Connection element into the temp_ fields, and endElement turns them into prefixed keys. Lookups
 * then go through getString, getProperty or getProperties. The temp_ fields and the table are
 * instance state, so two parses running at once on one instance would mix their data.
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
 * <p>Description: 读取数据库连接的XML配置文件的类</p>
 */
public class XMLDBConfigBundles implements ContentHandler, ErrorHandler
{

  //当前默认的解析器 ：Xerces 解析器。
  static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";
  static final String EX_CANNOT_PARSE_XML = "Cannot parse xml.";

  //HW Resource Names

  private final String HW_PRE = "com.hs.bf.db.pool.";

  private final String HW_DATABASE = "Database";
  private final String HW_CONNECTION = "Connection";
  private final String HW_NAME = "Name";
  private final String HW_DEFAULT = "Default";
  private final String HW_DRIVER = "Driver";
  private final String HW_IMPL = "Impl";
  private final String HW_INITCONN = "InitConn";
  private final String HW_MAXCONN = "MaxConn";
  private final String HW_URL = "Url";
  private final String HW_USER = "User";
  private final String HW_PASSWORD = "Password";
  private final String HW_VENDOR = "Vendor";

  /**
   * When true, getString returns the exception text instead of an empty string if a lookup throws.
   */
  public boolean dubugMode = false;

  /**
   * Null until the first parse; each parse(InputSource) replaces it with a new, empty table before
   * reading.
   */
  private Properties m_props = null;
  private String res = null;
  private URL resURL = null;
  private String resString = null;
  private String resFile = null;

  /**
   * Attribute values of the Connection element being read; atts.getValue returns null for an
   * absent attribute, so each may be null between start and end tag.
   */
  private String temp_name = "";
  private String temp_default = "";
  private String temp_driver = "";
  private String temp_impl = "";
  private String temp_initconn = "";
  private String temp_maxconn = "";
  private String temp_url = "";
  private String temp_user = "";
  private String temp_password = "";
  private String temp_vendor = "";

  /**
   * 解析一个XML文件
   */
  public void parse(InputSource input) throws Exception{
    try{
      // Runs first so a new parse never keeps keys from an earlier one; even a parse that then
      // fails leaves a new table, not the old one.
      initialize();
      // Loads the Xerces parser by class name; if it is not on the classpath, the
      // ClassNotFoundException lands in the last catch and the table stays empty.
      XMLReader parser = (XMLReader)Class.forName(DEFAULT_PARSER_NAME).newInstance();
      parser.setContentHandler(this);
      parser.setErrorHandler(this);

      parser.setFeature("http://xml.org/sax/features/validation", false);
      // Namespace processing is on because the handlers compare localName, which the parser fills
      // in only in this mode.
      parser.setFeature("http://xml.org/sax/features/namespaces", true);
      parser.setFeature("http://apache.org/xml/features/validation/schema", false);

      //禁止加载外部实体和外部DTD
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // With these off, external entity references are reported to skippedEntity, which ignores
      // them, so only the given input is read.
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      parser.parse(input);
    }
    catch (SAXParseException spe){
      // Parse errors are printed and swallowed, so callers cannot tell a failed parse from an
      // empty file; keys stored before the error stay in the table.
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

  /**
   * Any exception is dropped silently; parse(InputSource) already catches Exception itself.
   */
  public void parse(Reader reader){
    try {
      parse(new InputSource(reader));
    } catch (Exception e) {
    }
  }

  public void parse(URL resinfoURL){
    // The stream is closed here after parsing; a failure to open it is rethrown unchecked before
    // initialize runs, leaving the table untouched.
    try (InputStream ins = resinfoURL.openStream()) {
      parse(ins);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void parse(String resinfoPath){
    // If the file cannot be opened, the exception reaches the caller before initialize runs. Any
    // earlier m_props then stays in place, or stays null on first use.
    try (FileInputStream fins = new FileInputStream(resinfoPath)) {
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
    // Matched by local name and case-sensitively, so a prefixed x:Connection also counts; values
    // are only staged here and written at the end tag.
    if (localName.equals(HW_CONNECTION)){
      temp_name = atts.getValue(HW_NAME);
      temp_default = atts.getValue(HW_DEFAULT);
      temp_driver = atts.getValue(HW_DRIVER);
      temp_impl = atts.getValue(HW_IMPL);
      temp_initconn = atts.getValue(HW_INITCONN);
      temp_maxconn = atts.getValue(HW_MAXCONN);
      temp_url = atts.getValue(HW_URL);
      temp_user = atts.getValue(HW_USER);
      temp_password = atts.getValue(HW_PASSWORD);
      temp_vendor = atts.getValue(HW_VENDOR);
    }
  }

  /**
   * 当标签内含有字符时 执行此方法
   */
  public void characters(char[] ch, int start, int length){}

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
    // Example: <Connection Name="main" Default="true" Url="jdbc:x"/> yields
    // com.hs.bf.db.pool.main.name=main, com.hs.bf.db.pool.defaultPool=com.hs.bf.db.pool.main,
    // com.hs.bf.db.pool.main.default=true and com.hs.bf.db.pool.main.url=jdbc:x. Null and empty
    // attributes produce no key.
    if (localName.equals(HW_CONNECTION)){
      if (temp_name != null && !"".equals(temp_name)){
        m_props.setProperty(HW_PRE + temp_name + ".name", temp_name);
        // From here temp_name holds the full stem, which defaultPool and all later keys use, so
        // this step must stay before them.
        temp_name = HW_PRE + temp_name;
      }
      if (temp_default != null && !"".equals(temp_default)){
        // Case-insensitive, so true or True also mark the default; if several Connections do, the
        // last one read wins. Any other non-empty value is still stored under .default.
        if ("TRUE".equals(temp_default.toUpperCase())){ // 设置 默认池名称
          m_props.setProperty(HW_PRE + "defaultPool", temp_name);
        }
        m_props.setProperty(temp_name + ".default", temp_default);
      }
      if (temp_driver != null && !"".equals(temp_driver)){
        m_props.setProperty(temp_name + ".driver", temp_driver);
      }
      if (temp_impl != null && !"".equals(temp_impl)){
        m_props.setProperty(temp_name + ".impl", temp_impl);
      }
      if (temp_initconn != null && !"".equals(temp_initconn)){
        m_props.setProperty(temp_name + ".initconn", temp_initconn);
      }
      if (temp_maxconn != null && !"".equals(temp_maxconn)){
        m_props.setProperty(temp_name + ".maxconn", temp_maxconn);
      }
      if (temp_url != null && !"".equals(temp_url)){
        m_props.setProperty(temp_name + ".url", temp_url);
      }
      if (temp_user != null && !"".equals(temp_user)){
        m_props.setProperty(temp_name + ".user", temp_user);
      }
      if (temp_password != null && !"".equals(temp_password)){
        m_props.setProperty(temp_name + ".password", temp_password);
      }
      if (temp_vendor != null && !"".equals(temp_vendor)){
        m_props.setProperty(temp_name + ".vendor", temp_vendor);
      }
    }
    // Reset on every end tag, not only Connection, so a Connection's attributes are lost if a
    // child element closes before it.
    temp_name = "";
    temp_default = "";
    temp_driver = "";
    temp_impl = "";
    temp_initconn = "";
    temp_maxconn = "";
    temp_url = "";
    temp_user = "";
    temp_password = "";
    temp_vendor = "";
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

      // Splits the URL text at its last slash: file:/conf/db.xml gives resString file:/conf and
      // resFile db.xml. A URL with no slash makes substring throw, which is printed, and the parse
      // is skipped.
      int idx1 = resString.lastIndexOf("/");
      int idx2 = resString.length();
      this.resString = resString.substring(0, idx1);
      resFile = resString.substring(idx1 + 1, idx2);

      // Only creates a connection object; the data is read by parse(resURL), which opens its own
      // stream.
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
      // Catches the RuntimeException that parse(String) throws for a file that cannot be opened,
      // so that case only prints a stack trace.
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
      // Properties.getProperty returns null for an unknown key, so callers get null, not the empty
      // string, for a missing entry.
      value = m_props.getProperty(itemid);
      return value;
    } catch (Exception e) {
      // Reached when no parse has run yet and m_props is null; the result is then the empty
      // string, or the exception text in debug mode.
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
    // The copy holds m_props only as defaults: getProperty and stringPropertyNames see the
    // entries, but get, size and entrySet on it see none. A later parse does not change it,
    // because that parse assigns a new table to m_props.
    return new Properties(m_props);
  }
}
