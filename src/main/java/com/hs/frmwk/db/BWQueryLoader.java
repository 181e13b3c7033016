/*
 * Loads SQL query strings from files found at a path given as a servlet init parameter, and serves
 * them by set ID and query ID from static tables. init loads only once, guarded by the static
 * queryLoader. It reads the init parameters, then loadAllQueries clears every table and
 * addQueriesFromDir maps each matching file to a set. Each file is parsed either as XML, where
 * CDATA under QUERY elements is keyed by their ID attribute, or as text made of QUERY_ marker
 * lines and quoted strings. A request with reload=true reruns the load from the configuration init
 * stored, so init must have run first. All state is static and shared by every instance.
 */
package com.hs.frmwk.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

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

public class BWQueryLoader extends HttpServlet implements Serializable
{
	static Category cat = Category.getInstance("com.hs.frmwk.db");

	/**
	 * Names of the servlet init parameters read by init.
	 */
	private static final String QUERY_TYPE = "query-type";
	private static final String QUERY_DIR_URI = "query-dir-uri";
	private static final String QUERY_DEFAULTSET_ID = "query-defaultset-id";
	private static final String QUERY_FILE_PREFIX = "query-file-prefix";
	private static final String QUERY_FILE_SUFFIX = "query-file-suffix";

	/**
	 * Its null check is what makes init load only once; init, doPost and reload each put a fresh
	 * instance here, but every table is static, so all instances see the same data.
	 */
	private static BWQueryLoader queryLoader = null;

	/**
	 * Set ID mapped to a Hashtable of query ID to SQL text, filled by the two file parsers.
	 */
	private static Hashtable queryTables = new Hashtable();
	/**
	 * Set ID mapped to the full path of its file, kept so getValue can parse an XML file again on
	 * demand.
	 */
	private static Hashtable queryFileTables = new Hashtable();
	/**
	 * Set used by every overload without a setID; after a load it is moved to the first loaded set
	 * when the chosen one did not load.
	 */
	private static String defaultSetID = "default"; // ID default value is "default"
	/**
	 * Set IDs in the order the directory listing produced them; the first entry is the fallback
	 * default.
	 */
	private static ArrayList querySets = new ArrayList();
	/**
	 * True when query-type is XML in any letter case; it picks the parser and enables getValue.
	 */
	private static boolean isXML = false;
	/**
	 * The configured values are captured by init and reused by reload, which reads no init
	 * parameters.
	 */
	private static String queryDefaultSetID = "";
	private static String queryDirPath = "";
	private static String queryPrefix = "";
	private static String querySuffix = "";

