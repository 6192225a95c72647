package com.syrotro.gris.storage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.gris.download.DownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local copies of bill attachments. They live in the app's download directory, so clearing the
 * cache in the settings also removes them.
 */
public class FileUtils {

	/**
	 * 附件存放目录
	 */
	public static String getFileDir() {
		File dir = new File(DownloadHelper.downloadDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/**
	 * 附件是否已下载
	 */
	public static boolean exists(String fileName) {
		return new File(getFileDir(), fileName).isFile();
	}

	/**
	 * 外部存储是否可写
	 */
	public static boolean isStorageReady(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		DialogUtils.showToast(context, "存储卡不可用");
		return false;
	}

	/**
	 * 新文件名：按时间生成的jpg文件名
	 */
	public static String createFileName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
	}

	/**
	 * 保存字节到附件目录，返回文件路径；保存失败时删除残留文件并返回null
	 */
	public static String saveBytes(Context context, String fileName, byte[] bytes) {
		File file = new File(getFileDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			DialogUtils.showToast(context, "文件保存失败");
			e.printStackTrace();
			close(out);
			file.delete();
			return null;
		} finally {
			close(out);
		}
		return file.getPath();
	}

	/**
	 * 保存流到附件目录，返回文件路径；保存失败时删除残留文件并返回null
	 */
	public static String saveStream(Context context, String fileName, InputStream in) {
		File file = new File(getFileDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			DialogUtils.showToast(context, "文件保存失败");
			e.printStackTrace();
			close(out);
			file.delete();
			return null;
		} finally {
			close(out);
			close(in);
		}
		return file.getPath();
	}

	/**
	 * 用外部应用打开文件，类型为文件扩展名
	 */
	public static void openFile(Context context, String filePath, String fileType) {
		File file = new File(filePath);
		String mimeType = null;
		if (!TextUtils.isEmpty(fileType)) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType.toLowerCase(Locale.US));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(toUri(context, file), mimeType == null ? "*/*" : mimeType);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DialogUtils.showToast(context, "没有可以打开该文件的应用");
		}
	}

	/**
	 * 交给其他应用的文件Uri：API 24起经由本应用的FileProvider
	 */
	public static Uri toUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
