package com.calranor.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Vector;

/**
 * Singleton that downloads the list of news ids and shows a badge with the number of ids newer
 * than the last one seen, kept in SharedPreferences. A tap on the badge shows the web news.
 */
public class InfoBadge extends NewsManagerBase {
	private String mURL; // url of the news id list
	private int mAlignment; // Gravity of the badge
	private Point mMargin = new Point(0, 0); // margins of the badge in px

	private static final String PREFS_ID_ADS_ID = "InfoBadge_ID"; // key of the highest seen news id
	private static final String PREFS_NAME = "InfoBadgePrefFile"; // unique file name to store data
	private static final String TAG = "InfoBadge";

	private static InfoBadge mObjInfoBadge = null; // single object of Info Badge.

	/* Set news list URL.*/
	public void setURL(String URL) {
		this.mURL = URL;
	}

	/* Set badge alignment, a Gravity value.*/
	public void setAlignment(int alignment) {
		this.mAlignment = alignment;
	}

	/* Set badge margins in px.*/
	public void setMargin(Point margin) {
		this.mMargin = margin;
	}

	private InfoBadge(Context context, String packageName) {
		super(context, packageName);
	}

	/**
	 * Replaces any existing instance. getInstance returns null until this has been called.
	 */
	public static void createInstance(Context context, String packageName) {
		mObjInfoBadge = new InfoBadge(context, packageName);
	}

	//Returns instance of InfoBadge.
	public static InfoBadge getInstance() {
		if (mObjInfoBadge == null) {
			Log.e(TAG, "Info Badge Instance is not created. : ");
		}
		return mObjInfoBadge;
	}

	@Override
	void fetchNewsFromServer() {
		downloadNewsIDs(mURL);
	}

	@Override
	void downloadingCompleted(boolean isSuccess, Vector<Integer> vec_adsID) {
		if (!isSuccess || vec_adsID.isEmpty())
			return;
		final SharedPreferences objSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int iPrevAdID = objSharedPreferences.getInt(PREFS_ID_ADS_ID, -1);
		int iNewCount = 0;
		for (int iAdID : vec_adsID) {
			if (iAdID > iPrevAdID)
				iNewCount++;
		}
		if (iNewCount == 0)
			return;
		final int iMaxAdID = Collections.max(vec_adsID);
		final String strCount = String.valueOf(iNewCount);
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final TextView badge = new TextView(activity);
				badge.setText(strCount);
				badge.setTextColor(Color.WHITE);
				badge.setBackgroundColor(Color.RED);
				badge.setPadding(8, 2, 8, 2);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, mAlignment);
				params.setMargins(mMargin.x, mMargin.y, mMargin.x, mMargin.y);
				badge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						objSharedPreferences.edit().putInt(PREFS_ID_ADS_ID, iMaxAdID).commit();
						((ViewGroup) badge.getParent()).removeView(badge);
						m_counter++;
						if (dataTrackingListener != null) {
							dataTrackingListener.onLogEvent("CrossPromotion : InfoBadge clicked");
						}
						WebNews.getInstance().showWebNewsDialog();
					}
				});
				activity.addContentView(badge, params);
			}
		});
	}
}
