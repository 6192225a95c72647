/*
 * Static helpers for recursive folder copy, recursive delete, and selecting files whose names
 * carry an older timestamp; they take path strings and report failure through a return value or a
 * logged exception, never by throwing.
 */
package com.meizu.cloud.pushsdk.notification.file;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {
    /**
     * 复制整个文件夹内容
     * @param oldPath String 原文件路径 如：/sdcard/test
     * @param newPath String 复制后路径 如：sdcard/test
     */
    public static void copyDirectory(String oldPath, String newPath) {
        // Any exception ends the whole copy, including the one raised when oldPath is not a
        // directory and list returns null; files copied before that point stay in place.
        try {
            new File(newPath).mkdirs();//如果文件夹不存在 则建立新文件夹
            File srcDir=new File(oldPath);
            String[] file=srcDir.list();
            File temp=null;
            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when oldPath already ends with one.
                if(oldPath.endsWith(File.separator)){
                    temp=new File(oldPath+file[i]);
                }
                else{
                    temp=new File(oldPath+File.separator+file[i]);
                }

                if(temp.isFile()){
                    FileInputStream input = new FileInputStream(temp);
                    // Existing files of the same name in the target are overwritten.
                    FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()));
                    byte[] buffer = new byte[1024 * 5];
                    int len;
                    while ( (len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if(temp.isDirectory()){//如果是子文件夹
                    // Child paths are joined with a slash, so each subfolder is copied into a
                    // matching subfolder.
                    copyDirectory(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 删除指定文件
     * @param filePath 文件路径
     * @return 是否删除成功
     */
    public static boolean deleteFile(String filePath){
        File file = new File(filePath);
        // Returns false for directories and missing paths, so only plain files are deleted.
        if ((file.isFile() && file.exists()) ){
            return file.delete();
        }
        return false ;
    }

    /**
     * 删除指定目录和目录里的内容
     * @param dirPath 目录路径
     * @return 是否删除成功
     */
    public static boolean deleteDirectory(String dirPath){
        if (!dirPath.endsWith(File.separator)){
            dirPath = dirPath + File.separator ;
        }
        File dirFirl = new File( dirPath);
        if (!(dirFirl.exists()) || !(dirFirl.isDirectory())) {
            return false ;
        }
        boolean flag = true ;
        File [] files = dirFirl.listFiles();
        // Deletes children depth-first and stops at the first failure, which leaves the remaining
        // entries and the folder itself; the folder goes last because delete fails on a non-empty
        // directory.
        for (File file  : files){
            if (file.isFile()){
                flag = deleteFile(file .getAbsolutePath());
                if (!flag){
                    break;
                }
            }
            else {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag){
                    break;
                }
            }
        }
        if (!flag){
            return false ;
        }
        return dirFirl .delete();
    }
    /**
     * 获取文件名中时间戳早于指定时间戳的文件
     * @param dirPath 目录路径
     * @param timeStamp 时间戳
     * @return 符合条件的文件
     */
    public static File[] listFilesOlderThan(String dirPath, final String timeStamp){

        File dir =new File(dirPath);
        File[] notificationFiles = new File[0];
        if(dir.isDirectory()){
            // Keeps names whose second dash-separated part, read as a long, is below timeStamp;
            // with timeStamp 1000, a-900-x is kept and a-1000-x is not.
            notificationFiles = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    boolean isIn = true;
                    String fileName = pathname.getName();
                    try{
                        String fileTimeStamp = fileName.split("-")[1];
                        if (Long.valueOf(timeStamp) <= Long.valueOf(fileTimeStamp)){
                            isIn =false ;
                        }
                    }catch (Exception e){
                        DebugLogger.e("FileUtil", "filters file error " + e.getMessage());
                    }
                    return isIn;
                }
            });
        }
        // Returns an empty array when dirPath is not a directory.
        return  notificationFiles;
    }

}
