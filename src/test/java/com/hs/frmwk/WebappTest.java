/*
 * Copies src/main/webapp into a temporary folder, serves it from an embedded Jetty on a free local
 * port, and checks the webapp's servlets, tags, query loaders and JNDI pool. Each check goes over
 * HTTP or through the same static classes the webapp uses in this JVM. Because the copy is
 * writable, tests rewrite files under WEB-INF and hit a reload URL to see the change. The server,
 * context, folder and base URL are static and shared, and JUnit fixes no test order, so tests that
 * break a file restore it in a finally block. get() returns the body even for error statuses.
 * firstString() runs a prepared one-parameter query and always closes the helper.
 */
package com.hs.frmwk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hs.frmwk.db.BWConnectionPoolTCImpl;
import com.hs.frmwk.db.BWDBHelper;
import com.hs.frmwk.db.BWDBHelperFactory;
import com.hs.frmwk.db.BWPoolInfo;
import com.hs.frmwk.db.BWQueryLoader;
import com.hs.frmwk.db.BWXMLQueryLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.Scanner;
import java.util.stream.Stream;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.jndi.Resource;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A copy of src/main/webapp served by an embedded Jetty as mvn jetty:run serves it
 * (web.xml, the tag library, jetty-env.xml), asked over HTTP.
 */
public class WebappTest {

	/**
	 * As a ClassRule the folder exists before start() runs and is deleted after the last test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static Server server;
	static WebAppContext webapp;
	static Path dir;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		dir = tmp.newFolder("webapp").toPath();
		Path src = Paths.get("src/main/webapp");
		// Files.walk visits each directory before its contents, so Files.copy creates every
		// directory before the files placed in it.
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>)files::iterator)
				if (!p.equals(src))
					Files.copy(p, dir.resolve(src.relativize(p).toString()));
		}
		// Port 0 lets the system pick a free port, read back from the connector once the server
		// has started.
		server = new Server(new InetSocketAddress("localhost", 0));
		webapp = new WebAppContext(dir.toString(), "/");
		// The Env and Plus configurations process jetty-env.xml and bind its JNDI entries; the
		// others read web.xml, annotations and the tag library, as mvn jetty:run does.
		webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
			new EnvConfiguration(), new PlusConfiguration(), new AnnotationConfiguration(), new JettyWebXmlConfiguration() });
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static String get(String path) throws Exception {
		HttpURLConnection con = (HttpURLConnection)new URL(base + path).openConnection();
		// HttpURLConnection throws from getInputStream on a status of 400 or more, so error pages
		// are read from getErrorStream instead.
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		// The \A delimiter makes the whole body one token; an empty body gives "".
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	static void append(String file, String text) throws Exception {
		// APPEND without CREATE fails if the file does not already exist in the copy.
		Files.write(dir.resolve(file), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/**
	 * The helper must already hold a statement with one parameter; an empty result fails the
	 * assertion, and the helper is closed in every case.
	 */
	static String firstString(BWDBHelper helper, String value) throws Exception {
		try {
			helper.setString(1, value);
			helper.executeQuery();
			assertTrue(helper.next());
			return helper.getRSString(1);
		} finally {
			helper.close();
		}
	}

	@Test
	public void resourceServletAnswersStringsWholeFilesAndReloads() throws Exception {
		// With lang, section and item the servlet prints one string; with lang alone, the whole
		// file unexpanded; with nothing, a hint.
		assertTrue(get("/servlet/resources?lang=ko&section=stringtable&item=WELCOME").contains("stringtable.WELCOME: 워크플로에 오신 것을 환영합니다"));
		assertTrue(get("/servlet/resources?lang=en").contains("<item itemid=\"WELCOME\" >Welcome to ${product}</item>"));
		assertTrue(get("/servlet/resources").contains("You should put some parameters!"));

		// A new Japanese file is written into the copy; it is only served after the reload
		// request.
		Files.write(dir.resolve("WEB-INF/resources/resource_ja.xml"), ("<resources><section sectionid=\"stringtable\">"
			+ "<item itemid=\"WORKAREA\">作業領域</item></section></resources>").getBytes(StandardCharsets.UTF_8));
		get("/servlet/resources?reload=true");
		assertTrue(get("/servlet/resources?lang=ja&section=stringtable&item=WORKAREA").contains(": 作業領域"));
	}

