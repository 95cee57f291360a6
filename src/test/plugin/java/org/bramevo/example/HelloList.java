package org.bramevo.example;

import android.os.Bundle;

import org.bramevo.apkplug.BundleExpandableListActivity;

/**
 * The example plugin's BundleExpandableListActivity: shows the plugin's string as its title.
 */
public class HelloList extends BundleExpandableListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved through the plugin's Resources, even when the plugin lists no activities.
		setTitle(R.string.hello);
	}
}
