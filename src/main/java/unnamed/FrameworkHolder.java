/*
 * Builds the single Framework when the class initializes and gives the same one to every caller.
 */
package unnamed;

/**
 * Holds the one framework.
 */
public class FrameworkHolder {

	private static final FrameworkHolder instance = new FrameworkHolder();

	private final Framework framework = new Framework();

	public static FrameworkHolder getInstance() {
		return instance;
	}

	public Framework getFramework() {
		return framework;
	}
}
