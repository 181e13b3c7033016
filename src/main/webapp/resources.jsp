<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/bw.tld" prefix="bw" %>
<%-- One resource string by both tags: ?id=WELCOME&lang=ko&section=stringtable (lang and section may be left out) --%>
<html><body>
<p>bwresource: <bw:bwresource id='<%= request.getParameter("id") %>' lang='<%= request.getParameter("lang") %>' section='<%= request.getParameter("section") %>'/></p>
<p>resource: <bw:resource id='<%= request.getParameter("id") %>' lang='<%= request.getParameter("lang") %>' section='<%= request.getParameter("section") %>'/></p>
</body></html>
