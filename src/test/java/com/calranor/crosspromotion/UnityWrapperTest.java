/*
 * Robolectric tests drive UnityWrapper and its three news components the way the game does and
 * check the results through shadows: FlurryAgent stub log items, activities started from the test
 * activity, URLs loaded into the web news WebView and views added to the content. Across these
 * tests, startComponents takes its flags in the order urgent news, web news, info badge.
 */
package com.calranor.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityWrapperTest {
	private static final String NEWS_URL = "http://news.test/news.html";
	private Activity activity;

	@Before
	public void setUp() {
		activity = initGame();
	}

	private static Activity initGame() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityWrapper.setCurrentActivity(activity);
		UnityWrapper.getInstance().init();
		return activity;
	}

	private static boolean flurryLogged(String event) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.msg.equals(event)) return true;
		return false;
	}

	/* Runs start and waits for the threads it started.*/
	private static void startAndWait(Runnable start) throws Exception {
		// Every thread that was not alive before start ran is joined for up to 5 s each, then the
		// main looper runs the work the worker threads posted to the UI thread, such as adding the
		// badge.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		start.run();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread)) thread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* Starts the web news, as the game does, and returns its WebView once the URL is loading.*/
	private static WebView startWebNews() throws Exception {
		UnityWrapper.getWebNewsInstance().setURL(NEWS_URL);
		UnityWrapper.getWebNewsInstance().setMinimumUpdateIntervalSeconds(60);
		UnityWrapper.startComponents(false, true, false);
		Thread.sleep(100);
		Field field = WebNews.class.getDeclaredField("mWebView");
		field.setAccessible(true);
		WebView webView = (WebView) field.get(WebNews.getInstance());
		assertNull(shadowOf(webView).getLastLoadedUrl()); // the fetch waits for the UI thread
		// Polls for about 2 s, 100 rounds of 20 ms, running the main looper each round until the
		// news URL has been loaded.
		for (int i = 0; i < 100 && !NEWS_URL.equals(shadowOf(webView).getLastLoadedUrl()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(NEWS_URL, shadowOf(webView).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so the test fires the client's page callbacks
		// itself.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, NEWS_URL, null);
		return webView;
	}

	private static void sendVersion(WebView webView, String version) {
		JsPromptResult result = new JsPromptResult(r -> { });
		// The page's version comes back as a prompt with the message MY_JS and the version as its
		// default value; true means the client handled it.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, NEWS_URL, "MY_JS", version, result));
	}

	private Intent nextWebNewsShown() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent != null && intent.getComponent().getClassName().equals(WebNewsActivity.class.getName()) ? intent : null;
	}

	private static String listUrl(String content) throws Exception {
		File file = File.createTempFile("news", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), content);
		// A file: URI opens with URL.openStream just like an http one, so downloadNewsIDs reads
		// the list without a server.
		return file.toURI().toString();
	}

	@Test
	public void initChoosesLinksByScreenAndTracksThroughFlurry() {
		assertFalse(UnityWrapper.canUseHDLinks()); // mdpi, 320 px wide
		for (NewsManagerBase component : new NewsManagerBase[] {UnityWrapper.getWebNewsInstance(),
				UnityWrapper.getUrgentNewsInstance(), UnityWrapper.getInfoBadgeInstance()}) {
			assertSame(UnityWrapper.getInstance(), component.dataTrackingListener);
			component.dataTrackingListener.onLogEvent("event of " + component.getClass().getSimpleName());
			assertTrue(flurryLogged("event of " + component.getClass().getSimpleName()));
		}
		RuntimeEnvironment.setQualifiers("hdpi");
		// The hdpi qualifier applies to the activity that initGame builds next, and init on that
		// activity reports HD links.
		initGame();
		assertTrue(UnityWrapper.canUseHDLinks());
	}

	@Test
	public void webNewsIsNewUntilShownAndRefetchedBySeconds() throws Exception {
		WebView webView = startWebNews();
		shadowOf(webView).getWebViewClient().onPageFinished(webView, NEWS_URL);
		// Once the page finishes, a javascript: URL calling prompt('MY_JS' is loaded; sendVersion
		// stands in for the page's answer to that prompt.
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:prompt('MY_JS'"));
		Thread.sleep(300); // a 60 s interval fetches nothing more by now
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));

		sendVersion(webView, "7");
		// Version 7 counts as new because no version has been shown yet; showing the news starts
		// WebNewsActivity with the URL and clears the flag.
		assertTrue(UnityWrapper.getWebNewsInstance().hasNewWebNews());
		UnityWrapper.getWebNewsInstance().showWebNewsDialog();
		Intent shown = nextWebNewsShown();
		assertEquals(NEWS_URL, shown.getStringExtra("URL"));
		assertTrue(flurryLogged("CrossPromotion : WebNews shown"));
		assertFalse(UnityWrapper.getWebNewsInstance().hasNewWebNews());

		sendVersion(webView, "7");
		// Reporting the shown version again keeps the flag off, while a different one, 8, sets it
		// again.
		assertFalse(UnityWrapper.getWebNewsInstance().hasNewWebNews());
		sendVersion(webView, "8");
		assertTrue(UnityWrapper.getWebNewsInstance().hasNewWebNews());
	}

	@Test
	public void webNewsActivityShowsItsUrl() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebNewsActivity.class).putExtra("URL", NEWS_URL);
		Activity news = Robolectric.buildActivity(WebNewsActivity.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) news.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(NEWS_URL, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void urgentNewsShowsWebNewsOncePerNewId() throws Exception {
		startWebNews();
		UnityWrapper.getUrgentNewsInstance().setURL(new File("/nonexistent/urgent.txt").toURI().toString());
		startAndWait(() -> UnityWrapper.startComponents(true, false, false));
		// The missing file makes the download fail, so downloadingCompleted gets false, returns
		// early and shows nothing.
		assertNull(nextWebNewsShown());

		// For ids 3 and 5, the highest, 5, differs from the default -1 and the web news is
		// available, so 5 is stored and the news is shown.
		UnityWrapper.getUrgentNewsInstance().setURL(listUrl("3\n5\n"));
		startAndWait(() -> UnityWrapper.startComponents(true, false, false));
		assertNotNull(nextWebNewsShown());
		assertTrue(flurryLogged("CrossPromotion : UrgentNews shown"));

		startAndWait(() -> UnityWrapper.startComponents(true, false, false));
		// The same list again finds 5 already stored, equal to the highest id, so the news is not
		// shown a second time.
		assertNull(nextWebNewsShown());
	}

	@Test
	public void infoBadgeCountsNewIdsAndOpensWebNewsOnTap() throws Exception {
		startWebNews();
		UnityWrapper.setInfoBadgeType(Gravity.TOP | Gravity.RIGHT, 0, 0);
		UnityWrapper.getInfoBadgeInstance().setURL(listUrl("4\n9\n"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		startAndWait(() -> UnityWrapper.startComponents(false, false, true));
		// addContentView appends the badge, so it is the content's last child; ids 4 and 9 both
		// exceed the default -1, which gives the count 2.
		TextView badge = (TextView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("2", badge.getText().toString());
		assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) badge.getLayoutParams()).gravity);

		badge.performClick();
		// The tap stores 9, the highest id, removes the badge and opens the web news.
		assertNull(badge.getParent());
		assertNotNull(nextWebNewsShown());
		assertTrue(flurryLogged("CrossPromotion : InfoBadge clicked"));

		int children = content.getChildCount();
		startAndWait(() -> UnityWrapper.startComponents(false, false, true));
		// Now neither 4 nor 9 exceeds the stored 9, so the count is 0 and no badge is added.
		assertEquals(children, content.getChildCount());
	}

	@Test
	public void lowMemoryStartsNothing() throws Exception {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		memoryInfo.lowMemory = true;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		UnityWrapper.startComponents(true, true, true);
		// With low memory, startComponent returns before creating a thread, so no task is queued
		// and no new thread exists.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		assertTrue(before.containsAll(Thread.getAllStackTraces().keySet()));
	}
}
