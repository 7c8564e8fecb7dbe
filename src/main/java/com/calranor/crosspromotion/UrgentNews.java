package com.calranor.crosspromotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.Vector;

/**
 * Singleton that downloads the list of urgent news ids and shows the web news at once when the
 * highest id differs from the last one shown, kept in SharedPreferences.
 */
public class UrgentNews extends NewsManagerBase {
	private String mURL; // url of the urgent news id list

	private static final String PREFS_ID_ADS_ID = "UrgentNews_ID"; // key of the last shown urgent news id
	private static final String PREFS_NAME = "UrgentNewsPrefFile"; // unique file name to store data
	private static final String TAG = "UrgentNews";

	private static UrgentNews mObjUrgentNews = null; // single object of Urgent News.

	/* Set urgent news list URL.*/
	public void setURL(String URL) {
		this.mURL = URL;
	}

	private UrgentNews(Context context, String packageName) {
		super(context, packageName);
	}

	/**
	 * Replaces any existing instance. getInstance returns null until this has been called.
	 */
	public static void createInstance(Context context, String packageName) {
		mObjUrgentNews = new UrgentNews(context, packageName);
	}

	//Returns instance of UrgentNews.
	public static UrgentNews getInstance() {
		if (mObjUrgentNews == null) {
			Log.e(TAG, "Urgent News Instance is not created. : ");
		}
		return mObjUrgentNews;
	}

	@Override
	void fetchNewsFromServer() {
		downloadNewsIDs(mURL);
	}

	@Override
	void downloadingCompleted(boolean isSuccess, Vector<Integer> vec_adsID) {
		if (!isSuccess || vec_adsID.isEmpty())
			return;
		int iAdID = Collections.max(vec_adsID);
		SharedPreferences objSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (objSharedPreferences.getInt(PREFS_ID_ADS_ID, -1) == iAdID || !WebNews.getInstance().isNewsAvailable())
			return;
		objSharedPreferences.edit().putInt(PREFS_ID_ADS_ID, iAdID).commit();
		m_counter++;
		if (dataTrackingListener != null) {
			dataTrackingListener.onLogEvent("CrossPromotion : UrgentNews shown");
		}
		WebNews.getInstance().showWebNewsDialog();
	}
}
