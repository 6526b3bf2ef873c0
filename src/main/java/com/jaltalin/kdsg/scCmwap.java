/*
 * Static device and network probes that the game reads through the kdsg.instance context: proxy
 * detection for the mobile connection, a Wi-Fi check, a MAC address parsed from a shell command,
 * the OpenUDID, a resolution-based asset name and the phone brand. Each method stands alone, but
 * those that use system services need kdsg.instance to be set, so they must run after the
 * activity's onCreate.
 */
package com.jaltalin.kdsg;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class scCmwap {

    /**
     * Returns a space-separated "flag host port" string; every case except a connected mobile
     * network whose extra info contains "cmwap" yields "0 0 0".
     */
    public static String isCMWAP() {
        NetworkInfo myNetInfo = ((ConnectivityManager)(kdsg.instance.getSystemService(Context.CONNECTIVITY_SERVICE))).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (myNetInfo == null || myNetInfo.getState() != NetworkInfo.State.CONNECTED) {
            return "0 0 0";
        }

        String extraInfo = myNetInfo.getExtraInfo();
        if (extraInfo == null) {
            return "0 0 0";
        }

        if (extraInfo.contains("cmwap")) {
            return "1" + " 10.0.0.172" + " 80";
        }

        return "0 0 0";
    }

    public static Cursor cursor_need;
    public static Uri APN_TABLE_URI;
    public boolean checkWifi() {

        boolean isNet = true;

        ConnectivityManager Cwm = (ConnectivityManager)kdsg.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] networkInfo = Cwm.getAllNetworkInfo();

        // Only connected networks change the flag, and the last connected one in array order wins;
        // with none connected the result stays true.
        for (int i = 0; i < networkInfo.length; i++) {

            if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {

                if(networkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE)
                    isNet = false;

                if(networkInfo[i].getType() == ConnectivityManager.TYPE_WIFI)
                    isNet = true;


                continue;
            }
        }

        return isNet;
    }

    public static String getMac() {

        // callCmd yields the first output line that contains "HWaddr", null if no line matches, or
        // "" if the command cannot run.
        String str = callCmd("busybox ifconfig", "HWaddr");

        if (str == null) {
            return "网络出错，请检查网络";
        }

        if (str.length() > 0 && str.contains("HWaddr") == true) {
            // Takes the text after the "HWaddr" marker without the line's last character, then
            // strips spaces and colons, e.g. "...HWaddr 00:11:22:33:44:55 " becomes
            // "001122334455".
            String Mac = str.substring(str.indexOf("HWaddr") + 6, str.length() - 1);

            Log.i("test", "Mac:" + Mac + " Mac.length: " + Mac.length());

            if (Mac.length() > 1) {
                String[] tmpArry = Mac.replaceAll(" ", "").split(":");
                str = "";
                for(int i = 0;i < tmpArry.length; i++)
                {
                    str = str + tmpArry[i];
                }

            }

            Log.i("test", str + " result.length: " + str.length());
        }

        return str;
    }

    public static String getOpenUDID()
    {

        if(OpenUDID_manager.isInitialized())
        {
            return OpenUDID_manager.getOpenUDID();
        }

        // Returns the four-letter text "null", not a null reference, when the manager is not
        // initialised.
        return "null";

    }
    public static String callCmd(String cmd,String filter) {
        String result = "";
        String line = "";
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader (is);

            // Lines before the first match are only logged; if the stream ends without a match,
            // line is null and so is the result.
            while ((line = br.readLine ()) != null && line.contains(filter)== false) {
                Log.i("test","line: " + line);
            }

            result = line;
            br.close();
            proc.destroy();
            Log.i("test","result: " + result);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getAppName()
    {
        String result = "KDSG";

        int h,w;
        w = kdsg.instance.getWindowManager().getDefaultDisplay().getWidth();
        h = kdsg.instance.getWindowManager().getDefaultDisplay().getHeight();
        if(kdsg.instance.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            // In portrait, the XOR swap exchanges width and height so the checks below see
            // landscape-style sizes, e.g. a reported 720x1280 becomes 1280x720.
            w = w^h;
	       h = w^h;
	       w = w^h;
        }
        if(w>=1280&&h>=800)
        {
            result = "KDSG_ANDR1280x800";
        } else if(w>=1280&&h>=720) {
            result = "KDSG_ANDR1280x720";
        } else if(w>=960&&h>=640) {

        	// 按高度640等比缩放后的宽度
        	int w2 = (int)Math.ceil((float)w / h * 640f);
        	
        	if(w2 >= 960) {	
                result = "KDSG_ANDR960x640";
        	}
        	else
        	{		
        		result = "KDSG_ANDR800x480"; //800x480
        	}
        	
        } else if(w>=960&&h>=540) {
            result = "KDSG_ANDR960x540";
        } else {
            result = "KDSG_ANDR800x480";
        }

        // Every result gets the "_UC" suffix, e.g. "KDSG_ANDR1280x720_UC".
        result =  result + "_UC";
        return result;
    }

    public static String getPhoneInfo()
    {
        String result = "";

        String brand = Build.BRAND;

        if(brand==null)
        {
            result = "";
        }
        else
        {
            result = brand;
        }
        return result;
    }

    public static int isEmulator()
    {
        return 0;
    }

    public static int getAppPlatformType()
    {
        return 500;
    }

}
