package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

import java.net.URL;

/**
 * A plugin APK installed in the framework.
 */
public class ApkBundle {

	private final long id;
	final URL apk;
	private final PackageInfo packageInfo;
	/**
	 * The state begins at INSTALLED. Only start() changes it, to ACTIVE, and nothing sets it back.
	 */
	private int state = Bundle.INSTALLED;
	private BundleRuntime runtime;

	ApkBundle(long id, URL apk, PackageInfo packageInfo) {
		this.id = id;
		this.apk = apk;
		this.packageInfo = packageInfo;
	}

	public long getId() {
		return id;
	}

	/** INSTALLED until started, then ACTIVE. */
	public int getState() {
		return state;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	/** Starting loads the plugin's Resources; a plugin whose Resources can't be had stays INSTALLED. */
	public void start() throws BundleException {
		try {
			// The runtime, and with it the class loader, is built here if it is not yet there.
			runtime().resources = AppContextHolder.forContext(null).getPackageManager()
					.getResourcesForApplication(packageInfo.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			// The state is set after this point, so a failure leaves the bundle INSTALLED.
			throw new BundleException("no resources for " + packageInfo.packageName, e);
		}
		state = Bundle.ACTIVE;
	}

	/**
	 * Synchronized so every caller gets one runtime. A second loader would define distinct Class
	 * objects for the same names.
	 */
	public synchronized BundleRuntime runtime() {
		if (runtime == null)
			runtime = new BundleRuntime(this);
		return runtime;
	}
}
