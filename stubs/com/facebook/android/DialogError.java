// Stand-in for the Facebook SDK's error of a dialog or login screen.
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
