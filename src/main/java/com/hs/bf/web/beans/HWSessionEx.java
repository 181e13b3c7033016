/*
 * Sends named operations to a back end through a Dispatcher, passing Param vectors in and reading
 * Param vectors back, and throws HWException carrying any nonzero return code. oleDBSqlProcess
 * runs an SQL string and returns the path of a result file. SearchWitemByRlvntData builds a
 * work-item query from the SQL1 to SQL6 fragments, runs it through oleDBSqlProcess, parses the
 * file into an XMLResultSet and deletes it. engineCompleteActivity packs two lists of file paths
 * as FILES XML and dispatches them with the other arguments. The field t is a start time shared by
 * every method of an instance, used only in debug timing.
 */
package com.hs.bf.web.beans;

import com.hs.bf.adk.config.ConfigBag;
import com.hs.bf.web.xmlrs.SimpleXMLDataSet;
import com.hs.bf.web.xmlrs.XMLRawResultSetImplEx;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.frmwk.web.xslt.DateFormatHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Category;

public class HWSessionEx
{
    /**
     * Log4j Category.
     */
    static Category cat = Category.getInstance(HWSessionEx.class.getName());

	/**
	 * Joins procs, act, witem and vmyprtcp on server, process and activity sequence, and ends open
	 * after "(a.preprocdefid = " so the process definition ID is appended next; SQL2 closes the
	 * two parentheses opened here.
	 */
	static String SQL1	= "select svrid, procname, procid, witemseq, prtcptype, state, urgent, actseq, actname, dscpt, prtcp, " +
						  "priority, creationdtime, startdtime, cmpltdtime, deadline, existinfofile, completeuserid, completeusername, " +
						  "participantname, resplist, acttype, actdeadlinetype,actstate, actdefsvrid, actpriority, actdeadline, " +
						  "subproctype, procurgent, proccreator, proccreatorname, procdeadline, proccmntcnt, procattachcnt, " +
						  "procdscpt, presvrid, preprocdefid, passwdflag, respgrpid, actrespid, respid, isrepsign,procdeadlinedtime, " +
						  "deadlinedtime, cmpltcnt, subsvrid, subprocdefid, instfldrid, archivefldrid, procstate, rlvntdatalist, " +
						  "witemtype " +
						  "from ( select c.svrid, a.name procname, c.procid, c.witemseq, c.prtcptype, c.state, c.urgent, c.actseq, " +
						  "b.name actname, b.dscpt, c.prtcp, c.priority, c.creationdtime, c.startdtime, c.cmpltdtime, c.deadline, " +
						  "c.existinfofile, c.cmpltusr completeuserid, c.cmpltusrname completeusername, c.prtcpname participantname, " +
						  "b.resplist, b.type acttype, b.deadlinetype actdeadlinetype, b.state actstate, b.defsvrid actdefsvrid, " +
						  "b.priority actpriority, b.deadline actdeadline, b.subproctype, a.urgent procurgent, a.creator proccreator, " +
						  "a.creatorname proccreatorname, a.deadline procdeadline, a.cmntcnt proccmntcnt, a.attachcnt procattachcnt, " +
						  "a.dscpt procdscpt, a.presvrid, a.preprocdefid, a.passwdflag, b.respgrpseq respgrpid, b.respseq actrespid, " +
						  "c.respseq respid,  b.isrepsign isrepsign, a.deadlinedtime procdeadlinedtime, c.deadlinedtime, b.cmpltcnt, " +
						  "b.subsvrid, b.subprocdefid, a.instfldrid, a.archivefldrid, a.state procstate, a.rlvntdatalist, " +
						  "v.prtcptype witemtype " +
						  "from procs a, act b, witem c, vmyprtcp v " +
						  "where a.svrid = c.svrid and a.procid = c.procid and b.svrid = c.svrid and b.procid = c.procid " +
						  "and b.actseq = c.actseq " +
						  "AND (  " +
						  "(a.preprocdefid = " ;					//Parameter 1 = ProcDefID
	/**
	 * Keeps work items in states I, R, P or V with onasync F; participant types other than 'S'
	 * always pass, while type 'S' must have its start time at or before the quoted current GMT
	 * time that follows.
	 */
	static String SQL2	= " )) " +
							"and c.state in ('I','R','P','V') " +
							"and c.onasync in ('F') " +
							"and c.prtcp = v.prtcp and ( " +
							"v.prtcptype <> 'S' or (v.prtcptype = 'S' and v.absstartdtime <=  '" ; //Parameter 2 = CurrentDate_1
	/**
	 * Closes the first date literal and opens the end-time test, which must be strictly later than
	 * the same current time.
	 */
	static String SQL3	="' and v.absenddtime >  '" ;    //Parameter 3 = CurrentDate_2
	/**
	 * Closes the time window and matches the member ID, quoted.
	 */
	static String SQL4	="' )) and v.memberid =  '" ;   //Parameter 4 = SearchUserID
	/**
	 * Closes the inner select as v and opens a LIKE pattern with a leading wildcard.
	 */
	static String SQL5	="' ) v where rlvntdatalist like '%";		//Parameter 5 = rlvntData(rlvntDataName + "=" + rlvntDataValue)
/**
 * Adds the trailing wildcard, so rlvntData matches anywhere in rlvntdatalist; rows sort by state
 * descending, then priority, then newest creation time.
 */
static String SQL6= 
							 "%' order by state desc, priority, creationdtime desc";

