package com.hs.bf.adk.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * The database pool settings: the classpath resource dbconfig.xml as XMLDBConfigBundles reads it.
 */
public class DBConfigBag
{

  public static final String DBCONFIG_FILE = "dbconfig.xml";

  /**
   * Reads the file again on every call, so a changed file is seen by BWDBHelperFactory.reload.
   * A missing file gives no properties.
   */
  public static Properties getProperties(){
    XMLDBConfigBundles bundles = new XMLDBConfigBundles();
    bundles.initialize();
    InputStream is = DBConfigBag.class.getResourceAsStream("/" + DBCONFIG_FILE);
    if (is != null){
      try {
        bundles.parse(is);
      } finally {
        try { is.close(); } catch (Exception e) {}
      }
    }
    return bundles.getProperties();
  }
}
