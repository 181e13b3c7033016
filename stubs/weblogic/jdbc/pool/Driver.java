// Stand-in for WebLogic's pool driver weblogic.jdbc.pool.Driver, which cannot be had here.
// For the URL jdbc:weblogic:pool:NAME it opens the JDBC URL given by the system property
// weblogic.pool.NAME.url, as weblogic.pool.NAME.user / weblogic.pool.NAME.password when set.
package weblogic.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver
{
	public static final String URL_PREFIX = "jdbc:weblogic:pool:";

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String key = "weblogic.pool." + url.substring(URL_PREFIX.length());
		String target = System.getProperty(key + ".url");
		if (target == null)
			throw new SQLException("No pool setting " + key + ".url");
		String user = System.getProperty(key + ".user");
		if (user == null)
			return DriverManager.getConnection(target);
		return DriverManager.getConnection(target, user, System.getProperty(key + ".password"));
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(URL_PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
