package com.hs.bf.adk.config;

import java.io.InputStream;

/**
 * General settings: the items of the classpath hwres file hwconfig.xml as XMLResourceBundles reads them.
 */
public class ConfigBag
{

  public static final String CONFIG_FILE = "hwconfig.xml";
  public static final String DEFAULT_PIPE_NAME = "DefaultPipeName";

  /**
   * The name of the pool that the engine's SQL pipe uses when a caller gives none; null when
   * the file or the item is missing.
   */
  public static String getDefaultPipeName(){
    XMLResourceBundles bundles = new XMLResourceBundles();
    bundles.initialize();
    InputStream is = ConfigBag.class.getResourceAsStream("/" + CONFIG_FILE);
    if (is != null){
      try {
        bundles.parse(is);
      } finally {
        try { is.close(); } catch (Exception e) {}
      }
    }
    return bundles.getString(DEFAULT_PIPE_NAME);
  }
}
