/*
 * Tests SocialNetworkActivity and FacebookBindings against the Facebook stubs and reads what the
 * game would get from the Unity stub's log. Logins are answered as activity results, dialogs by
 * clicking the stub's AlertDialog buttons, and Graph requests from files in a temporary directory.
 */
package com.calranor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookBindingsTest {
	/* What the game received, one "method(message)" each.*/
	private static List<String> game() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg.substring("FacebookAndroid.".length()));
		return messages;
	}

	private static boolean fileNotFound() {
		// A Graph request that fails shows up only as this log item, never as a message to the
		// game.
		return ShadowLog.getLogsForTag("FacebookAndroid").stream().anyMatch(item -> item.msg.equals("onFileNotFoundException"));
	}

	private static SocialNetworkActivity startLogin(boolean autoConnect) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialNetworkActivity.class)
				.putExtra("AppID", "123").putExtra("RequestID", (byte) 1).putExtra("AutoConnect", autoConnect)
				.putExtra("FbPermissions", new String[] {"publish_stream"});
		return Robolectric.buildActivity(SocialNetworkActivity.class, intent).setup().get();
	}

	private static void finishLogin(SocialNetworkActivity activity, int resultCode, Intent data) {
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(login, resultCode, data);
	}

	private static void login() {
		// An expires_in of 3600 makes the stub's session expire 3,600,000 ms from now.
		finishLogin(startLogin(false), Activity.RESULT_OK,
				new Intent().putExtra("access_token", "TOKEN").putExtra("expires_in", "3600"));
	}

	@Test
	public void loginReportsItsOutcomeAndReusesTheStoredToken() {
		assertTrue(startLogin(true).isFinishing());
		assertNull(FacebookBindings.mActivity);
		// With AutoConnect and no stored token, the activity finishes at once and the game only
		// hears of a failed login.
		assertEquals(List.of("facebookLoginDidFail()"), game());

		finishLogin(startLogin(false), Activity.RESULT_CANCELED, null);
		// A cancelled login is reported as the same failure; the log keeps growing, so it is the
		// second entry.
		assertEquals("facebookLoginDidFail()", game().get(1));

		SocialNetworkActivity activity = startLogin(false);
		finishLogin(activity, Activity.RESULT_OK, new Intent().putExtra("access_token", "TOKEN").putExtra("expires_in", "3600"));
		assertEquals("facebookLoginSucceeded(TOKEN)", game().get(2));
		assertTrue(activity.isFinishing());

		activity = startLogin(true);
		assertEquals("facebookLoginSucceeded(TOKEN)", game().get(3));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void dialogOutcomesReachTheGame() {
		login();
		ShadowLog.clear();
		// ShowDialog shows its dialog on UnityPlayer.currentActivity, so one has to be set.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle params = new Bundle();
		params.putString("name", "Game");
		params.putString("link", "http://game.test");
		FacebookBindings.ShowDialog("feed", params);
		// OK in the stub's dialog returns the given params as the result, which the game gets as a
		// query string before the plain completion message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("facebookDialogDidCompleteWithUrl(link=http://game.test&name=Game)",
				"facebookDialogDidComplete()"), game());

		ShadowLog.clear();
		FacebookBindings.ShowDialog("feed", params);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("facebookDialogDidNotComplete()"), game());

		ShadowLog.clear();
		// Dialog errors and Facebook errors both reach the game as a failure that carries their
		// message.
		new DialogListener().onError(new DialogError("no network"));
		new DialogListener().onFacebookError(new FacebookError("bad token"));
		assertEquals(List.of("facebookDialogDidFailWithError(no network)", "facebookDialogDidFailWithError(bad token)"), game());
	}

	@Test
	public void graphResponseReachesTheGameWithItsRequestId() throws Exception {
		login();
		ShadowLog.clear();
		File graph = Files.createTempDirectory("graph").toFile();
		Files.writeString(new File(graph, "me").toPath(), "{\"id\":\"42\"}");
		// Graph paths now resolve under the temporary directory, where only me exists, so the
		// friends request fails with FileNotFoundException.
		System.setProperty("facebook.graph.url", graph.toURI().toString());

		FacebookBindings.RequestGraphAPI("friends", (byte) 4);
		FacebookBindings.RequestGraphAPI("me", (byte) 5);
		// Both requests run on their own threads, so this waits up to 5 s, 250 rounds of 20 ms,
		// for both outcomes.
		for (int i = 0; i < 250 && (game().isEmpty() || !fileNotFound()); i++) Thread.sleep(20);
		assertTrue(fileNotFound());
		// Only the request that found its file reaches the game, tagged with its id 5.
		assertEquals(List.of("facebookGraphRequestDidComplete(5|{\"id\":\"42\"})"), game());
	}
}
