/*
 * Shared helper that makes blocking HTTP GET and POST calls through HttpURLConnection, with
 * 30-second connect and read timeouts, and reports results to an SCHttpDelegate. Success receives
 * the status code and the open response stream, which is closed as soon as Success returns, so the
 * body must be read inside the callback. Any exception goes to Error instead, and the connection
 * is disconnected in every case. The calls run on the caller's thread, and Android rejects network
 * access on the main thread.
 */
package com.jaltalin.kdsg;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SCHttp {
		private static SCHttp s_instance = null;
		public static SCHttp sharedInstance(){
			if(s_instance == null){
				s_instance = new SCHttp();
			}
			return s_instance;
		}
		
		public void HttpGet(String url,SCHttpDelegate delegate){
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setReadTimeout(30*1000);
	            conn.setConnectTimeout(30*1000);
	            conn.setDoInput(true);
	            conn.setDoOutput(false);
	            conn.setRequestMethod("GET");
	            conn.setRequestProperty("Accept-Charset", "utf-8"); 
				int responseCode = conn.getResponseCode();
				// getInputStream throws for 4xx and 5xx statuses, so those responses reach Error
				// rather than Success.
				InputStream inStream = conn.getInputStream();
				if(delegate != null){
					delegate.Success(responseCode, inStream);
				}
				inStream.close();
            }
			catch (Exception e) {
				// If Success itself throws, that exception also lands here and Error is called
				// after Success.
				if(delegate != null){
					delegate.Error(e);
				}
				e.printStackTrace();
            }
            finally{
            	if(conn != null){
            		conn.disconnect();
            	}
            }
		}
		
		public void HttpPost(String url,String data,SCHttpDelegate delegate){
			HttpURLConnection conn = null;
			try {
			   // data must be non-null; a null body throws here and is reported to Error before
			   // any connection is opened.
			   byte[] dataBytes = data.getBytes("utf-8");
			   URL urlT = new URL(url);
			   conn = (HttpURLConnection) urlT.openConnection();
			   conn.setReadTimeout(30*1000);
	           conn.setConnectTimeout(30*1000);
	           conn.setDoInput(true);
	           conn.setDoOutput(true);
	           conn.setRequestMethod("POST");
	           conn.setUseCaches(false);
	           conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
	           // Content-Length counts UTF-8 bytes, not characters: "a=中" is 3 characters but 5
	           // bytes.
	           conn.setRequestProperty("Content-Length", String.valueOf(dataBytes.length));
	           conn.setRequestProperty("Accept-Charset", "utf-8"); 
	           // The body is written and closed before getResponseCode, which is what sends the
	           // request and waits for the reply.
	           OutputStream os = conn.getOutputStream();
	           os.write(dataBytes,0,dataBytes.length);
	           os.flush();
	           os.close();
			   int responseCode = conn.getResponseCode();
			   InputStream inStream = conn.getInputStream();
			   if(delegate != null){
				   delegate.Success(responseCode, inStream);
			   }
			   inStream.close();
            }
			catch (Exception e) {
				if(delegate != null){
					delegate.Error(e);
				}
				e.printStackTrace();
            }
            finally{
            	if(conn != null){
            		conn.disconnect();
            	}
            }
		}
}
