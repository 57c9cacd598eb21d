/*
 * Static helpers over java.io for the storage root, whole-file reads, and creating, copying,
 * moving and deleting files and folders. copyFolder and deleteFolder walk the tree with listFiles
 * and recurse into subfolders; copyFolder calls createDirectory and copyFile for each entry.
 * moveFile tries a rename first and otherwise combines copyFile and deleteFile. copyFile and
 * createFile turn an IOException into false; readFile is the only method that declares it.
 */
package com.braroria.android.utils;

import android.os.Environment;

import com.galnelia.upgrade.fast.utils.MyFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <b>对存储卡上的文件及目录进行操作</b>
 */
public class Files
{
	/**
	 * <b>功能：获取存储卡的根目录</b>
	 * @return 以"/"结尾的存储卡根目录，存储卡不存在时返回空字符串
	 */
	public static String getSDPath()
	{
		if(!Device.isExistSD()) return "";
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * <b>功能：读取文件的全部字节</b>
	 */
	public static byte[] readFile(String fileName) throws IOException
	{
		File file = new File(fileName);
		byte[] data = new byte[(int) file.length()];
		try(InputStream in = new FileInputStream(file))
		{
			int offset = 0;
			int length;
			// One read may return fewer bytes than asked, so the loop runs until the array is full
			// or the stream ends.
			while(offset < data.length && (length = in.read(data, offset, data.length - offset)) > 0)
			{
				offset += length;
			}
		}
		return data;
	}

	/**
	 * <b>功能：创建目录(含上级目录)</b>
	 * @return 目录已存在或创建成功返回true
	 */
	public static boolean createDirectory(String path)
	{
		File dir = new File(path);
		// isDirectory comes first because mkdirs returns false for a directory that already
		// exists. A plain file at the path gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * <b>功能：创建空文件</b>
	 * @return 文件已存在或创建成功返回true
	 */
	public static boolean createFile(String fileName)
	{
		try
		{
			File file = new File(fileName);
			return file.exists() || file.createNewFile();
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * <b>功能：复制文件，目标文件已存在时覆盖</b>
	 */
	public static boolean copyFile(String srcFile, String destFile)
	{
		try(InputStream in = new FileInputStream(srcFile);
			OutputStream out = new FileOutputStream(destFile))
		{
			byte[] buffer = new byte[8192];
			int length;
			while((length = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, length);
			}
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * <b>功能：移动文件</b>
	 */
	public static boolean moveFile(String srcFile, String destFile)
	{
		if(new File(srcFile).renameTo(new File(destFile))) return true;
		// Reached only when the rename fails. The source is deleted only after a complete copy, so
		// a failed copy leaves it in place.
		return copyFile(srcFile, destFile) && deleteFile(srcFile);
	}

	/**
	 * <b>功能：删除文件</b>
	 * @return 删除成功或文件不存在返回true
	 */
	public static boolean deleteFile(String fileName)
	{
		return fileName != null && MyFile.deleteFile(fileName);
	}

	/**
	 * <b>功能：删除目录及其下的全部内容</b>
	 */
	public static boolean deleteFolder(String path)
	{
		File dir = new File(path);
		File[] children = dir.listFiles();
		if(children != null)
		{
			for(File child : children)
			{
				if(child.isDirectory()) deleteFolder(child.getPath());
				else child.delete();
			}
		}
		// A path that is already gone counts as success. A child that could not be removed keeps
		// the directory non-empty, so this delete returns false.
		return !dir.exists() || dir.delete();
	}

	/**
	 * <b>功能：复制目录及其下的全部内容，目标目录不存在时创建</b>
	 */
	public static boolean copyFolder(String srcPath, String destPath)
	{
		File[] children = new File(srcPath).listFiles();
		if(children == null || !createDirectory(destPath)) return false;
		boolean result = true;
		for(File child : children)
		{
			String target = new File(destPath, child.getName()).getPath();
			// &= lets the loop go on after a failed entry while keeping the result false. Entries
			// a.txt and sub, with sub failing, give true & false = false.
			result &= child.isDirectory() ? copyFolder(child.getPath(), target) : copyFile(child.getPath(), target);
		}
		return result;
	}

	/**
	 * <b>功能：判断目录或文件是否存在</b>
	 */
	public static boolean isExistPath(String path)
	{
		return MyFile.isExistPath(path);
	}
}
