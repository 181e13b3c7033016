package com.hs.frmwk.adk.taglib;

import com.hs.bf.adk.resource.ResourceBag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Prints one string from the application-wide ResourceBag, looked up by language, section and id.
 */
public class BWResourceTag extends TagSupport {

	protected StringBuffer results = new StringBuffer();

	private String id;
	private String lang;
	private String section;

	public int doStartTag() throws JspException {
		// A pooled handler starts each use with an empty buffer
		results.setLength(0);
		return(TagSupport.EVAL_BODY_INCLUDE);
	}
	
	public int doEndTag() throws JspException {
		try {
			ResourceBag bwres = 
			(ResourceBag)pageContext.getAttribute("bwres", PageContext.APPLICATION_SCOPE);

			// The bag is created on first use and shared under "bwres" in application scope.
			if( bwres == null ) {
				bwres = new ResourceBag();
				pageContext.setAttribute("bwres", bwres, PageContext.APPLICATION_SCOPE);
			}

			// An empty or absent lang falls back to the session's "lang", then to "en". Section
			// defaults to "stringtable". The fallback is a local, so a reused handler asks each session.
			String lang = this.lang;
			if( "".equals(lang) || lang == null ) {
				lang = (String)pageContext.getAttribute("lang", PageContext.SESSION_SCOPE);
				if( lang == null ) lang = "en"; 
			}

			if( "".equals(section) || section == null ) {
				section = "stringtable";
			}

			results.append(bwres.getString(lang, section, id));
			JspWriter writer = pageContext.getOut();
			
			writer.print(results.toString());
		} catch (IOException e) {
			throw new JspException(e.toString());
		}
		return(TagSupport.EVAL_PAGE);
	}

	public void setId(String value) { 
		this.id = value;
	}
	
	public void setLang(String value) { 
		this.lang = value;
	}

	public void setSection(String value) { 
		this.section = value;
	}

}
