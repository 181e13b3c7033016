/*
 * Decodes a binary result set from a byte stream into an in-memory table whose cells are read back
 * as strings. parse reads a 4-byte field count, one 55-byte definition per field, a 32-byte
 * trailer carrying page, row-width and row-count values, and then length-prefixed packed rows.
 * ExpandAndCopyByte widens each packed row into fixed-width slots inside one shared row buffer.
 * Field names can be renamed through a static table keyed by result set name and upper-cased field
 * name. getFieldValueAt finds a cell at row width times row index plus the field's slot offset,
 * then converts it by type code. parse must run before any getter, and the editing, filtering,
 * lookup and serialization methods do nothing or return fixed values.
 */
package com.hs.bf.web.xmlrs;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Types;
import java.util.Hashtable;

import org.xml.sax.InputSource;

/**
 * Read-only XMLResultSet backed by a byte buffer. All state comes from parse(InputStream, String),
 * and a later parse replaces the counts and the field table.
 */
public class XMLRawResultSetImplEx implements XMLResultSet {
	/**
	 * Type codes compared with the 2-byte type in each field definition. They take the
	 * java.sql.Types numbering, for example 4 for INTEGER and 12 for VARCHAR, so the stream must
	 * use the same codes.
	 */
	private static final int RS_SMALLINT	  = Types.SMALLINT;
	private static final int RS_INTEGER		 = Types.INTEGER;
	private static final int RS_CHAR				= Types.CHAR;
	private static final int RS_VARCHAR		 = Types.VARCHAR;
	private static final int RS_TIMESTAMP	   = Types.TIMESTAMP;
	private static final int RS_FLOAT		   = Types.FLOAT;

	/**
	 * Bytes of each 55-byte field definition taken by the name. The name is decoded as UTF-8 and
	 * trimmed, so trailing padding does not reach the column name.
	 */
	private static final int HW_FIELDNAME_LEN =45;
	/**
	 * Width of every big-endian count in the stream: the field count at its head, the length
	 * prefix of each packed row, and the length indicator inside each field slot.
	 */
	private static final int SIZE_INDICATOR  =4;
	/**
	 * Indicator value that marks a null cell. Four 0xFF bytes decode to it because makeNumber's
	 * int arithmetic wraps.
	 */
	private static final int SIZE_NULL  	 =-1;

	
	/**
	 * Number of definitions read. It is also the length of m_fields and the bound of every column
	 * loop.
	 */
	private int m_fieldCount;
	/**
	 * Rows available in m_recordBuffer. parse lowers it to the index of the first row whose
	 * expansion runs past an array end.
	 */
	private int m_recordCount;
	/**
	 * Page count from the trailer; parse rejects any value above 1.
	 */
	private int m_totalPageCount;
	/**
	 * Bytes per expanded row, taken from the trailer rather than summed from the definitions. It
	 * is both the row stride in m_recordBuffer and the size of the buffer that receives each
	 * packed row.
	 */
	private int m_totalFieldLen;
	/**
	 * Page size from the trailer, stored as read.
	 */
	private int m_pageSize;
	/**
	 * Set from the trailer's last 4-byte word: true when that word is non-zero.
	 */
	private boolean m_truncated;
	/**
	 * Expanded rows laid back to back, so row r starts at r * m_totalFieldLen. It is only
	 * allocated when the trailer reports at least one row.
	 */
	private byte[] m_recordBuffer;
	
	/**
	 * Definitions in stream order; position i in this array is column index i for every getter.
	 */
	private RawResultSetField[] m_fields;

	/**
	 * Set by setEncodingInfo. When isEncoding is true, getFieldValueAt decodes CHAR, VARCHAR and
	 * FLOAT cells with toCharset.
	 */
	protected boolean isEncoding = false;
	protected String fromCharset = "";
	protected String toCharset = "";

