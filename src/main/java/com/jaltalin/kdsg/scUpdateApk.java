/*
 * Installs, deletes and locates an update package named by apkName under the path from
 * scpay.scGetResourcesPath, and reports free storage and a channel ID. When that path is inside an
 * app data directory, the package is first made readable and copied into the activity's files
 * directory before the system installer opens; otherwise the installer opens the file where it
 * lies. The channel ID comes from a META-INF manifest resource, then from a fenbaoid.o file, then
 * from a fixed fallback.
 */
package com.jaltalin.kdsg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class scUpdateApk {

	public static String apkName = "uc_kdsg_online.apk";
	
	public static void upDateApk() {
		String path = scpay.scGetResourcesPath();
		//判断当前目录是否是data目录
		if (path.indexOf("/data/data") != -1) {
			setDateApkPermissionsAndInstall();
		} else {
			File file = new File(path, apkName);
			if (file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				kdsg.GetAppContext().startActivity(intent);
			}
		}
	}

	public static void setDateApkPermissionsAndInstall(){
		String resoucePath = scpay.scGetResourcesPath();
		File file = new File(resoucePath, apkName);
		if (!file.exists()) {
			return;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			// A chmod failure is only logged, and the copy below still runs.
			String cmdString = "chmod 644 " + resoucePath + "/" + apkName;
            Runtime.getRuntime().exec(cmdString);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		try {
			is = new FileInputStream(resoucePath + "/" + apkName);
			System.out.println("file name = " + file.getName());
			// openFileOutput writes into the app's files directory under the same file name; any
			// read or write error returns before the installer starts.
			fos = kdsg.instance.openFileOutput(file.getName(),Context.MODE_WORLD_READABLE);
			
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e2) {
				}
			if (fos != null)
				try {
					fos.close();
				} catch (Exception e2) {
				}
		}
		
		// Installs from the resources path plus "/files/", which matches the copy target only when
		// the resources path is the app's data directory.
		String dirPathEx =scpay.scGetResourcesPath() + "/files/";
		File fileEx = new File(dirPathEx, apkName);
		if (!fileEx.exists()) {
			return;
		}

		//安装
		Intent installIntent = new Intent();
		installIntent.setAction(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(fileEx), "application/vnd.android.package-archive");
		kdsg.GetAppContext().startActivity(installIntent);
	}
	
	public static void delApk() {
		String resoucePath = scpay.scGetResourcesPath();
		// Clears three possible locations: the resources path joined with the package name, the
		// resources path itself and, for data paths, its files subfolder; missing files are
		// skipped.
		String dataPath = resoucePath + kdsg.instance.getAppPackageName();
		File file = new File(dataPath, apkName);
		if (file.exists()) {
			file.delete();
		}
		
		file = new File(resoucePath, apkName);
		if (file.exists()) {
			file.delete();
		}
		
		if (resoucePath.indexOf("/data/data") != -1) {
			String filePath = scpay.scGetResourcesPath() + "/files/";
			File eFile = new File(filePath, apkName);
			if (eFile.exists()) {
				eFile.delete();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public static int getAvailableSize() {
		File path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory();
        }
        else {
            path = Environment.getRootDirectory();
        }
        int size = 0;
        if (path.exists()) {
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();
	        // Free space in KB, e.g. 1,000,000 available blocks of 4096 bytes give 4,000,000;
	        // counts beyond the int range wrap when cast.
	        size = (int) (availableBlocks * blockSize / 1024);
        }
        return size;
	}

	public static String getFeoBao(int i) {
		String fenbaoId = fromMANIFESTINFOGetFenbaoID(); //返回值

		// Fallback order: the manifest value, then the fenbaoid.o integer, then "60003" when both
		// are null or empty.
		if (fenbaoId == null || fenbaoId.equals("")) {
			String assetsId = fromAssetsGetFenbaoID();
			if (assetsId != null && !assetsId.equals("")) {
				return assetsId;
			}
			//资源文件不存在，读不到资源中分包ID 返回一个特定ID
			fenbaoId = "60003";
		}
		return fenbaoId;
	}
	
	/**
	 * 从文件fenbaoid.o中读取分包ID
	 * @return 返回分包ID
	 */
	public static String fromAssetsGetFenbaoID() {
		String fenbaoId = "";
		try {
			File fenbao = new File(scpay.scGetResourcesPath(), "fenbaoid.o");
			if (fenbao.exists()) {
				OFileReader fr = new OFileReader(fenbao.getPath());
				// Only the first integer is read; if the file is missing, empty or unreadable, the
				// result stays empty.
				if (fr.hasMoreLine() && fr.getLineCount() > 0) {
					fenbaoId = String.valueOf(fr.readInteger());
					fr.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fenbaoId;
	}
	
	/**
	 * 从文件MANIFESTINFO.MF中读取分包ID
	 * @return 返回分包ID
	 */
	public static String fromMANIFESTINFOGetFenbaoID() {
		String fenbaoId = ""; //返回值
		String line = null;	//读取的行
		String key = null;
		int pos = -1;
		InputStream is = null;
		BufferedReader br = null;
		InputStreamReader isr = null;

		String resourceName = "META-INF/MANIFESTINFO.MF";
		is = kdsg.instance.getClassLoader().getResourceAsStream(resourceName);
		if (is == null) {
			return "";
		}

		key = "fenbao";//分包ID保存的字段名。
		try {
			isr = new InputStreamReader(is, "UTF-8");
			br = new BufferedReader(isr);
			line = br.readLine();
			// The text after "index=" on the first line picks the key, e.g. "index=2" makes the
			// loop look for a line "fenbao2=..." and return what follows the equals sign.
			pos = line.indexOf("index=") + "index=".length();
			key = key + line.substring(pos, line.length());


			while ((line = br.readLine()) != null) {
				if (line.indexOf("=") != -1 && key.equals(line.substring(0, line.indexOf("=")))) {
					fenbaoId = line.substring(line.indexOf("=") + 1, line.length());
					break;	//找到立刻退出
				}
			}
		} catch (Exception e) {
			// A missing first line or any read error ends up here and leaves the result empty, so
			// getFeoBao falls back.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return fenbaoId;
	}
	
	public static int getFeoBaoID() {
		return 60003;
	}
}