	/**
	 * init
	 *
	 */
   public void init()
   {
   		try
   		{
			// queryLoader is assigned before any check can return, so a failed or skipped load is
			// never retried by a later init.
			if(queryLoader == null)
				{
				ServletContext context = getServletContext();

				queryLoader = new BWQueryLoader();

				if (getInitParameter(QUERY_DIR_URI) != null)
				{
					// The URI is resolved against the web application root and may name either a
					// single query file or a directory of them.
					queryDirPath = context.getRealPath(getInitParameter(QUERY_DIR_URI));
				}
				else
				{
					return;
				}

				File queryDir = new File(queryDirPath);
				if(queryDir.exists())
				{
					String sIsXml = "";

					// Any value other than XML, compared case-insensitively, leaves the text
					// parser selected.
					if(getInitParameter(QUERY_TYPE) != null && !(getInitParameter(QUERY_TYPE).trim()).equals(""))
					{
						sIsXml = getInitParameter(QUERY_TYPE);
						if("XML".equals(sIsXml.toUpperCase()))
						{
							isXML = true;
						}
					}

					// The raw value is kept even when null or blank, because addQueriesFromDir and
					// reload test it to decide whether a default set was configured.
					queryDefaultSetID = getInitParameter(QUERY_DEFAULTSET_ID);
					if(queryDefaultSetID != null && !(queryDefaultSetID.trim()).equals(""))
					{	defaultSetID = queryDefaultSetID; }

					queryPrefix = getInitParameter(QUERY_FILE_PREFIX);
					querySuffix = getInitParameter(QUERY_FILE_SUFFIX);

					// Called only after isXML and defaultSetID are set, because the parsers read
					// the first and the directory scan may overwrite the second.
					queryLoader.loadAllQueries(queryDirPath, queryDir, queryDefaultSetID, queryPrefix, querySuffix);

					if(querySets.size() > 0)
					{
						// For example, loaded sets [emp, dept] with a configured default of "x"
						// end with "emp" as the default.
						if(!querySets.contains(defaultSetID))
							defaultSetID = (String)querySets.get(0);
						System.out.println("BWQueryLoader loaded..........");
					}
					else
						System.out.println("BWQueryLoader :: No query files to be loaded..........");
				}
				else
					System.out.println("BWQueryLoader :: Configured file or directory doesn't exist. BWQueryLoader not loaded..........");
			}
		}
		catch(Exception e)
		{
			// Errors are only logged, so the servlet still starts, with whatever tables were
			// filled before the failure.
			cat.error(e.toString());
			e.printStackTrace(System.out);
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
	{
		doPost(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
	{
		String reload = req.getParameter("reload");
		try
		{
			// Any reload value other than exactly "true", including a missing parameter, only
			// produces the usage page.
			if("null" == reload || !"true".equals(reload))
			{
				res.setContentType("text/html");
				PrintWriter out = new PrintWriter(res.getWriter());

				out.println("<html>");
				out.println("<h1>You should put some parameters!</h1>");
				out.println("<hr>");
				out.println("Example: /servlet/BWQeuryLoader?reload=true");
				out.println("</html>");

				out.close();
			}
			else
			{
				res.setContentType("text/html");

				queryLoader = new BWQueryLoader();

				// reload catches its own exceptions, so this page reports success even when the
				// reload logged a failure.
				queryLoader.reload();

				PrintWriter out = new PrintWriter(res.getWriter());
				out.println("<html><body><hr>");
				out.println("<b> QUERY RELOADED </b>");
				out.println("<hr></body></html>");
				out.close();
			}
		}
		catch(Exception e)
		{
			cat.error(e.toString());
			e.printStackTrace(System.out);
		}
	}

	public void reload()
	{
		queryLoader = new BWQueryLoader();

   		try
   		{
			File queryDir = new File(queryDirPath);

			if(queryDir.exists())
			{
				// defaultSetID is reset from the stored configured value because the previous load
				// may have moved it to a derived set.
				if(queryDefaultSetID != null && !(queryDefaultSetID.trim()).equals(""))
					defaultSetID = queryDefaultSetID;
				else
					defaultSetID = "default";

				// Same steps as init, but using the stored path, prefix and suffix.
				queryLoader.loadAllQueries(queryDirPath, queryDir, queryDefaultSetID, queryPrefix, querySuffix);

				if(querySets.size() > 0)
				{
					if(!querySets.contains(defaultSetID))
						defaultSetID = (String)querySets.get(0);
					System.out.println("BWQueryLoader reloaded..........");
				}
				else
					System.out.println("BWQueryLoader :: No query files to be reloaded..........");
			}
			else
				System.out.println("BWQueryLoader :: Configured file or directory doesn't exist. BWQueryLoader not reloaded..........");
		}
		catch(Exception e)
		{
			cat.error(e.toString());
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Query 가져오기
	 * @return
	 * @param queryID 쿼리 아이디
	 * @throw Exception 에러 메시지
	 */
	public static String getQuery( String queryID )
	 throws Exception
     {
		// Uses whichever set the last load settled on as the default.
		return getQuery(defaultSetID, queryID);
    }

	public static String getQuery( int queryID )
	 throws Exception
     {
		// The int forms turn the ID into its decimal text, so 7 looks up the entry stored under
		// "7".
		return getQuery(defaultSetID, queryID);
    }

	/**
	 * The instance forms delegate to the static lookups and reach the same shared tables.
	 */
	public String getQueryString( String queryID )
	 throws Exception
     {
		return getQuery(defaultSetID, queryID);
    }

	public String getQueryString( int queryID )
	 throws Exception
     {
		return getQuery(defaultSetID, queryID);
    }

	/**
	 * Query 가져오기
	 * @return
	 * @param setID 셋 아이디
	 * @param queryID 쿼리 아이디
	 * @throw Exception 에러 메시지
	 */
	public static String getQuery( String setID, int queryID )
	 throws Exception
     {
		return getQuery(setID, String.valueOf(queryID));
     }

	public static String getQuery( String setID, String queryID )
	 throws Exception
	{
		Hashtable queryTable = null;

		// An unknown set ID throws instead of returning null.
		queryTable = (Hashtable)queryTables.get(setID);

		if(queryTable == null || "null".equals(queryTable) || "".equals(queryTable))
			throw new Exception("Invalid Query Set ID [" + setID + "]");

		// The key must match the stored text exactly: in text files it is the token after the
		// QUERY_ marker, in XML the ID attribute, so "007" does not find "7".
		String result = (String)queryTable.get(queryID);

		// Text-format queries always end with an added space, so only a missing ID or an empty XML
		// CDATA ends up here.
		if(result == null || "null".equals(result) || "".equals(result))
			throw new Exception("Invalid Query ID [" + queryID + "]");

		return result;
	}

	public String getQueryString( String setID, int queryID )
	 throws Exception
     {
		return getQuery(setID, String.valueOf(queryID));
     }

	public String getQueryString( String setID, String queryID )
	 throws Exception
	{
		return getQuery(setID, queryID);
	}

	/*
	 * Query ID에 대응하는 QUERY element의 attribute 값을 얻는다. (XML 설정파일일 때만)
	 */
	public static String getValue(int queryID, String attributeName)
	{
		return getValue(defaultSetID, queryID, attributeName);
	}

	/**
	 * Parses the set's file again on every call instead of using the cached tables, and only when
	 * isXML is set. With no match, with text configuration, or on any error, including an unknown
	 * set ID, it returns an empty string; a matching QUERY that lacks the attribute gives null.
	 */
	public static String getValue(String setID, int queryID, String attributeName)
	{
		String returnValue = "";
		String queryFileName = (String)queryFileTables.get(setID);

		if(isXML)
		{
			try
			{
				File queryFile = new File(queryFileName);
				SAXBuilder builder = new SAXBuilder();
				InputStream inStream = new FileInputStream(queryFile);
				Document doc = null;
				try { doc = builder.build(inStream); } finally { inStream.close(); }

				List parent = doc.getContent();
				Iterator parentIterator= parent.iterator();
				// The document's first content node is taken as the root, and only its direct
				// QUERY children are searched.
				Element parentElement = (Element)parentIterator.next();

				List children = parentElement.getContent();
				Iterator iterator = children.iterator();

				while(iterator.hasNext())
				{
					Object child = iterator.next();

					if(child instanceof Element)
					{
						Element element = (Element)child;

						if("QUERY".equals(element.getName().toUpperCase()))
						{
							// Every QUERY element checked before the match needs a numeric ID,
							// because a parse failure ends the search and leaves the empty result.
							int id = Integer.parseInt(element.getAttributeValue("ID"));
							if(id == queryID)
							{
								returnValue = element.getAttributeValue(attributeName);
								break;
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				cat.error(e.toString());
				e.printStackTrace(System.out);
			}
		}

		return returnValue;
	}

	/**
	 * loadQueriesFromXML
	 *
	 * @param queryFileName
	 */
	private void loadQueriesFromXML(String setID, String queryFileName)
	{
		// If parsing fails, no table is stored for this set, even though addQueriesFromDir has
		// already listed the set ID in querySets and queryFileTables.
		Hashtable queryTable = new Hashtable();

		try
		{
			File queryFile = new File(queryFileName);
			SAXBuilder builder = new SAXBuilder();
			InputStream inStream = new FileInputStream(queryFile);
			Document doc = null;
			try { doc = builder.build(inStream); } finally { inStream.close(); }

			// Walks the whole tree and stores each CDATA section under the ID of its nearest
			// enclosing QUERY element.
			listNodes(doc, "", queryTable);

			queryTables.put(setID, queryTable);
		}
		catch(Exception e)
		{
			cat.error(e.toString());
			e.printStackTrace(System.out);
		}
	}

	/**
	 * loadQueriesFromTEXT
	 *
	 * @param queryFileName
	 */
	private void loadQueriesFromTEXT(String setID, String queryFileName)
	{
		// Text format: a marker line whose first token contains QUERY_ gives the ID as its second
		// token, and the next quoted string, which may span lines, is the query. For example,
		// "QUERY_A 5", then "\"SELECT *", then "FROM t\"" stores "SELECT * FROM t " under "5".
		Hashtable queryTable = new Hashtable();
		BufferedReader bufferedReader = null;
		StringTokenizer st;
		String sReadline = null;
		String sQueryID = null;
		StringBuffer sbQuery = new StringBuffer(200);
	    // bDefine is true while waiting for the next marker line; bQueryStart is true until the
	    // opening quote of the current query has been seen.
	    boolean bDefine = true;
	    boolean bQueryStart = true;

		try
		{
			File queryFile = new File(queryFileName);
			bufferedReader = new BufferedReader(new FileReader(queryFile));

			while ((sReadline = bufferedReader.readLine()) != null)
			{
				int n = 0;

				// Only lines starting exactly with // are skipped; indented ones are parsed.
				if(sReadline.startsWith("//"))
					continue;

			    if(bDefine)
				{
					if (-1 != (n = sReadline.indexOf("QUERY_")))
					{
						st = new StringTokenizer(sReadline, " \t");

						// The ID is replaced only when the first token contains QUERY_; otherwise
						// sQueryID keeps the previous ID.
						if (-1 != (st.nextToken().indexOf("QUERY_")))
						{
							if (st.hasMoreTokens())
							{
								sQueryID = st.nextToken();
							}
						}

						// The marker counts as consumed even when no ID was taken, so the next
						// quoted string is stored under whatever sQueryID already holds.
						bDefine = false;
					}


				}
				else if (-1 != (n = sReadline.indexOf("\"")))
				{
					if (bQueryStart)
					{
						// A fresh buffer for each query; lines appended between the marker and the
						// opening quote are dropped here.
						sbQuery = new StringBuffer();
						sReadline = sReadline.substring(n + 1);

						if (-1 != (n = sReadline.indexOf("\"")))
						{
							// The opening and closing quotes are on one line, so the query is
							// stored at once with a trailing space.
							queryTable.put(sQueryID, sReadline.substring(0, n)+" ");

							bDefine = true;
							bQueryStart = true;

							continue;
						}

						// The rest of the opening line, then each following line without a quote,
						// is appended with a space, so line breaks become single spaces.
						sbQuery.append(sReadline.substring(0, sReadline.length())+" ");
						bQueryStart = false;
					}
					else
					{
						sbQuery.append(sReadline.substring(0, n)+" ");

						queryTable.put(sQueryID, sbQuery.toString());

						bDefine = true;
						bQueryStart = true;
					}
				}
				else
				{
    		   	 	sbQuery.append(sReadline.substring(0, sReadline.length())+" ");
				}
		   	}

		   	// Stored only after the whole file is read; a query still open at end of file is not
		   	// kept.
		   	queryTables.put(setID, queryTable);

		}
		catch(Exception e)
		{
			cat.error(e.toString());
			e.printStackTrace(System.out);
		}
		finally
		{
			try { if(bufferedReader != null) bufferedReader.close(); } catch(Exception e) {}
		}
	}

	private void listNodes(Object o, String parentId, Hashtable queryTable)
	{
		// The ID inherited from the parent is kept until a QUERY element replaces it, so CDATA
		// nested deeper inside a QUERY still maps to that QUERY's ID.
		String id = "";

		if(!"".equals(parentId))
			id = parentId;

		if(o instanceof Element)
		{
			Element element = (Element)o;

			if("QUERY".equals(element.getName().toUpperCase()))
			{
				// A QUERY without an ID attribute gives null here; storing CDATA under that key
				// throws, loadQueriesFromXML catches it, and the whole set stays unloaded.
				id = element.getAttributeValue("ID");
			}

			List children = element.getContent();
			Iterator iterator = children.iterator();

			while(iterator.hasNext())
			{
				Object child = iterator.next();

				listNodes(child, id, queryTable );
			}

			return;
		}

		if(o instanceof Document)
		{
			Document doc = (Document)o;
			List children = doc.getContent();
			Iterator iterator = children.iterator();

			while(iterator.hasNext())
			{
				Object child = iterator.next();
				listNodes(child, id, queryTable);
			}

			return;
		}

		if(o instanceof Comment)
		{
			return;
		}

		if(o instanceof CDATA)
		{
			CDATA cdata = (CDATA)o;
			// With several CDATA sections under one QUERY, each overwrites the previous one, so
			// the last is kept; plain text and entity references are ignored.
			queryTable.put(id, cdata.getText());
			return;
		}

		if( (o instanceof Text ) || (o instanceof EntityRef ))
			return;

		if(o instanceof ProcessingInstruction)
		{
			return;
		}

		return ;
	}


	/**
	 * @param strDir - query file 또는 query file 이 있는 디렉토리 경로.
	 * @param fileDir - query file 또는 디렉토리.
	 * @param querySetID - 기본 query Set ID.
	 * load all queries.
	 */
	private void loadAllQueries(String strDir, File fileDir, String querySetID, String prefix, String suffix)
	{
		// Clearing first means a set whose file was removed disappears on reload.
		removeAllQueries();

		addQueriesFromDir(strDir, fileDir, querySetID, prefix, suffix);
	}

    /**
     * removeAllQueries
     */

	private void removeAllQueries()
    {
	   	int querySetCount = querySets.size();

		if( querySetCount == 0 )
			return;

		// Iterates backwards because removeQueries removes entries from querySets, which would
		// shift the indices still to be visited.
		for( int i=querySetCount-1; i != -1; --i )
        {
			String setID = (String)querySets.get(i);
			removeQueries(setID);
        }

        // Cleared again because removeQueries skips sets that have no table, such as one whose
        // file failed to parse.
        queryTables.clear();
        queryFileTables.clear();
		querySets.clear();
	}

    /**
     * @param setID
     * remove setID.
     */
	private void removeQueries(String setID)
    {
		Hashtable queryTable = (Hashtable)queryTables.get(setID);
		if( queryTable != null )
        {
			queryTable.clear();
			queryTables.remove(setID);
            queryFileTables.remove(setID);
			querySets.remove(setID);
		}
	}

    /**
     * addQueriesFromDir
     *
     * @param strDir 경로
     * @param fileDir File
     */

    private void addQueriesFromDir(String strDir, File fileDir, String querySetID, String prefix, String suffix)
    {
		String setID = "";

		if(fileDir.isFile())
		{
			// A single configured file always becomes the "default" set, overriding any configured
			// default ID.
			defaultSetID = "default";
			querySets.add(defaultSetID);
			queryFileTables.put(defaultSetID, strDir);
			if(isXML) loadQueriesFromXML(defaultSetID, strDir);
			else loadQueriesFromTEXT(defaultSetID, strDir);

			return;
		}

  		boolean isDefaultIDSet = false;
        // With no configured ID and no default-named file, the first prefixed file in listing
        // order becomes the default set.
        String[] fileNames = fileDir.list();

        for( int i=0; i != fileNames.length; ++i )
		{
			int start,end = 0;

			// prefix and suffix must be non-null and prefix non-empty. With prefix "query_" and
			// suffix ".xml", both "query.xml" and "query_.xml" form the "default" set, which
			// becomes the default one unless a default set ID is configured.
			if(fileNames[i].equals(prefix.substring(0, prefix.length() - 1) + suffix) ||
				fileNames[i].equals(prefix + suffix))
			{
				// With no configured ID, a default-named file always wins, even if a prefixed file
				// listed earlier was already chosen, because this assignment ignores
				// isDefaultIDSet.
				if(querySetID == null || querySetID.trim().equals(""))
					defaultSetID    = "default";
				isDefaultIDSet  = true;
				// If both default-named files exist, "default" is added to querySets twice and the
				// file listed later replaces the earlier table.
				querySets.add("default");
				queryFileTables.put("default", strDir + File.separator + fileNames[i]);

				if(isXML)
				{
					loadQueriesFromXML("default", strDir + File.separator + fileNames[i]);
				}
				else loadQueriesFromTEXT("default", strDir + File.separator + fileNames[i]);
			}
			else if(fileNames[i].startsWith(prefix) && fileNames[i].endsWith(suffix))
			{
				start		= prefix.length();
				end			= fileNames[i].length() - suffix.length();
				// For example, prefix "query_" and suffix ".xml" with "query_emp.xml" give start
				// 6, end 13 - 4 = 9, and set ID "emp".
				setID   	= fileNames[i].substring(start, end);
				// A prefixed file becomes the default only when no default ID is configured and
				// none has been chosen yet.
				if( !isDefaultIDSet && (querySetID == null || querySetID.trim().equals("")) )	{
					defaultSetID	= setID;
					isDefaultIDSet 	= true;
				}
				querySets.add(setID);
                queryFileTables.put(setID, strDir + File.separator + fileNames[i]);
				if(isXML) loadQueriesFromXML(setID, strDir + File.separator + fileNames[i]);
				else loadQueriesFromTEXT(setID, strDir + File.separator + fileNames[i]);
			}
        }
	}
}
