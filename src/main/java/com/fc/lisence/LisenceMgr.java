/*
 * Finds, AES-decrypts and parses a license file into a LisenceInfo, then reports the outcome in a
 * modal dialog. The static initializer and the checkLisence overloads without a path choose the
 * file: /cache/config/license.data when it is a readable regular file, otherwise the same name
 * under external storage. The chosen path is kept in shared static state. The decrypted text must
 * hold at least five ';'-separated "name:value" entries in a fixed order. Check results go to tip,
 * which can finish the calling Activity or open an activation screen.
 */
package com.fc.lisence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.VPDJni;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LisenceMgr {

	static final String TAG = "lisence";

	static String lisenceFileSourceName = "license.properties";
	static String defaultLisenceFileName = "license.data";
	
	/**
	 * Path of the license file in use; getLisenceData() reads whatever the last scan chose.
	 */
	static String defaultLisenceFile = "";
		
	/* pkey to Encrypt aes 16 bytes */
	static String key = "YOUR_16_BYTE_KEY";

	/**
	 * SimpleDateFormat is not thread-safe; every use here runs inside a method synchronized on
	 * this class.
	 */
	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	static String tipError = "您的系统未配置正确! ";

	static String tipDemo = "该版本是demo版本，试用期至 ";

	static String tipDemoOfDate = "对不起，您的demo版本已过期! ";

	static String tipNotActived = "对不起，您的版本未激活! ";

	static {
		// Must be set before the scan, which tests this path first.
		defaultLisenceFile = getConfigDirectory()+defaultLisenceFileName;
		scanLicenseFilePath(true);
	}
	
	private static void scanLicenseFilePath() {
		scanLicenseFilePath(false);
	}

	/*
	 * Uses /cache/config/license.data if it is readable, otherwise falls back
	 * to the external storage root path
	 */
	private static void scanLicenseFilePath(boolean firsttime) {
		try {
			File file1 = new File(defaultLisenceFile);
			// A path already chosen is kept while it stays readable, even the external-storage
			// one, so a later /cache/config file is not picked up.
			if (isFileExist(file1)) {
				if(firsttime)
				Log.d(TAG, "set lisence directory = "+"/cache/config");
			} else {
				defaultLisenceFile = getConfigDirectory()+defaultLisenceFileName;
				File file2 = new File(defaultLisenceFile);
				if (isFileExist(file2)) {
					Log.d(TAG, "set lisence directory = "+"/cache/config");
				} else {
					defaultLisenceFile = getExternalStorageDirectoryBak()+defaultLisenceFileName;
					Log.d(TAG, "/cache/config not exist , set lisence directory = "+getExternalStorageDirectoryBak());
				}
			}
		} catch(Exception e) {
			// Any exception while probing also falls back to external storage.
			defaultLisenceFile = getExternalStorageDirectoryBak()+defaultLisenceFileName;
			Log.e(TAG, "/cache/config not exist , set lisence directory = "+getExternalStorageDirectoryBak()+e);
		}
	}

	private static boolean isFileExist(File file) {
		// A directory or an unreadable file with the same name counts as absent.
		if (file.exists() && file.canRead() && file.isFile()) {
			return true;
		}
		return false;
	}

	private static String getConfigDirectory() {
		return "/cache/config/";
	}
	
	private static String getExternalStorageDirectoryBak() {
		return Environment.getExternalStorageDirectory()+"/";
	}

	/**
	 * @category 将激活需要的信息加密后，写入到指定的路径中
	 */
	@Deprecated
	public static String makeLisenceFile() {
		return makeLisenceFile(getExternalStorageDirectoryBak());
	}

	/**
	 * @category 将激活需要的信息加密后，写入到指定的路径中
	 */
	@Deprecated
	public static String makeLisenceFile(String lisenceFilePath) {
		// Reads the plain source from the directory, encrypts it and writes license.data beside
		// it. The return value is what lisenceStr held when the steps stopped, for example empty
		// when the read fails.
		String lisenceStr = "";
		if(!lisenceFilePath.endsWith("/")){
			lisenceFilePath += "/";
		}
		try {
			lisenceStr = SDcradService.readFile(lisenceFilePath + lisenceFileSourceName);
			lisenceStr = AES.Encrypt(lisenceStr, key);
			SDcradService.saveToSDCard(lisenceFilePath + defaultLisenceFileName,
					lisenceStr);
			Log.d(TAG, "save lisence file success");
		} catch (Exception e) {
			Log.e(TAG, "save lisence file fail : " + e);
		}
		return lisenceStr;

	}

	/**
	 * @category 读取指定路径的加密后的激活文件，并返回激活结果的字符串
	 */
	private static String getLisenceStr(String lisenceFilePath) {
		String str = "";
		try {
			String temp = SDcradService.readFile(lisenceFilePath);
			// Read or decrypt failures are logged and leave an empty string, which
			// getLisenceDataInner treats as no license.
			str = AES.Decrypt(temp, key);
		} catch (Exception e) {
			Log.e(TAG, "read lisence file fail : " + e);
		}
		return str;
	}

	/**
	 * @category 检查系统是否被激活
	 */
	public synchronized static LisenceInfo checkLisence(Context context) {
		scanLicenseFilePath();
		return checkLisence(context, defaultLisenceFile, false);
	}

	/**
	 * @category 检查系统是否被激活
	 */
	public synchronized static LisenceInfo checkLisence(Context context,
			String lisenceFilePath) {
		return checkLisence(context, lisenceFilePath, false);
	}

	/**
	 * @category 检查系统是否被激活
	 */
	public synchronized static LisenceInfo checkLisence(Context context,
			boolean ignoreActiveStatus) {
		scanLicenseFilePath();
		return checkLisence(context, defaultLisenceFile, ignoreActiveStatus);
	}

	/**
	 * @category 检查系统是否被激活
	 * @param context
	 *            调用者的context
	 * @param lisenceFilePath
	 *            license文件的路径,包括文件的全名
	 * @param ignoreActiveStatus
	 *            在系统未激活的情况下，是否不提示并跳过激活跳转
	 * @return 是否激活的返回值，检查成功的情况下返回映射的对象LisenceInfo
	 */
	public synchronized static LisenceInfo checkLisence(Context context,
			String lisenceFilePath, boolean ignoreActiveStatus) {
		// Null means the file is missing, unreadable or malformed; the error dialog finishes the
		// caller, yet a default instance is still returned so callers never get null.
		LisenceInfo ali = getLisenceDataInner(lisenceFilePath);
		if (ali == null) {
			tip(context, tipError, true, false);
			ali = new LisenceInfo();
		} else if (ali.isDemo()) {
			// df parses to midnight at the start of the expiry day, so on that day itself the
			// check already fails and the expired dialog is shown.
			if (ali.getDemoValidDate().after(new Date())) {
				tip(context, tipDemo + ali.getDemoValidDateStr(), false, false);
			} else {
				tip(context, tipDemoOfDate, true, false);
			}
		} else if (ali.isNeedCheckActive()) {
			Log.d(TAG, "checking the active status...");
			int ret = getActiveStatus();
			if (ret == 0) {
				Log.d(TAG, "this app is actived");
			} else {
				Log.d(TAG, "this app is not actived");
				// Suppresses only this dialog; error and demo dialogs still appear.
				if (!ignoreActiveStatus) {
					tip(context, tipNotActived, true, true);
				}
			}
		} else {
			Log.d(TAG, "skip checking the active status");
		}
		return ali;
	}

	/**
	 * @category 返回加密文件中的解密后的激活信息
	 * @return 返回LisenceInfo对象
	 */
	public synchronized static LisenceInfo getLisenceData() {
		// Does not rescan, unlike checkLisence(Context).
		LisenceInfo ali = getLisenceDataInner(defaultLisenceFile);
		if (ali == null)
			return new LisenceInfo();
		else
			return ali;
	}

	/**
	 * @category 返回加密文件中的解密后的激活信息
	 * @param lisenceFilePath
	 *            加密文件的路径
	 * @return 返回LisenceInfo对象
	 */
	public synchronized static LisenceInfo getLisenceData(String lisenceFilePath) {
		LisenceInfo ali = getLisenceDataInner(lisenceFilePath);
		if (ali == null)
			return new LisenceInfo();
		else
			return ali;
	}

	private synchronized static LisenceInfo getLisenceDataInner(
			String lisenceFilePath) {
		String lisenceStr = getLisenceStr(lisenceFilePath);
		if (lisenceStr == null || "".equals(lisenceStr))
			return null;
		String[] lisencestrs = lisenceStr.split(";");
		// Entries beyond the fifth are ignored.
		if (lisencestrs.length < 5)
			return null;
		try {
			LisenceInfo ali = new LisenceInfo();
			// Each value is the text between the first and second colon. An entry without a colon
			// throws, which is caught and turns into null. Boolean.valueOf yields true only for
			// "true", ignoring case.
			boolean demo = Boolean.valueOf(lisencestrs[0].split(":")[1].trim())
					.booleanValue();
			String demoValidDateStr = lisencestrs[1].split(":")[1].trim();
			Date demoValidDate = df.parse(demoValidDateStr);
			String server = "http://"+lisencestrs[2].split(":")[1].trim();
			boolean needCheckActiveStatus= Boolean.valueOf(lisencestrs[3].split(":")[1].trim()).booleanValue();
			Log.d(TAG, "needCheckActiveStatus="+needCheckActiveStatus);
			String userPath = lisencestrs[4].split(":")[1].trim();
			ali.setDemo(demo);
			ali.setDemoValidDate(demoValidDate);
			ali.setDemoValidDateStr(demoValidDateStr);
			ali.setServer(server);
			ali.setNeedCheckActive(needCheckActiveStatus);
			ali.setUserPath(userPath);
			return ali;
		} catch (Exception e) {
			Log.e(TAG, "parse lisence file fail : " + e);
			return null;
		}
	}

	/**
	 * @category 获取激活结果
	 * @return 返回0为激活，返回其他为未激活
	 */
	private static int getActiveStatus() {
		try {
			// Loaded reflectively at call time.
			Object x = Class.forName("android.os.VPDJni").newInstance();
			return ((VPDJni) x).isActivated();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "getActiveStatus fail : ClassNotFound");
			// When the class cannot be loaded or instantiated, 0 is returned, which checkLisence
			// reads as activated.
			return 0;
		} catch (InstantiationException e) {
			Log.e(TAG, "getActiveStatus fail : InstantiationException");
			return 0;
		} catch (IllegalAccessException e) {
			Log.e(TAG, "getActiveStatus fail : IllegalAccess");
			return 0;
		}
	}

	/**
	 * @category 用对话框显示激活结果信息，并作出相应的退出或激活跳转
	 */
	private static void tip(Context context, String msg, boolean needExit,
			boolean jump) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the only way out is the single positive button.
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// If needExit is set, context must be an Activity, since it is cast to
						// one.
						if (jump) {
							if (context != null) {
								try {
									Intent mIntent = new Intent();
									// open the activation page of the settings app
									mIntent.setComponent(new ComponentName(
											"com.fc.setting",
											"com.fc.setting.FCSettingActivity"));
									// A new-task flag lets startActivity work from a context that
									// is not an Activity.
									mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mIntent.putExtra("tag", "JUMPACTIVE");
									context.startActivity(mIntent);
								} catch (Exception e) {
									Log.e(
											TAG,
											"the apk SET-FG-TV may not installed correct "
													+ e);
								}
								if (needExit)
									((Activity) context).finish();
								return;
							} else {
								return;
							}
						}
						if (needExit && context != null)
							((Activity) context).finish();
					}

				});
		AlertDialog alert = builder.create();
		// show returns at once, so checkLisence has already returned before the user taps and the
		// Activity is finished.
		alert.show();
	}

}
