/*
 * Downloads one URI through the system DownloadManager into a file named after the URI's last path
 * segment, under a gris folder on external storage, and can show a progress dialog. The
 * constructor builds the request and the progress handler, then registers a content observer on
 * the downloads provider and a completion broadcast receiver; the chained setters are meant to be
 * called before start(). Each provider change posts a message to the handler, which re-queries the
 * download by id, updates the dialog and cancels on a mapped failure reason. cancel() unregisters
 * both listeners, and while an id is held it removes the download from the manager.
 */
package com.syrotro.gris.download;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrotro.android.tools.helpers.DialogUtils;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadHelper {
	
	/**
	 * Evaluated once at class load; the download destination and the cache methods both use this
	 * folder.
	 */
	public static final String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/gris";
	
	private Context context;
	private DownloadObserver observer;
	private BroadcastReceiver receiver;
	private DownloadListener listener;
	
	/**
	 * Zero means no download is held: cancel() only removes from the manager when this is nonzero,
	 * and the receiver sets it back to zero on completion.
	 */
	private long downloadId = 0;

	private Uri uri;
	private File destFile;
	private DownloadManager downloadManager;
	private DownloadManager.Request request;
	private String fileName;
	
	private boolean showProgress;
	private ProgressDialog progressDialog;
	private Handler handler;
	
	private final String downloadsUri = "content://downloads/my_downloads";
	
	public DownloadHelper(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
		this.showProgress = true;
		fileName = uri.getLastPathSegment();
		
		File dir = new File(downloadDir);
		if( !dir.exists() ) {
			dir.mkdirs();
		}
		
		// The dialog must exist before setTitle or setProgressStyle is called, and the handler
		// before registerReceivers passes it to the observer; the constructor's order keeps both
		// true.
		progressDialog = createProgressDialog();
		initRequest();
		initHandler();
		registerReceivers();
	}
	
	public DownloadHelper setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
		return this;
	}
	
	public DownloadHelper setListener(DownloadListener listener) {
		this.listener = listener;
		return this;
	}
	
	public DownloadHelper setTitle(String title) {
		progressDialog.setTitle(title);
		return this;
	}
	
	public DownloadHelper setProgressStyle(int progressStyle) {
		progressDialog.setProgressStyle(progressStyle);
		return this;
	}
	
	/**
	 * Does nothing if the download service was unavailable. If the listener reports the file as
	 * already present, it tears down through cancel() and enqueues nothing; otherwise the system
	 * notification is hidden in both branches, and the dialog is shown only when showProgress is
	 * set.
	 */
	public void start() {
		if(downloadManager != null){
			if( listener != null && listener.isAlreadyDownloaded(destFile) ){
				cancel();
			}
			else {
				if( showProgress ) {
					request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_HIDDEN );
					progressDialog.show();
				}
				else {
					request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_HIDDEN );
				}
				// An existing file with this name is deleted when start() enqueues, not at construction.
				if( destFile.exists() ) destFile.delete();
				// This id is kept for the handler's and receiver's queries and for removal in
				// cancel().
				downloadId = downloadManager.enqueue(request);
			}
		}
	}
	
	private Cursor queryDownload(long id) {
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
		return downloadManager.query(query);
	}
	
	private void initRequest() {
		// 下载管理器
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		// 下载地址
		request = new DownloadManager.Request(uri);
		
		// start() replaces this setting, because it always sets the notification to hidden before
		// enqueueing.
		request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED );
		
		// 下载到本地
		destFile = new File(downloadDir + "/" + fileName);
		request.setDestinationUri(Uri.fromFile(destFile));
	}
	
	private void initHandler() {
		// 下载进度监听器
		handler = new Handler() {
			// Kept across messages, so the dialog keeps the last computed percentage.
			int progress = 0;
			@Override
			public void handleMessage(Message msg) {
				Cursor cursor = queryDownload(downloadId);
				if ( cursor != null && cursor.moveToFirst()) {
					int fileSizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					int bytesDLIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
					// Despite its name, this index points at the reason column, which the switch
					// below inspects.
					int statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);

					int reason = cursor.getInt(statusIdx);
					String reasonMsg = "";
					switch (reason) {
						case DownloadManager.PAUSED_WAITING_TO_RETRY:
						case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
						case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
						case DownloadManager.PAUSED_UNKNOWN:
							reasonMsg = "网络链接断开";
							break;
						case DownloadManager.ERROR_INSUFFICIENT_SPACE:
							reasonMsg = "SD卡空间不足";
							break;
						case DownloadManager.ERROR_DEVICE_NOT_FOUND:
							reasonMsg = "外部存储设备没有找到，请检查SD是否插入。";
							break;
						case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
							reasonMsg = "远程服务器没有响应";
							break;
						case DownloadManager.ERROR_HTTP_DATA_ERROR:
							reasonMsg = "文件在传输过程中出现异常";
							// 继续执行 default，更新进度
						default:
							// Progress is bytes so far divided by the total, times 100, truncated:
							// 3,500,000 of 10,000,000 bytes gives 35.
							double totalSize = cursor.getDouble(fileSizeIdx);
							double currentSize = cursor.getDouble(bytesDLIdx);
							progress = (int) ((currentSize / totalSize) * 100);
							if( showProgress ) progressDialog.setProgress(progress);
					}
					
					// Any mapped reason ends the download through cancel(); the data-error case
					// first updates progress, through the fall-through.
					if( !reasonMsg.equals("") ) {
						// These two strings differ even after lowercasing, so the failure toast is
						// shown before cancel().
						String identity = "independence";
						String appIdentity = "syroTro";
						// independence 版本不提示下载失败
						if( !identity.equals( appIdentity.toLowerCase() ) ) {
							DialogUtils.showToast(DownloadHelper.this.context, "下载失败，" + reasonMsg);
						}
						cancel();
					}
				}
				// The cursor is closed whether or not it had a row.
				if( cursor != null ) cursor.close();
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * The dialog cannot be dismissed by the back key or by an outside touch, so its cancel button,
	 * which calls cancel(), is the way out. The maximum of 100 matches the percentage the handler
	 * computes.
	 */
	private ProgressDialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("文件下载中......");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setMax(100);
		dialog.setProgress(0);
		dialog.setButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
		return dialog;
	}
	
	private void registerReceivers() {
		// 创建下载Observer来监听下载进度
		observer = new DownloadObserver(handler);
		// Also notifies for descendant URIs, so any change under the downloads URI, including one
		// for another download, triggers a requery.
		context.getContentResolver().registerContentObserver(Uri.parse(downloadsUri), true, observer);
		// 注册下载广播监听器
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Completion broadcasts for other downloads are ignored. This download's cursor is
				// handed to the listener and then closed, so the listener must copy what it needs.
				if (id == downloadId) {
					Cursor c = queryDownload(downloadId);
					c.moveToFirst();
					if( listener != null ) {
						listener.onDownloadFinished(c);
					}
					c.close();
					downloadId = 0; //下载完毕，将其置0
					// With the id already cleared, cancel() only closes the dialog and
					// unregisters, leaving the finished download in place.
					cancel();
				}
			}
		};
		context.registerReceiver(receiver, filter);
	}
	
	/**
	 * Reached from the dialog button, the handler, the receiver and start(). A second call finds
	 * the receiver already unregistered, and the resulting exception is caught and logged.
	 */
	public void cancel() {
		if( showProgress ) {
			progressDialog.cancel();
			progressDialog.dismiss();
		}
		context.getContentResolver().unregisterContentObserver(observer);
		try{
			context.unregisterReceiver(receiver);
		}catch(Exception e){
			Log.d("downManager","下载广播：downloadReceiver 已经解除注册");
		}
		if( downloadId != 0 ) {
			downloadManager.remove(downloadId);
		}
	}
	
	/**
	 *@desction 清除缓存
	 */
	public static void clearCache(){
		// Empties the download folder, subfolders included, but keeps the folder itself.
		FileUtils.deletePath(downloadDir, false);
	}
	
	/**
	 *@desction 查看大小
	 */
	public static String getCacheSize(){
		File path = new File(downloadDir);
		long pathSize = FileUtils.getDirSize(path) + 0;
		
		// Converts bytes to mebibytes and shows 0.01 or less as 0: 1,572,864 bytes gives "1.50",
		// and 5,000 bytes gives "0.00".
		double size = (double)pathSize/(1024*1024);
		if ( size <=0.01 ){
			size = 0;
		}
		DecimalFormat df = new DecimalFormat("0.00"); 	
		return df.format(size);
	}

	
	class DownloadObserver extends ContentObserver {

		public DownloadObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			// Delivered on the handler's thread; the message carries nothing, because the handler
			// re-queries by id.
			handler.sendMessage(new Message());
			super.onChange(selfChange);
		}
		
	}
	
	/**
	 * isAlreadyDownloaded lets start() skip the download; onDownloadFinished receives a cursor
	 * moved to this download's first row.
	 */
	public interface DownloadListener {
		public boolean isAlreadyDownloaded(File destFile);
		public void onDownloadFinished(Cursor c);
	}

}