	@Test
	public void resourceTagsPrintOneStringFallingBackToEnglish() throws Exception {
		// Korean has WELCOME; WORKAREA with no lang falls back to English in both tags.
		assertTrue(get("/resources.jsp?id=WELCOME&lang=ko").contains("<p>bwresource: 워크플로에 오신 것을 환영합니다</p>"));
		String page = get("/resources.jsp?id=WORKAREA");
		assertTrue(page, page.contains("<p>bwresource: Work area</p>") && page.contains("<p>resource: Work area</p>"));
	}

	@Test
	public void queryLoaderFeedsBWDBHelperAndReloads() throws Exception {
		BWDBHelper helper = BWDBHelperFactory.getBWDBHelper();
		// A bare number picks a query from the default set; the two-argument form names the engine
		// set.
		helper.setPreparedSQL(1);
		// The default query 1 maps loginid admin to memberid 0000000100.
		assertEquals("0000000100", firstString(helper, "admin"));
		helper = BWDBHelperFactory.getBWDBHelper();
		helper.setPreparedSQL("engine", 1);
		assertEquals("Purchase request", firstString(helper, "1"));

		// The appended entry follows the file's layout: name and number on one line, the quoted
		// SQL on the next.
		append("WEB-INF/query/query_engine.txt", "\nQUERY_MEMBER_NAME 2\n\"select name from member where loginid = ?\"\n");
		// The reload servlet must reread query_engine.txt before query 2 of the engine set exists.
		assertTrue(get("/servlet/BWQeuryLoader?reload=true").contains("QUERY RELOADED"));
		helper = BWDBHelperFactory.getBWDBHelper();
		helper.setPreparedSQL("engine", 2);
		assertEquals("Alice", firstString(helper, "alice"));
	}

	@Test
	public void queryLoaderClosesItsFilesAndKeepsTheConfiguredDefaultSet() throws Exception {
		// Counts this JVM's open descriptors through /proc/self/fd, which exists on Linux.
		File fds = new File("/proc/self/fd");
		int open = fds.list().length;
		new BWQueryLoader().reload();
		// each query file is closed once read
		assertTrue(fds.list().length <= open);

		// Looks up the running loader servlet by its configured name so its init parameters can be
		// changed in place.
		ServletHolder holder = webapp.getServletHandler().getServlet("BWQeuryLoader");
		Field loaded = BWQueryLoader.class.getDeclaredField("queryLoader");
		loaded.setAccessible(true);
		holder.setInitParameter("query-defaultset-id", "engine");
		try {
			// Clearing the static queryLoader makes init load again with the new parameter instead
			// of keeping the loaded sets.
			loaded.set(null, null);
			holder.getServlet().init(holder.getServlet().getServletConfig());
			// a configured default set stays the default beside a plain query.txt
			assertEquals(BWQueryLoader.getQuery("engine", 1), BWQueryLoader.getQuery(1));
		} finally {
			// Restores the default set and reloads so later tests see the usual queries.
			holder.setInitParameter("query-defaultset-id", "default");
			loaded.set(null, null);
			holder.getServlet().init(holder.getServlet().getServletConfig());
		}
	}

