-- Stand-in for the BPM engine's database: the engine tables that the project's own SQL and the
-- HWSession / Dispatcher stand-ins read and write, and a small starting data set.
-- Run by the default pool's H2 URL (INIT=RUNSCRIPT) on every connection: every statement is
-- idempotent and the starting rows are inserted only when absent.
-- Times are GMT strings 'yyyy/MM/dd HH:mm:ss', as the engine's SQL compares them.
SET NON_KEYWORDS KEY, VALUE;

-- users (type U), departments (D), user group hierarchies (H) and user groups (G)
CREATE TABLE IF NOT EXISTS member (memberid VARCHAR(10) PRIMARY KEY, svrid VARCHAR(10), type CHAR(1),
	name VARCHAR(100), loginid VARCHAR(50), passwd VARCHAR(50), email VARCHAR(100), deptid VARCHAR(10),
	hierid VARCHAR(10), parentid VARCHAR(10), managerid VARCHAR(10), inherittype CHAR(1), disporder INT,
	state CHAR(1), checkoutusr VARCHAR(10));
CREATE TABLE IF NOT EXISTS usrgrpprtcp (svrid VARCHAR(10), usrgrpid VARCHAR(20), prtcp VARCHAR(10),
	prtcptype CHAR(1), disporder INT, PRIMARY KEY (usrgrpid, prtcp));
CREATE TABLE IF NOT EXISTS usrsession (sessionkey VARCHAR(40) PRIMARY KEY, memberid VARCHAR(10),
	svrid VARCHAR(10), ip VARCHAR(40), logindtime VARCHAR(19));

-- process definitions, their activities (with a participant each) and variables
CREATE TABLE IF NOT EXISTS procdef (svrid VARCHAR(10), procdefid INT, name VARCHAR(100), ver INT,
	dscpt VARCHAR(1000), state CHAR(1), fldrid INT, instfldrid INT, archivefldrid INT, creator VARCHAR(10),
	creationdtime VARCHAR(19), PRIMARY KEY (svrid, procdefid));
CREATE TABLE IF NOT EXISTS actdef (svrid VARCHAR(10), procdefid INT, actseq INT, name VARCHAR(100),
	dscpt VARCHAR(1000), type CHAR(1), priority INT, deadline INT, prtcp VARCHAR(10), prtcptype CHAR(1),
	transtype CHAR(1), PRIMARY KEY (svrid, procdefid, actseq));
CREATE TABLE IF NOT EXISTS rlvntdatadef (svrid VARCHAR(10), procdefid INT, rlvntdatadefseq INT,
	rlvntdatadefname VARCHAR(100), valuetype CHAR(1), value VARCHAR(2000), dispvalue VARCHAR(2000),
	dscpt VARCHAR(1000), PRIMARY KEY (svrid, procdefid, rlvntdatadefseq));

-- process instances
CREATE SEQUENCE IF NOT EXISTS procid_seq START WITH 1;
CREATE SEQUENCE IF NOT EXISTS memberid_seq START WITH 1000;
CREATE TABLE IF NOT EXISTS procs (svrid VARCHAR(10), procid INT PRIMARY KEY, name VARCHAR(100), state CHAR(1),
	urgent CHAR(1), creator VARCHAR(10), creatorname VARCHAR(100), deadline INT, deadlinedtime VARCHAR(19),
	cmntcnt INT DEFAULT 0, attachcnt INT DEFAULT 0, dscpt VARCHAR(1000), presvrid VARCHAR(10), preprocdefid INT,
	passwdflag CHAR(1), instfldrid INT, archivefldrid INT, rlvntdatalist VARCHAR(8000), customid VARCHAR(100),
	creationdtime VARCHAR(19), cmpltdtime VARCHAR(19));
