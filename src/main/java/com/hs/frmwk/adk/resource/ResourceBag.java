package com.hs.frmwk.adk.resource;

import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.Parser;
import com.hs.frmwk.xml.dom.ParserImpl;
import com.hs.frmwk.xml.dom.Serializer;
import com.hs.frmwk.xml.dom.SerializerImpl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ResourceBag helps to access resources saved in XML format.<br>
 * Easy to reload resources in the running time.
 */
public class ResourceBag extends HttpServlet implements Serializable {

	/**
	 * Global parameter name - directory path where resource files are placed
	 */
	public static final String RESOURCES_DIR_URI = "resources-dir-uri";

	/**
	 * Global parameter name - prefix of resource file name
	 */
	public static final String RESOURCES_FILE_PREFIX = "resources-file-prefix";

	/**
	 * Global parameter name - suffix of resource file name
	 */
	public static final String RESOURCES_FILE_SUFFIX = "resources-file-suffix";

	/**
	 * XML tag - property
	 */
	public static final String PROPERTY_TAG = "property";

	/**
	 * XML tag attribute - property name
	 */
	public static final String PROPERTY_NAME = "name";

	/**
	 * XML tag attribute - property value
	 */
	public static final String PROPERTY_VALUE = "value";

	/**
	 * XML tag attribute - section id
	 */
	public static final String SECTION_ID = "sectionid";

	/**
	 * XML tag attribute - item id
	 */
	public static final String ITEM_ID = "itemid";

	/**
	 * XML tag attribute - resource string
	 */
	public static final String TEXT_ATTR = "text";

	/**
	 * XML tags concatenation sign
	 */
	public static final String KEY_DELIM = ".";

	/**
	 * Variable start sign
	 */
	public static final String VAR_START = "${";

	/**
	 * Variable end sign
	 */
	public static final String VAR_END = "}";

	// for internal use
	static final String TAG_OPEN = "<";
	static final String TAG_CLOSE = ">";
	static final String EQUAL = "=";
	static final String QUOTE = "\"";
	static final String SPACE = " ";
	static final String SLASH = "/";

	/**
	 * XML encoding
	 */
	private static final String XML_ENCODING = "UTF-8";

	/**
	 * XML directive
	 */
	private static final String XML_DIRECTIVE = "<?xml version=\"1.0\" encoding=\""
			+ XML_ENCODING + "\"?>";

	/**
	 * Indent for XML serialization
	 */
	private static final String XML_INDENT = "   ";

	/**
	 * configuration item - don't modify !
	 */
	private static final int MAX_VAR_COUNT_IN_ITEM = 10;

	// The following values can be initialized through the global parameters.
	// Attention!!! : Don't change the following values in the middle of running.
	private static String resourcesDirPath = "";
	private static String resourcesPrefix = "";
	private static String resourcesSuffix = "";

	// resource XML root element map
	private static Hashtable resourceRootElems = new Hashtable();

	// resource property map
	private static Hashtable resourceProperties = new Hashtable();

	// XML element map
	private static Hashtable resourceTables = new Hashtable();

	// language count
	private static int languageCount = 0;

	// language list
	private static ArrayList languages = new ArrayList();

