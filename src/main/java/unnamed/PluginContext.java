package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

/**
 * A plugin activity's base context: Resources, assets, class loader and theme come from the plugin;
 * the package name stays the host's.
 */
public class PluginContext extends ContextThemeWrapper {

	private final ClassLoader classLoader;
	private final Resources resources;

	public PluginContext(Context base, PackageInfo packageInfo, ClassLoader classLoader, long bundleId, Resources resources) {
		// packageInfo and bundleId are not kept.
		super(base, 0);
		this.classLoader = classLoader;
		this.resources = resources;
	}

	@Override
	public Resources getResources() {
		// Resources come from the plugin, not the base. getPackageName is not overridden, so it
		// stays the host's.
		return resources;
	}

	@Override
	public AssetManager getAssets() {
		// Assets follow the plugin Resources so that the two always agree.
		return resources.getAssets();
	}

	@Override
	public ClassLoader getClassLoader() {
		// LayoutInflater loads view classes through the context's class loader, so plugin views
		// resolve.
		return classLoader;
	}
}
