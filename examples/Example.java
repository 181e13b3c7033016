import java.util.Hashtable;
import java.util.Properties;

import com.hs.bf.adk.config.ConfigBag;
import com.hs.bf.bpm.util.BPMFunction;
import com.hs.bf.web.beans.HWInteger;
import com.hs.bf.web.beans.HWSessionEx;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.frmwk.db.BWDBHelper;
import com.hs.frmwk.db.BWDBHelperFactory;

/**
 * One short run of the library: the pools from dbconfig.xml, a query through BWDBHelper, a login
 * with BPMFunction.init, a new process from BPMFunction.createInstance on the engine stand-in, and
 * the users written as a raw result file through the engine's SQL pipe.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=Example -Dexec.classpathScope=test
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		BWDBHelper helper = BWDBHelperFactory.getBWDBHelper();
		try
		{
			helper.executeQuery("SELECT loginid, name FROM member WHERE type = 'U' ORDER BY memberid");
			while (helper.next())
			{
				System.out.println("user " + helper.getRSString(1) + ": " + helper.getRSString(2));
			}
		}
		finally
		{
			helper.close();
		}

		Properties props = new Properties();
		props.setProperty("com.hs.bf.bpm.adtServerIP", "localhost");
		props.setProperty("com.hs.bf.bpm.adtServerPort", "7000");
		props.setProperty("com.hs.bf.bpm.adtLoginID", "admin");
		props.setProperty("com.hs.bf.bpm.adtPasswordID", "admin");
		props.setProperty("com.hs.bf.bpm.adtLogLevel", "1");
		BPMFunction.init(props);

		HWSessionInfo sessionInfo = new HWSessionInfo();
		sessionInfo.reset(BPMFunction.getGlobalSessionInfoXML());
		System.out.println("logged in as " + sessionInfo.get("LOGINID") + ", session " + sessionInfo.get("KEY"));

		int processID = BPMFunction.createInstance(0, sessionInfo, 1, "a=1;b=2", "Example request", "from the example");
		System.out.println("new process ID: " + processID);
		Hashtable variables = BPMFunction.getProcessVariables(0, Integer.toString(processID), sessionInfo);
		System.out.println("its variables: " + variables);

		String rawFile = new HWSessionEx().oleDBSqlProcess(sessionInfo.toString(), ConfigBag.getDefaultPipeName(),
			"SELECT memberid, name, loginid FROM member WHERE type = 'U'", new HWInteger());
		System.out.println("the users as a raw result file: " + rawFile);
	}
}
