/*
 * Answers to lifecycle events for one activity only. Each instance is registered with the whole
 * Application, so it hears about every activity and ignores any other. When its activity is
 * created by a plugin loader and autoActivate is on, it looks up the bundle named by the loader's
 * parent and starts it if the bundle is not yet active. It removes itself once its activity is
 * destroyed, so callbacks do not build up.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.osgi.framework.BundleException;

/**
 * An activity group's lifecycle callbacks: they answer for their own activity only, start its
 * bundle on creation when autoActivate is on, and unregister themselves when it is destroyed.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

	private final Activity activity;
	private final boolean autoActivate;

	public ActivityCallbacks(Activity activity, boolean autoActivate) {
		this.activity = activity;
		this.autoActivate = autoActivate;
	}

	@Override
	public void onActivityCreated(Activity a, Bundle savedInstanceState) {
		// The class's own loader shows whether a bundle loaded this activity.
		ClassLoader cl = a.getClass().getClassLoader();
		if (a != activity || !autoActivate || !(cl instanceof PluginClassLoader))
			return;
		// PluginClassLoader's constructor only takes a BundleClassLoader as parent, so this cast
		// holds.
		BundleInfo info = ((BundleClassLoader) cl.getParent()).getInfo();
		ApkBundle bundle = FrameworkHolder.getInstance().getFramework().getBundle(BundleRuntime.bundleKey(info.symbolicName));
		// A name the framework doesn't hold gives null and is skipped. An already active bundle is
		// not started again, which keeps its Resources from being reloaded.
		if (bundle != null && bundle.getState() != org.osgi.framework.Bundle.ACTIVE)
			try {
				bundle.start();
			} catch (BundleException e) {
				// A failed start is only logged, so the activity goes on with its bundle still
				// INSTALLED.
				e.printStackTrace();
			}
	}

	@Override
	public void onActivityDestroyed(Activity a) {
		if (a == activity)
			a.getApplication().unregisterActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityStarted(Activity a) {
	}

	@Override
	public void onActivityResumed(Activity a) {
	}

	@Override
	public void onActivityPaused(Activity a) {
	}

	@Override
	public void onActivityStopped(Activity a) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity a, Bundle outState) {
	}
}
