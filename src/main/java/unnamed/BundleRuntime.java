package unnamed;

import android.content.res.Resources;

/**
 * What a bundle runs with: its class loader, its Resources and the framework's services.
 */
public class BundleRuntime {

	public final PluginClassLoader classLoader;
	/**
	 * Taken from the single FrameworkHolder when the runtime is built.
	 */
	public final Framework services = FrameworkHolder.getInstance().getFramework();
	private final ApkBundle host;
	Resources resources;

	BundleRuntime(ApkBundle host) {
		this.host = host;
		BundleInfo info = new BundleInfo(host.getPackageInfo().packageName);
		// Plugin classes see the framework's classes through the parent chain. The
		// BundleClassLoader in between tells which bundle loaded them.
		classLoader = new PluginClassLoader(host.apk, new BundleClassLoader(info, Framework.class.getClassLoader()));
	}

	/** Bundles are keyed by their symbolic name. */
	public static String bundleKey(String symbolicName) {
		// install and getBundle lookups both go through this, so keys stay consistent.
		return symbolicName;
	}

	public ApkBundle getHost() {
		return host;
	}

	/** The plugin's Resources, once the bundle is started. */
	public Resources getResources() {
		// Null until start() succeeds.
		return resources;
	}
}
