/*
 * Callbacks for SCHttp: Success gets the status and a response stream that is open only during the
 * call, and Error gets the exception.
 */
package com.jaltalin.kdsg;

import java.io.InputStream;

public interface SCHttpDelegate {
		public void Success(int code,InputStream stream);
		public void Error(Exception err);
}