	@Test
	public void xmlQueryLoaderReadsTheDefaultFileAndReloads() throws Exception {
		// The default bwquery.xml must hold procdef_name.
		assertEquals("select name, dscpt from procdef where procdefid = ?", BWXMLQueryLoader.getQuery("procdef_name"));
		String xml = new String(Files.readAllBytes(dir.resolve("WEB-INF/bwquery.xml")), StandardCharsets.UTF_8);
		// The new query's ID is written as Server and looked up below as SERVER, so the lookup
		// must find it regardless of case.
		Files.write(dir.resolve("WEB-INF/bwquery.xml"), xml.replace("</QUERIES>",
			"<QUERY ID=\"Server\"><![CDATA[select name from member]]></QUERY></QUERIES>").getBytes(StandardCharsets.UTF_8));
		assertTrue(get("/servlet/bwxmlquery?reload=true").contains("QUERY RELOADED"));
		assertEquals("select name from member", BWXMLQueryLoader.getQuery("SERVER"));
	}

	@Test
	public void xmlQueryLoaderKeepsItsQueriesWhenTheFileIsBroken() throws Exception {
		Path file = dir.resolve("WEB-INF/bwquery.xml");
		byte[] xml = Files.readAllBytes(file);
		// A truncated document that cannot parse.
		Files.write(file, "<QUERIES><QUERY".getBytes(StandardCharsets.UTF_8));
		try {
			// a broken file is not reported as reloaded, and the old queries stay
			assertTrue(!get("/servlet/bwxmlquery?reload=true").contains("QUERY RELOADED"));
			assertEquals("select name, dscpt from procdef where procdefid = ?", BWXMLQueryLoader.getQuery("procdef_name"));
		} finally {
			// Restores the original bytes so other tests read the full file.
			Files.write(file, xml);
		}
	}

	@Test
	public void initiateTagStartsAProcessWithVariablesAndAttachment() throws Exception {
		File file = tmp.newFile("order.txt");
		// admin's session count is taken before and after, to show the tag logs out what it logged
		// in.
		String sessions = "select count(*) from usrsession where memberid = ?";
		BWDBHelper helper = BWDBHelperFactory.getBWDBHelper();
		helper.setPreparedSQL(sessions);
		String before = firstString(helper, "0000000100");
		// The password is left open so each request appends its own, right or wrong.
		String login = "/initiate.jsp?processID=1&serverIP=localhost&serverPort=7000&userID=admin&userPassword=";
		// varName and varValue repeat once per variable; fileName and filePath describe one
		// attachment.
		String reply = get(login + "admin&varName=a&varValue=7&varName=b&varValue=8&fileName=order.txt&filePath="
			+ URLEncoder.encode(file.getPath(), "UTF-8"));
		// The reply holds the escaped XML result, with variables joined as name=value each
		// followed by ~\_.
		assertTrue(reply, reply.contains("PROCESSDEFINITIONID>1&lt;") && reply.contains("a=7~\\_b=8~\\_")
			&& reply.contains("ATTACHMENTCOUNT>1&lt;"));

		// A wrong password, an undefined variable and an unknown process each produce their own
		// error text in the page.
		assertTrue(get(login + "wrong").contains("<p id=\"error\">"));
		assertTrue(get(login + "admin&varName=nosuch&varValue=1").contains("Invalid process variable  - nosuch"));
		assertTrue(get(login.replace("processID=1", "processID=99") + "admin").contains("[9201]"));
		// the page logs out the tag's own login whether the start worked or not
		helper = BWDBHelperFactory.getBWDBHelper();
		helper.setPreparedSQL(sessions);
		assertEquals(before, firstString(helper, "0000000100"));
	}

