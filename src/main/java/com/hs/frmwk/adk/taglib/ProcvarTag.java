/*
 * Sets one process variable on the enclosing InitiateTag's relevant-data set. The first ProcvarTag
 * under a parent fetches the definition's variables from the server, and later ones reuse the
 * parent's set. Rows whose NAME matches the tag's name get the tag's value in VALUE. The set is
 * then stored on the parent, whose doEndTag serializes it into varXML for the process start.
 */
package com.hs.frmwk.adk.taglib;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;

import java.io.InputStream;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ProcvarTag extends TagSupport {

  private HWSessionFactory hwSessionFactory = null;
  private HWSessionInfo hwSessionInfo = null;
  private HWFilter hwFilter = new HWFilter();
  private HWSession hwSession = null;

  private XMLResultSet procvarRS = null;

  private String rtnVal;
  private String errMsg;

  private String processID;
  private String name;
  private String value;

  public ProcvarTag() {
    super();
  }

  public int doStartTag() throws javax.servlet.jsp.JspException {
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
	// The factory and session info come from the scopes that InitiateTag.doStartTag reads or
	// fills.
	hwSessionFactory = (HWSessionFactory) pageContext.getAttribute("hwSessionFactory",
			pageContext.APPLICATION_SCOPE);
    hwSession = hwSessionFactory.newInstance();
    hwSessionInfo = (HWSessionInfo) pageContext.getAttribute("hwSessionInfo",
			pageContext.SESSION_SCOPE);

    try {
      // Tag handler를 불러낸다.
      InitiateTag ancestorTag = (InitiateTag) getParent();
      // 만일 ancestorTag에서 procvarRS가 존재하지 않으면, 새로 조회해서 이 instance에서도 사용.
      // 아니면 ancestorTag의 것을 가져와서 값만 설정해줌.
      if (ancestorTag.getProcvarRS() == null) {
        InputStream resultStream = null;
        byte[] filterXML = null;

		procvarRS = new XMLResultSetImpl();

        hwFilter.removeAllFilters();
        hwFilter.setName("HWRelData");
        hwFilter.addFilter("SERVERID", "=", hwSessionInfo.get("ServerID"));

        // The parent's ProcessID wins. This tag's own processID is used only when the parent has
        // none.
        if (ancestorTag.getProcessID() != null)
          hwFilter.addFilter("ProcessDefinitionID", "=", ancestorTag.getProcessID());
        else
          hwFilter.addFilter("ProcessDefinitionID", "=", processID);

        filterXML = hwFilter.toByteArray();

        resultStream = hwSession.getRelevantDataCollection(hwSessionInfo.toString(), filterXML);
        try {
          procvarRS.parse(resultStream);
        }
        finally {
          resultStream.close();
        }

        // A definition with no variables fails with error 9211, so no empty set is ever handed to
        // the parent.
        if (procvarRS.getRowCount() <= 0) {
          errMsg = new StringBuffer(
              "getRelevantDataCollection() : The process doesn't have any process variable = ")
              .append(processID).toString();

          throw new HWException(9211, "getRelevantDataCollection()", errMsg);
        }
      }
      else
        procvarRS = ancestorTag.getProcvarRS();

      String strName = "";
      String strType = "";

      int RowCnt = procvarRS.getRowCount();
      // Tag으로 입력된 Param값을 변수에 집어넣기.
      String strcolName = name.trim();
      String strvalue = value.trim();

      boolean isSearch = false;

      // name으로 Row를 찾아냄.
      for (int i = 0; i < RowCnt; i++) {
        strName = procvarRS.getFieldValueAt(i, "NAME");

        if (strName.compareTo(strcolName) == 0) {
          isSearch = true;
          strType = procvarRS.getFieldValueAt(i, "VALUETYPE");
          procvarRS.setFieldValueAt(i, "VALUE", strvalue);
        }

      }

      // An unknown name fails with error 9211 before anything is stored on the parent.
      if (isSearch == false) {
        errMsg = new StringBuffer("setResultSet() : Invalid process variable  - ").append(
            strcolName).toString();
        throw new HWException(9211, "setResultSet", errMsg);
      }

      // Storing the set keeps it shared, so the next ProcvarTag under the same parent updates the
      // same rows instead of fetching again.
      ancestorTag.setProcvarRS(procvarRS);
    }
    catch (HWException hwException) {
      throw new JspException(hwException.getMessage());
    }
    catch (Exception e) {
      throw new JspException(e.getMessage());
    }

    return EVAL_PAGE;
  }

  public void setProcessID(String inputStr) {
    processID = inputStr;
  }

  public void setName(String inputStr) {
    name = inputStr;
  }

  public void setValue(String inputStr) {
    value = inputStr;
  }

}
