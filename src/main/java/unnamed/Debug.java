package unnamed;

import android.util.Log;

/**
 * Logs the place it is called from.
 */
public class Debug {

	public static void trace() {
		// Element 0 is trace itself; element 1 is its caller.
		Log.d("plugin", String.valueOf(new Throwable().getStackTrace()[1]));
	}
}
