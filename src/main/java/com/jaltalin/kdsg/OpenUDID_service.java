/*
 * Binder service that answers every transaction by echoing back the int read first from the
 * request, then the "openudid" string kept in private preferences, or null if none is stored.
 */
package com.jaltalin.kdsg;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDID_service extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new Binder() {
			@Override
			public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				final SharedPreferences preferences = OpenUDID_service.this.getSharedPreferences("openudid_prefs", MODE_PRIVATE);
				reply.writeInt(data.readInt());
				reply.writeString(preferences.getString("openudid", null));
				return true;
			}
		};
	}
}