	// Field name encoding transform
	private static Hashtable hashTable = null;
	static{
		// Maps resultSetName + "_" + upper-cased raw field name to the name callers see, and
		// starts with room for 425 entries. For example, parse(in, "HWUsers") turns raw field
		// memberid into key HWUsers_MEMBERID and column name ID. Only the field part is
		// upper-cased, so the prefix must match exactly as passed. A field with no entry becomes
		// _FOO_ for raw name FOO.
		hashTable = new Hashtable(425);
		hashTable.put("HWActivities_CAPACITY","CAPACITY");
		hashTable.put("HWActivities_NAME","NAME");
		hashTable.put("HWActivities_SVRID","SERVERID");
		hashTable.put("HWActivities_COST","COST");
		hashTable.put("HWActivities_ACTSEQ","SEQUENCE");
		hashTable.put("HWActivities_PRIORITY","PRIORITY");
		hashTable.put("HWActivities_ACTAUTH","ACTIVITYAUTHORITY");
		hashTable.put("HWActivities_PROCID","PROCESSID");
		hashTable.put("HWActivities_DSCPT","DESCRIPTION");
		hashTable.put("HWActivities_EXISTINFOFILE","EXISTINFOFILE");
		hashTable.put("HWActivities_PLANSTARTDTIME","PLANSTARTDATE");
		hashTable.put("HWActivities_CMPLTDTIME","COMPLETIONDATE");
		hashTable.put("HWActivities_PLANCMPLTDTIME","PLANCOMPLETIONDATE");
		hashTable.put("HWActivities_DEADLINEDTIME","DEADLINE");
		hashTable.put("HWActivities_TRANSTYPE","TRANSITIONTYPE");
		hashTable.put("HWActivities_STATE","STATE");
		hashTable.put("HWActivities_TYPE","TYPE");
		hashTable.put("HWActivities_JOINTYPE","JOINTYPE");
		hashTable.put("HWActivities_DEADLINETYPE","DEADLINETYPE");
		hashTable.put("HWActivities_SUBPROCTYPE","SUBPROCESSTYPE");
		hashTable.put("HWActivities_POSTCONDSEQ","POSTCONDITIONSEQUENCE");		
		hashTable.put("HWActivities_STARTDTIME","STARTDATE");
		hashTable.put("HWActivities_CASETYPE","CASETYPE");
		hashTable.put("HWActivities_PLANSTARTTIME","PLANSTARTTIME");
		hashTable.put("HWActivities_PLANCMPLTTIME","PLANCOMPLETIONTIME");
		hashTable.put("HWActivities_CMPLTCNT","COMPLETIONCOUNT");
		hashTable.put("HWActivities_SUBSVRID","SUBPROCDEFSERVERID");
		hashTable.put("HWActivities_SUBPROCDEFID","SUBPROCDEFID");
		hashTable.put("HWActivities_PROCSTATE","PROCESSSTATE");
		hashTable.put("HWActivities_INSTFLDRID","INSTANCEFOLDERID");
		hashTable.put("HWActivities_ARCHIVEFLDRID","ARCHIVEFOLDERID");
		hashTable.put("HWActivities_CMPLTOPT","COMPLETEOPTION");				
		hashTable.put("HWActivities_RBACKOPT","ROUTEBACKOPTION");
		hashTable.put("HWApplications_WITEMSEQ","WORKITEMSEQUENCE");
		hashTable.put("HWApplications_WITEMAPPSEQ","WORKITEMAPPSEQUENCE");
		hashTable.put("HWApplications_APPID","APPDEFINITIONID");
		hashTable.put("HWApplications_NAME","NAME");
		hashTable.put("HWApplications_EXTNAME","EXTNAME");
		hashTable.put("HWApplications_INITOPTION","INITOPTION");
		hashTable.put("HWApplications_STATE","STATE");
		hashTable.put("HWApplications_TYPE","TYPE");
		hashTable.put("HWApplications_UPDATABLE","UPDATABLE");
		hashTable.put("HWApplications_JOBSEQ","JOBSEQUENCE");
		hashTable.put("HWApplications_MAPID","MAPID");		
		hashTable.put("HWApplications_PROCID","PROCESSID");
		hashTable.put("HWApplications_SVRID","SERVERID");
		hashTable.put("HWApplications_DSCPT","DESCRIPTION");
		hashTable.put("HWApplications_MODIFYDTIME","MODIFICATIONDATE");
		hashTable.put("HWApplications_INVOKEDMETHOD","INVOKEDMETHOD");						
		hashTable.put("HWApplications_PROCAPPSEQ","PROCESSAPPSEQUENCE");
		hashTable.put("HWApplications_PRTCP","PARTICIPANTID");
		hashTable.put("HWApplications_PRTCPNAME","PARTICIPANTNAME");
		hashTable.put("HWApplications_CMPLTCNT","COMPLETIONCOUNT");
		hashTable.put("HWApplications_PKITYPE","DIGITALSIGNATURE");
		hashTable.put("HWApplications_VIEWTYPE","MANDATORY");		
		hashTable.put("HWAppDefinitions_SVRID","SERVERID");
		hashTable.put("HWAppDefinitions_APPID","ID");
		hashTable.put("HWAppDefinitions_ISFINAL","ISFINAL");
		hashTable.put("HWAppDefinitions_TYPE","TYPE");
		hashTable.put("HWAppDefinitions_FLDRSVRID","FOLDERSERVERID");
		hashTable.put("HWAppDefinitions_FLDRID","FOLDERID");
		hashTable.put("HWAppDefinitions_APPVER","VERSION");
		hashTable.put("HWAppDefinitions_CREATIONDTIME","CREATIONDATE");
		hashTable.put("HWAppDefinitions_NAME","NAME");
		hashTable.put("HWAppDefinitions_EXTNAME","EXTNAME");
		hashTable.put("HWAppDefinitions_DSCPT","DESCRIPTION");
		hashTable.put("HWAppDefinitions_PKITYPE","DIGITALSIGNATURE");
		hashTable.put("HWAppDefinitions_KEEPINGFLAG","KEEPINGFLAG");	
		hashTable.put("HWAppDefinitions_AUTHOR","AUTHOR");		
		hashTable.put("HWAppDefinitions_AUTHORNAME","AUTHORNAME");
		hashTable.put("HWAppDefinitions_INVOKEDMETHOD","INMOKEDMETHOD");
		hashTable.put("HWAppDefinitions_DMSVRID","DMSERVERID");
		hashTable.put("HWAppDefinitions_DMDOCID","DMDOCUMENTID");
		hashTable.put("HWAppDefinitions_DMDOCRTYPE","DMDOCRTYPE");
		hashTable.put("HWAppDefinitions_DMSAVEFLAG","DMSAVEFLAG");
		hashTable.put("HWAppDefinitions_DMIDTYPE","DMIDTYPE"); 
		hashTable.put("HWAppDefinitions_DMFLDRID","DMFOLDERID");      
		hashTable.put("HWAppDefinitions_DMFLDRNAME","DMFOLDERNAME");       
      	// A key's target depends on its prefix: HWAttachments_CREATOR maps to CREATOR while
      	// HWComments_CREATOR maps to CREATORID. The same raw field can therefore surface under
      	// different column names in different result sets.
      	hashTable.put("HWAttachments_CREATOR","CREATOR");                         
    	hashTable.put("HWAttachments_SVRID","SERVERID");                        
    	hashTable.put("HWAttachments_MAPID","MAPID");                          
    	hashTable.put("HWAttachments_ACTNAME","ACTIVITYNAME");                      
    	hashTable.put("HWAttachments_DISPNAME","DISPLAYNAME");                      
    	hashTable.put("HWAttachments_FILENAME","FILENAME");                         
    	hashTable.put("HWAttachments_PROCID","PROCESSID");                         
    	hashTable.put("HWAttachments_ATTACHSIZE","SIZE");                             
    	hashTable.put("HWAttachments_ATTACHSEQ","ID");	
   	hashTable.put("HWAttachments_ACTSEQ", "ACTIVITYSEQUENCE");
    	hashTable.put("HWAttachments_CREATIONDTIME","CREATIONDATE");               
    	hashTable.put("HWAttachments_TYPE","TYPE");                           
    	hashTable.put("HWAttachments_GETTYPE","INTYPE");          
   	hashTable.put("HWAttachments_SENDTYPE", "OUTTYPE");        
    	hashTable.put("HWAttachments_CREATORNAME","CREATORNAME");                  
    	hashTable.put("HWAttachments_PKITYPE","DIGITALSIGNATURE");                      
    	hashTable.put("HWAttachments_DMSVRID","DMSERVERID");  
    	hashTable.put("HWAttachments_DMDOCID","DMDOCUMENTID");  
    	hashTable.put("HWAttachments_DMDOCKIND","DMDOCKIND");  
    	hashTable.put("HWAttachments_DMDOCRTYPE","DMDOCRTYPE");  
      	hashTable.put("HWAudits_SVRID","SERVERID");         
      	hashTable.put("HWAudits_PROCID","PROCESSID");                          
      	hashTable.put("HWAudits_EVENT","EVENT");     
      	hashTable.put("HWAudits_ACTOR","ACTORID"); 
      	hashTable.put("HWAudits_ACTORNAME","ACTORNAME"); 
      	hashTable.put("HWAudits_EXECDTIME","EXECUTIONDATE");           
      	hashTable.put("HWAudits_OBJTYPE","EVENTCATEGORY");
      	hashTable.put("HWAudits_OBJNAME","OBJECTNAME");                           
      	hashTable.put("HWAudits_OBJDSCPT","OBJECTDESCRIPTION");                        
      	hashTable.put("HWAudits_OBJSTATE","OBJECTSTATE");                       
      	hashTable.put("HWAudits_OBJSEQ","OBJECTSEQUENCE");
      	
     	hashTable.put("HWAudits_WITEMAPPSEQ","WORKITEMAPPSEQUENCE");   
      	hashTable.put("HWAudits_APPNAME","APPLICATIONNAME");
      	hashTable.put("HWAudits_RESP","RESPONSE");
      	hashTable.put("HWAudits_RESPGRPSEQ","RESPONSEGROUPID");
		hashTable.put("HWAudits_RESPSEQ","RESPONSEID");
		hashTable.put("HWAudits_ERRNO", "ERRORCODE");
		            hashTable.put("HWAuthorityGroups_MEMBERID","ID");                 
		            hashTable.put("HWAuthorityGroups_TYPE","TYPE");
		            hashTable.put("HWAuthorityGroups_NAME","NAME");            
		            hashTable.put("HWAuthorityGroups_DSCPT","DESCRIPTION");     
		            hashTable.put("HWAuthorityGroups_DISPORDER","DISPORDER");
		            hashTable.put("HWAuthorityGroups_LICSID","LICENSEID"); 
		            hashTable.put("HWCalendars_SVRID","SERVERID");  
		            hashTable.put("HWCalendars_CALDTIME","DATE");     
		            hashTable.put("HWCalendars_DAYTYPE","DAYTYPE");           
      	hashTable.put("HWCalendars_DURATION","DURATION"); 
      	hashTable.put("HWCalendars_DSCPT","DESCRIPTION");
      	            hashTable.put("HWComments_SVRID","SERVERID");
      	            hashTable.put("HWComments_PROCID","PROCESSID");
      	            hashTable.put("HWComments_CMNTSEQ","ID");
      	            hashTable.put("HWComments_GETTYPE","INTYPE");
  					hashTable.put("HWComments_SENDTYPE","OUTTYPE");
      	            hashTable.put("HWComments_WITEMSEQ","WORKITEMSEQUENCE");
      	            hashTable.put("HWComments_CREATIONDTIME","CREATIONDATE");
      	            hashTable.put("HWComments_CONTENTS","CONTENTS");
      	            hashTable.put("HWComments_CREATOR","CREATORID");
  					hashTable.put("HWComments_ACTNAME","ACTIVITYNAME");
  					hashTable.put("HWComments_CREATORNAME","CREATORNAME");
  					hashTable.put("HWComments_JOBTITLENAME","JOBTITLE");
  					hashTable.put("HWComments_DEPTNAME","DEPTNAME");
  					hashTable.put("HWDepartments_MEMBERID","ID");
  					hashTable.put("HWDepartments_STATE","STATE");
  					hashTable.put("HWDepartments_INHERITTYPE","INHERITTYPE");
              hashTable.put("HWDepartments_NAME","NAME"); 
              hashTable.put("HWDepartments_PARENTDEPTID","PARENTDEPTID");
  				hashTable.put("HWDepartments_DISPORDER","DISPORDER");
              hashTable.put("HWDepartments_SHORTNAME","SHORTNAME");
              hashTable.put("HWDepartments_DEPTCODE","DEPTCODE");
              hashTable.put("HWDepartments_MANAGERID","MANAGERID");
              hashTable.put("HWDepartments_DSCPT","DESCRIPTION");    
              hashTable.put("HWDepartments_TYPE","TYPE");
              hashTable.put("HWDepartments_MANAGERNAME","MANAGERNAME");
           	hashTable.put("HWDepartments_LDAPDN", "DN");
 					hashTable.put("HWDepartments_CHECKOUTUSERID","CHECKOUTUSERID");  
  					hashTable.put("HWDepartments_CHECKOUTUSERNAME","CHECKOUTUSERNAME");           
        			hashTable.put("HWFolderMembers_SVRID","SERVERID");
        			hashTable.put("HWFolderMembers_FLDRID","FOLDERID");
        			hashTable.put("HWFolderMembers_MEMBERID","MEMBERID");
        			hashTable.put("HWFolderMembers_NAME","NAME");
 					hashTable.put("HWFolderMembers_TYPE","TYPE");  
        			hashTable.put("HWFolderMembers_ISEXCLUDE","ISEXCLUDED");
        			hashTable.put("HWFolderMembers_DISPORDER","DISPORDER");
        			hashTable.put("HWFolderMembers_AUTH","AUTHORITY");
        			hashTable.put("HWFolderMembers_CHECKSUB","INHERITABLE");
        			hashTable.put("HWFolderMembers_LICSID","LICENSEID"); 
        			hashTable.put("HWFolders_SVRID","SERVERID");               
        			hashTable.put("HWFolders_FLDRID","ID");          
        			hashTable.put("HWFolders_TYPE","TYPE");                   
        			hashTable.put("HWFolders_ISPUBLIC","ISPUBLIC");             
        			hashTable.put("HWFolders_PARENTFLDRID","PARENTID");
        			hashTable.put("HWFolders_DISPORDER","DISPORDER");
        			hashTable.put("HWFolders_VER","VERSION");                   
        			hashTable.put("HWFolders_NAME","NAME");                    
        			hashTable.put("HWFolders_CREATORID","CREATORID");           
        			hashTable.put("HWFolders_AUTH","AUTHORITY");             
        			hashTable.put("HWGroupParticipants_USRGRPID","USERGROUPID");
        			hashTable.put("HWGroupParticipants_PRTCP","PARTICIPANTID");
    	  				hashTable.put("HWGroupParticipants_PRTCPTYPE","TYPE");
              hashTable.put("HWGroupParticipants_DISPORDER","DISPORDER");
              hashTable.put("HWGroupParticipants_DEPTNAME","DEPTNAME");            
              hashTable.put("HWGroupParticipants_JOBTITLENAME","JOBTITLENAME");
              hashTable.put("HWGroupParticipants_USERNAME","NAME");
              hashTable.put("HWGroupParticipants_CHECKSUB","INHERITABLE");
      		hashTable.put("HWJobTitles_JOBTITLEID","JOBTITLEID");
      		hashTable.put("HWJobTitles_NAME","NAME");
      		hashTable.put("HWJobTitles_DISPORDER","DISPORDER");
      		hashTable.put("HWParticipants_PRTCPSEQ","SEQUENCE");
                hashTable.put("HWParticipants_DISPORDER","DISPORDER");
                hashTable.put("HWParticipants_PRTCP","PARTICIPANTID");
                hashTable.put("HWParticipants_PRTCPNAME","NAME");
                hashTable.put("HWParticipants_JOBTITLENAME","JOBTITLENAME");
                hashTable.put("HWParticipants_DEPTNAME","DEPTNAME");
                hashTable.put("HWParticipants_KIND","KIND");
       		hashTable.put("HWParticipants_USEFLAG","USEFLAG");
 				hashTable.put("HWParticipants_TYPE","TYPE");
     			hashTable.put("HWParticipants_ASSIGNRULE","ASSIGNRULE");
     			hashTable.put("HWParticipants_EXISTSCRIPTFILE","EXISTSCRIPTFILE");
     			hashTable.put("HWParticipants_MAPID","MAPID");
     			hashTable.put("HWParticipants_SVRID","SERVERID");
     			hashTable.put("HWParticipants_PROCID","PROCESSID");
     			hashTable.put("HWParticipants_ACTSEQ","ACTIVITYSEQUENCE");
     			hashTable.put("HWParticipants_EXPR","EXPRESSION");  
     			hashTable.put("HWProcessDefinitions_PROCDEFID","ID");
     			hashTable.put("HWProcessDefinitions_SVRID","SERVERID");
     			hashTable.put("HWProcessDefinitions_NAME","NAME");
           	hashTable.put("HWProcessDefinitions_VER", "VERSION");
           	hashTable.put("HWProcessDefinitions_CREATOR", "CREATOR");
           	hashTable.put("HWProcessDefinitions_MODIFIER", "MODIFIER");
           	hashTable.put("HWProcessDefinitions_DSCPT", "DESCRIPTION");
           	hashTable.put("HWProcessDefinitions_CREATIONDTIME", "CREATIONDATE");
           	hashTable.put("HWProcessDefinitions_MODIFYDTIME", "MODIFICATIONDATE");
           	hashTable.put("HWProcessDefinitions_DEADLINE", "DEADLINE");
           	hashTable.put("HWProcessDefinitions_FLDRID", "FOLDERID");
           	hashTable.put("HWProcessDefinitions_CREATORNAME", "CREATORNAME");
           	hashTable.put("HWProcessDefinitions_DEPTNAME", "CREATORDEPTNAME");
           	hashTable.put("HWProcessDefinitions_CHECKOUTUSR", "CHECKOUTUSER");
           	hashTable.put("HWProcessDefinitions_PUBLICATIONSTATE","PUBLICATIONSTATE");
           	hashTable.put("HWProcessDefinitions_SUBPROCTYPE","SUBPROCESSTYPE");
           	hashTable.put("HWProcessDefinitions_FLDRSVRID","FOLDERSERVERID");
     			hashTable.put("HWProcessDefinitions_INSTFLDRNAME","INSTANCEFOLDERNAME");
				hashTable.put("HWProcessDefinitions_ARCHIVEFLDRNAME","ARCHIVEFOLDERNAME");
     			hashTable.put("HWProcessDefinitions_INSTFLDRID","INSTANCEFOLDERID");
     			hashTable.put("HWProcessDefinitions_ARCHIVEFLDRID","ARCHIVEFOLDERID");
     			hashTable.put("HWProcessDefinitions_MODIFIERNAME","MODIFIERNAME");
     			hashTable.put("HWProcessDefinitions_PASSWDFLAG","PASSWORDFLAG");
     			hashTable.put("HWProcessDefinitions_PKITYPE","DIGITALSIGNATURE");
 				hashTable.put("HWProcessDefinitions_DMSAVEFLAG","DMSAVEFLAG");
     			hashTable.put("HWProcessDefinitions_DMSVRID","DMSERVERID");
   	hashTable.put("HWProcesses_PROCID","ID");
   	hashTable.put("HWProcesses_NAME","NAME");
		hashTable.put("HWProcesses_SVRID","SERVERID");
   	hashTable.put("HWProcesses_VER", "VERSION");
   	hashTable.put("HWProcesses_CMNTCNT", "COMMENTCOUNT");
   	hashTable.put("HWProcesses_ATTACHCNT", "ATTACHMENTCOUNT");
   	hashTable.put("HWProcesses_CREATOR", "INITIATORID");
   	hashTable.put("HWProcesses_CREATORNAME", "INITIATORNAME");
   	hashTable.put("HWProcesses_DSCPT", "DESCRIPTION");
   	hashTable.put("HWProcesses_URGENT", "URGENCY");
   	hashTable.put("HWProcesses_PASSWDFLAG", "PASSWORDFLAG");
   	hashTable.put("HWProcesses_CREATIONDTIME", "CREATIONDATE");
   	hashTable.put("HWProcesses_CMPLTDTIME", "COMPLETIONDATE");
   	hashTable.put("HWProcesses_DEADLINEDTIME", "DEADLINE");
   	// Under this prefix DEADLINEDTIME takes the column name DEADLINE and DEADLINE becomes
   	// DEADLINESECOND, so callers must use the mapped names, not the raw ones.
   	hashTable.put("HWProcesses_DEADLINE", "DEADLINESECOND");
   	hashTable.put("HWProcesses_DEADLINETYPE", "DEADLINETYPE");
   	hashTable.put("HWProcesses_PRESVRID", "PROCDEFSERVERID");
   	hashTable.put("HWProcesses_PREPROCDEFID", "PROCESSDEFINITIONID");
   	hashTable.put("HWProcesses_STATE", "STATE");
   	hashTable.put("HWProcesses_INSTFLDRID", "FOLDERID");
   	hashTable.put("HWProcesses_CHECKOUTUSR", "CHECKOUTUSERID");
   	hashTable.put("HWProcesses_PREPROCDEFNAME", "PROCESSDEFINITIONNAME");
   	hashTable.put("HWProcesses_SUBPROCTYPE", "SUBPROCESSTYPE");
   	hashTable.put("HWProcesses_INSTFLDRNAME", "FOLDERNAME");
		hashTable.put("HWProcesses_ARCHIVEFLDRNAME","ARCHIVEFOLDERNAME");
   	hashTable.put("HWProcesses_ARCHIVEFLDRID", "ARCHIVEFOLDERID");
   	hashTable.put("HWProcesses_MODIFYDTIME", "MODIFICATIONDATE");
   	hashTable.put("HWProcesses_MODIFIER", "MODIFIER");
 		hashTable.put("HWProcesses_DMSAVEFLAG","DMSAVEFLAG");
   	 	hashTable.put("HWProcesses_DMIDTYPE","DMIDTYPE");
     	hashTable.put("HWProcesses_DMSVRID","DMSERVERID");
   	 	hashTable.put("HWProcesses_DMFLDRID","DMFOLDERID");
  			hashTable.put("HWProcesses_CUSTOMID","CUSTOMID");
  			hashTable.put("HWQueueErrors_SVRID","SERVERID");
        hashTable.put("HWQueueErrors_EXECDTIME","EXECUTIONDATE");
        hashTable.put("HWQueueErrors_FILENAME","FILENAME");
        hashTable.put("HWQueueErrors_USERID","USERID");
  	    	hashTable.put("HWQueueErrors_USERNAME","USERNAME");
          hashTable.put("HWQueueErrors_COMMAND","COMMAND");
  	    	hashTable.put("HWQueueErrors_IPADDR","IPADDRESS");
  	    	hashTable.put("HWQueueErrors_ERRNO","ERRORNUMBER");
  	    	hashTable.put("HWQueueErrors_STATE","STATE");
  	    	hashTable.put("HWQueueErrors_PROCID","PROCESSID");
  	    	hashTable.put("HWQueueErrors_WITEMSEQ","WORKITEMSEQUENCE");
  	    	hashTable.put("HWRelDataDefinitions_SVRID","SERVERID");
  	    	hashTable.put("HWRelDataDefinitions_PROCDEFID","PROCESSID");
  	    	hashTable.put("HWRelDataDefinitions_RLVNTDATADEFNAME","NAME");
  	    	hashTable.put("HWRelDataDefinitions_RLVNTDATADEFSEQ","SEQUENCE");
  	    	hashTable.put("HWRelDataDefinitions_VALUETYPE","VALUETYPE");
  	    	hashTable.put("HWRelDataDefinitions_VALUE","VALUE");
				 hashTable.put("HWRelDataDefinitions_DISPVALUE", "DISPLAYVALUE");
    	 	hashTable.put("HWRelDataDefinitions_DSCPT","DESCRIPTION");
     	 	hashTable.put("HWRelDataDefinitions_EXISTDATAFILE","EXISTDATAFILE");
     		hashTable.put("HWRelData_SVRID","SERVERID");
     		hashTable.put("HWRelData_PROCID","PROCESSID");
     		hashTable.put("HWRelData_RLVNTDATANAME","NAME");   
     		hashTable.put("HWRelData_RLVNTDATASEQ","SEQUENCE");
     		hashTable.put("HWRelData_VALUETYPE","VALUETYPE");
     		hashTable.put("HWRelData_VALUE","VALUE");   
     		hashTable.put("HWRelData_DISPVALUE","DISPLAYVALUE");
     		hashTable.put("HWRelData_DSCPT","DESCRIPTION");
     		hashTable.put("HWRelData_EXISTDATAFILE","EXISTDATAFILE");
     		hashTable.put("HWRelParamData_SVRID","SERVERID");
     		hashTable.put("HWRelParamData_PROCID","PROCESSID");
     		hashTable.put("HWRelParamData_RLVNTDATANAME","NAME");
     		hashTable.put("HWRelParamData_RLVNTDATASEQ","SEQUENCE");
     		hashTable.put("HWRelParamData_VALUETYPE","VALUETYPE"); 
     		hashTable.put("HWRelParamData_VALUE","VALUE");  
     		hashTable.put("HWRelParamData_DISPVALUE","DISPLAYVALUE");        
     		hashTable.put("HWRelParamData_DSCPT","DESCRIPTION");
     		hashTable.put("HWRelParamData_EXISTDATAFILE","EXISTDATAFILE");
     		hashTable.put("HWRelParamData_TODATANAME","TODATANAME");
     		hashTable.put("HWRelParamData_INOUTTYPE","INOUTTYPE");
				 hashTable.put("HWRelParamData_PARENTINOUTTYPE","PARENTINOUTTYPE");	
     		hashTable.put("HWResponseGroups_SVRID","SERVERID");
     		hashTable.put("HWResponseGroups_PROCID","PROCESSID");
     		hashTable.put("HWResponseGroups_RESPGRPSEQ","ID");
     		hashTable.put("HWResponseGroups_NAME","NAME");
					hashTable.put("HWResponseGroups_DSCPT","DESCRIPTION");
   		hashTable.put("HWResponses_SVRID","SERVERID");
     		hashTable.put("HWResponses_PROCID","PROCESSID");	
     		hashTable.put("HWResponses_RESPGRPSEQ","RESPONSEGROUPID");
   		hashTable.put("HWResponses_RESPSEQ","ID");   
   		hashTable.put("HWResponses_DISPORDER","DISPORDER");
  		hashTable.put("HWResponses_NAME","NAME");
  		hashTable.put("HWRoleGroups_MEMBERID","ID");
  		hashTable.put("HWRoleGroups_TYPE","TYPE");
  		hashTable.put("HWRoleGroups_NAME","NAME");
  		hashTable.put("HWRoleGroups_DSCPT","DESCRIPTION");
  				 	hashTable.put("HWServers_SVRID","ID");
        hashTable.put("HWServers_TYPE","TYPE");
        hashTable.put("HWServers_STATE","STATE");
        hashTable.put("HWServers_DMNID","DOMAINID");
				hashTable.put("HWServers_NAME","NAME");
  				hashTable.put("HWServers_IPADDR","IP");
        hashTable.put("HWServers_SVRPORT","PORT");
        hashTable.put("HWServers_ISCPORT","ISCPORT");
        hashTable.put("HWServers_UNIQUESVRID","UNIQUEID");
        hashTable.put("HWServers_LOGINID","LOGINID");
        hashTable.put("HWServers_PASSWD","PASSWORD");
        hashTable.put("HWServers_URI","URI");
				hashTable.put("HWSigns_SVRID","SERVERID");
				hashTable.put("HWSigns_PROCID","PROCESSID");
  				hashTable.put("HWSigns_ATTACHSEQ","ID");     
  				hashTable.put("HWSigns_MAPID","MAPID"); 
  				hashTable.put("HWSigns_CREATIONDTIME","CREATIONDATE");               
       hashTable.put("HWSigns_CREATOR", "CREATORID");
  				hashTable.put("HWUserGroups_MEMBERID","ID");
  				hashTable.put("HWUserGroups_TYPE","TYPE");     
        hashTable.put("HWUserGroups_NAME","NAME");    
        hashTable.put("HWUserGroups_DSCPT","DESCRIPTION");
				hashTable.put("HWUsers_MEMBERID","ID");
				hashTable.put("HWUsers_INHERITTYPE","INHERITTYPE");
        hashTable.put("HWUsers_NAME","NAME");
        hashTable.put("HWUsers_MANAGERID","MANAGERID");
        hashTable.put("HWUsers_ABSMSG","ABSENCEMESSAGE");
        hashTable.put("HWUsers_ABSSURROGATER","ABSENCESURROGATER");
        hashTable.put("HWUsers_EMAIL","EMAIL");
        hashTable.put("HWUsers_EMPNO","EMPLOYEENUMBER");
        hashTable.put("HWUsers_JOBTITLEID","JOBTITLEID");
        hashTable.put("HWUsers_DEPTID","DEPTID");
        hashTable.put("HWUsers_SVRID","SERVERID");
        hashTable.put("HWUsers_ISABSENT","ISABSENT");
        hashTable.put("HWUsers_ABSENDDTIME","ABSENCEENDTIME");
        hashTable.put("HWUsers_ABSSTARTDTIME","ABSENCESTARTTIME");
        hashTable.put("HWUsers_STATE","STATE");
        hashTable.put("HWUsers_JOBTITLENAME","JOBTITLENAME");
        hashTable.put("HWUsers_DEPTNAME","DEPTNAME");
  				hashTable.put("HWUsers_SHORTNAME","SHORTNAME");
  				hashTable.put("HWUsers_LOGINID","LOGINID");
  				hashTable.put("HWUsers_DSCPT","DESCRIPTION");
  				hashTable.put("HWUsers_TYPE","TYPE");
  				hashTable.put("HWUsers_DISPORDER","DISPORDER");
  				hashTable.put("HWUsers_MANAGERNAME","MANAGERNAME");
  				hashTable.put("HWUsers_EXISTSIGNFILE","EXISTSIGNFILE");
          hashTable.put("HWUsers_EXTNAME","SIGNFILEEXTNAME");
          hashTable.put("HWUsers_PASSWD", "PASSWORD");
          hashTable.put("HWUsers_DN", "LDAPDN");
          	hashTable.put("HWUsers_DEPTMANAGERID","DEPTMANAGERID");
				hashTable.put("HWUsers_CHANGEPASSWD","CHANGEPASSWD");

           	 	hashTable.put("HWWorkitems_ACTNAME","ACTIVITYNAME");
           	 	hashTable.put("HWWorkitems_ACTSEQ","ACTIVITYSEQUENCE");
           	 	hashTable.put("HWWorkitems_PRTCP","PARTICIPANT");
           	 	hashTable.put("HWWorkitems_SVRID","SERVERID");
           		hashTable.put("HWWorkitems_PROCNAME","PROCESSNAME");
					hashTable.put("HWWorkitems_PARTICIPANTNAME","PARTICIPANTNAME");
           	 	hashTable.put("HWWorkitems_COMPLETEUSERID","COMPLETEUSERID");
          	 	hashTable.put("HWWorkitems_DSCPT","DESCRIPTION");
          	 	hashTable.put("HWWorkitems_PROCID","PROCESSID");
          	 	hashTable.put("HWWorkitems_WITEMSEQ","SEQUENCE");
       hashTable.put("HWWorkitems_PRTCPTYPE", "PARTICIPANTTYPE");
     		hashTable.put("HWWorkitems_STATE","STATE");
       hashTable.put("HWWorkitems_PRIORITY", "PRIORITY");
       hashTable.put("HWWorkitems_URGENT", "URGENCY");
       hashTable.put("HWWorkitems_CREATIONDTIME", "CREATIONDATE");
       hashTable.put("HWWorkitems_CMPLTDTIME", "COMPLETIONDATE");
       hashTable.put("HWWorkitems_DEADLINEDTIME", "DEADLINEDTIME");
       hashTable.put("HWWorkitems_DEADLINE", "DEADLINE");
 			hashTable.put("HWWorkitems_ACTTYPE", "ACTIVITYTYPE");
       hashTable.put("HWWorkitems_ACTDEADLINETYPE", "ACTIVITYDEADLINETYPE");
       hashTable.put("HWWorkitems_ACTSTATE", "ACTIVITYSTATE");
       hashTable.put("HWWorkitems_ACTDEFSVRID", "ACTIVITYDEFINITIONSERVERID");
       hashTable.put("HWWorkitems_ACTPRIORITY", "ACTIVITYPRIORITY");
       hashTable.put("HWWorkitems_PROCURGENT", "PROCESSURGENCY");
       hashTable.put("HWWorkitems_PROCCREATOR", "INITIATORID");
       hashTable.put("HWWorkitems_PROCCREATORNAME", "INITIATORNAME");
       hashTable.put("HWWorkitems_PROCDEADLINEDTIME", "PROCESSDEADLINE");
       hashTable.put("HWWorkitems_PROCCMNTCNT", "PROCESSCOMMENTCOUNT");
       hashTable.put("HWWorkitems_PROCATTACHCNT", "PROCESSATTACHMENTCOUNT");
       hashTable.put("HWWorkitems_PROCDSCPT", "PROCESSDESCRIPTION");
       hashTable.put("HWWorkitems_RESPGRPSEQ", "RESPONSEGROUPID");
       hashTable.put("HWWorkitems_RESPSEQ", "RESPONSEID");
       hashTable.put("HWWorkitems_ACTRESPSEQ", "ACTIVITYRESPONSEID");
       hashTable.put("HWWorkitems_ISREPSIGN", "ISREPSIGN");
       hashTable.put("HWWorkitems_SUBPROCTYPE", "SUBPROCESSTYPE");
       hashTable.put("HWWorkitems_PASSWDFLAG", "PASSWORDFLAG");
       hashTable.put("HWWorkitems_PRESVRID", "PROCDEFSERVERID");
       hashTable.put("HWWorkitems_PREPROCDEFID", "PROCESSDEFINITIONID");
       hashTable.put("HWWorkitems_STARTDTIME", "STARTDATE");
       hashTable.put("HWWorkitems_ACTDEADLINE", "ACTIVITYDEADLINE");
       hashTable.put("HWWorkitems_CMPLTCNT", "COMPLETIONCOUNT");       
       hashTable.put("HWWorkitems_SUBSVRID", "SUBPROCDEFSERVERID");
       hashTable.put("HWWorkitems_SUBPROCDEFID", "SUBPROCDEFID");
       hashTable.put("HWWorkitems_COMPLETEUSERNAME", "COMPLETEUSERNAME");
       hashTable.put("HWWorkitems_PROCSTATE", "PROCESSSTATE");
       hashTable.put("HWWorkitems_INSTFLDRID", "INSTANCEFOLDERID");
       hashTable.put("HWWorkitems_ARCHIVEFLDRID", "ARCHIVEFOLDERID");
       hashTable.put("HWWorkitems_EXISTINFOFILE", "EXISTINFOFILE"); 
       hashTable.put("HWWorkitems_ONASYNC", "ONASYNC"); 
       hashTable.put("HWWorkitems_CUSTOMID", "CUSTOMID"); 
       hashTable.put("HWWorkitems_ACTAUTH", "ACTIVITYAUTHORITY");
       hashTable.put("HWWorkitems_ATTADDCNT", "ATTACHMENTADDCOUNT");
       hashTable.put("HWTransitions_SVRID","SERVERID");   
       hashTable.put("HWTransitions_PROCID","PROCESSID");   
       hashTable.put("HWTransitions_TRANSSEQ","SEQUENCE");   
       hashTable.put("HWTransitions_ISCMNTRANS","COMMON");
       hashTable.put("HWTransitions_STATE","STATE");
  				hashTable.put("HWTransitions_TYPE","TYPE");
       hashTable.put("HWTransitions_FROMNODE","FROMNODE");   
       hashTable.put("HWTransitions_TONODE","TONODE");
       hashTable.put("HWTransitions_CONDSEQ","CONDITIONSEQUENCE");
  				hashTable.put("HWTransitions_LOOPCNT","LOOPCOUNT");
       hashTable.put("HWTransitions_NAME","NAME");   
       hashTable.put("HWWorkitemCount_CATEGORY", "CATEGORY");       
       hashTable.put("HWWorkitemCount_NAME", "NAME");       
       hashTable.put("HWWorkitemCount_CNT", "COUNT");        
       hashTable.put("HWWorkitemCount_MEMBERID", "MEMBERID");       
	hashTable.put("HWUserSigns_SVRID","SERVERID");
	hashTable.put("HWUserSigns_SIGNID","ID");
  				hashTable.put("HWUserSigns_MEMBERID","MEMBERID");  
  				hashTable.put("HWUserSigns_EXTNAME","EXTNAME");  
  				hashTable.put("HWUserSigns_DSCPT","DESCRIPTION");
  				hashTable.put("HWCheckOutUsers_SVRID","SERVERID");
  				hashTable.put("HWCheckOutUsers_TYPE","TYPE"); 
  				hashTable.put("HWCheckOutUsers_NODEID","ID");    
  				hashTable.put("HWCheckOutUsers_DTIME","CHECKOUTDATE");                
  				hashTable.put("HWCheckOutUsers_MEMBERID","USERID");  
  				hashTable.put("HWCheckOutUsers_MEMBERNAME","USERNAME");    
        hashTable.put("HWReports_SVRID","SERVERID");
        hashTable.put("HWReports_PROCID","PROCESSID");
        hashTable.put("HWReports_PREPROCDEFID","PROCESSDEFINITIONID");
        hashTable.put("HWReports_CREATIONDTIME","CREATIONDATE");
        hashTable.put("HWReports_CMPLTDTIME","COMPLETIONDATE");
        hashTable.put("HWReports_PLANCMPLTDTIME","PLANCOMPLETIONDATE");
        hashTable.put("HWReports_PLANCMPLTTIME","PLANCOMPLETIONTIME");
        hashTable.put("HWReports_ACTSEQ","SEQUENCE");
        hashTable.put("HWReports_NAME","NAME");
        hashTable.put("HWReports_STARTDTIME","STARTDATE");
        hashTable.put("HWReports_WAITINGTIME","WAITINGTIME");
        hashTable.put("HWReports_WORKINGTIME","WORKINGTIME");
        hashTable.put("HWReports_PLANSTARTTIME","PLANSTARTTIME");        
        hashTable.put("HWReports_PLANSTARTDTIME","PLANSTARTDATE");
        hashTable.put("HWReports_DEADLINEDTIME","DEADLINE");
        hashTable.put("HWReports_STATE","STATE");
        hashTable.put("HWReports_DEPTID","DEPTID");   
    	hashTable.put("HWReports_ACTNAME","ACTNAME");                              
    	hashTable.put("HWReports_PROCNAME","PROCNAME");                             
    	hashTable.put("HWReports_DEADLINE","DEADLINETIME");                             
    	hashTable.put("HWReports_PRTCP","PRTCPID"); 
    	hashTable.put("HWReports_DEPTNAME","DEPTNAME");  
    	hashTable.put("HWReports_CUSTOMID","CUSTOMID");     
       
        hashTable.put("HWDMServers_SVRID", "DMSERVERID");
        hashTable.put("HWDMServers_NAME", "NAME");
        hashTable.put("HWDMServers_IPADDR", "IPADDRESS");
        hashTable.put("HWDMServers_SVRPORT", "PORT");
       
        hashTable.put("HWDMServerInformations_NAME","NAME");
        hashTable.put("HWDMServerInformations_VERSION","VERSION");
        hashTable.put("HWDMServerInformations_NATIVEUI","NATIVEUI");
        hashTable.put("HWDMServerInformations_URL","URL");               
       
        hashTable.put("HWDMFolders_FLDRID", "ID");
        hashTable.put("HWDMFolders_PARENTFLDRID", "PARENTID");
        hashTable.put("HWDMFolders_NAME", "NAME");

        hashTable.put("HWDMDocumentLists_ID", "ID");
        hashTable.put("HWDMDocumentLists_VER", "VER");
        hashTable.put("HWDMDocumentLists_ORIGINID", "ORIGINID");
        hashTable.put("HWDMDocumentLists_FLDRID", "FOLDERID");
        hashTable.put("HWDMDocumentLists_NAME", "NAME");
        hashTable.put("HWDMDocumentLists_CREATOR", "CREATOR");
        hashTable.put("HWDMDocumentLists_CREATIONDTIME", "CREATIONDATE");
		hashTable.put("HWDMDocumentLists_CONTENTTYPE", "CONTENTTYPE");
        hashTable.put("HWDMDocumentLists_EXTNAME", "EXTNAME");
        hashTable.put("HWDMDocumentLists_FILESIZE", "SIZE");
              
        hashTable.put("HWDMDocumentHistory_ID", "ID");
        hashTable.put("HWDMDocumentHistory_VER", "VER");
        hashTable.put("HWDMDocumentHistory_NAME", "NAME");
        hashTable.put("HWDMDocumentHistory_CREATOR", "CREATOR");
        hashTable.put("HWDMDocumentHistory_CREATIONDTIME", "CREATIONDATE");
        hashTable.put("HWDMDocumentHistory_EXTNAME", "EXTNAME");

        hashTable.put("HWDMProcDocumentLists_SVRID","SERVERID");
        hashTable.put("HWDMProcDocumentLists_PROCID","PROCESSID");
        hashTable.put("HWDMProcDocumentLists_APPINSTID","APPINSTID");
        hashTable.put("HWDMProcDocumentLists_DMSVRID","DMSERVERID");
        hashTable.put("HWDMProcDocumentLists_DMDOCID","ID");
        hashTable.put("HWDMProcDocumentLists_DMVER","VER"); 
       	hashTable.put("HWDMProcDocumentLists_NAME","NAME");
       	hashTable.put("HWDMProcDocumentLists_EXTNAME","EXTNAME");

        hashTable.put("HWDMProcDocumentHistory_SVRID","SVRID");
        hashTable.put("HWDMProcDocumentHistory_PROCID","PROCESSID");
        hashTable.put("HWDMProcDocumentHistory_APPINSTID","APPINSTID");
        hashTable.put("HWDMProcDocumentHistory_DMSVRID","DMSERVERID");
        hashTable.put("HWDMProcDocumentHistory_DMDOCID","ID");
        hashTable.put("HWDMProcDocumentHistory_DMVER","VER"); 
       	hashTable.put("HWDMProcDocumentHistory_ACTNAME","ACTIVITYNAME");
       	hashTable.put("HWDMProcDocumentHistory_MODIFYDTIME","MODIFYDATE");
       	hashTable.put("HWDMProcDocumentHistory_PRTCP","PARTICIPANTID");
       	hashTable.put("HWDMProcDocumentHistory_PRTCPNAME","PARTICIPANTNAME");
 
        hashTable.put("HWDMDocKindLists_EXTNAME","EXTNAME");
        hashTable.put("HWDMDocKindLists_DMDOCKIND","DMDOCKIND");
        hashTable.put("HWDMDocKindLists_NAME","NAME");

		hashTable.put("HWSSOLists_SVCSVRID","SVCSVRID");
		hashTable.put("HWSSOLists_NAME","NAME");
		hashTable.put("HWSSOLists_LOGINID","LOGINID");
		hashTable.put("HWSSOLists_LOGININFO","PASSWORD");
                
        hashTable.put("HWLicenseGroups_MEMBERID", "ID");       
        hashTable.put("HWLicenseGroups_TYPE", "TYPE");
        hashTable.put("HWLicenseGroups_NAME", "NAME");    
        hashTable.put("HWLicenseGroups_DSCPT", "DESCRIPTION");       
        hashTable.put("HWLicenseGroups_DISPORDER", "DISPORDER");  
                                

        hashTable.put("HWFolderManagers_SVRID", "SERVERID");
        hashTable.put("HWFolderManagers_MANAGERID", "MANAGERID");
        hashTable.put("HWFolderManagers_FLDRID", "FOLDERID");
        hashTable.put("HWFolderManagers_AUTH", "AUTHORITY");
        hashTable.put("HWFolderManagers_DISPORDER", "DISPORDER");
        hashTable.put("HWFolderManagers_NAME", "NAME");

        hashTable.put("HWOrgManagers_SVRID", "SERVERID");
        hashTable.put("HWOrgManagers_MANAGERID", "MANAGERID");
        hashTable.put("HWOrgManagers_MEMBERID", "MEMBERID");
        hashTable.put("HWOrgManagers_AUTH", "AUTHORITY");
        hashTable.put("HWOrgManagers_DISPORDER", "DISPORDER");
        hashTable.put("HWOrgManagers_NAME", "NAME");       

        hashTable.put("HWCoveLists_TYPE","TYPE") ;
        hashTable.put("HWCoveLists_ID","ID") ;
        hashTable.put("HWCoveLists_CREATIONDTIME","CREATIONDATE") ;
        hashTable.put("HWCoveLists_CREATOR","CREATOR") ;
        hashTable.put("HWCoveLists_CREATORNAME","CREATORNAME") ;
        hashTable.put("HWCoveLists_NAME","NAME") ;
        hashTable.put("HWCoveLists_SUBCLASS","SUBCLASS") ;
        hashTable.put("HWCoveLists_MODIFYDTIME","MODIFICATIONDATE") ;
        hashTable.put("HWCoveLists_MODIFIER","MODIFIER") ;
        hashTable.put("HWCoveLists_MODIFIERNAME","MODIFIERNAME") ;
        hashTable.put("HWCoveLists_ETCINFO","ETCINFO") ;
        hashTable.put("HWCoveLists_DSCPT","DESCRIPTION") ;    
	}

	
	/**
	 * Metadata for one column as read from its definition. m_fieldOffset is where the column's
	 * slot starts inside an expanded row; the slot holds a 1-byte lead, the 4-byte indicator, then
	 * the data. It is an inner class, so each instance is tied to the result set that created it.
	 */
	class RawResultSetField implements Serializable {
		public String m_fieldName;
		public int m_fieldType;
		public int m_fieldLen;
		/**
		 * Raw 4-byte value from the definition. getFieldValueAt decides nullness from the slot
		 * indicator, not from this value.
		 */
		public int m_nullable;
		private int m_index;
		public int m_fieldScale;
		/**
		 * Offset of this column's slot from the start of a row; the first column gets 1 because
		 * byte 0 of every row is a leading byte.
		 */
		public int m_fieldOffset;

