package unnamed;

/**
 * A bundle's own loader, the parent of its PluginClassLoader; it tells which bundle that is.
 */
public class BundleClassLoader extends ClassLoader {

	private final BundleInfo info;

	public BundleClassLoader(BundleInfo info, ClassLoader parent) {
		// The parent is the framework's loader; this loader only adds the bundle's name.
		super(parent);
		this.info = info;
	}

	public BundleInfo getInfo() {
		return info;
	}
}
