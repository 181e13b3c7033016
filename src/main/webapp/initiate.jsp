<%@ page contentType="text/html; charset=UTF-8" import="java.io.*,com.hs.bf.web.beans.*,com.hs.frmwk.adk.taglib.InitiateTag" %>
<%@ taglib uri="/WEB-INF/bw.tld" prefix="bw" %>
<%-- Starts a process: ?processID=&serverIP=&serverPort=&userID=&userPassword=, then any number of
     varName=&varValue= pairs and of fileName=&filePath= pairs (a file on this server's disk) --%>
<%
	String[] varNames = request.getParameterValues("varName");
	String[] varValues = request.getParameterValues("varValue");
	String[] fileNames = request.getParameterValues("fileName");
	String[] filePaths = request.getParameterValues("filePath");
	try {
%>
<bw:initiate id="starter" hasSession="false" processID='<%= request.getParameter("processID") %>'
	serverIP='<%= request.getParameter("serverIP") %>' serverPort='<%= request.getParameter("serverPort") %>'
	userID='<%= request.getParameter("userID") %>' userPassword='<%= request.getParameter("userPassword") %>'>
<%		for (int i = 0; varNames != null && i < varNames.length; i++) { %>
	<bw:procvar name='<%= varNames[i] %>' value='<%= varValues[i] %>'/>
<%		}
		for (int i = 0; fileNames != null && i < fileNames.length; i++) { %>
	<bw:attach fileName='<%= fileNames[i] %>' filePath='<%= filePaths[i] %>'/>
<%		} %>
</bw:initiate>
<%
		InitiateTag starter = (InitiateTag)pageContext.getAttribute("starter");
		starter.initiate();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		InputStream in = starter.getResultStream();
		for (int b = in.read(); b != -1; b = in.read())
			reply.write(b);
		in.close();
		out.print("<html><body><pre id=\"reply\">" + reply.toString("UTF-8").replace("&", "&amp;").replace("<", "&lt;") + "</pre></body></html>");
	} catch (Exception e) {
		// A failing child tag leaves the initiate tag's body buffer pushed
		while (out instanceof javax.servlet.jsp.tagext.BodyContent)
			out = pageContext.popBody();
		out.print("<html><body><p id=\"error\">" + String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>");
	} finally {
		// With an id the tag leaves its own login open for initiate(): log it out once the reply is read or the start failed
		HWSessionInfo login = (HWSessionInfo)session.getAttribute("hwSessionInfo");
		session.removeAttribute("hwSessionInfo");
		if (login != null)
			try { new HWSessionFactory().newInstance().logOut(login.toString()); } catch (HWException e) {}
	}
%>