CREATE TABLE IF NOT EXISTS act (svrid VARCHAR(10), procid INT, actseq INT, name VARCHAR(100), dscpt VARCHAR(1000),
	resplist VARCHAR(1000), type CHAR(1), deadlinetype CHAR(1), state CHAR(1), defsvrid VARCHAR(10), priority INT,
	deadline INT, subproctype CHAR(1), respgrpseq INT DEFAULT 0, respseq INT DEFAULT 0, isrepsign CHAR(1),
	cmpltcnt INT DEFAULT 0, subsvrid VARCHAR(10), subprocdefid INT DEFAULT 0, plancmplttime VARCHAR(19),
	transtype CHAR(1), startdtime VARCHAR(19), cmpltdtime VARCHAR(19), PRIMARY KEY (procid, actseq));
CREATE TABLE IF NOT EXISTS witem (svrid VARCHAR(10), procid INT, witemseq INT, actseq INT, prtcptype CHAR(1),
	prtcp VARCHAR(10), prtcpname VARCHAR(100), state CHAR(1), urgent CHAR(1), priority INT DEFAULT 0,
	creationdtime VARCHAR(19), startdtime VARCHAR(19), cmpltdtime VARCHAR(19), deadline INT,
	deadlinedtime VARCHAR(19), existinfofile CHAR(1), cmpltusr VARCHAR(10), cmpltusrname VARCHAR(100),
	respseq INT DEFAULT 0, onasync CHAR(1) DEFAULT 'F', PRIMARY KEY (procid, witemseq));
CREATE TABLE IF NOT EXISTS witemfhi (svrid VARCHAR(10), procid INT, actseq INT, witemseq INT, fromseq INT,
	fromusr VARCHAR(10), fromusrname VARCHAR(100));
CREATE TABLE IF NOT EXISTS witemsk (svrid VARCHAR(10), procid INT, actseq INT, witemseq INT);
CREATE TABLE IF NOT EXISTS rlvntdata (svrid VARCHAR(10), procid INT, rlvntdataseq INT, rlvntdataname VARCHAR(100),
	valuetype CHAR(1), value VARCHAR(2000), dispvalue VARCHAR(2000), dscpt VARCHAR(1000),
	PRIMARY KEY (procid, rlvntdataseq));
CREATE TABLE IF NOT EXISTS attach (svrid VARCHAR(10), procid INT, attachseq INT, type CHAR(1),
	filename VARCHAR(260), dispname VARCHAR(260), attachsize INT, creator VARCHAR(10), creatorname VARCHAR(100),
	creationdtime VARCHAR(19), content BLOB);
CREATE TABLE IF NOT EXISTS actcustomproperty (svrid VARCHAR(10), procid INT, actseq INT, prprtname VARCHAR(100),
	prprtvalue VARCHAR(2000));
CREATE TABLE IF NOT EXISTS rlvntinstcustomproperty (svrid VARCHAR(10), procid INT, rlvntdataseq INT,
	prprtname VARCHAR(100), prprtvalue VARCHAR(2000));
CREATE TABLE IF NOT EXISTS procscustomproperty (svrid VARCHAR(10), procid INT, prprtname VARCHAR(100),
	prprtvalue VARCHAR(2000));

-- global variables, kept in folders
CREATE TABLE IF NOT EXISTS grlvntdata (svrid VARCHAR(10), fldrid INT, rlvntdataseq INT, rlvntdataname VARCHAR(100),
	valuetype CHAR(1), value VARCHAR(2000), dispvalue VARCHAR(2000), dscpt VARCHAR(1000),
	PRIMARY KEY (svrid, fldrid, rlvntdataseq));

-- the participants a member acts for: the member itself and the user groups holding it
CREATE VIEW IF NOT EXISTS vmyprtcp AS
	SELECT memberid prtcp, 'U' prtcptype, memberid, CAST(NULL AS VARCHAR(19)) absstartdtime,
		CAST(NULL AS VARCHAR(19)) absenddtime FROM member WHERE type = 'U'
	UNION ALL
	SELECT usrgrpid, 'G', prtcp, CAST(NULL AS VARCHAR(19)), CAST(NULL AS VARCHAR(19)) FROM usrgrpprtcp;

