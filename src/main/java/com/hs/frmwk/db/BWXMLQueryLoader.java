/*
 * Servlet that loads named SQL texts from an XML file into a static map shared by the whole web
 * application and hands them out through getQuery. The first init picks the file path, either the
 * query-dir-uri init parameter when it exists on disk or the default path, then calls loadQuery.
 * loadQuery parses the file with SAXBuilder and walks the tree with listNodes, which stores each
 * CDATA section under the upper-cased ID of its enclosing QUERY element. A request with
 * reload=true re-reads the same file, and any other request gets an HTML usage page.
 */
package com.hs.frmwk.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;



public class BWXMLQueryLoader extends javax.servlet.http.HttpServlet implements java.io.Serializable {
  static org.apache.log4j.Category cat = org.apache.log4j.Category.getInstance("com.hs.frmwk.db");
  
  /**
   * Name of the init parameter; its value is a web-app path resolved through getRealPath.
   */
  private static final String QUERY_DIR_URI = "query-dir-uri";
    
  /**
   * Only its null check is used, so only the first init loads queries and later servlet instances
   * skip it.
   */
  private static BWXMLQueryLoader queryLoader = null;
  /**
   * Static so getQuery, getQueryString and every instance share one map; loadQuery swaps in a new
   * map.
   */
  private static java.util.HashMap queryMap = new java.util.HashMap();
  /**
   * Overwritten by setQueryFile during init, so a reload reads whichever path init chose last.
   */
  private static String queryFile = "/WEB-INF/bwquery.xml";  
  
  public void init() {
  	if (queryLoader == null) {
    	try {
	    	javax.servlet.ServletContext context = getServletContext();
    		queryLoader = new BWXMLQueryLoader();
    		if (getInitParameter(QUERY_DIR_URI) != null) {
    			String queryDirPath = context.getRealPath(getInitParameter(QUERY_DIR_URI));
		    	java.io.File queryDir = new java.io.File(queryDirPath);
    			if (queryDir.exists()) {
		  			setQueryFile(queryDirPath);
    			} else {
    				setQueryFile(context.getRealPath(queryFile));
    			}
    		} else {
    			setQueryFile(context.getRealPath(queryFile)); 
    			setQueryFile(queryFile);
    		}
    		// Errors from loading are only logged here, so init itself never fails.
    		loadQuery();
    		System.out.println("BWXMLQueryLoader loaded...");

    	} catch (Exception e) { cat.error (e.toString()); }
    }
  }

  
  public void doGet(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) {
    doPost(req, res);
  }

  
  public void doPost(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) {
    String reload = req.getParameter("reload");    

    try {
    	// Queries are reloaded only when the parameter is exactly "true"; any other value or none
    	// gets the usage page.
    	if ("null" != reload && "true".equals(reload)) {
        res.setContentType("text/html");
	      queryLoader = new BWXMLQueryLoader();
	      // Reuses the file path chosen during init.
	      loadQuery();
	      java.io.PrintWriter out = new java.io.PrintWriter(res.getWriter());
	      out.println("<html><body><hr>");
	      out.println("<b> QUERY RELOADED </b>");
	      out.println("<hr></body></html>");
	      out.close();
    	} else {
	    	res.setContentType("text/html");
    		java.io.PrintWriter out = new java.io.PrintWriter(res.getWriter());  	
    		out.println("<html>");
				out.println("<h1>You should put some parameters!</h1>");
				out.println("<hr>");
				out.println("Example: /servlet/bwxmlquery?reload=true");
		  	out.println("</html>");
    		out.close();
    	}
    } catch (Exception e) { cat.error (e.toString()); }
  }


  private static void setQueryFile(String queryFile) {
    BWXMLQueryLoader.queryFile = queryFile;
  }

  /**
   * IDs are upper-cased to match the keys stored by listNodes. A missing, empty or literal "null"
   * text raises "Invalid Query ID". queryMap stays empty until loadQuery has read a file.
   */
  public static synchronized String getQuery(String queryID) throws Exception { 
    String result = null;

    result = (String)queryMap.get(queryID.toUpperCase());
    if (result == null || "null".equals(result) || "".equals(result))
      throw new Exception("Invalid Query ID");
    else
      return result;
  }

  /**
   * Same lookup and checks as getQuery, but not synchronized and called on an instance.
   */
  public String getQueryString(String queryID) throws Exception { 
    String result = null;

    result = (String)queryMap.get(queryID.toUpperCase());
    if (result == null || "null".equals(result) || "".equals(result))
      throw new Exception("Invalid Query ID");
    else
      return result;
  }
  
  /**
   * The map is replaced only after the file has been parsed, so a missing or malformed file keeps
   * the old queries; the error is thrown to the caller.
   */
  private static synchronized void loadQuery() throws Exception {
    String sReadline = null;
    String sQueryID = null;
    StringBuffer sbQuery = new StringBuffer(200);
    boolean bDefine = true;
    boolean bQueryStart = true;

    try {
      java.io.File QueryFile = new java.io.File(queryFile);
		  org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder();  
		  // Do not resolve external entities from the query file
		  builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		  builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  // Closed in the finally block even when parsing fails.
		  java.io.InputStream inStream = new java.io.FileInputStream(QueryFile);
      org.jdom.Document doc = null;
      try { doc = builder.build(inStream); } finally { inStream.close(); }
      queryMap = new java.util.HashMap();
      listNodes(doc, "");
    } catch (Exception e) { cat.error (e.toString()); throw e; } 
  }
    
  /**
   * Walks the JDOM tree depth-first, passing the current query ID down to the children. A QUERY
   * element, matched case-insensitively, must carry an ID attribute, and its upper-cased value
   * becomes the ID for its subtree. Example: <query ID="findUser"><![CDATA[SELECT ...]]></query>
   * stores the SQL under FINDUSER. A later CDATA with the same ID replaces an earlier one, and
   * CDATA outside any QUERY is stored under the empty key.
   */
  public static void listNodes(Object node, String parentId) {
	String id = "";
	if (!"".equals(parentId)) {
		id = parentId;
	} 
	  
	if (node instanceof org.jdom.Element) {
		org.jdom.Element element = (org.jdom.Element) node;
		if ("QUERY".equals(element.getName().toUpperCase()))	{
			id =  element.getAttributeValue("ID").toUpperCase();
		} 
		  List children = element.getContent();
		  Iterator iterator = children.iterator();
		  while (iterator.hasNext()) {
			Object child = iterator.next();
			listNodes(child, id);
		}
		return;
   }  
   if (node instanceof org.jdom.Document) {
	   org.jdom.Document doc = (org.jdom.Document) node;
	   List children = doc.getContent();
	   Iterator iterator = children.iterator();
	   while(iterator.hasNext()) {
		   Object child = iterator.next();
		   listNodes(child, id);
		}
		return;
   }
   if (node instanceof org.jdom.Comment) {
	   return;
   }
   // Checked before Text because JDOM's CDATA extends Text; plain text is skipped, so query SQL is
   // picked up only from CDATA sections.
   if (node instanceof org.jdom.CDATA) {
	   org.jdom.CDATA cdata = (org.jdom.CDATA)node;
	   queryMap.put(id, cdata.getText());
   } 
   if (node instanceof org.jdom.Text) {
	   return;
   } 
   if (node instanceof org.jdom.EntityRef) {
	   return;
   }
   if (node instanceof org.jdom.ProcessingInstruction) {
	   return;
   }
} 

}
