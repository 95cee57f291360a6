package org.bramevo.example;

import android.os.Bundle;

import org.bramevo.apkplug.BundleActivityGroup;

/**
 * The example plugin's BundleActivityGroup: shows the plugin's string as its title.
 */
public class HelloGroup extends BundleActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved through the plugin's Resources, as in HelloActivity.
		setTitle(R.string.hello);
	}
}
