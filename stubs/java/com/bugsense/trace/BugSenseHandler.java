// Stand-in for the BugSense crash-reporting library (not served by any registry): reports nothing.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {
	public static void initAndStartSession(Context context, String apiKey) {
	}
}