	@Test
	public void tagHandlersReusedAsAPoolingContainerDoes() throws Exception {
		BWDBHelper helper = BWDBHelperFactory.getBWDBHelper();
		try {
			// Copies procdef 1 and its variable definitions as procdef 2 named Other, so the
			// reused InitiateTag has a second process to start.
			helper.executeUpdate("insert into procdef select svrid, 2, 'Other', ver, dscpt, state, fldrid, instfldrid, archivefldrid, creator,"
				+ " creationdtime from procdef where procdefid = 1");
			helper.executeUpdate("insert into rlvntdatadef select svrid, 2, rlvntdatadefseq, rlvntdatadefname, valuetype, value, dispvalue,"
				+ " dscpt from rlvntdatadef where procdefid = 1");
			// Committed so the engine's own connections see the new definition.
			helper.commit();
		} finally {
			helper.close();
		}
		// one handler of each tag used twice, each use begun as a pooling container begins it
		Files.write(dir.resolve("reuse.jsp"), ("<%@ page import=\"javax.servlet.jsp.tagext.TagSupport,com.hs.frmwk.adk.taglib.*\" %><%\n"
			+ "for (TagSupport t : new TagSupport[] { new BWResourceTag(), new ResourceTag() })\n"
			+ "	for (String lang : new String[] { \"ko\", \"en\" }) {\n"
			+ "		session.setAttribute(\"lang\", lang); t.setPageContext(pageContext); t.setId(\"WORKAREA\");\n"
			+ "		t.doStartTag(); t.doEndTag(); out.print('|');\n"
			+ "	}\n"
			+ "InitiateTag it = new InitiateTag(); ProcvarTag var = new ProcvarTag();\n"
			+ "for (int i = 1; i <= 2; i++) {\n"
			+ "	it.setPageContext(pageContext); it.setProcessID(\"\" + i); it.setHasSession(false);\n"
			+ "	it.setServerPort(\"7000\"); it.setUserID(\"admin\"); it.setUserPassword(\"admin\");\n"
			+ "	var.setPageContext(pageContext); var.setParent(it); var.setName(\"a\"); var.setValue(\"\" + i);\n"
			+ "	it.doStartTag(); var.doStartTag(); var.doEndTag(); it.doEndTag();\n"
			+ "}\n"
			+ "out.print(new java.util.Scanner(it.getResultStream(), \"UTF-8\").useDelimiter(\"\\\\A\").next()); %>").getBytes(StandardCharsets.UTF_8));
		String page = get("/reuse.jsp");
		// Each tag must follow the language of its current use, in the order ko, en, ko, en.
		assertTrue(page, page.startsWith("작업 영역|Work area|작업 영역|Work area|"));
		// The result stream must reflect only the second start: process Other with a=2.
		assertTrue(page, page.contains("<NAME>Other</NAME>") && page.contains("a=2~\\_"));
	}

	@Test
	public void tcPoolHandsOutConnectionsOfTheJndiDataSource() throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// JNDI lookups resolve against the thread's context class loader, so the pool can only
		// find the webapp's jdbc/bpm entry with the webapp's loader set; the finally block
		// restores the test's own loader.
		thread.setContextClassLoader(webapp.getClassLoader());
		try {
			Properties props = new Properties();
			props.setProperty("name", "jdbc/bpm");
			props.setProperty("impl", "com.hs.frmwk.db.BWConnectionPoolTCImpl");
			// Registers a pool named jdbc/bpm backed by the TC implementation, which looks the
			// DataSource up under that name.
			BWDBHelperFactory.addPool(new BWPoolInfo(props));
			BWDBHelper helper = BWDBHelperFactory.getBWDBHelper("jdbc/bpm");
			helper.setPreparedSQL("select name from member where loginid = ?");
			assertEquals("Bob", firstString(helper, "bob"));

			// jdbc:h2:mem:other is a new, empty database, so a query against it has no member
			// table to find Bob in.
			JdbcDataSource other = new JdbcDataSource();
			other.setURL("jdbc:h2:mem:other");
			new Resource(webapp, "jdbc/other", other).bindToENC("jdbc/other");
			props.setProperty("name", "jdbc/other");
			// Initialising a second TC pool must not rebind the first pool to the new DataSource.
			new BWConnectionPoolTCImpl().initialize(new BWPoolInfo(props));
			// the first pool still hands out connections of its own DataSource
			helper = BWDBHelperFactory.getBWDBHelper("jdbc/bpm");
			helper.setPreparedSQL("select name from member where loginid = ?");
			assertEquals("Bob", firstString(helper, "bob"));
		} finally {
			thread.setContextClassLoader(loader);
		}
	}
}
