/*
 * Installs itself as the process-wide uncaught-exception handler and, on a crash, builds a text
 * report of app version, Android release, device model, exception message and stack frames. The
 * report is logged, then a background thread hands it to ExceptionService and writes it to a file
 * on external storage, while the crashing thread waits three seconds before finishing all
 * activities and killing the process. init must run first: it supplies the Context that
 * handleException needs and saves the previous default handler for delegation.
 */
package com.syrotro.gris;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.DateUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.exception.ExceptionService;
import com.syrotro.android.tools.module.ErrorInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

/**
 * UncaughtException 处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 * @need:需要配置权限<uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"></uses-permission>
 *
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	// 单例实例
	private static AppException instance;

	// 程序的Context对象
	private Context mContext;
	private Logger logger = Logger.getLogger(AppException.class);

	/**
	 * 获取AppException实例 ,单例模式
	 */
	public static AppException getInstance() {

		if (instance == null) {
			instance = new AppException();
		}
		return instance;

	}

	/**
	 * Stores the context before registering the handler so that a crash right after registration
	 * already finds mContext set; the earlier default handler is kept so uncaughtException can
	 * pass unhandled cases back to it.
	 */
	public void init(Context pContext) {
		mContext = pContext;
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该AppException为系统默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
		//启动服务
		ExceptionService.start(mContext);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Delegates only when the exception was not handled and a previous handler exists; if
		// handleException returns false and there is no previous handler, the else branch still
		// sleeps and kills the process.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// Give the report thread time to send the report and write the crash file before the exit
			try {
				// These three seconds are the only wait for the report thread; whatever it has not
				// finished by then is lost when the process is killed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace(System.err);
			}
			// 退出程序
			ActivityStack.getInstance().finishAll(mContext);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	public boolean handleException(Throwable ex) {
		// Returns false when init has not been called, since building the report needs a Context.
		if (ex == null || mContext == null) {
			return false;
		}
		final String report = buildCrashReport(mContext, ex);
		Log.e("gris_exceptioin", report);
		new Thread() {
			@Override
			public void run() {
				// Gives the worker thread its own message loop; Looper.loop then blocks, so the
				// thread stays alive until the process is killed.
				Looper.prepare();
				// 发送错误日志
				sendErrorReport(mContext, report, report);
				// 保存错误报告文件
				saveCrashLogToFile(report);
				Looper.loop();
			}
		}.start();
		return true;
	}
	
	/**
	 * 保存异常信息到文件中
	 * @param crash
	 * @return
	 */
	private File saveCrashLogToFile(String crash) {
		String fileNmae = "crash-" + DateUtils.nowString() + ".txt";
		//保存崩溃信息到文件中
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	try {
        		//保存路径 SDcard/gris/crash/时间log
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ "gris" + File.separator + "crash");
				// Creates the gris/crash directory tree under the external storage root when
				// absent; the file inside is named crash- plus the current time string.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, fileNmae);
	            FileOutputStream fos = new FileOutputStream(file);
	            fos.write(crash.toString().getBytes());
	            fos.close();
	            return file;
			} catch (Exception e) {
				// Any write failure is only logged, and the method returns null.
				Log.i("Exception","save2File error:" + e.getMessage());
			}
        }
    	return null;
	}
	
	/**
	 * 创建错误报告
	 *
	 * @return Crash Report
	 */
	private String buildCrashReport(Context context, Throwable ex) {
		PackageInfo packageInfo = this.getPackageInfo2(context);
		StringBuffer sb = new StringBuffer();
		// When no package info was found, versionName is null and versionCode is 0, so this line
		// reads "Version: null(0)".
		sb.append("Version: " + packageInfo.versionName + "(" + packageInfo.versionCode + ")\n");
		sb.append("Android: " + Build.VERSION.RELEASE + "(" + Build.MODEL + ")\n");
		sb.append("Exception: " + ex.getMessage() + "\n");
		StackTraceElement[] stackTrace = ex.getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			sb.append(stackTrace[i].toString() + "\n");
		}
		return sb.toString();
	}

	/**
	 * 获取程序版本信息
	 */
	private PackageInfo getPackageInfo2(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Falls back to an empty PackageInfo so that buildCrashReport can read its fields without
		// a null check.
		return packageInfo != null ? packageInfo : new PackageInfo();
	}

	/**
	 * 发送错误报告
	 * @param context
	 * @param crashedInfo
	 * @param crash
	 */
	private void sendErrorReport(Context context, String crashedInfo, String crash) {
		// 存放报告信息
		ErrorInfo error = new ErrorInfo();
		error.setMessage("移动审批发生未知异常"+"\n"+"请将SD卡目录下[" + "/gris/crash" + "]中的操作日志发送给实施人员");
		error.setStackTrace(crash);
		//调用发送报告的方法
		ExceptionService.getInstance().reportError(error);
		// Records in preferences, under the key IS_CRASH, that a crash happened.
		PrefsHelper.getInstance().put("IS_CRASH", true);
	}
	
}
