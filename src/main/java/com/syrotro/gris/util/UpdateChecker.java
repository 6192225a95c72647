/*
 * Checks for a newer app version. check downloads a version XML file, parseVersionFile reads it
 * into a Version, and a Handler then compares each listed Android version with the installed
 * versionName. The first newer version opens a dialog whose update button downloads and installs
 * the APK from a URL built from that version. One shared instance holds the context, the manual
 * flag and the parsed Version. getInstance replaces the context and the flag on each call, so the
 * last caller's values apply to a check that is still running.
 */
package com.syrotro.gris.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.gris.R;
import com.syrotro.gris.download.DownloadHelper;
import com.syrotro.gris.download.ElecDocFileHelper;
import com.syrotro.gris.module.AVersion;
import com.syrotro.gris.module.AndroidVersionInfo;
import com.syrotro.gris.module.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateChecker {
	private static UpdateChecker instance;
	private Context context;
	/**
	 * When true, the version download shows its progress and a toast reports that the current
	 * version is already the newest.
	 */
	private boolean manualCheck;
	private Version version;

	public synchronized static UpdateChecker getInstance(Context context,
			boolean manual) {
		if (UpdateChecker.instance == null) {
			UpdateChecker.instance = new UpdateChecker();
		}
		instance.context = context;
		instance.manualCheck = manual;
		return instance;
	}

	public void check() {
		fetchVersionFile();
	}

	/**
	 * 判断一个版本号是否大于另一个版本,方法返回 version_a>version_b
	 */
	public boolean isNewerThan(String version_a, String version_b) {
		boolean flag = false;
		// Parts are compared as integers from left to right, and a missing part of the shorter
		// version counts as 0. subVersionA holds version_b. Example: isNewerThan("1.2.1", "1.2")
		// reaches the third part, compares 0 with 1 and returns true; isNewerThan("1.10", "1.9")
		// returns true because 10 > 9 as numbers; equal versions return false.
		String[] subVersionA = version_b.split("\\.");
		String[] subVersionB = version_a.split("\\.");
		int lengthA = subVersionA.length;
		int lengthB = subVersionB.length;
		// The loop covers the longer version's parts and always parses them, so an empty or
		// non-numeric part there throws NumberFormatException; an empty part in the shorter
		// version counts as 0.
		if (lengthB >= lengthA) {
			for (int i = 0; i < lengthB; i++) {
				int valueA = 0;
				if (i < subVersionA.length && !TextUtils.isEmpty(subVersionA[i])) {
					valueA = Integer.parseInt(subVersionA[i]);
				}
				int valueB = Integer.parseInt(subVersionB[i]);
				if (valueA < valueB) {
					flag = true;
					break;
				} else if (valueA > valueB) {
					break;
				}
			}
		} else {
			for (int i = 0; i < lengthA; i++) {
				int valueB = 0;
				if (i < subVersionB.length && !TextUtils.isEmpty(subVersionB[i])) {
					valueB = Integer.parseInt(subVersionB[i]);
				}
				int valueA = Integer.parseInt(subVersionA[i]);
				if (valueA < valueB) {
					flag = true;
					break;
				} else if (valueA > valueB) {
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 展示对话框
	 */
	private void showUpdateDialog(final Context context, String msg,
			final String androidVersion) {

		new AlertDialog.Builder(context)
				.setTitle(ContextHolder.getString2(R.string.check_new_version))
				.setMessage(msg)
				.setNegativeButton(ContextHolder.getString2(R.string.update),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The APK URL is the configured prefix, then the chosen version, a
								// slash and the APK name, so the version string becomes a path
								// segment.
								String downloadUrl = ContextHolder.getString2(R.string.app_download_url_front)
										+ androidVersion
										+ "/"
										+ ContextHolder.getString2(R.string.apk_name);
								Log.d("downloadUrl", downloadUrl);
								DownloadHelper downloader = new DownloadHelper(
										context, Uri.parse(downloadUrl))
										.setListener(new DownloadHelper.DownloadListener() {
											@Override
											public boolean isAlreadyDownloaded(
													File downloadFile) {
												return false;
											}

											@Override
											public void onDownloadFinished(
													Cursor cursor) {
												int filenameIdx = cursor
														.getColumnIndex("local_uri");
												Intent intent = new Intent(
														Intent.ACTION_VIEW);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												String filePath = cursor
														.getString(filenameIdx);
												// The install reads the APK from
												// DownloadHelper.downloadDir by name; the cursor
												// path only shows whether a file was saved, and a
												// missing path shows a failure toast instead.
												if (filePath != null) {
													ElecDocFileHelper
															.installApkFile(
																	context,
																	DownloadHelper.downloadDir,
																	ContextHolder.getString2(R.string.apk_name));
												} else {
													DialogUtils
															.showToast(
																	context,
																	ContextHolder.getString2(R.string.update_falure_tip));
												}
											}

										});
								downloader.start();
								dialog.cancel();
								dialog.dismiss();

							}
						})
				.setPositiveButton(ContextHolder.getString2(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();// 不更新系统继续用当前版本操作
								dialog.dismiss();// 隐藏对话框
							}
						}).show();

	}

	/**
	 * 获取版本文件保存到本地
	 */
	private void fetchVersionFile() {
		DownloadHelper downloadHelper = new DownloadHelper(context,
				Uri.parse(context.getResources().getString(
						R.string.app_version_update_url)));
		downloadHelper
				.setListener(new com.syrotro.gris.download.DownloadHelper.DownloadListener() {
					@Override
					public boolean isAlreadyDownloaded(File downloadFile) {
						return false;
					}

					@Override
					public void onDownloadFinished(Cursor cursor) {
						int filenameIdx = cursor
								.getColumnIndex("local_uri");
						String filepath = cursor.getString(filenameIdx);
						// The downloaded file's local_uri is turned back into a Uri so that its
						// path can be opened as a file.
						Uri xmlUri = Uri.parse(filepath);
						parseVersionFile(xmlUri, context);
					}
				});
		downloadHelper.setTitle(ContextHolder.getString2(R.string.check_is_update_now))
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Automatic checks run silently, without a progress dialog.
		if (!manualCheck) {
			downloadHelper.setShowProgress(false);
		}
		downloadHelper.start();
	}

	/**
	 * 使用PULL解析xml文件，获取版本信息
	 */
	private void parseVersionFile(Uri xmlUri, Context context) {
		FileInputStream in = null;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			in = new FileInputStream(xmlUri.getPath());
			pullParser.setInput(in, null);
			int eventType = pullParser.getEventType();
			version = new Version();
			// Every listed version is compared against the installed app's versionName.
			version.setCurrClientVersionNo(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
			List<AVersion> aVersionList = new ArrayList<AVersion>();
			Map<String, AndroidVersionInfo> androidVersionInfoMap = new HashMap<String, AndroidVersionInfo>();
			// Expected layout: an android-info-list of info elements, each with an android-version
			// attribute and text, and a version-bind of version elements, each with
			// android-version and server-version children. Each inner loop advances until it
			// reaches its matching end tag.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& "android-info-list".equals(pullParser.getName())) {
					while (!(eventType == XmlPullParser.END_TAG && "android-info-list"
							.equals(pullParser.getName()))) {
						if (eventType == XmlPullParser.START_TAG
								&& "info".equals(pullParser.getName())) {
							String androidVersionNo = pullParser
									.getAttributeValue(null, "android-version");
							String info = pullParser.nextText();
							AndroidVersionInfo appVerInfo = new AndroidVersionInfo();
							appVerInfo.setVersionInfo(info);
							appVerInfo.setVersionNo(androidVersionNo);
							// Keyed by version string, so a repeated android-version replaces the
							// earlier info.
							androidVersionInfoMap.put(androidVersionNo,
									appVerInfo);
						}
						eventType = pullParser.next();
					}
				}

				if (eventType == XmlPullParser.START_TAG
						&& "version-bind".equals(pullParser.getName())) {
					while (!(eventType == XmlPullParser.END_TAG && "version-bind"
							.equals(pullParser.getName()))) {
						if (eventType == XmlPullParser.START_TAG
								&& "version".equals(pullParser.getName())) {
							AVersion aVersion = new AVersion();
							while (!(eventType == XmlPullParser.END_TAG && "version"
									.equals(pullParser.getName()))) {
								// Text and other nameless events are skipped; only named start
								// tags are inspected.
								if (pullParser.getName() != null) {
									if (eventType == XmlPullParser.START_TAG
											&& "android-version"
													.equals(pullParser
															.getName())) {
										String android_version = pullParser
												.nextText();
										aVersion.setAndroid_version(android_version);
									}
									if (eventType == XmlPullParser.START_TAG
											&& "server-version"
													.equals(pullParser
															.getName())) {
										String server_version = pullParser.nextText();
										aVersion.setServer_version(server_version);
									}
								}

								eventType = pullParser.next();
							}
							// A version element that lacks a child is still added, without that
							// value being set.
							aVersionList.add(aVersion);
						}
						eventType = pullParser.next();
					}
				}
				eventType = pullParser.next();
			}
			version.setAversionList(aVersionList);
			version.setAndroidVersionInfoMap(androidVersionInfoMap);
			// Comparison and dialogs run in the handler, on the thread whose Looper it was created
			// with, not inside this download callback.
			handler.sendEmptyMessage(0);
		} catch (XmlPullParserException e) {
			DialogUtils.showToast(context, ContextHolder.getString2(R.string.version_read_tip));
		} catch (IOException e) {
			DialogUtils.showToast(context,ContextHolder.getString2(R.string.version_load_tip));
		}catch (Exception e) {
			DialogUtils.showToast(context,ContextHolder.getString2(R.string.version_load_tip));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Created along with the singleton, so it delivers messages on the thread that first built the
	 * instance.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<AVersion> aversions = version.getAversionList();
			int size = aversions.size();
			for (int i = 0; i < size; i++) {
				Log.i("UpdateManager", "android_version: "
						+ aversions.get(i).getAndroid_version()
						+ " server_version"
						+ aversions.get(i).getServer_version());

				// Versions are checked in file order and the loop stops at the first newer one, so
				// the order in the file decides which update is offered.
				String serverVersionNo = aversions.get(i).getAndroid_version();
				String currClientVersionNo = version.getCurrClientVersionNo();
				boolean isNewer = isNewerThan(serverVersionNo, currClientVersionNo);
				if (isNewer) {
					// The info map is looked up by the same version string, so each version-bind
					// entry needs a matching info element.
					AndroidVersionInfo androidVerInfor = version.getAndroidVersionInfoMap().get(serverVersionNo);
					// 展示与当前版本不一致的升级信息
					showUpdateDialog(context,androidVerInfor.getVersionInfo(),serverVersionNo);
					break;
				} else if (manualCheck && i == size - 1) {
					DialogUtils.showToast(context,ContextHolder.getString2(R.string.cur_version_is_newest));
				}
			}

		}

	};
}
