// Stand-in for the Facebook SDK's session: no Facebook server is here, so login is an activity
// started for result whose answer authorizeCallback reads, and a dialog is a plain AlertDialog.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	public static final String LOGIN = "com.facebook.android.LOGIN";
	private static final int LOGIN_REQUEST = 0xFB;

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;
	private DialogListener mLoginListener;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	public String getAccessToken() { return mAccessToken; }
	public void setAccessToken(String token) { mAccessToken = token; }
	public long getAccessExpires() { return mAccessExpires; }
	public void setAccessExpires(long time) { mAccessExpires = time; }

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, DialogListener listener) {
		authorize(activity, new String[0], listener);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mLoginListener = listener;
		Intent intent = new Intent(LOGIN).putExtra("client_id", mAppId).putExtra("scope", permissions);
		// Here login always starts an activity for result with the LOGIN action, while the real
		// SDK logs in through the Facebook app or a web dialog.
		activity.startActivityForResult(intent, LOGIN_REQUEST);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST) return;
		String error = data == null ? null : data.getStringExtra("error");
		if (resultCode == Activity.RESULT_OK && error != null) {
			mLoginListener.onFacebookError(new FacebookError(error));
		} else if (resultCode == Activity.RESULT_OK) {
			long seconds = Long.parseLong(data.getStringExtra("expires_in"));
			setAccessToken(data.getStringExtra("access_token"));
			setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000);
			mLoginListener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED && error != null) {
			mLoginListener.onError(new DialogError(error));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			mLoginListener.onCancel();
		}
	}

	public void dialog(Context context, String action, final Bundle params, final DialogListener listener) {
		// OK returns the caller's own params, unlike the real web dialog, whose values come from
		// its redirect URL.
		new AlertDialog.Builder(context).setTitle(action)
				.setPositiveButton("OK", (dialog, which) -> listener.onComplete(params))
				.setNegativeButton("Cancel", (dialog, which) -> listener.onCancel())
				.show();
	}
}
