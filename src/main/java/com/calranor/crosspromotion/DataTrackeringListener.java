package com.calranor.crosspromotion;

import java.util.Map;

/**
 * Receives the tracking events of the news components.
 */
public interface DataTrackeringListener {
	void onLogEvent(String strEvent);

	void onLogEvent(String strEvent, Map<String, String> params);
}