	/**
	 * Initialize resources only if the global parameter "resources-dir-uri" specifies the resource directory correctly.
	 */
	public void init() {
		try {
			ServletContext servletContext = getServletContext();
			resourcesDirPath = servletContext.getRealPath(
					getInitParameter(RESOURCES_DIR_URI) );
			resourcesPrefix = getInitParameter(RESOURCES_FILE_PREFIX);
			resourcesSuffix = getInitParameter(RESOURCES_FILE_SUFFIX);

			File resourcesDir = new File(resourcesDirPath);
			if(resourcesDir.exists() && resourcesDir.isDirectory())
				reloadAllResources(resourcesDirPath, resourcesPrefix,
					resourcesSuffix);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whenever the servlet receives the HTTP GET request, it dispatch the request to doPost method.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		doPost(req, res);
	}

	/**
	 * Whenever the servlet receives the HTTP POST request, this method is called.
	 * The HTTP Post request should specify the following parameters.
	 * <ul>
	 * <li>lang   : language code to retrieve resources
	 * <li>section: section id of resource value to retrieve
	 * <li>item   : id of resource value to retrieve
	 * <li>reload : true if resource files are re-loaded
	 * </ul>
	 * All the followings are valid URL specifications :<br>
	 * <ul>
	 * <li> To re-load all the resources<br>
	 *      http://localhost:8080/servlet/resources?reload=true
	 * <li> To retrieve the resource value of the specified key<br>
	 *      http://localhost:8080/servlet/resources?lang=en&section=stringtable&item=WORKAREA
	 * <li> To retrieve the entire resource<br>
	 *      http://localhost:8080/servlet/resources?lang=en
	 * </ul>
	 *
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		String lang = req.getParameter("lang");
		String sectionId = req.getParameter("section");
		String itemId = req.getParameter("item");
		String reload = req.getParameter("reload");

		try {
			if ( "null" != reload && "true".equals(reload) ) {
				reloadAllResources(resourcesDirPath, resourcesPrefix,
					resourcesSuffix);
			} else {
				if (lang != null) {
					if (sectionId != null && itemId != null) {
						res.setContentType("text/html");
						PrintWriter out = new PrintWriter(res.getWriter() );
						out.println("<html>");
						out.println(encodeXMLString(sectionId) + "." + encodeXMLString(itemId) +
							": " + getResourceString(lang, sectionId, itemId));
						out.println("</html>");
						out.close();
					} else {
						res.setContentType("text/xml");
						OutputStream os = res.getOutputStream();
						serializeResources(lang, os);
						os.close();
					}
				} else {
					res.setContentType("text/html");
					PrintWriter out = new PrintWriter( res.getWriter() );
					out.println("<html>");
					out.println("<h1>You should put some parameters!</h1>");
					out.println("<hr>");
					out.println("Example: /servlet/resources?lang=en&amp;section=stringtable&amp;item=WORKAREA");
					out.println("<p>");
					out.println("Or");
					out.println("<p>");
					out.println("Example: /servlet/resources?reload=true");
					out.println("</html>");
					out.close();
				}
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Reload resource files in the given directory
	 */
	public static void reload() {
		reloadAllResources(resourcesDirPath, resourcesPrefix, resourcesSuffix);
	}

	/**
	 * Get the total number of languages in this resource bag
	 *
	 * @return number of languages
	 */
	public static int getLanguageCount() {
		return languageCount;
	}

	/**
	 * Get the list of languages in this resource bag
	 *
	 * @return list of languages
	 */
	public static List getLanguages() {
		return languages;
	}

	/**
	 * Add the resources of the XML element to this resource bag
	 *
	 * @param lang  language code of resource
	 * @param root  XML root element
	 */
	public static synchronized void addResources(String lang, Element root) {
		Hashtable resourceTable = (Hashtable)
			resourceTables.get(lang);

		if (resourceTable == null) {
			resourceTable = new Hashtable();

			resourceRootElems.put(lang, root);
			resourceTables.put(lang, resourceTable);

			languages.add(lang);
			languageCount++;
		}

		Hashtable properties = (Hashtable)resourceProperties.get(lang);
		if(properties == null) {
			properties = new Hashtable();
			resourceProperties.put(lang, properties);
		}

		int childCount = root.getChildCount();

		for (int i = 0; i != childCount; i++) {
			Element child = root.childAt(i);
			String tagName = child.getName();

			if (PROPERTY_TAG.equals(tagName)){
				properties.put(child.getAttribute(PROPERTY_NAME), child);
			} else {
				String sectionId = child.getAttribute(SECTION_ID);

				int itemCount = child.getChildCount();
				for (int j = 0; j != itemCount; j++) {
					Element item = child.childAt(j);
					String text = item.getText();

					if(-1 != text.indexOf(VAR_START)) {
						int cnt = 0, from = 0;
						String varName = getFirstVariableName(text);
						while(varName != null) {
							if( ++cnt > MAX_VAR_COUNT_IN_ITEM ) {
								try {
									StringWriter sw = new StringWriter();
									Serializer tmpSer = new SerializerImpl();
									tmpSer.serialize(sw, item);
									sw.flush();
									System.out.println("ResourceBag found a misconfiguration: " + sw.toString());
									sw.close();
								} catch (Exception e) {
								}
								break; // prevent infinite recursive replacement!
							}

							Element prop = (Element)properties.get(varName);
							String propValue = prop != null ?
									prop.getAttribute(PROPERTY_VALUE) :
									(VAR_START + varName + VAR_END);
							if(prop == null)
								from = text.indexOf(propValue, from) + propValue.length();
							text = replaceVariable(text, varName, propValue);
							varName = getFirstVariableName(text.substring(from));
						}
					}

					item.setAttribute(TEXT_ATTR, text);
					String itemId = item.getAttribute(ITEM_ID);
					resourceTable.put(sectionId + KEY_DELIM + itemId, item);
				}
			}
		}
	}

	/**
	 * Add the resources of the XML input stream to this resource bag
	 *
	 * @param lang  language code of resource
	 * @param is    input stream of XML format
	 */
	public static void addResources(String lang, InputStream is) {
		try {
			Parser parser = new ParserImpl();
			BufferedInputStream bis = new BufferedInputStream(is);
			parser.parse(bis);
			bis.close();

			addResources(lang, parser.getDocumentElement());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { is.close(); } catch (IOException e) {}
		}
	}

	/**
	 * Add the resources of XML files in the given directory to this resource bag
	 *
	 * @param dir     resource directory
	 * @param prefix  resource file name prefix
	 * @param suffix  resource file name suffix
	 */
	public static void addResourcesFromDir(String dir, String prefix,
		String suffix)
	{
		File dirFile = new File(dir);

		if (dirFile.exists() && dirFile.isDirectory()) {
			String [] fileNames = dirFile.list();

			for (int i = 0; i != fileNames.length; i++) {
				if (fileNames[i].startsWith(prefix) &&
					fileNames[i].endsWith(suffix))
				{
					int start = prefix.length();
					int end = fileNames[i].length()-suffix.length();
					String midrange = fileNames[i].substring(start,end);

					start = midrange.lastIndexOf("_");
					if (start >= 0)
						start++;
					else
						start = 0;

					String lang = midrange.substring(start);

					try {
						System.out.println("addResource[" + lang + "]:" + dir + File.separator + fileNames[i]);
						addResources( lang, new FileInputStream( dir +
							File.separator + fileNames[i]) );
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Remove the resources of the given language code from this resource bag
	 *
	 * @param lang  language code of resources
	 */
	public static synchronized void removeResources(String lang) {
		Hashtable resourceTable = (Hashtable)resourceTables.get(lang);

		if (resourceTable != null) {
			resourceTable.clear();
			resourceProperties.remove(lang);
			resourceRootElems.remove(lang);
			resourceTables.remove(lang);

			languages.remove(lang);
			languageCount--;
		}
	}

	/**
	 * Remove all the resources of all languages from this resource bag
	 */
	public static synchronized void removeAllResources() {
		if(0 == languageCount)
			return;

		for (int i = languageCount-1; i != -1; i--) {
			String lang = (String)languages.get(i);
			removeResources(lang);
		}

		// just for the case of error
		resourceProperties.clear();
		resourceRootElems.clear();
		resourceTables.clear();
		languages.clear();
	}

	/**
	 * Re-load the external resource by removing older resource and adding it again
	 *
	 * @param lang  language code
	 * @param is    input stream of XML format
	 */
	public static synchronized void reloadResources(String lang, InputStream is) {
		removeResources(lang);
		addResources(lang, is);
	}

	/**
	 * Remove all resources and re-load all the external resources in the given directory
	 *
	 * @param dir     resource directory
	 * @param prefix  resource file name prefix
	 * @param suffix  resource file name suffix
	 */
	public static synchronized void reloadAllResources(String dir, String prefix,
		String suffix)
	{
		removeAllResources();
		addResourcesFromDir(dir, prefix, suffix);
	}

	/**
	 * Get the XML element of the given key from this resource bag
	 *
	 * @param lang       language code
	 * @param sectionId  section id
	 * @param itemId     item id
	 * @return resource XML element
	 */
	public static synchronized Element getResourceElement(String lang, String sectionId,
		String itemId)
	{
		Element resourceElement = null;

		if (lang != null && sectionId != null) {
			Hashtable resourceTable = (Hashtable)resourceTables.get(lang);

			if (resourceTable != null) {
				resourceElement = (Element)resourceTable.get(sectionId +
					KEY_DELIM + itemId);
			}
		}

		return resourceElement;
	}

	/**
	 * Get the string resource of the given key from this resource bag
	 *
	 * @param lang       language code
	 * @param sectionId  section id
	 * @param itemId     item id
	 * @return resource string
	 */
	public static String getResourceString(String lang, String sectionId,
		String itemId)
	{
		Element resourceElement = getResourceElement(lang, sectionId,
			itemId);

		return resourceElement == null ? "" :
			resourceElement.getAttribute(TEXT_ATTR);
	}

	/**
	 * Get the string resource of the given key from this resource bag
	 *
	 * @param lang  language code
	 * @param key   resource key such as "section.itemid"
	 * @return resource string
	 */
	public static String getResourceString(String lang, String key) {
		String text = "";

		int offset = key.indexOf(KEY_DELIM);
		if (-1 != offset) {
			String sectionId = key.substring(0, offset);
			String itemId = key.substring(offset+1);
			text = getResourceString(lang, sectionId, itemId);
		}
		return text;
	}

	/**
	 * Set the new value of the string resource
	 *
	 * @param lang              language code
	 * @param sectionId         section id
	 * @param itemId            item id
	 * @param resourceString    string resource
	 */
	public static void setResourceString(String lang, String sectionId,
		String itemId, String resourceString)
	{
		Element resourceElement = getResourceElement(lang, sectionId,
			itemId);

		if (resourceElement != null) {
			resourceElement.setText(resourceString);

			Hashtable properties = (Hashtable)resourceProperties.get(lang);
			if(properties != null) {
				if( -1 != resourceString.indexOf(VAR_START) ) {
					String textAttr = new String(resourceString);
					int cnt = 0, from = 0;
					String varName = getFirstVariableName(textAttr);
					while(varName != null) {
						if( ++cnt <= MAX_VAR_COUNT_IN_ITEM ) {
							Element prop = (Element)properties.get(varName);
							String propValue = prop != null ?
									prop.getAttribute(PROPERTY_VALUE) :
									(VAR_START + varName + VAR_END);
							if(prop == null)
								from = textAttr.indexOf(propValue, from) + propValue.length();
							textAttr = replaceVariable(textAttr, varName, propValue);
							varName = getFirstVariableName(textAttr.substring(from));
						} else {
							// Possibly infinite recursive replacement. prevent it
							try {
								System.out.println("ResourceBag found a misconfiguration: " + resourceString);
							} catch (Exception e) {}
							break;
						}
					}
					resourceElement.setAttribute(TEXT_ATTR, textAttr);
				} else {
					resourceElement.setAttribute(TEXT_ATTR, resourceString);
				}
			} else {
				resourceElement.setAttribute(TEXT_ATTR, resourceString);
			}
		}
	}

	/**
	 * Set the new value of the string resource
	 *
	 * @param lang              language code
	 * @param key               resource key
	 * @param resourceString    string resource
	 */
	public static void setResourceString(String lang, String key,
		String resourceString)
	{
		int offset = key.indexOf(KEY_DELIM);
		if (-1 != offset) {
			String sectionId = key.substring(0, offset);
			String itemId = key.substring(offset+1);
			setResourceString(lang, sectionId, itemId, resourceString);
		}
	}

	/**
	 * Serialize the string resources of this resource bag.
	 *
	 * @param lang  language code
	 * @param os    output stream to use for serialization
	 */
	public static void serializeResources(String lang, OutputStream os)
		throws IOException
	{
		Hashtable resourceTable = (Hashtable)resourceTables.get(lang);
		if(resourceTable != null) {
			Element root = (Element)resourceRootElems.get(lang);
			if(root != null) {
				PrintWriter out = new PrintWriter(
					new OutputStreamWriter(os, XML_ENCODING));
				out.println(XML_DIRECTIVE);
				serialize(out, root, 0);
				out.flush();
			}
		}
	}

	/**
	 * Serialize the string resources of this resource bag in all languages.
	 *
	 * @param dir     resource directory path
	 * @param prefix  file prefix
	 * @param suffix  file suffix
	 */
	public static synchronized void serializeAllResources(String dir, String prefix,
		String suffix)
		throws IOException
	{
		if(0 == languageCount)
			return;

		File dirFile = new File(dir);
		if(!dirFile.exists())
			dirFile.mkdirs();

		for (int i = 0; i != languageCount; i++) {
			String lang = (String)languages.get(i);

			File resourceFile = new File(dir + File.separator + prefix +
				lang + suffix);

			if(resourceFile.exists())
				resourceFile.delete();

			FileOutputStream fos = new FileOutputStream(resourceFile);
			serializeResources(lang, fos);
			fos.close();
		}
	}

	/**
	 * Get resource hash table
	 *
	 * @return hash table that stores all the resources of all languages
	 */
	public static Hashtable getResourceTables() {
		return resourceTables;
	}

	/**
	 * Get root XML element of the given language
	 *
	 * @param lang  language code
	 * @return XML element
	 */
	public static Element getResourcesRootElement(String lang) {
		return (Element)resourceRootElems.get(lang);
	}

	// Writes the element tree as indented XML, leaving out the computed "text" attribute
	private static void serialize(PrintWriter out, Element element,
		int indentCount)
	{
		try {
			String name = element.getName();

			for (int i = 0; i != indentCount; i++)
				out.print(XML_INDENT);

			out.print(TAG_OPEN);
			out.print(name);

			String[] attrNames = element.getAttributeNames();
			if (attrNames != null) {
				out.print(SPACE);
				for (int i = 0; i != attrNames.length; i++) {
					if(TEXT_ATTR.equals(attrNames[i]))
						continue;

					out.print(attrNames[i]);
					out.print(EQUAL);
					out.print(QUOTE);
					out.print(encodeXMLString(
						element.getAttribute(attrNames[i])));
					out.print(QUOTE);
					out.print(SPACE);
				}
			}

			String text = element.getText();

			int childCount = element.getChildCount();
			if (childCount != 0) {
				out.println(TAG_CLOSE);

				for (int i = 0; i != childCount; i++) {
					Element child = element.childAt(i);
					serialize(out, child, indentCount+1);
				}

				if(text != null)
					out.print(encodeXMLString(text));

				for (int i = 0; i != indentCount; i++)
					out.print(XML_INDENT);

				out.print(TAG_OPEN);
				out.print(SLASH);
				out.print(element.getName());
				out.print(TAG_CLOSE);
			} else {
				if(text != null) {
					out.print(TAG_CLOSE);
					out.print(encodeXMLString(text));
					out.print(TAG_OPEN);
					out.print(SLASH);
					out.print(name);
					out.print(TAG_CLOSE);
				} else {
					out.print(SLASH);
					out.print(TAG_CLOSE);
				}
			}
			out.println("");
		} catch (Exception e) {
		}
	}

	private static String encodeXMLString(String source) {
		StringBuffer sb = new StringBuffer( source.length() );

		int len = source.length();

		for ( int i=0; i<len; i++ ) {
			char ch = source.charAt(i);

			switch(ch) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				default:
					sb.append(ch);
			}
		}

		return sb.toString();
	}

	// Returns the name inside the first "${...}" of the string, or null if there is none
	private static String getFirstVariableName(String s) {
		String varName = null;

		int start = s.indexOf(VAR_START);
		if(-1 != start) {
			int end = s.indexOf(VAR_END, start);

			if( 2 < end )
				varName = s.substring(start + 2, end);
		}

		return varName;
	}

	private static String replaceVariable(String s, String variable,
		String value)
	{
		StringBuffer sb = new StringBuffer(s);
		int varNameLen = variable.length();
		StringBuffer varNameText = (new StringBuffer(varNameLen + 3))
				.append(VAR_START).append(variable).append(VAR_END);

		int offset = s.indexOf(varNameText.toString());
		if(-1 != offset) {
			sb.delete(offset, offset + varNameLen + 3);
			sb.insert(offset, value);
		}

		return sb.toString();
	}

	/**
	 * Get the string resource of the given key from this resource bag
	 *
	 * @param lang       language code
	 * @param sectionId  section id
	 * @param itemId     item id
	 * @return resource string
	 */
	public String getString(String lang, String sectionId, String itemId) {
		return getResourceString(lang, sectionId, itemId);
	}

	/**
	 * For a local test
	 */
	public static void main(String[] args) {
		try {
			reloadAllResources(args[0], args[1], args[2]);
			System.out.println(getResourceString("en", "images", "IMG_LOGOUT"));
			System.out.println(getResourceString("ja", "images", "IMG_LOGOUT"));
			System.out.println(getResourceString("ko", "images", "IMG_LOGOUT"));

			serializeAllResources(".", args[1], args[2]);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
