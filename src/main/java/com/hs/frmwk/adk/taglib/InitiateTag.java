/*
 * Starts a workflow process from a process definition. doStartTag either takes the session from
 * the application and session scopes or logs in with the tag's server attributes and publishes the
 * result there. The body is buffered, and nested AttachTag and ProcvarTag children fill attachRS,
 * filePath and procvarRS through the setters during their own doEndTag. This tag's doEndTag then
 * looks up the definition, fills unset values from it and serializes the children's sets. It
 * either starts the process at once or, when id is given, stores itself in page scope so the page
 * can call initiate() later.
 */
package com.hs.frmwk.adk.taglib;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWInteger;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class InitiateTag extends BodyTagSupport {

  private HWSessionFactory hwSessionFactory = null;
  private HWSessionInfo hwSessionInfo = null;
  private HWFilter hwFilter = new HWFilter();
  private HWSession hwSession = null;

  private String id;
  /**
   * The definition ID is a decimal string, and it is parsed as an int when the process is started.
   */
  private String ProcessID;
  private String rtnVal;
  private String errMsg;

  private String processName = "";
  private String description = "";

  private String serverIP = "";
  private String serverPort = "";
  private String userID = "";
  private String userPassword = "";

  /**
   * This holds the XML returned by logIn, used both to build the session info and to log out
   * again.
   */
  private String sessionInfoXML = "";
  private String defServerID = "";
  /**
   * The default is one empty path, and AttachTag replaces it with the real attachment paths.
   */
  private String[] filePath = { "" };
  private String[] varFilePath = { "" };

  /**
   * When true, an existing session is taken from the scopes. When false, the tag logs in itself
   * with serverIP, serverPort, userID and userPassword.
   */
  private boolean hasSession = true;
  private boolean urgentFlag = false;
  private boolean passwordFlag = false;
  private boolean needWorkItem = false;

  /**
   * -1 means the folder has not been set, and doEndTag then takes it from the definition. Any
   * value of 0 or more set by the page is kept.
   */
  private int instanceFolderID = -1;
  private int archiveFolderID = -1;

  private byte[] varXML = null;
  private byte[] attachXML = null;

  private XMLResultSet attachRS = null;
  private XMLResultSet procvarRS = null;

  InputStream resultStream;

  public InitiateTag() {
    super();
  }

  /**
   * Each use starts here, before the container sets that use's attributes, so a pooled handler
   * drops what its last use filled in: definition defaults, the child tags' sets and paths.
   */
  public void setPageContext(javax.servlet.jsp.PageContext pageContext) {
    super.setPageContext(pageContext);
    processName = "";
    description = "";
    instanceFolderID = -1;
    archiveFolderID = -1;
    filePath = new String[] { "" };
    varXML = null;
    attachXML = null;
    attachRS = null;
    procvarRS = null;
    resultStream = null;
  }

  public int doStartTag() throws javax.servlet.jsp.JspException {
    try {
      if (hasSession) {
        hwSessionFactory = (HWSessionFactory) pageContext.getAttribute("hwSessionFactory",
            pageContext.APPLICATION_SCOPE);
        hwSession = hwSessionFactory.newInstance();
        hwSessionInfo = (HWSessionInfo) pageContext.getAttribute("hwSessionInfo",
            pageContext.SESSION_SCOPE);
      }
      else {
        hwSessionFactory = new HWSessionFactory();
        hwSession = hwSessionFactory.newInstance();
        // serverPort must parse as an int. Otherwise NumberFormatException is rethrown as a
        // JspException.
        sessionInfoXML = hwSession.logIn(serverIP, Integer.parseInt(serverPort), userID,
            userPassword, true);
      
        hwSessionInfo = new HWSessionInfo();
        hwSessionInfo.reset(sessionInfoXML);

        // Publishing the new factory and info lets nested tags, which always read from the scopes,
        // use this session. The application-scope factory replaces any one stored earlier.
        pageContext.setAttribute("hwSessionFactory", hwSessionFactory, pageContext.APPLICATION_SCOPE);
        pageContext.setAttribute("hwSessionInfo", hwSessionInfo, pageContext.SESSION_SCOPE);
      }
      // Buffering the body lets the child tags run and fill this handler's sets before doEndTag
      // reads them.
      return javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_BUFFERED;
    }
    catch (HWException hwException) {
      throw new JspException(hwException.getMessage());
    }

    catch (Exception e) {
      throw new JspException(e.getMessage());
    }
  }

  public int doEndTag() throws JspException {
    StringBuffer html = new StringBuffer();
    XMLResultSet xrsRS = new XMLResultSetImpl();
    InputStream tempStream = null;
    byte[] filterXML = null;
    try {
      // 프로세스 정의의 ID를 받고 이에 따른 ServerID와 프로세스 명을 가정받는 부분.
      String ServerID = hwSessionInfo.get("ServerID");

      // The shared filter is cleared first so that no conditions from an earlier use remain. It
      // then matches on both the session's server and the requested definition.
      hwFilter.removeAllFilters();
      hwFilter.setName("HWProcessDefinition");
      hwFilter.addFilter("ServerID", "=", ServerID);
      hwFilter.addFilter("ProcessDefinitionID", "=", ProcessID);

      filterXML = hwFilter.toByteArray();

      tempStream = hwSession.getProcessDefinitions(hwSessionInfo.toString(), filterXML);
      try {
        xrsRS.parse(tempStream);
      }
      finally {
        // The stream is closed even when parsing throws.
        tempStream.close();
      }

      // No matching definition stops here with error 9201, so initiate() is never reached.
      if (xrsRS.getRowCount() <= 0) {
        errMsg = new StringBuffer("startProcess() : Invalid process definition/process ID = ")
            .append(ProcessID).toString();
        throw new HWException(9201, "startProcess", errMsg);
      }

      defServerID = xrsRS.getFieldValueAt(0, "SERVERID");
      // Empty strings and negative IDs act as "unset". For example, if processName was not given
      // it stays "" and the definition's NAME is used, while an instanceFolderID set to 5 is kept.
      if ("".equals(processName))
        processName = xrsRS.getFieldValueAt(0, "NAME");
      if (instanceFolderID < 0)
        instanceFolderID = Integer.parseInt(xrsRS.getFieldValueAt(0, "INSTANCEFOLDERID"));
      if (archiveFolderID < 0)
        archiveFolderID = Integer.parseInt(xrsRS.getFieldValueAt(0, "ARCHIVEFOLDERID"));
      if ("".equals(description))
        description = xrsRS.getFieldValueAt(0, "DESCRIPTION");

      // varXML에 prcovarTag에 있던 resultset Object에서 얻어온 값을 byte[]로 바꿔서 저장.
      // procvarTag에서 procvar계가 input으로 들어와서 procvarRS에 값이 입력되었을 시에만 적용.
      if (varXML == null && procvarRS != null)
        varXML = procvarRS.toByteArray();

      // filePath[] 대신에 InitiateTag의 attachRS의 값이 반영되어 있을 시 이 값을 따른다.
      if (attachXML == null && attachRS != null)
        attachXML = attachRS.toByteArray();

      // Without an id the process starts now. With one, the page must later call initiate() on the
      // stored handler, within the same use, before setPageContext clears varXML, attachXML and
      // filePath.
      if (id == null) {
        initiate();
      }
      else
        pageContext.setAttribute(id, this);

      pageContext.getOut().write(html.toString());

      return javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
    }

    catch (HWException hwException) {
      throw new JspException(hwException.getMessage());
    }

    catch (IOException e) {
      throw new JspException(e.getMessage());
    }

    catch (Exception e) {
      throw new JspException(e.getMessage());
    }

    finally {
      // A self-opened session is closed when the process was started here, or failed to start.
      // With an id it stays open for the later initiate() call.
      if (hasSession == false && id == null)
        try {
          hwSession.logOut(sessionInfoXML);
        }
        catch (HWException hwException) {
        }
      // session연결을 끊었던 것은 새로운 session connection을 만들기 위해서임.
    }
  }

  /**
   * This passes the collected values to startProcess and keeps the returned stream for
   * getResultStream. It relies on hwSession, hwSessionInfo and defServerID set earlier by
   * doStartTag and doEndTag. A non-numeric ProcessID fails in parseInt and is rethrown as a
   * JspException.
   */
  public void initiate() throws JspException {
    try {
      HWInteger hwProcessID = new HWInteger();
      resultStream = hwSession.startProcess(hwSessionInfo.toString(), defServerID, Integer
          .parseInt(ProcessID), processName, urgentFlag, passwordFlag, instanceFolderID,
          archiveFolderID, description, varXML, varFilePath, attachXML, filePath, needWorkItem,
          hwProcessID);
    }

    catch (HWException hwException) {
      throw new JspException(hwException.getMessage());
    }

    catch (Exception e) {
      throw new JspException(e.getMessage());
    }
  }

  public void setId(String inputStr) {
    id = inputStr;
  }

  public void setProcessID(String inputStr) {
    ProcessID = inputStr;
  }

  /**
   * ProcvarTag reads this so that its variable lookup uses the parent's definition in preference
   * to its own attribute.
   */
  public String getProcessID() {
    return ProcessID;
  }

  public void setProcessName(String inputStr) {
    processName = inputStr;
  }

  public void setDescription(String inputStr) {
    description = inputStr;
  }

  public void setServerIP(String inputStr) {
    serverIP = inputStr;
  }

  public void setServerPort(String inputStr) {
    serverPort = inputStr;
  }

  public void setUserID(String inputStr) {
    userID = inputStr;
  }

  public void setUserPassword(String inputStr) {
    userPassword = inputStr;
  }

  /**
   * AttachTag replaces the array through this setter, each time with one more path than before.
   */
  public void setFilePath(String[] inputStrArr) {
    filePath = inputStrArr;
  }

  public String[] getFilePath() {
    return filePath;
  }

  public void setVarFilePath(String[] inputStrArr) {
    varFilePath = inputStrArr;
  }

  public void setUrgentFlag(boolean inputFlag) {
    urgentFlag = inputFlag;
  }

  public void setPasswordFlag(boolean inputFlag) {
    passwordFlag = inputFlag;
  }

  public void setNeedWorkItem(boolean inputFlag) {
    needWorkItem = inputFlag;
  }

  public void setHasSession(boolean inputFlag) {
    hasSession = inputFlag;
  }

  public void setInstanceFolderID(int inputID) {
    instanceFolderID = inputID;
  }

  public void setArchiveFolderID(int inputID) {
    archiveFolderID = inputID;
  }

  public void setVarXML(byte[] inputData) {
    varXML = inputData;
  }

  public void setAttachXML(byte[] inputData) {
    attachXML = inputData;
  }

  public void setAttachRS(XMLResultSet inputRS) {
    attachRS = inputRS;
  }

  public XMLResultSet getAttachRS() {
    return attachRS;
  }

  public void setProcvarRS(XMLResultSet inputRS) {
    procvarRS = inputRS;
  }

  public XMLResultSet getProcvarRS() {
    return procvarRS;
  }

  /**
   * This returns null until initiate() has run in the current use.
   */
  public InputStream getResultStream() {
    return resultStream;
  }

}