-- starting data
INSERT INTO member (memberid, svrid, type, name, state) SELECT '0000000010', '0000000001', 'D', 'Head office', 'N' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM member WHERE memberid = '0000000010');
INSERT INTO member (memberid, svrid, type, name, loginid, passwd, email, deptid, state)
	SELECT '0000000100', '0000000001', 'U', 'Administrator', 'admin', 'admin', 'admin@localhost', '0000000010', 'N' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM member WHERE memberid = '0000000100');
INSERT INTO member (memberid, svrid, type, name, loginid, passwd, email, deptid, state)
	SELECT '0000000101', '0000000001', 'U', 'Alice', 'alice', 'alice', 'alice@localhost', '0000000010', 'N' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM member WHERE memberid = '0000000101');
INSERT INTO member (memberid, svrid, type, name, loginid, passwd, email, deptid, state)
	SELECT '0000000102', '0000000001', 'U', 'Bob', 'bob', 'bob', 'bob@localhost', '0000000010', 'N' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM member WHERE memberid = '0000000102');
INSERT INTO member (memberid, svrid, type, name, state) SELECT '0000000020', '0000000001', 'H', 'Organization', 'N' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM member WHERE memberid = '0000000020');
INSERT INTO member (memberid, svrid, type, name, hierid, parentid, managerid, inherittype, disporder, state)
	SELECT '0000000021', '0000000001', 'G', 'Reviewers', '0000000020', '0000000020', '0000000100', 'B', 1, 'N' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM member WHERE memberid = '0000000021');
INSERT INTO usrgrpprtcp SELECT '0000000001', '0000000021', '0000000101', 'U', 1 FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM usrgrpprtcp WHERE usrgrpid = '0000000021' AND prtcp = '0000000101');
INSERT INTO usrgrpprtcp SELECT '0000000001', '0000000021', '0000000102', 'U', 2 FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM usrgrpprtcp WHERE usrgrpid = '0000000021' AND prtcp = '0000000102');

INSERT INTO procdef SELECT '0000000001', 1, 'Purchase request', 1, 'Request, review', 'P', 1, 10, 11, '0000000100',
	'2024/01/01 00:00:00' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM procdef WHERE procdefid = 1);
INSERT INTO actdef SELECT '0000000001', 1, 1, 'Request', 'ActID=REQUEST&', 'N', 0, 0, '0000000100', 'U', 'S' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM actdef WHERE procdefid = 1 AND actseq = 1);
INSERT INTO actdef SELECT '0000000001', 1, 2, 'Review', 'ActID=REVIEW&', 'N', 0, 0, '0000000021', 'G', 'O' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM actdef WHERE procdefid = 1 AND actseq = 2);
INSERT INTO rlvntdatadef SELECT '0000000001', 1, 1, 'a', 'S', '0', NULL, 'first value' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM rlvntdatadef WHERE procdefid = 1 AND rlvntdatadefseq = 1);
INSERT INTO rlvntdatadef SELECT '0000000001', 1, 2, 'b', 'S', '0', NULL, 'second value' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM rlvntdatadef WHERE procdefid = 1 AND rlvntdatadefseq = 2);
INSERT INTO rlvntdatadef SELECT '0000000001', 1, 3, 'BPMDefinitionType', 'S', 'PR', NULL, 'definition type' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM rlvntdatadef WHERE procdefid = 1 AND rlvntdatadefseq = 3);
INSERT INTO rlvntdatadef SELECT '0000000001', 1, 4, 'CustomID', 'S', NULL, NULL, 'the process custom ID' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM rlvntdatadef WHERE procdefid = 1 AND rlvntdatadefseq = 4);

INSERT INTO grlvntdata SELECT '0000000001', 58, 1, 'CompanyName', 'S', 'ACME', NULL, 'global' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM grlvntdata WHERE fldrid = 58 AND rlvntdataseq = 1);
INSERT INTO grlvntdata SELECT '0000000001', 58, 2, 'ApprovalLimit', 'S', '1000', NULL, 'global' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM grlvntdata WHERE fldrid = 58 AND rlvntdataseq = 2);
