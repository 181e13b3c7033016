package com.hs.bf.web.beans;

import com.hs.frmwk.db.BWDBHelper;
import com.hs.frmwk.db.BWDBHelperFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for the BPM engine's method dispatcher (the engine server cannot be had here).
 * BizOleDBSqlProcessMIME runs a statement on the pool that the pipe name names and writes its rows
 * to a temporary file in the raw layout that XMLRawResultSetImplEx.parse reads; engineCompleteActivity
 * completes an activity as HWSession.completeActivity does and applies the variables of a file.
 * dispatch returns 0 or an error number.
 */
public class Dispatcher
{
	private static final int RS_INTEGER = Types.INTEGER;
	private static final int RS_VARCHAR = Types.VARCHAR;
	/** The attachment files XML of the last engineCompleteActivity call. */
	static String attachFileNames;

	public int dispatch(String method, Class paramClass, Vector inParams, Vector outParams)
	{
		try
		{
			String session = param(inParams, "SessionInfoXML");
			if ("BizOleDBSqlProcessMIME".equals(method))
			{
				HWSession.run(session, (c, u) -> null);
				String pipe = param(inParams, "PipeName");
				if (!BWDBHelperFactory.doesExist("com.hs.bf.db.pool." + pipe)) return 9501;
				BWDBHelper helper = BWDBHelperFactory.getBWDBHelper(pipe);
				try
				{
					Statement st = helper.getConnection().createStatement();
					boolean isQuery = st.execute(param(inParams, "SqlStatement"));
					File file = File.createTempFile("hwsql", ".raw");
					int count = writeRaw(isQuery ? st.getResultSet() : null, file);
					if (!isQuery) count = st.getUpdateCount();
					st.close();
					helper.commit();
					outParams.addElement(new Param("RecordsAffected", count));
					outParams.addElement(new Param("FilePath", file.getPath()));
				}
				finally
				{
					helper.close();
				}
				return 0;
			}
			if ("engineCompleteActivity".equals(method))
			{
				String vars = param(inParams, "variablesXMLFileName");
				attachFileNames = param(inParams, "attachFileNames");
				new HWSession().completeActivity(session, param(inParams, "parentServerID"),
					((Param)find(inParams, "parentProcessID")).getIntValue(), ((Param)find(inParams, "paretnActSequence")).getIntValue(),
					vars == null || vars.length() == 0 ? null : Files.readAllBytes(Paths.get(vars)));
				return 0;
			}
			return 9999;
		}
		catch (HWException e)
		{
			return e.getNumber();
		}
		catch (Exception e)
		{
			System.err.println(method + ": " + e);
			return 9000;
		}
	}

	private static Object find(Vector params, String name)
	{
		for (int i = 0; i < params.size(); i++)
			if (name.equals(((Param)params.elementAt(i)).getName())) return params.elementAt(i);
		return null;
	}

	private static String param(Vector params, String name)
	{
		Param p = (Param)find(params, name);
		return p == null ? null : p.getStringValue();
	}

	/**
	 * Writes the rows (none when rs is null): the field count; per field a 55-byte record (45-byte
	 * name, type, length, scale, nullable); a 32-byte page record; per row its size and the row, a
	 * leading byte then per field a null byte, a 4-byte size (-1 for null) and the value, VARCHAR
	 * values packed in the platform's charset, as the reader reads them. Integer columns are INTEGER fields, all others VARCHAR sized to their longest value.
	 */
	static int writeRaw(ResultSet rs, File file) throws Exception
	{
		ResultSetMetaData md = rs == null ? null : rs.getMetaData();
		int n = md == null ? 0 : md.getColumnCount();
		boolean[] isInt = new boolean[n];
		int[] len = new int[n];
		for (int i = 0; i < n; i++)
		{
			int t = md.getColumnType(i + 1);
			isInt[i] = t == Types.INTEGER || t == Types.SMALLINT || t == Types.TINYINT;
			len[i] = isInt[i] ? 4 : 1;
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		while (rs != null && rs.next())
		{
			Object[] row = new Object[n];
			for (int i = 0; i < n; i++)
			{
				String s = rs.getString(i + 1);
				row[i] = s == null ? null : isInt[i] ? (Object)Integer.valueOf(rs.getInt(i + 1)) : s.getBytes();
				if (!isInt[i] && s != null) len[i] = Math.max(len[i], ((byte[])row[i]).length);
			}
			rows.add(row);
		}
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try
		{
			out.writeInt(n);
			int total = 1;
			for (int i = 0; i < n; i++)
			{
				byte[] name = new byte[45];
				byte[] label = md.getColumnLabel(i + 1).getBytes("UTF-8");
				System.arraycopy(label, 0, name, 0, Math.min(45, label.length));
				out.write(name);
				out.writeShort(isInt[i] ? RS_INTEGER : RS_VARCHAR);
				out.writeShort(len[i]);
				out.writeShort(0);
				out.writeInt(1);
				total += len[i] + 5;
			}
			out.write(new byte[8]);
			out.writeInt(1); // pages
			out.writeInt(rows.size()); // page size
			out.writeInt(total); // expanded row length
			out.writeInt(rows.size());
			out.writeInt(1); // page number
			out.writeInt(0); // not truncated
			for (int r = 0; r < rows.size(); r++)
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream row = new DataOutputStream(bytes);
				row.writeByte(0);
				for (int i = 0; i < n; i++)
				{
					Object v = rows.get(r)[i];
					row.writeByte(v == null ? 1 : 0);
					row.writeInt(v == null ? -1 : isInt[i] ? 4 : ((byte[])v).length);
					if (isInt[i]) row.writeInt(v == null ? 0 : ((Integer)v).intValue());
					else if (v != null) row.write((byte[])v);
				}
				out.writeInt(bytes.size());
				bytes.writeTo(out);
			}
		}
		finally
		{
			out.close();
		}
		return rows.size();
	}
}
