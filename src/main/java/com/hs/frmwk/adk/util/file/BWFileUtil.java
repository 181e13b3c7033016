/*
 * Static helpers for files: gzip compression and decompression, copying, recursive delete, writing
 * text and reading an extension. Two further methods pack two files into one container and split
 * them apart again. mergeFileC runs the sequence of gunzipping both inputs in place, merging them,
 * then gzipping the result in place, and splitFile reads that layout back. Most methods catch
 * exceptions and print them, but mergeFile and the two-path unZipFile and zipFile overloads let
 * them out as RuntimeException.
 */
package com.hs.frmwk.adk.util.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BWFileUtil
{
	/**
	 * @param inFile1 - BWP 원본 경로명
	 * @param inFile2 - Check File 경로명
	 * @param outFile - outBWP 경로명
	 */
	public static void mergeFileC(File inFile1,File inFile2,File outFile)
	{
		try
		{
			// Each in-place step replaces a file's contents, so inFile1 and inFile2 end up
			// decompressed and outFile compressed; a failure in unZipFile is only printed, and the
			// merge still runs.
			unZipFile(inFile1);
			unZipFile(inFile2);
			mergeFile(inFile1,inFile2,outFile);
			zipFile(outFile);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes [int 1][length of inFile1][its bytes][int 1][length of inFile2][its bytes], each int
	 * as four big-endian bytes from DataOutputStream; splitFile expects exactly this layout.
	 */
	public static void mergeFile(File inFile1,File inFile2,File outFile)
	{
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try
		{
			fos = new FileOutputStream(outFile);
			bos = new BufferedOutputStream(fos);
			fis = new FileInputStream(inFile1);
			bis = new BufferedInputStream(fis);
			byte[] buf = new byte[1024];
			int n = 0;
			byte[] buff = new byte[4];
			// 먼저 원파일을 쓴다.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The int goes through a byte array so it can be written through the buffered file
			// stream; 1 becomes the bytes 00 00 00 01.
			DataOutputStream dos = new DataOutputStream(baos);
			n = 1;
			dos.writeInt(n);
			dos.flush();
			dos.close();
			buff = baos.toByteArray();
			bos.write(buff,0,4);
			long l = inFile1.length();
			// The long length is narrowed to int, keeping only its low 32 bits, so the header is
			// exact only up to Integer.MAX_VALUE bytes.
			n = (int)l;
			System.out.println("n"+n);
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(n);
			dos.flush();
			dos.close();
			buff = baos.toByteArray();
			baos.close();
			bos.write(buff,0,4);
			while((n=bis.read(buf))>0)
			{
				bos.write(buf,0,n);
			}
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(1);
			dos.flush();
			dos.close();
			buff = baos.toByteArray();
			bos.write(buff,0,4);
			l = inFile2.length();
			n = (int)l;
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(n);
			dos.flush();
			dos.close();
			buff = baos.toByteArray();
			bos.write(buff,0,4);
			bis.close();

			fis = new FileInputStream(inFile2);
			bis = new BufferedInputStream(fis);
			while((n=bis.read(buf))>0)
			{
				bos.write(buf,0,n);
			}
			bis.close();
			// Closing bos flushes its buffer and closes fos beneath it; without this, the tail of
			// the second file would stay unwritten.
			bos.close();
			fis.close();
			baos.close();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void splitFile(File inFile,File outFile1,File outFile2)
	{
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try
		{
			// Reads mergeFile's layout. The first tag is skipped, and the first length sets how
			// many bytes go to outFile1. Everything after the second tag and length goes to
			// outFile2, and errors are printed, not thrown.
			fis = new FileInputStream(inFile);
			bis = new BufferedInputStream(fis);
			fos = new FileOutputStream(outFile1);
			bos = new BufferedOutputStream(fos);
			byte[] buf = new byte[1024];
			int n = 0;
			bis.read(buf,0,4);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
			n=dis.readInt();
			bis.read(buf,0,4);
			dis = new DataInputStream(new ByteArrayInputStream(buf));
			n=dis.readInt();
			// Copies full 1024-byte blocks, then the rest: a length of 2500 gives two blocks of
			// 2048 bytes and a rest of 452.
			int q = n/1024;
			for(int l=0;l<q;l++)
			{
				bis.read(buf);
				bos.write(buf);
			}
			// bytes of the first file past the last full block
			int rest = n%1024;
			if(rest > 0)
			{
				bis.read(buf,0,rest);
				bos.write(buf,0,rest);
			}
			// Closing here flushes outFile1 before the stream variables are reused for outFile2.
			bos.close();
			bis.read(buf,0,4);
			dis = new DataInputStream(new ByteArrayInputStream(buf));
			n=dis.readInt();
			bis.read(buf,0,4);	// the second file's length; its bytes run to the end
			fos = new FileOutputStream(outFile2);
			bos = new BufferedOutputStream(fos);
			while((n=bis.read(buf))>0)
			{
				bos.write(buf,0,n);
			}
			bos.flush();
			bis.close();
			dis.close();
			fos.close();
			bos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void delete(String file){
		delete(new File(file));
	}

	public static void delete(File file)
	{
		// Directories are emptied first because File.delete removes only empty ones; a path that
		// is neither a file nor a directory, such as a missing one, is left alone.
		if( file.isFile() )
		{
			file.delete();
		}
		else if(file.isDirectory())
		{
			File[] fileArray = file.listFiles();
			for( int i=0; i<fileArray.length; i++ )
				delete( fileArray[i] );
			file.delete();
			return;
		}
	}
	public static void copyFile(String sInFilePath, String sOutFilePath)
	{
		try
		{
			copyFile(new File(sInFilePath),new File(sOutFilePath));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 파일 Copy Util
	 * @param inFile 원본 File Handle
	 * @param outFile 타겟 File Handle
	 */
	public static void copyFile(File inFile,File outFile)
	{
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try
		{
			// Missing parent directories are made first so the output can open; for a bare name
			// with no parent, preMakeDir prints the error and the copy goes ahead.
			preMakeDir(outFile);
			fis = new FileInputStream(inFile);
			bis = new BufferedInputStream(fis);
			fos = new FileOutputStream(outFile);
			bos = new BufferedOutputStream(fos);
			byte[] buf = new byte[1024];
			int n = 0;
			while((n=bis.read(buf))>0)
			{
				bos.write(buf,0,n);
			}
			// Closing bos flushes the last partial buffer and closes fos beneath it.
			bis.close();
			bos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 파일 Copy Util
	 * @param in
	 * @param out
	 */
	public static void copyFile( InputStream in, OutputStream out )
	{
		// Neither stream is flushed or closed; the caller owns both and must flush a buffered
		// output. Copying stops when read returns 0 or less.
		int n = 0;
		byte[] buf = null;
		try
		{
			buf = new byte[1024];
			while((n=in.read(buf))>0)
			{
				out.write(buf,0,n);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 파일 압축 해제
	 * @param srcFile 원본 File Handle
	 */
	public static void unZipFile(File srcFile)
	{
		File dstFile = null;
		String dstPath = null;
		try
		{
			// Decompresses to a sibling path ending in .unc, then deletes the original and renames
			// the result onto its name; if decompression throws, the original is never deleted.
			dstPath = srcFile.getPath()+".unc";
			dstFile = new File(dstPath);
			unZipFile(srcFile,dstFile);
			srcFile.delete();
			dstFile.renameTo(srcFile);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 파일 압축해제
	 * @param srcFilePath Full path of Original File
	 * @param desFilePath Full path of Target File
	 */
	public static void unZipFile( String srcFilePath, String desFilePath )
	{
		unZipFile(new File(srcFilePath),new File(desFilePath));
	}

	/**
	 * 파일 압축해제
	 * @param srcFile 원본 File Handle
	 * @param desFile 타겟 File Handle
	 */
	public static void unZipFile( File srcFile, File desFile )
	{
		int len = 0;
		byte[] buf = null;
		GZIPInputStream gzis = null;
		FileOutputStream fos = null;
		try
		{
			gzis = new GZIPInputStream(new FileInputStream(srcFile));
			fos = new FileOutputStream(desFile);
			len = 0;
			buf = new byte[1024];
			// len starts at 0, so the first pass writes nothing and only reads; the loop ends when
			// read returns -1 at the end of the gzip data.
			while(len>=0)
			{
				fos.write(buf,0,len);
				len=gzis.read(buf);
			}

			fos.close();
			gzis.close();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			// After a normal run these second closes have no effect; on failure they are the only
			// closes.
			try{if(fos != null) fos.close();}catch(Exception ex){}
			try{if(gzis != null) gzis.close();}catch(Exception ex){}
		}
	}

	/**
	 * 파일 압축
	 * @param srcFile 원본 File Handle
	 */
	public static void zipFile(File srcFile)
	{
		File desFile = null;
		String desPath = null;
		try
		{
			// Same swap as unZipFile(File) through a sibling path ending in .com; if compression
			// throws, the original stays.
			desPath = srcFile.getPath()+".com";
			desFile = new File(desPath);
			zipFile(srcFile,desFile);
			srcFile.delete();
			desFile.renameTo(srcFile);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 파일 압축
	 * @param srcFileName Full path of Original File
	 * @param desFileName Full path of Target File
	 */
	public static void zipFile( String srcFileName, String desFileName )
	{
		File srcFile = new File(srcFileName);
		File desFile = new File(desFileName);
		zipFile(srcFile, desFile);
	}

	/**
	 * 파일 압축
	 * @param srcFile 원본 File Handle
	 * @param desFile 타겟 File Handle
	 */
	public static void zipFile( File srcFile, File desFile )
	{
		int len;
		byte[] buf = null;
		GZIPOutputStream gzos = null;
		BufferedInputStream in = null;
		try
		{
			gzos = new GZIPOutputStream(new FileOutputStream(desFile));
			in = new BufferedInputStream(new FileInputStream(srcFile));
			buf = new byte[1024];
			// Loops until read returns -1; closing gzos afterwards writes the gzip trailer, and
			// without it the output cannot be decompressed.
			while ((len=in.read(buf))>=0 )
			{
				gzos.write(buf,0,len);
			}
			in.close();
			gzos.close();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * 파일의 상위 디렉토리를 생성한다.
	 * @param file 파일 Handle
	 */
	public static void preMakeDir(File file)
	{
		try
		{
			// getParentFile() is null for a bare file name; the exception that follows is caught
			// and printed.
			if( !file.getParentFile().exists() ) file.getParentFile().mkdirs();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 파일 쓰기
	 * @param text 쓰여질 text
	 * @param file 대상 파일
	 */
	public static void storeToFile(String text, File file)
	{
		try
		{
			// FileWriter uses the platform default charset and replaces any existing content.
			FileWriter fw = new FileWriter(file);
			fw.write(text);
			fw.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 파일의 확장자명을 추출한다.
	 * @param filePath 파일 패스
	 * @return 확장자명
	 */
	public static String getExtName(String filePath) {
		
		String returnValue = "" ;
		
		// 확장자 시작점
		int nDotIndex = filePath.lastIndexOf(".") ;
		// The dot must come after the last '/' or '\' separator. "a/b.txt" gives "txt", while
		// "dir.v2/file", a path with no dot and "file." give an empty string, and ".bashrc" gives
		// "bashrc".
		if (nDotIndex > Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'))) {
			
			returnValue = filePath.substring(nDotIndex + 1) ;
		}
		
		return returnValue ;
	}
}