		public RawResultSetField(int index,String fieldName,int fieldType,int fieldLen,int fieldScale,int nullable,int fieldOffset) {
			m_index = index;
			m_fieldName=fieldName;
			m_fieldType=fieldType;
			m_fieldLen=fieldLen;
			m_fieldScale=fieldScale;
			m_nullable=nullable;
			m_fieldOffset = fieldOffset;
		}
	}

	/**
	 * Leaves the object empty: counts read as zero, and field getters fail until parse has filled
	 * m_fields.
	 */
	public XMLRawResultSetImplEx() {
		m_fieldCount = 0;
		m_recordCount = 0;
		m_fields = null;
		m_recordBuffer = null;
	}
    /**
     * Has no effect; the parsed buffer is never combined with another result set.
     */
    public void merge(XMLResultSet xrsOther) {
    }
	public void merge(XMLResultSet xrsOther,int filter) {
    }
    /**
     * Returns an empty string for every name. setProperty stores nothing, so a value set there is
     * not returned here.
     */
    public String getProperty(String propName){
        return "";
    }
    public void setProperty(String propName,String propValue){
    }		

	/**
	 * Only records the settings. They apply to later getFieldValueAt calls and play no part in
	 * parse.
	 */
	public void setEncodingInfo(boolean isEncoding, String fromCharset, String toCharset) {
		this.isEncoding = isEncoding;
		this.fromCharset = fromCharset;
		this.toCharset = toCharset;
	}

