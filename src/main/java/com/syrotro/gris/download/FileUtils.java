/*
 * Deletes files and directory trees and totals directory sizes with java.io.File. deletePath hands
 * a file to deleteFile and a directory to deleteDirectory. deleteDirectory calls itself for
 * subdirectories and forces their removal, while the caller's flag decides only whether the top
 * directory is removed as well.
 */
package com.syrotro.gris.download;

import java.io.File;

public class FileUtils {

	/**
	 * 删除指定路径
	 */
	public static boolean deletePath(String path, boolean deleteDirectory) {
		boolean delResult = false;
		File file = new File(path);
		if (!file.exists()) {
			return delResult;
		}
		
	    if (file.isFile()) {
	    	delResult = deleteFile(path);
		} else {
			delResult = deleteDirectory(path, deleteDirectory);
		}
		return delResult;
	}
	
	/**
	 * 删除单个文件
	 * 
	 * @param filePath 被删除文件的文件名
	 * @return 文件删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(String filePath) {
		boolean delResult = false;
		
	    File file = new File(filePath);
	    if (file.isFile() && file.exists()) {
	    	delResult = file.delete();
		}
	    
	    return delResult;
	}
	
	/**
	 * 删除目录以及目录下所有文件
	 * 
	 * @param dir 被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String dir, boolean deleteDirectory) {
		boolean delResult = false;
		
	    //如果dir不以文件分隔符结尾，自动添加文件分隔符
	    if (!dir.endsWith(File.separator)) dir = dir + File.separator;
	    File dirFile = new File(dir);
	    //如果dir对应的文件不存在，或者不是一个目录，则退出
	    if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
	    	return delResult;
	    }
	    //删除文件夹下的所有文件(包括子目录)，空目录视为成功
	    delResult = true;
	    File[] files = dirFile.listFiles();
	    // A listing that cannot be read counts as failure.
	    if (files == null) return false;
	    for (int i = 0; i < files.length; i++) {
	        //删除子文件
	        if (files[i].isFile()) {
	        	delResult = deleteFile(files[i].getAbsolutePath());
	        	if(delResult) continue;
				break; 
	        } //删除子目录
	        else {
	        	delResult = deleteDirectory(files[i].getAbsolutePath(), true);
	        	if (delResult) continue;
	        	break;
	        }
	    }
	    //删除当前目录
	    if(delResult){
	    	if(deleteDirectory){
	    		delResult = dirFile.delete();
	    	}
	    }
	    
	    return delResult;
	}

    /**
     * @desction 取得目录大小
     */
	public static long getDirSize(File fileDir) {
		long dirSize = 0;
		if (fileDir != null && fileDir.isDirectory()) {
			//遍历目录下文件列表
			File[] files = fileDir.listFiles();
			if (files == null) return dirSize;
			for (File file : files) {
				if (file.isFile()) {
					dirSize += file.length();
				} else if (file.isDirectory()) {
					dirSize += file.length();
					dirSize += getDirSize(file); // 递归调用继续统计
				}
			}
		}
		return dirSize;
	}
	
}
