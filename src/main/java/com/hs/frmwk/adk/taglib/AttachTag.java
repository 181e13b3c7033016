/*
 * Appends one file attachment row to the attachment result set of the enclosing InitiateTag. The
 * tag has no body and does all its work in doEndTag. The first AttachTag under a parent builds a
 * new set with the attachment columns. Each later one reuses the parent's set and path array,
 * adding one row and one path. The set and paths go back to the parent through its setters, so the
 * parent's doEndTag, which runs after all its children, can serialize them for the process start.
 */
package com.hs.frmwk.adk.taglib;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.web.util.StringUtility;
import com.hs.frmwk.web.xslt.DateFormatHelper;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AttachTag extends BodyTagSupport {

    private HWSessionFactory hwSessionFactory = null;
    private HWSessionInfo hwSessionInfo = null;
    private HWFilter hwFilter = new HWFilter();
    private HWSession hwSession = null;
    private XMLResultSet attachRS = null;
    private String[] aFilePath = null;
    private String rtnVal;
    private String errMsg;

    private String sendValue = "N";
    private String fileName;
    private String filePath;




    public AttachTag() {
        super();
    }

    public int doStartTag() throws javax.servlet.jsp.JspException {
        return SKIP_BODY;
    }

    /**
     * The file must already exist at filePath, because its byte length becomes the row's SIZE. The
     * direct parent tag must be an InitiateTag, or the cast fails and surfaces as a JspException.
     */
    public int doEndTag() throws JspException {
       File attachFile = new File(filePath);

        try {

            if (!attachFile.exists())
                throw new HWException(9999,"exist", "File is not exist");

  	    // The factory and session info are read from the scopes where InitiateTag.doStartTag finds
  	    // or publishes them, so the parent's start must already have run.
  	    hwSessionFactory = (HWSessionFactory)pageContext.getAttribute("hwSessionFactory", pageContext.APPLICATION_SCOPE);
  	    hwSession = hwSessionFactory.newInstance();
  	    hwSessionInfo = (HWSessionInfo)pageContext.getAttribute("hwSessionInfo", pageContext.SESSION_SCOPE);

  	    //Tag handler를 불러낸다.
	    InitiateTag ancestorTag = (InitiateTag)getParent();

	    //만일 ancestorTag에서 attachRS가 존재하지 않으면, 새로 생성해서 이 instance에서도 사용.
	    //아니면 ancestorTag의 것을 가져와서 Row만 더 추가해줌.
	    if(ancestorTag.getAttachRS() == null){
              InputStream resultStream = null;
              byte[] filterXML = null;
        // This runs only for the first attachment under this parent, when no set exists yet.
        attachRS = new XMLResultSetImpl();

              //attach file path를 받기위한 포트.
              aFilePath = new String[1];
              // The path array starts fresh with one entry, so the parent's default
              // one-empty-string array is replaced rather than extended.
              aFilePath[0] = filePath;

              //	Row 생성.
              attachRS.createResultSet("HWAttachments", "HWATTACHMENT");

              //Field 생성.
              attachRS.addField("SERVERID");
              attachRS.addField("PROCESSID");
              attachRS.addField("ID");
              attachRS.addField("TYPE");
              attachRS.addField("OUTTYPE");
              attachRS.addField("INTYPE");
              attachRS.addField("DIGITALSIGNATURE");
              attachRS.addField("ACTIVITYSEQUENCE");
              attachRS.addField("MAPID");
              attachRS.addField("CREATIONDATE");
              attachRS.addField("CREATOR");
              attachRS.addField("CREATORNAME");
              attachRS.addField("SIZE");
              attachRS.addField("DISPLAYNAME");
              attachRS.addField("FILENAME");
              attachRS.addField("ACTIVITYNAME");
              attachRS.addField("DMSERVERID");
              attachRS.addField("DMDOCUMENTID");
              attachRS.addField("DMDOCKIND");
              attachRS.addField("DMDOCRTYPE");

            }else{
	    attachRS = ancestorTag.getAttachRS();
            // This copies the parent's paths into an array one longer and puts this file last. For
            // example, two earlier paths give an array of length 3 with this path at index 2,
            // which keeps the paths in step with the row order.
            String tempFilePath[] = ancestorTag.getFilePath();
            int pathCount = tempFilePath.length;
            aFilePath = new String[pathCount+1];
            System.arraycopy(tempFilePath,0,aFilePath,0,pathCount);
            aFilePath[pathCount] = filePath;
            }

              // The row index returned by add() is reused as both ID and MAPID, so rows are
              // numbered by the order the tags appear.
              int attachIndex = attachRS.add();

              attachRS.setFieldValueAt(attachIndex, "SERVERID", hwSessionInfo.get("ServerID"));
              attachRS.setFieldValueAt(attachIndex, "PROCESSID", "0");
              attachRS.setFieldValueAt(attachIndex, "ID", String.valueOf(attachIndex));
              attachRS.setFieldValueAt(attachIndex, "TYPE", "G"); // G: general (C: content, U: url)
              attachRS.setFieldValueAt(attachIndex, "OUTTYPE", sendValue);
              attachRS.setFieldValueAt(attachIndex, "INTYPE", "C"); // C: content (D: DM)
              attachRS.setFieldValueAt(attachIndex, "DIGITALSIGNATURE", "N");
              attachRS.setFieldValueAt(attachIndex, "MAPID", String.valueOf(attachIndex));

                Date nowDate = new Date();
              // The creation time is formatted in GMT+00:00, not the server's zone, with a
              // date-then-time pattern.
              attachRS.setFieldValueAt(attachIndex, "CREATIONDATE", DateFormatHelper.formatDate(nowDate, "yyyy/MM/dd HH:mm:ss", "GMT+00:00"));
              attachRS.setFieldValueAt(attachIndex, "CREATOR", hwSessionInfo.get("UserID"));
              attachRS.setFieldValueAt(attachIndex, "CREATORNAME", hwSessionInfo.get("Name"));
              String fileSize = Long.toString(attachFile.length());
              attachRS.setFieldValueAt(attachIndex, "SIZE", fileSize);

              String dispFileName = "";

              // The display name is the first token that StringUtility.split returns for the "."
              // delimiter. It stays empty if no token comes back.
              String[] pureFileNameTokens = StringUtility.split(fileName, ".");
              if(pureFileNameTokens.length > 0)
                dispFileName = pureFileNameTokens[0];

              attachRS.setFieldValueAt(attachIndex, "DISPLAYNAME", dispFileName);
              attachRS.setFieldValueAt(attachIndex, "FILENAME", fileName);
              attachRS.setFieldValueAt(attachIndex, "DMDOCRTYPE", "N");

              // Storing the set and paths back on the parent makes them visible to the next
              // AttachTag and to the parent's doEndTag, which turns the set into attachXML.
              ancestorTag.setAttachRS(attachRS);
              ancestorTag.setFilePath(aFilePath);

        } catch (Exception e) {
            // Every failure, including the missing-file case, reaches the page as a JspException
            // that carries only the original message.
            throw new JspException(e.getMessage());
        }
        return EVAL_PAGE;
    }

    public void setSendValue(String inputStr) {
    	sendValue = inputStr;
    }

    public void setFileName(String inputStr){
      fileName = inputStr;
    }

    public void setFilePath(String inputStr){
      filePath = inputStr;
    }

}