	/**
	 * Reads size bytes from offset as an unsigned big-endian number, accumulating ret * 256 +
	 * byte. For example, bytes 00 00 01 2C give 300. A 4-byte value with the top bit set wraps
	 * negative in int, so FF FF FF FF gives -1. Callers rely on this to detect SIZE_NULL and to
	 * reject bad counts.
	 */
	private int makeNumber(byte[] data,int offset,int size){
		int ret = 0;
		for(int i = offset; i < size+offset; i++) {
			int val = data[i] & 0xff;
			ret = (ret * 256) + val;
		}
		return ret;
	}
    
	/**
	 * Character-based input is ignored; only the InputStream overloads fill the result set.
	 */
	public void parse(InputSource input) {
	}

	public void parse(Reader input) {
	}

	/**
	 * With no result set name, no renaming happens and each column is named by its upper-cased raw
	 * field name.
	 */
	public void parse(InputStream input) {
		parse(input, null);
	}

	/**
	 * Fills the result set from a stream: the field count, then the definitions and slot offsets,
	 * then the trailer, then each row expanded into m_recordBuffer. An IndexOutOfBoundsException,
	 * including the explicit checks on counts and sizes, is rethrown as is. Any other failure,
	 * such as a short stream or an I/O error, comes out wrapped in a RuntimeException. When a
	 * row's expansion fails, the rows before it are kept and the rest of the stream is left
	 * unread.
	 */
	public void parse(InputStream input, String resultSetName) {
		/* Size of one raw field definition record */
		int size = 55;
	    // Each definition is 45 name bytes + 2 type + 2 length + 2 scale + 4 nullable = 55. The
	    // same array x also receives the 4-byte counts and the 32-byte trailer, so it must stay at
	    // least 32 bytes long.
	    String fieldName = null;
		String columnName = null;

		try {
			DataInputStream in = new DataInputStream(input);
			byte[] x = new byte[size];
			byte[] buff = null;

			/* Read the field count	*/
			in.readFully(x,0,SIZE_INDICATOR);
			// A count whose top bit is set wraps negative in makeNumber and is rejected here,
			// before an array is sized from it.
			m_fieldCount = makeNumber(x,0,SIZE_INDICATOR);
			if ( m_fieldCount < 0 ) throw new IndexOutOfBoundsException();
			m_fields = new RawResultSetField[m_fieldCount];

			/* Read the field definition	*/
			int fieldOffset =1; /* Leading NULLABLE Byte */
			// fieldOffset accumulates each slot's width, so after this loop it equals 1 plus the
			// sum of all slot widths.
			int i;
			for (i = 0; i < m_fieldCount; i++) {
				// readFully throws EOFException when fewer than 55 bytes remain; that reaches the
				// caller wrapped in a RuntimeException.
				in.readFully(x,0,size);
				int offset=0;
				
				// String.trim removes every character at or below a space, so both space and NUL
				// padding in the fixed 45 bytes are dropped before the name is upper-cased.
				fieldName = new String(x, offset, HW_FIELDNAME_LEN, "UTF-8");
				fieldName = fieldName.trim().toUpperCase();

			   	// Compose the FIELDNAME
			   	offset +=HW_FIELDNAME_LEN;

				// Renaming happens only when a result set name is given. The lookup key uses the
				// name exactly as passed plus the upper-cased field name.
				if (resultSetName != null)
					columnName = (String) hashTable.get(resultSetName + "_" + fieldName);
				else
					columnName = fieldName;
				// Unmapped fields keep their raw name wrapped in underscores, so
				// getFieldValueAt(row, name) must use that wrapped form, for example _FOO_.
				if(columnName==null){
				columnName="_"+fieldName+"_";
				}
			   	// The remaining three numbers sit at bytes 45-46, 47-48 and 49-50, and the
			   	// nullable word fills bytes 51-54.
			   	int fieldType = makeNumber(x,offset,2);
				offset +=2;
			   	int fieldLen = makeNumber(x,offset,2);
				offset +=2;
			   	int fieldScale = makeNumber(x,offset,2);
				offset +=2;
			   	int nullable = makeNumber(x,offset,4);
				
			   	// The offset stored here is where this field's slot starts; the branch below then
			   	// moves past the slot to where the next field's slot starts.
			   	m_fields[i] = new RawResultSetField(i, columnName, fieldType, fieldLen, fieldScale, nullable,fieldOffset);
				
				// Slot width is lead byte + 4-byte indicator + data: INTEGER takes 9, SMALLINT
				// takes 7, and every other type takes its declared length + 5. For INTEGER,
				// VARCHAR(10) and CHAR(3), the offsets are 1, 10 and 25, and the next slot would
				// begin at 33.
				if (RS_SMALLINT == fieldType ) {
					/*	SMALLINT uses 2 bytes data	*/
					fieldOffset +=2+SIZE_INDICATOR+1;
				} else if ( RS_INTEGER == fieldType ) {
					/*	INTEGER uses 4 bytes data	*/
					fieldOffset +=4+SIZE_INDICATOR+1;
				} else {
					fieldOffset +=fieldLen+SIZE_INDICATOR+1;
				}
			}

			/* Read additional information	*/
			/* Read page information		*/
			in.readFully(x,0,32);
			// The first 8 trailer bytes carry nothing this parser reads.
			int offset=8;
			m_totalPageCount=makeNumber(x,offset,4);
			offset +=4;
			m_pageSize=makeNumber(x,offset,4);
			offset +=4;
		
			m_totalFieldLen=makeNumber(x,offset,4);
			offset +=4;
		
			m_recordCount=makeNumber(x,offset,4);
			offset +=4;
			// Skips the page number at bytes 24-27, so the flag read next is bytes 28-31.
			offset +=4; // Page Number
			if (makeNumber(x,offset,4) != 0) {
				m_truncated = true;
			}
			else {
				m_truncated = false;
			}
			
			// Only a single page is supported
			if ( m_totalPageCount > 1 ) throw new IndexOutOfBoundsException();

			// Record sizes must be non-negative and fit into a single buffer
			if ( m_totalFieldLen < 0 || m_recordCount < 0
					|| (long) m_totalFieldLen * (long) m_recordCount > Integer.MAX_VALUE )
				throw new IndexOutOfBoundsException();

			/* Read rows			*/
			if (m_recordCount > 0) {
				// Both buffers are sized from the trailer's row width. A packed row may be shorter
				// than that width but not longer, as checked below.
				buff = null;
				buff = new byte[m_totalFieldLen];
				m_recordBuffer = new byte[m_totalFieldLen * m_recordCount];
			}
			for (i = 0; i < m_recordCount; i++) {
				// Each row is a 4-byte length followed by that many packed bytes.
				in.readFully(x,0,SIZE_INDICATOR);
				int realDataSize = makeNumber(x,0,SIZE_INDICATOR);
				// Rejects a negative length or one longer than an expanded row before reading, so
				// readFully never writes past buff.
				if ( realDataSize < 0 || realDataSize > buff.length ) throw new IndexOutOfBoundsException();
				in.readFully(buff,0,realDataSize);
        		try{
					// Row i lands at i * m_totalFieldLen, the same stride getFieldValueAt uses to
					// find it.
					ExpandAndCopyByte(buff, m_recordBuffer, i * m_totalFieldLen);
				}
				catch (ArrayIndexOutOfBoundsException ae) {
					m_recordCount = i;
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// IndexOutOfBoundsException is caught first so the explicit count and size checks
			// reach the caller unwrapped.
			throw e;
		} catch (Exception e) {
		    // Wrapping lets parse match the interface signature without declaring checked
		    // exceptions; the original exception is kept as the cause.
		    throw new RuntimeException(e);
		}
	}

	/**
	 * Widens one packed row into the fixed layout that parse's offsets describe, then copies it
	 * into dest at dest_offset. A packed VARCHAR stores only its actual bytes while its expanded
	 * slot reserves the declared length, so the fields after it move to their fixed offsets. Two
	 * cursors walk the fields in definition order: offset_x in the expanded row and offset_buff in
	 * the packed input, both starting after the leading byte. Running past an array throws
	 * ArrayIndexOutOfBoundsException, which parse treats as the end of usable rows.
	 */
	private void ExpandAndCopyByte(byte[] buff, byte[] dest, int dest_offset){

		// A fresh scratch row starts zero-filled, so the unused tail of each VARCHAR slot reads as
		// zero bytes.
		byte[]  x= new byte[m_totalFieldLen];
		dest[0]=buff[0];
		int offset_x = 1;
		int offset_buff = 1; 
		int realDataSize=0;
		
		for(int i=0; i<m_fieldCount; i++){

			switch(m_fields[i].m_fieldType){

				case RS_INTEGER:{	
					// 9 bytes = lead byte + 4-byte indicator + 4-byte value, matching the INTEGER
					// slot width in parse.
					int count = 9;
					System.arraycopy(buff, offset_buff, x, offset_x, count);
					offset_x +=9;
					offset_buff += 9;
					break;
				}

				case RS_SMALLINT:{	
					// 7 bytes = lead byte + 4-byte indicator + 2-byte value, matching the SMALLINT
					// slot width in parse.
					int count = 7;
					System.arraycopy(buff, offset_buff, x, offset_x, count);
					offset_x +=7;
					offset_buff += 7;
					break;
				}
				
				case RS_VARCHAR: {
					// The indicator follows the lead byte and gives the stored length. For a
					// VARCHAR(10) holding abc, the indicator is 3, so 8 bytes are copied; the
					// expanded cursor then moves 15 and the packed cursor moves 8. A null
					// (indicator -1) copies only the 5 header bytes.
					realDataSize = makeNumber(buff, offset_buff+1,SIZE_INDICATOR);
					int count;
					if ( SIZE_NULL == realDataSize)
						count = SIZE_INDICATOR+1;
					else
						count = SIZE_INDICATOR+1+realDataSize;
					System.arraycopy(buff, offset_buff, x, offset_x, count);
					// The expanded cursor always moves a full slot, fieldLen + 5, so the next
					// field starts at the offset parse recorded for it.
					offset_x += m_fields[i].m_fieldLen+SIZE_INDICATOR+1; 
					offset_buff += count;
					break;
                	}

				case RS_CHAR:
				case RS_FLOAT:
				case RS_TIMESTAMP:{
					// Fixed-width types are stored at full slot width in both forms, so both
					// cursors move by the same amount.
					int count= m_fields[i].m_fieldLen+SIZE_INDICATOR+1;
                    System.arraycopy(buff, offset_buff, x, offset_x, count); 
					offset_x += count; 
					offset_buff += count;
					break;
                }
                // Any other type code copies nothing and moves neither cursor.
                default:
                	break;
			}
		}    
		// The whole expanded row, including zero padding, replaces the m_totalFieldLen bytes at
		// dest_offset.
		System.arraycopy(x, 0, dest, dest_offset, m_totalFieldLen);        
	}

	/**
	 * Can be lower than the trailer's row count when parse stopped at a row that failed to expand.
	 */
	public int getRowCount() {
		return m_recordCount;
	}

	public int getFieldCount() {
		return m_fieldCount;
	}

	/**
	 * Returns the name after renaming, for example ID rather than MEMBERID, or a wrapped name such
	 * as _FOO_. An index outside 0..getFieldCount()-1 throws from the array access.
	 */
	public String getFieldName(int index) {
		return m_fields[index].m_fieldName;
	}

	/**
	 * Returns null rather than an array, so callers collect names one at a time through
	 * getFieldName.
	 */
	public String[] getFieldNames() {
		return null;
	}

	/**
	 * Raw type code from the definition; compare it with the java.sql.Types constants.
	 */
	public int getFieldType(int index) {
		return m_fields[index].m_fieldType;
	}

	/**
	 * Declared width from the definition, which is the reserved slot size and not the length of
	 * any stored value.
	 */
	public int getFieldLen(int index) {
		return m_fields[index].m_fieldLen;
	}

	/**
	 * Finds the first column whose name equals fieldName exactly and case-sensitively, then
	 * delegates to the index form. Callers must use the renamed or underscore-wrapped name. A name
	 * that matches no column throws RuntimeException instead of returning an empty string.
	 */
	public String getFieldValueAt(int rowIndex, String fieldName) {
		String returnValue="";
		int colIndex= -1;
		for (int i=0; i<m_fieldCount; i++ )
			if (m_fields[i].m_fieldName.equals(fieldName)) {
				colIndex = i;
				break;
			}
		if ( -1 != colIndex ) {
			returnValue=getFieldValueAt(rowIndex, colIndex);
		}
		else {
			throw new RuntimeException("There is no such Column: [" + fieldName+ "]");
		}
		return returnValue;
	}

	/**
	 * Returns the cell as a string and never returns null. Null cells and out-of-range upper
	 * indexes both give an empty string, so an empty result does not tell them apart.
	 */
	public String getFieldValueAt(int rowIndex, int colIndex) {
		String returnValue="";

		// Only upper bounds are tested; an index at or past the count prints a message to standard
		// output and the method returns an empty string.
		if ( rowIndex < m_recordCount ){
			if ( colIndex < m_fieldCount ) {
				RawResultSetField rsField = m_fields[colIndex];
				// The slot lies at the row stride times the row index plus the field offset. With
				// a 33-byte row and a field at offset 10, row 2 gives 76; the indicator is read at
				// bytes 77-80 and the data begins at 81.
				int startingOffset = (m_totalFieldLen * rowIndex) + rsField.m_fieldOffset;
				int ind = makeNumber(m_recordBuffer,startingOffset+1,SIZE_INDICATOR);
				// The indicator decides nullness, so a null and an empty VARCHAR both reach the
				// caller as an empty string.
				if ( SIZE_NULL == ind) return ""; /* Null value is returned as empty string */
				startingOffset +=(SIZE_INDICATOR+1); /* Indicator size + Nullable size */
				byte[] newValue = null;
				switch(rsField.m_fieldType) {
				// Four big-endian bytes become an int, and a value with the top bit set comes out
				// negative through makeNumber's wrap.
				case RS_INTEGER:
					newValue = new byte[4];
					System.arraycopy(m_recordBuffer,startingOffset,newValue,0,4);
					int intValue=makeNumber(newValue,0,4);
					returnValue=Integer.toString(intValue);
					break;
				case RS_SMALLINT:
					newValue = new byte[2];
					System.arraycopy(m_recordBuffer,startingOffset,newValue,0,2);
					// The short cast restores the sign: bytes FF FE give 65534 from makeNumber and
					// -2 after the cast.
					intValue=(short)makeNumber(newValue,0,2);
					returnValue=Integer.toString(intValue);
					break;
				// The indicator length is not used here; the whole declared width is decoded with
				// the platform charset and trimmed of padding.
				case RS_TIMESTAMP:
					newValue = new byte[rsField.m_fieldLen];
					System.arraycopy(m_recordBuffer,startingOffset,newValue,0,rsField.m_fieldLen);
					returnValue = new String(newValue).trim();
					break;
				case RS_FLOAT:
                case RS_CHAR:
                case RS_VARCHAR:
					// For these types the indicator is the byte count, so only the stored bytes
					// are decoded and the zero tail of the slot is left out.
					newValue = new byte[ind];
					System.arraycopy(m_recordBuffer,startingOffset,newValue,0,ind);
        			// With encoding on, an unknown charset name falls back to the platform charset
        			// instead of failing.
        			if ( isEncoding ) {
        				try {
        					returnValue= new String(newValue,toCharset);
        				}
        				catch ( UnsupportedEncodingException ex )
        				{
        					returnValue= new String(newValue);
        				}
        			}
        			else
						returnValue=new String(newValue);
					break;
				}
			}
			else {
				System.out.println("Out of bound: [" + colIndex + "]");
			}
		}
		else {
			System.out.println("Out of bound: [" + rowIndex + "]");
		}
			// returnValue is assigned only non-null strings on every path, so this guard never
			// changes the result.
			return (returnValue != null ? returnValue : "");
	}
	/**
	 * Command-line dump: args[0] is the file to parse and an optional args[1] is the result set
	 * name for renaming. It prints each column name, then each row as bracketed values. Any
	 * failure is printed as a stack trace.
	 */
	public static void main(String args[]) {
		try {
			FileInputStream f=new FileInputStream(new File(args[0]));
			XMLRawResultSetImplEx x=new XMLRawResultSetImplEx();

			if ( args.length > 1) 
			    x.parse(f, args[1]);
            else
		    	x.parse(f, null);

           System.out.println("Column Information ");
            int i;
            for (i=0; i < x.getFieldCount(); i++) {
                System.out.println(x.getFieldName(i));
            }
            for (i=0; i < x.getRowCount(); i++) {
				for (int j = 0; j < x.getFieldCount(); j++ ) {
				   	String str = x.getFieldValueAt(i,j);
					if ( str != null ) 
					   System.out.print("[" + str + "]");
					else
						System.out.print("[ null ]");
				   }
               System.out.println("");
            }

			f.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Extra per-row data is neither kept nor returned: the getter gives null and the setter stores
     * nothing.
     */
    public Object getExtraInfoAt(int filteredRecordIndex,String name) {
        return null;
    }
	public void setExtraInfoAt(int filteredRecordIndex,String name,Object value) {
	}
    /**
     * Writes nothing to either target.
     */
    public void serialize(OutputStream os) {
    }
	public void serialize(Writer writer) {
	}
    /**
     * Cell updates have no effect; values come only from the parsed buffer.
     */
    public void setFieldValueAt(int filteredRowIndex,String fieldName,String value) {
    }

    public void setFieldValueAt(int filteredRowIndex, int fieldIndex, String value, String fieldName) {

    }

    public void setFieldValuesAt(int filteredRowIndex, String[] fieldNames, String[] fieldValues) {
    }
    /**
     * Returns 0 without adding a row; getRowCount is unchanged.
     */
    public int add() {
        return 0;
    }
    /**
     * Both forms leave every row in place.
     */
    public void remove(int filteredRowIndex) {
    }
    public void remove(int filteredRowIndex,boolean forceRemove) {
    }
    /**
     * Filtering is not applied: the setter stores nothing and the getter reports 0.
     */
    public void setFilter(int filter) {
    }
    public int getFilter() {
        return 0;
    }
    
    /**
     * Dirty state is fixed: every row reports N and every field F, and the setters change nothing.
     */
    public char getRowDirty(int filteredRowIndex) {
        return 'N';
    }
    public void setRowDirty(int filteredRowIndex,char state) {
    }

    public char getFieldDirty(int filteredRowIndex, String fieldName) {
        return 'F';
    }
    public void setFieldDirty(int filteredRowIndex, String fieldName, char dirty) {
    }
    public void setFieldDirty(int filteredRowIndex, int fieldIndex, char dirty) {
    }
    public char getFieldDirty(int filteredRowIndex,int fieldIndex){
        return 'F';
    }

    /**
     * Schema-building calls do nothing; columns come only from the definitions that parse reads.
     */
    public void createResultSet(String name,String rowTagName) {
    }
    public void addField(String fieldName) {
    }
    public void addFields(String[] fieldNames) {
    }
    public void removeField(String fieldName) {
    }

    /**
     * Data-type setters store nothing.
     */
    public void setFieldDataType(int fieldIndex,char dt) {
    }
    public void setFieldDataType(String fieldName,char dt) {
    }
    /**
     * Returns F for any index, while the name overload returns P for any name. Neither reflects
     * the parsed type; use getFieldType for the code from the stream.
     */
    public char getFieldDataType(int fieldIndex) {
        return 'F';
    }
    public char getFieldDataType(String fieldName) {
        return 'P';    
    }
    /**
     * Returns null rather than a text form of the rows.
     */
    public String toString() {
        return null;
    }
	/**
	 * Returns null; no byte form of the rows is produced.
	 */
	public byte[] toByteArray() {
    	return null;
    }
    /**
     * There are no row nodes here, so null is returned for every index.
     */
    public Object getRowNode(int filteredRecordIndex) {
        return null;
    }
    
    /**
     * Lookup is not kept: the setter does nothing, and the queries return null or -1 for every
     * argument.
     */
    public void setLookupField(String fieldName) {
    }
    public String getLookupFieldName() {
        return null;
    }
    public int lookupField(String fieldName,String value) {
        return -1;
    }
    public String getLookupFieldValueAt(String fieldName1,String fieldName1Value,String fieldName2) {
        return null;
    }
    /**
     * Unlike the two other getFieldValueAt overloads, this one returns null for every argument.
     */
    public String getFieldValueAt(String fieldName1Value, String fieldName2) {
        return null;
    }
    
    /**
     * Rows are never marked for deletion, so there is nothing to remove.
     */
    public void removeDeleteMarkedItem() {
    }
    
	/**
	 * Adding XMLField columns has no effect, just as with the String overloads.
	 */
	public void addFields(XMLField[] xmlfields) {
	}

	public void addField(XMLField xmlfield) {
	}

	/**
	 * With no filtering, a filtered index and a master index are the same, so the index is
	 * returned unchanged.
	 */
	public int getMasterRecordIndex(int index){
		return index;
	}
}
