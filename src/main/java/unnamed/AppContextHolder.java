package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Holds the host's application context for the framework.
 */
public class AppContextHolder extends ContextWrapper {

	private static AppContextHolder holder;

	private AppContextHolder(Context base) {
		super(base);
	}

	/** Holds ctx's application context; with null, returns what is held. */
	public static AppContextHolder forContext(Context ctx) {
		if (ctx != null)
			holder = new AppContextHolder(ctx.getApplicationContext());
		return holder;
	}
}
