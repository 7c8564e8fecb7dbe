package com.calranor.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Singleton that loads the news page in a WebView and reads the page's numeric id through a
 * JavaScript prompt. That id is compared with the last shown id, kept in SharedPreferences, to
 * decide whether the news is new.
 */
public class WebNews extends NewsManagerBase {
	private String mURL; // web url
	private WebView mWebView;
	private long mUpdateInterval;
	private Timer mTimer;
	 
	private boolean mIsNewsAvailable, mHasNewWebNews;	
	
	private static final String PREFS_ID_ADS_ID = "WebNews_ID"; // key of the last shown web news id
	private static final String PREFS_NAME = "WebNewsPrefFile"; // unique file name to store data
	private static final String TAG = "WebNews";
	private static final String JS_BRIDGE = "MY_JS"; // prompt message used to pass the version from javascript

	private  int mCurAdOnServer; // Current web News Id available on server.
	private static WebNews mObjWebNews = null; // single object of Web News.

	public boolean isNewsAvailable(){return mIsNewsAvailable;} // check web news is fetched yet.
	
	public boolean hasNewWebNews(){return mHasNewWebNews;} // check if there is any new web News from last web news shown.
	
	/* Set web news URL.*/
	public void setURL(String URL){
		this.mURL = URL;
	}

	/* Set update interval of web News.*/
	public void setMinimumUpdateIntervalSeconds(long updateInterval){
		this.mUpdateInterval = updateInterval;
	}
	private WebNews(Context context, String packageName){
		super(context, packageName);		
		SharedPreferences objSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
		int iPrevAdID = objSharedPreferences.getInt(PREFS_ID_ADS_ID, -1);
		// With no stored id (the default of -1), news counts as new until a dialog has been shown
		// once.
		mHasNewWebNews = iPrevAdID == -1;
		mIsNewsAvailable = false;
		mCurAdOnServer = -1;
	}
	
	/**
	 * Replaces any existing instance and stops its fetches. getInstance returns null until this
	 * has been called.
	 */
	public static void createInstance(Context context, String packageName){
		if(mObjWebNews !=null){
			if(mObjWebNews.mTimer != null) mObjWebNews.mTimer.cancel();
			mObjWebNews = null;
		}
		mObjWebNews = new WebNews(context,packageName);
	}	
	
	private void createWebView(){
		try
		{
		mWebView = new WebView(context);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//to receive call from javascript
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		      {
				// Only prompts whose message is JS_BRIDGE are consumed here. Confirming the result
				// answers the prompt without showing a dialog; every other prompt gets the default
				// handling.
				if (JS_BRIDGE.equals(message))
				{
					receiveVersionFromJs(defaultValue);
					result.confirm();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
		      }
			});
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url)
		      {
				Log.v(TAG,"onPageFinished");
		       // Call the javascript function
				 view.loadUrl("javascript:prompt('" + JS_BRIDGE + "', document.getElementById('version').innerHTML);");
		      }
			
			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon)
		      {
		    	  Log.v(TAG,"onPageStarted ");
		    	  // This is set when loading starts, not when the version arrives. isNewsAvailable
		    	  // can therefore be true while mCurAdOnServer is still -1.
		    	  mIsNewsAvailable =  true;
		      }
			});
		}
		catch(Exception e){
			Log.e(TAG,"exception "+e.getMessage());
		}
		
	}
		
	@Override
	void downloadingCompleted(boolean isSuccess, Vector<Integer> vec_adsID) { }	
	
	@Override
	void fetchNewsFromServer(){
		Log.d(TAG, "fetchNewsFromServer started");
		// The Timer calls this on its own thread, and a WebView takes calls only on the UI thread.
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(mURL);
			}});
	}
	
	public void receiveVersionFromJs(String version) 
    {
		Log.v(TAG,"receiveVersionFromJs "+ version);
		// The version text must be a plain integer, for example "7". Anything else makes parseInt
		// throw NumberFormatException.
		int iAdID=Integer.parseInt(version);
		SharedPreferences objSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
		int iPrevAdID = objSharedPreferences.getInt(PREFS_ID_ADS_ID, -1);
		mCurAdOnServer = iAdID;
		// This only ever sets the flag. It is cleared only in showWebNewsDialog.
		if(iPrevAdID != iAdID)
		{
			mHasNewWebNews = true;
		}
    }
	
	//Returns instance of WebNews.
	public static WebNews getInstance(){
			if(mObjWebNews == null)
			{
				Log.e(TAG, "Web News Instance is not created. : ");
			}
		return 	mObjWebNews;
	}
	
	
	
	public void startComponent()
	{
		if(!isMemoryCriteriaSatisfied(context))
			return;
		if(mObjWebNews == null)
			return;
		Log.v(TAG,"WebNews Started");		
		final long updateInterval = mUpdateInterval;
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//init webView only in UI thread
				createWebView();
				// An interval of 0, or a WebView that could not be made, schedules no fetch at all. A
				// new start replaces the earlier timer. The interval is in seconds, Timer.schedule
				// takes the period in milliseconds, and the first fetch runs immediately.
				if(updateInterval!=0 && mWebView != null){
					if(mTimer != null) mTimer.cancel();
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// request to Fetch Web News
							fetchNewsFromServer();							
						}
					}, 0, updateInterval * 1000);
				}		
			}});
	}

	// show web news dialog
	public void showWebNewsDialog(){
		Log.v(TAG,"showWebNewsDialog");
		// Does nothing until a page load has started.
		if(mIsNewsAvailable){
			m_counter++;
			if(dataTrackingListener != null)
			{
				dataTrackingListener.onLogEvent("CrossPromotion : WebNews shown");
			}
				SharedPreferences objSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
			    SharedPreferences.Editor objEditor = objSharedPreferences.edit();
			    // Stores the id being shown, so that only a different server id sets
			    // mHasNewWebNews again. This stores -1 if no version has been received yet.
			    objEditor.putInt(PREFS_ID_ADS_ID,mCurAdOnServer); //read the constants declared in Class
			    objEditor.commit();
				Intent intent = new Intent(context, WebNewsActivity.class);
				intent.putExtra("URL", mURL);
				context.startActivity(intent);
				Log.v(TAG,"Started WebNewsActivity Intent");
				mHasNewWebNews = false;
		}
		
	}
}