	protected Dispatcher disp ;
    /**
     * Start time in milliseconds for debug logs, overwritten at the start of each timed method.
     */
    long t ;

	public HWSessionEx()
    {
		disp = new Dispatcher() ;
    }


	long tNow() {
		return System.currentTimeMillis() ;
    }


	/**
	 * Builds the search from the current GMT time, the member ID and name=value text, runs it, and
	 * parses the returned file into an XMLResultSet under the name HWWorkitems.
	 */
	public XMLResultSet SearchWitemByRlvntData(String sessionInfoXML, String pipeName, String procDefID, String memberID, String rlvntDataName, String rlvntDataValue)
		throws HWException, Exception{
        t = tNow() ;
        XMLResultSet ret = new XMLRawResultSetImplEx() ;

		Date nowDate = new Date() ;
        DateFormatHelper dateFom = new DateFormatHelper() ;
        // The same timestamp fills both ends of the window for type 'S' participants: start at or
        // before now, end after now.
        String curGMTDate  = dateFom.formatDate(nowDate, "yyyy/MM/dd HH:mm:ss", "GMT+00:00") ;

		// For example, name dept and value HR give dept=HR, and the query matches rlvntdatalist
		// like '%dept=HR%'.
		String rlvntData = rlvntDataName + "=" + rlvntDataValue ;

		// 单引号加倍转义，防止SQL注入
		String safeMemberID = (memberID == null) ? null : memberID.replace("'", "''") ;
		String safeRlvntData = rlvntData.replace("'", "''") ;

		// The process definition ID goes into the SQL without quotes, so it is first checked to be
		// a whole number.
		String numericProcDefID = toNumericLiteral(procDefID) ;

		String query = SQL1 + numericProcDefID + SQL2 + curGMTDate + SQL3 + curGMTDate + SQL4 + safeMemberID + SQL5 + safeRlvntData + SQL6 ;
        HWInteger recordsAffected = new HWInteger() ;
        String retFilePath = oleDBSqlProcess(sessionInfoXML, pipeName, query, recordsAffected) ;
        FileInputStream rawFile = new FileInputStream(retFilePath) ;
				
        try
        {
            ret.parse(rawFile, "HWWorkitems") ;
        }
        catch (Exception e)
        {
			throw(e) ; 
        }
		finally 
		{
			try { if ( rawFile != null ) rawFile.close() ; } catch ( Exception ee ) {}
            try { new File(retFilePath).delete(); } catch(Exception ee) {}
        }
		
// oleDBSqlProcess resets t, so this elapsed time counts from the start of that call rather than
// from the start of this method.
cat.debug("SearchWitemByRlvntData END "+(tNow() - t)) ;

		return ret ;
	}

	private static String toNumericLiteral(String value)
	{
		String trimmed = (value == null) ? null : value.trim() ;
		// Long.parseLong throws NumberFormatException on null, empty, non-digit or out-of-range
		// text; the parsed value is discarded and the trimmed text is returned, so " 0042 " gives
		// "0042".
		Long.parseLong(trimmed) ;
		return trimmed ;
	}

	
	public String oleDBSqlProcess(
        String SessionInfoXML,
		String pipeName,
		String sqlStatement,
		HWInteger recordsAffected
    ) throws HWException, Exception
    {

        // A null or blank pipe name is replaced by the configured default.
        if(pipeName == null || "".equals(pipeName.trim()))
            pipeName = ConfigBag.getDefaultPipeName();

        t = tNow() ;

        Vector InParams = new Vector() ;
		Vector OutParams = new Vector() ;
		Param outParam = null ;

		String returnValue = "" ;

        InParams.addElement(new Param("SessionInfoXML", SessionInfoXML)) ;
        InParams.addElement(new Param("PipeName", pipeName)) ;
		InParams.addElement(new Param("SqlStatement", sqlStatement)) ;

		// A return code of 0 means success; any other value becomes the HWException below.
		int r = disp.dispatch("BizOleDBSqlProcessMIME", Param.class, InParams, OutParams) ;

        if ( r == 0 )
        {
            // At least two outputs are needed; with fewer, recordsAffected is left unchanged and
            // "" is returned.
            if(1 < OutParams.size())
            {
                // Output 0 carries the affected-row count and output 1 the result file path.
                outParam = (Param) OutParams.elementAt(0) ;
                recordsAffected.setValue(outParam.getIntValue()) ;

                outParam = (Param) OutParams.elementAt(1) ;
                returnValue = outParam.getStringValue();
            }
cat.debug("JNI_oleDBSqlProcess END "+(tNow() - t)) ;
            return returnValue ;
        }
        else {

            throw( new HWException(r) ) ;
        }
	}


