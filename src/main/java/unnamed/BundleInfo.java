package unnamed;

/**
 * What a bundle's class loader tells of it.
 */
public class BundleInfo {

	public final String symbolicName;

	public BundleInfo(String symbolicName) {
		// The package name, which is also the framework's bundle key.
		this.symbolicName = symbolicName;
	}
}
