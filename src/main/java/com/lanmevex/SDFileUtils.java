/*
 * Reads, writes, creates and deletes files under the external storage root, which the constructor
 * captures once as a prefix ending in a slash. Every method builds its path by plain string
 * concatenation of that prefix, a subdirectory and a file name, so callers must put the slash
 * between path and fileName themselves. The write methods first create the directory and the file,
 * then stream bytes through a buffered output that they flush and close in a finally block. IO
 * failures are printed and not rethrown, so callers learn of them only through the returned value.
 */
package com.lanmevex;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SDFileUtils {
	private String SDPATH;

	public String getSDPATH() {
		return SDPATH;
	}
	public SDFileUtils() {
		// Captured once at construction, so this instance never sees a later change of the storage
		// root.
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}
	/***
	 * 
	 * @param fileName 要创建的文件名称
	 * @return 返回创建的文件对象
	 * @throws IOException 创建文件失败抛出IO异常
	 * @note 在SD卡上创建一个文件
	 */
	public File createSDFile(String fileName) throws IOException{
		File file = new File(SDPATH+fileName);
		// createNewFile returns false and leaves an existing file untouched, so an existing name
		// is returned as is; the parent directory must already exist or this throws IOException.
		file.createNewFile();
		return file;
	}
	/***
	 * 
	 * @param dirName 目录名称
	 * @return 返回创建的目录对象
	 * @note 在SD卡上创建目录
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH+dirName);
		// mkdir makes only the last path component, and its result is ignored, so callers learn
		// nothing if creation fails or the directory already existed.
		dir.mkdir();
		return dir;
	}
	/***
	 * 
	 * @param fileName 文件名称
	 * @return true或false
	 * @note 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH+fileName);
		return file.exists();
	}
	/***
	 * @param path 将数据写入SD卡的指定子目录下
	 * @param inputStream 读自资源的数据流
	 * @return 返回写入的文件对象
	 */
	public  File writetoSDFromInput(String path, String fileName, InputStream inputStream) {
		File file = null;
		OutputStream outStream = null;
		BufferedOutputStream OutBuffStream = null;
		BufferedInputStream inputBuffStream = null;
		try {

			// The directory has to exist before createSDFile, which does not create parent
			// directories.
			createSDDir(path);
			file = createSDFile(path + fileName);
			inputBuffStream = new BufferedInputStream(inputStream);
			// FileOutputStream truncates the file, so earlier content is replaced, not appended
			// to.
			outStream = new FileOutputStream(file);
			OutBuffStream = new BufferedOutputStream(outStream);
			byte[] temp = new byte[8192];
			int i = 0;
			// read returns -1 at end of stream, and the > 0 test ends the loop there; each chunk
			// of up to 8192 bytes is written with its actual count i.
			while ((i = inputBuffStream.read(temp)) > 0) {
				OutBuffStream.write(temp, 0, i);
			}

			OutBuffStream.flush();

		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}finally {
			// Closing the buffered wrapper also closes outStream; the input stream is left for the
			// caller to close.
			if (OutBuffStream != null) {
				try {
					OutBuffStream.close();
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return file;
	}
	public File writetoSD(String path, String fileName, byte[] dataBuff, int offset, int len) {
		File file = null;
        BufferedOutputStream OutBuffStream = null;
		try {

			// The directory and file are created only when the file is absent; an existing file is
			// opened directly and overwritten.
			file = new File(SDPATH + path + fileName);
            if (!file.exists()) {
                createSDDir(path);
                file = createSDFile(path + fileName);
            }
			OutputStream outStream = new FileOutputStream(file);
			OutBuffStream = new BufferedOutputStream(outStream);

            if (offset < 0) offset = 0;
            // Clamps len to the bytes left after offset: for a 10-byte buffer with offset 4 and
            // len 8, len becomes 6.
            len = len > dataBuff.length - offset ? dataBuff.length - offset : len;
			OutBuffStream.write(dataBuff, offset, len);

			OutBuffStream.flush();

		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}finally {
            if (OutBuffStream != null) {
                try {
                    OutBuffStream.close();
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }
		}
		
		return file;
	}
	public byte[] readfromSD(String path, String fileName) {
		File file = new File(SDPATH+path+fileName);
		// A missing file or a failed read yields null.
		if (!file.exists()) return null;
		byte[] buff = new byte[(int) file.length()];

        InputStream inputStream = null;
        BufferedInputStream inputBuffStream = null;
		try {
            inputStream = new FileInputStream(file);
            inputBuffStream = new BufferedInputStream(inputStream);
            inputBuffStream.read(buff, 0, buff.length);
		} catch (Exception e) {
			e.printStackTrace();
			buff = null;
		}finally {
            if (inputBuffStream != null) {
                try {
                    inputBuffStream.close();
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }
		}

		return buff;
	}
	public void deleteFile(String path, String fileName) {
		File file = new File(SDPATH+path+fileName);
		// The result of delete is ignored, so a failed delete is not reported.
		if (file.exists())
			file.delete();
		return;
	}
}