	/**
	 * Wraps the attachment and variable file name arrays as FILES XML and dispatches
	 * engineCompleteActivity with the parent server, process and activity identifiers and the XML
	 * file names.
	 */
	public void engineCompleteActivity(
		String      SessionInfoXML,
		String      parentServerID,
		int         parentProcessID,
		int	        paretnActSequence,
		String      commentXMLFileName,
		String		attachXMLFileName,
		String[]	attachFileNames,
		String		variablesXMLFileName,
		String[]	variableFileNames
    ) throws HWException, Exception
    {
        t = tNow() ;
        Vector InParams = new Vector() ;
		Vector OutParams = new Vector() ;
		Param outParam = null ;

		String returnValue = "" ;

		SimpleXMLDataSet sxdsAttachFileNamesXML = new SimpleXMLDataSet() ;
        SimpleXMLDataSet sxdsVariableFileNamesXML = new SimpleXMLDataSet() ;
		sxdsAttachFileNamesXML.setName("FILES") ;
		// Rows are built only if the first entry is non-null and non-empty; otherwise the whole
		// array is ignored and an empty FILES set is sent. Later null entries are skipped.
		if(attachFileNames != null && attachFileNames.length > 0 && attachFileNames[0] != null && !"".equals(attachFileNames[0]))
        {
            sxdsAttachFileNamesXML.setRowName("FILE") ;
            for(int i = 0 ; i < attachFileNames.length ; i++) 
				if(attachFileNames[i] != null)
                {
					// add returns the index of the new row, which setAttribute then fills with the
					// path.
					int row = sxdsAttachFileNamesXML.add() ;
					sxdsAttachFileNamesXML.setAttribute(row, "PATH", attachFileNames[i]) ;
				}
        }

		sxdsVariableFileNamesXML.setName("FILES") ;
		if(variableFileNames != null && variableFileNames.length > 0 && variableFileNames[0] != null && !"".equals(variableFileNames[0]))
        {
            sxdsVariableFileNamesXML.setRowName("FILE") ;
            for(int i = 0 ; i < variableFileNames.length ; i++) {
				String Filename = variableFileNames[i] ;
				if(Filename != null) {
					int row = sxdsVariableFileNamesXML.add() ;
					sxdsVariableFileNamesXML.setAttribute(row, "PATH", variableFileNames[i]) ;
				}
			}
        }

        InParams.addElement(new Param("SessionInfoXML", SessionInfoXML)) ;
        InParams.addElement(new Param("parentServerID", parentServerID)) ;
		// The two int identifiers are passed through Param's int form, not as text.
		InParams.addElement(new Param("parentProcessID", parentProcessID)) ;
		InParams.addElement(new Param("paretnActSequence", paretnActSequence)) ;
        InParams.addElement(new Param("commentXMLFileName", commentXMLFileName)) ;
        InParams.addElement(new Param("attachXMLFileName", attachXMLFileName)) ;
		// The FILES data set is sent serialized as bytes, not as a file name.
		InParams.addElement(new Param("attachFileNames", sxdsAttachFileNamesXML.toByteArray())) ;

		InParams.addElement(new Param("variablesXMLFileName", variablesXMLFileName)) ;
		InParams.addElement(new Param("variableFileNames", sxdsVariableFileNamesXML.toByteArray())) ;

        // The operation is chosen by name; nothing is read from OutParams, only the return code is
        // checked.
        int r = disp.dispatch("engineCompleteActivity", Param.class, InParams, OutParams) ;

        if ( r == 0 )
        {
cat.debug("JNI_engineCompleteActivity END "+(tNow() - t)) ;
        }
        else {

             throw( new HWException(r) ) ;
        }
	}
}
