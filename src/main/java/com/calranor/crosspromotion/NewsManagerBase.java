package com.calranor.crosspromotion;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * Base of the news components: keeps the context, the tracking listener and the show counter,
 * and downloads a list of news ids, one integer a line.
 */
public abstract class NewsManagerBase {
	private static final String TAG = "NewsManagerBase";

	protected Context context;
	protected String packageName;
	protected DataTrackeringListener dataTrackingListener;
	protected int m_counter; // how many times this component has shown the news

	protected NewsManagerBase(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	public void setDataTrackingListener(DataTrackeringListener listener) {
		dataTrackingListener = listener;
	}

	/* False when the system reports low memory.*/
	protected boolean isMemoryCriteriaSatisfied(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return !memoryInfo.lowMemory;
	}

	/* Fetches the news on a worker thread, unless memory is low.*/
	public void startComponent() {
		if (!isMemoryCriteriaSatisfied(context))
			return;
		Log.v(TAG, getClass().getSimpleName() + " Started");
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchNewsFromServer();
			}
		}).start();
	}

	abstract void fetchNewsFromServer();

	abstract void downloadingCompleted(boolean isSuccess, Vector<Integer> vec_adsID);

	/* Reads the ids listed at URL and hands them to downloadingCompleted.*/
	protected void downloadNewsIDs(String URL) {
		Vector<Integer> vec_adsID = new Vector<Integer>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(URL).openStream()))) {
			for (String line; (line = reader.readLine()) != null; ) {
				if (line.trim().length() > 0)
					vec_adsID.add(Integer.parseInt(line.trim()));
			}
		} catch (Exception e) {
			Log.e(TAG, "downloading " + URL + " failed: " + e);
			downloadingCompleted(false, vec_adsID);
			return;
		}
		downloadingCompleted(true, vec_adsID);
	}
}
