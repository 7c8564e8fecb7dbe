/*
 * Connects a Unity-facing API to the WebNews, UrgentNews and InfoBadge components, and sends their
 * tracking events on to Flurry when that library is present. Callers set the current activity,
 * then call init on the singleton. init looks up Flurry's logEvent methods by reflection, decides
 * from the display whether HD links apply, and creates each component with this object as its
 * tracking listener. After that, the static getters and startComponents reach the components, and
 * both onLogEvent callbacks log each event and pass it on.
 */
package com.calranor.crosspromotion;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class UnityWrapper implements DataTrackeringListener
{
	private static UnityWrapper m_instance = null;
	private static Activity m_currentActivity = null;
	/**
	 * Set only by init, so it reads false until init runs.
	 */
	private static boolean m_useHDLinks = false;
	
	/**
	 * These stay null when Flurry is absent, which makes both onLogEvent overloads write to the
	 * Android log only.
	 */
	private static Class<?> m_flurryClasss = null;
	private static Method m_logEventMethod = null;
	private static Method m_logEventWithParamMethod = null;
	
	/**
	 * Must be called before init, which uses this activity without a null check.
	 */
	public static void setCurrentActivity(Activity activity)
	{
		m_currentActivity = activity;
	}
	
	public static WebNews getWebNewsInstance()
	{
		return WebNews.getInstance();
	}
	
	public static UrgentNews getUrgentNewsInstance()
	{
		return UrgentNews.getInstance();
	}
	
	public static InfoBadge getInfoBadgeInstance()
	{
		return InfoBadge.getInstance();
	}
	
	public static boolean canUseHDLinks() {
		return m_useHDLinks;
	}
	
	public static void setInfoBadgeType(int alignment, float angle, float distanceFromEdge)
	{
		InfoBadge.getInstance().setAlignment(alignment);
		InfoBadge.getInstance().setMargin(new Point(0, 0));
	}
	
	/**
	 * Each flag starts only its own component; init creates the instances these calls reach.
	 */
	public static void startComponents(boolean urgent, boolean news, boolean infoBadge) {
		if(urgent) UrgentNews.getInstance().startComponent();
		if(news) WebNews.getInstance().startComponent();
		if(infoBadge) InfoBadge.getInstance().startComponent();
	}
	
	/**
	 * Creates the shared object on the first call; later calls return the same one.
	 */
	public static UnityWrapper getInstance()
	{
		if(m_instance == null)
		{
			m_instance = new UnityWrapper();
		}
		
		return m_instance;
	}
	
	public void init()
	{
		// Flurry is optional and resolved by reflection
		try {
			m_flurryClasss = Class.forName("com.flurry.android.FlurryAgent");
			m_logEventMethod = m_flurryClasss.getMethod("logEvent", String.class);
			// If this lookup fails after the first one succeeded, only the single-argument
			// overload forwards events.
			m_logEventWithParamMethod = m_flurryClasss.getMethod("logEvent", String.class, Map.class);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = m_currentActivity.getWindowManager().getDefaultDisplay();

		// put the result in the metrics
		display.getMetrics(metrics);
		
		// Reset on each init so a repeated call checks the display again. For example, medium
		// density at width 320 gives false and at width 800 gives true; every other density gives
		// true whatever the width.
		m_useHDLinks = false;
		
		// check  HD links
		switch (metrics.densityDpi)
		{
			case DisplayMetrics.DENSITY_MEDIUM:
			{
				if (display.getWidth() > 480) {
					m_useHDLinks = true;
	           	}					
	           	break;
			}
			default:
			{
				m_useHDLinks = true;
				break;
			}
		}

		WebNews.createInstance(m_currentActivity, m_currentActivity.getPackageName());
		// Registering this object sends the component's tracking events to onLogEvent.
		WebNews.getInstance().setDataTrackingListener(this);

		
		UrgentNews.createInstance(m_currentActivity, m_currentActivity.getPackageName());
		UrgentNews.getInstance().setDataTrackingListener(this);
		
		InfoBadge.createInstance(m_currentActivity, m_currentActivity.getPackageName());
		InfoBadge.getInstance().setDataTrackingListener(this);
	}
	
	@Override
	public void onLogEvent(String strEvent) {
		try {
			Log.v("onLogEvent", strEvent);
			if (m_logEventMethod == null) {
				return;
			}
			// Passing null as the receiver calls the looked-up method as a static method.
			m_logEventMethod.invoke( null, strEvent);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLogEvent(String strEvent, Map<String, String> params) {
		try {
			Log.v("onLogEventParam", strEvent);
			// When the method is missing, forwarding is skipped, but the event has already been
			// written to the Android log.
			if (m_logEventWithParamMethod == null) {
				return;
			}
			m_logEventWithParamMethod.invoke( null, strEvent, params);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
