/*
 * Plays one scripted session of the game against lists and a page given as system properties: it
 * initialises the wrapper, configures and starts all three components, waits for their threads,
 * prints what the wrapper, the badge and the started activity show, and ends by opening the
 * Facebook login.
 */
package com.calranor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calranor.crosspromotion.UnityWrapper;
import com.calranor.social.SocialNetworkActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the Unity game's part with the plug-in, under Robolectric as the Android host.
 * Run by name: mvn -B test -Dtest=UnityGameExample -Dnews.url=… -Durgent.url=… -Dbadge.url=… -Dfb.appid=…
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	@Test
	public void play() throws Exception {
		// Streaming ShadowLog to System.out prints every Log call, including the messages the
		// Unity and Flurry stubs write.
		ShadowLog.stream = System.out;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		UnityWrapper.setCurrentActivity(game);
		UnityWrapper.getInstance().init();
		System.out.println("HD links: " + UnityWrapper.canUseHDLinks());

		UnityWrapper.getWebNewsInstance().setURL(System.getProperty("news.url"));
		UnityWrapper.getWebNewsInstance().setMinimumUpdateIntervalSeconds(60);
		UnityWrapper.getUrgentNewsInstance().setURL(System.getProperty("urgent.url"));
		UnityWrapper.getInfoBadgeInstance().setURL(System.getProperty("badge.url"));
		UnityWrapper.setInfoBadgeType(Gravity.TOP | Gravity.RIGHT, 0, 0);
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		UnityWrapper.startComponents(true, true, true);
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && !thread.getName().startsWith("Timer")) thread.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("web news available: " + UnityWrapper.getWebNewsInstance().isNewsAvailable()
				+ ", new: " + UnityWrapper.getWebNewsInstance().hasNewWebNews());
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof TextView)
				System.out.println("info badge: " + ((TextView) content.getChildAt(i)).getText());
		System.out.println("web news shown: " + shadowOf(game).getNextStartedActivity());

		Intent login = new Intent(game, SocialNetworkActivity.class).putExtra("AppID", System.getProperty("fb.appid"))
				.putExtra("RequestID", (byte) 1).putExtra("AutoConnect", true)
				.putExtra("FbPermissions", new String[] {"publish_stream"});
		// With AutoConnect set and no stored token, FacebookBindingsTest shows the login activity
		// finishing at once and the game receiving facebookLoginDidFail.
		Robolectric.buildActivity(SocialNetworkActivity.class, login).setup();
	}
}
