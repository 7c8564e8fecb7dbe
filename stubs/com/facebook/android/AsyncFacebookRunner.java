// Stand-in for the Facebook SDK's Graph API runner: reads <facebook.graph.url><path>?access_token=…
// on a new thread and hands the body, or the failure, to the listener.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AsyncFacebookRunner {
	private final Facebook mFacebook;

	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		// This stub reads its base URL from the facebook.graph.url system property, which the real
		// SDK has no use for.
		final String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com/");
		new Thread(() -> {
			try (InputStream in = new URL(base + graphPath + "?access_token=" + mFacebook.getAccessToken()).openStream()) {
				listener.onComplete(new String(in.readAllBytes(), StandardCharsets.UTF_8), null);
			} catch (FileNotFoundException e) {
				listener.onFileNotFoundException(e, null);
			} catch (MalformedURLException e) {
				listener.onMalformedURLException(e, null);
			} catch (IOException e) {
				listener.onIOException(e, null);
			}
		}).start();
	}
}
