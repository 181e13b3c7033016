/*
 * Writes and reads a sequential binary stream of ints, chars, length-prefixed strings and whole
 * embedded files. An instance writes after open() creates a temporary file, or reads after
 * open(String). The reader must call readInt, readString and readFile in the order the writer
 * called writeInt, writeString and writeFile, because nothing in the stream marks which kind of
 * value comes next. close releases the streams, and delete or close(true) also removes the files
 * involved.
 */
package com.hs.frmwk.adk.util.file;

import com.hs.frmwk.adk.util.common.BWInteger;
import com.hs.frmwk.adk.util.common.BWString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DumpFile
{
	/**
	 * Chunk size for copying embedded file bodies in both directions.
	 */
	private final int BUF_SIZE = 40960;
	private String m_readFileName = null;
	/**
	 * Path of the file written after open(), and null until then; getFileName returns it.
	 */
	private String m_writeFileName = null;
	private DataInputStream m_dis = null;
	private DataOutputStream m_dos = null;

	public String getFileName()
	{
		return m_writeFileName;
	}

	public void open() throws Exception
	{
		// The temp file goes in the default temporary directory; delete() removes it.
		m_writeFileName = File.createTempFile("_bfdumpfile",".tmp").getPath();
		try
		{
			m_dos = new DataOutputStream(new FileOutputStream(m_writeFileName));
		}
		catch (IOException e)
		{
			throw e;
		}
	}

	public void open(String sFileName) throws Exception
	{
		m_readFileName = sFileName;
		try
		{
			m_dis = new DataInputStream(new FileInputStream(m_readFileName));
		}
		catch (IOException e)
		{
			throw e;
		}
	}

	public void writeInt(int nValue) throws Exception
	{
		try
		{
			m_dos.writeInt(nValue);
		}
		catch (IOException e)
		{
			throw e;
		}
	}

	public void writeChar(char cValue) throws Exception
	{
		try
		{
			// DataOutputStream writes the char as two bytes, high byte first.
			m_dos.writeChar(cValue);
		}
		catch (IOException e)
		{
			throw e;
		}
	}

	public void writeString(String sValue) throws Exception
	{
		byte[] strBytes = null;
		try
		{
			// Null and empty both write length 0, and readString turns 0 into null, so an empty
			// string reads back as null.
			if( (sValue == null)||(sValue.equals("")) )
			{
				m_dos.writeInt(0);
				return;
			}
			// The length counts a trailing zero byte, so "abc" writes 4, then a, b, c, then 0.
			// getBytes uses the platform default charset, the same one readString decodes with.
			strBytes = sValue.getBytes();
			m_dos.writeInt(strBytes.length+1);
			m_dos.write(strBytes);
			m_dos.write(0);
		}
		catch (IOException e)
		{
			throw e;
		}
	}

	public void writeFile(String sFileName) throws Exception
	{
		writeFile(sFileName,true);
	}

	public void writeFile(String sFileName,boolean bDelete) throws Exception
	{
		BufferedInputStream bis = null;
		byte[] body = null;
		int nFileSize = 0;
		int nValuelen = 0;
		try
		{
			bis = new BufferedInputStream(new FileInputStream(sFileName));
			// The size recorded is what available() reports when the file opens, and the loop
			// below copies until read returns 0 or less.
			nFileSize = bis.available();
			// An empty file writes only its length, 0.
			m_dos.writeInt(nFileSize);
			if(nFileSize <= 0) return;
			body = new byte[BUF_SIZE];
			nValuelen = bis.read(body);
			while(nValuelen>0)
			{
				m_dos.write(body,0,nValuelen);
				nValuelen = bis.read(body);
			}
		}
		catch (FileNotFoundException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			if(bis != null)
			{
				try
				{
					bis.close();
					bis = null;
				}
				catch(Exception cex)
				{
				}
				try
				{
					// Deletes the source only if it was opened, including when it is empty.
					// writeFile(String) passes true, so the caller's file is gone after writing.
					if( bDelete ) new File(sFileName).delete();
				}
				catch(Exception ex)
				{
				}
			}
		}
	}

	public void readInt(BWInteger hwnValue) throws Exception
	{
		try
		{
			hwnValue.setValue(m_dis.readInt());
		}
		catch (IOException e)
		{
			throw e;
		}
	}

	public void readString(BWString hwsValue) throws Exception
	{
		byte[] strBytes = null;
		try
		{
			int nValueLen = m_dis.readInt();
			if(nValueLen == 0)
			{
				hwsValue.setValue(null);
				return;
			}
			// Reads length minus one bytes of text; the extra read that follows drops the trailing
			// zero byte.
			strBytes = new byte[nValueLen-1];
			m_dis.read(strBytes,0,nValueLen-1);
			m_dis.read();
			hwsValue.setValue(new String(strBytes));
		}
		catch (IOException e)
		{
			throw e;
		}
	}

	public void readFile(String sFileName) throws Exception
	{
		BufferedOutputStream bos = null;
		byte[] body = new byte[BUF_SIZE];
		int nFileSize = 0;
		try
		{
			bos = new BufferedOutputStream(new FileOutputStream(sFileName));
			// A size of 100000 copies two 40960-byte chunks, then 18080 bytes, and a size of 0
			// leaves an empty file; readFully throws EOFException if the stream ends early.
			nFileSize = m_dis.readInt();
			while(nFileSize > BUF_SIZE)
			{
				m_dis.readFully(body,0,BUF_SIZE);
				bos.write(body,0,BUF_SIZE);
				nFileSize -= BUF_SIZE;
			}
			m_dis.readFully(body,0,nFileSize);
			bos.write(body,0,nFileSize);
		}
		catch (FileNotFoundException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			if(bos != null)
			{
				try
				{
					bos.close();
				}
				catch(Exception ex)
				{}
			}
		}
	}

	public void close() throws Exception
	{
		// IOExceptions from closing are dropped, and no file is deleted here.
		if(m_dis != null) try{m_dis.close();}catch(IOException ex){}
		if(m_dos != null) try{m_dos.close();}catch(IOException ex){}
	}

	public void close(boolean bDelete) throws Exception
	{
		// The streams are closed first so none still holds a file when delete removes it.
		close();
		if(bDelete) delete();
	}

	public void delete() throws Exception
	{
		// Removes both paths, including a file given to open(String) for reading; each name is
		// cleared, so a second call does nothing.
		if (m_writeFileName != null)
		{
			new File(m_writeFileName).delete();
			m_writeFileName = null;
		}
		if (m_readFileName != null) {
			new File(m_readFileName).delete();
			m_readFileName = null;
		}
	}
}
