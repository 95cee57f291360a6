/*
 * Gives an ExpandableListActivity from a plugin its bundle. attachBaseContext finds the bundle
 * through the class loader, starts it when needed and swaps in a context built on the bundle's
 * package info, class loader and resources. The bundle field it sets decides whether
 * startActivity, startActivityForResult and onDestroy use the bundle's StartActivity service.
 * startActivityForResult clears the intent's flags and redirects it to the host proxy activity,
 * while startActivity replaces the flags with NEW_TASK. A null field leaves the list activity on
 * its default behaviour.
 */
package org.bramevo.apkplug;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import org.apkplug.Bundle.StartActivity;
import org.apkplug.app.apkplugActivity;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

import unnamed.AppContextHolder;
import unnamed.ApkBundle;
import unnamed.BundleInfo;
import unnamed.BundleRuntime;
import unnamed.Debug;
import unnamed.FrameworkHolder;
import unnamed.PluginClassLoader;
import unnamed.PluginContext;
import unnamed.BundleClassLoader;

public class BundleExpandableListActivity extends ExpandableListActivity {
	
	/**
	 * Written only by attachBaseContext; the later overrides read it to choose their path.
	 */
	private ApkBundle bundle = null;
	/**
	 * Runs before onCreate, the last point where the base context can be swapped. Only a class
	 * from a PluginClassLoader whose parent is a BundleClassLoader gets a plugin context; any
	 * other class keeps newBase.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		
		
		ClassLoader cl = this.getClass().getClassLoader();
		if(!(cl instanceof BundleClassLoader)){
			if(cl instanceof PluginClassLoader){
				cl = cl.getParent();
				BundleInfo info = ((BundleClassLoader) cl).getInfo();
				bundle = FrameworkHolder.getInstance().getFramework().getBundle( BundleRuntime.bundleKey(info.symbolicName) );
				if(bundle != null)
					if(bundle.getState()!=org.osgi.framework.Bundle.ACTIVE)
						try {
							// A bundle that is not ACTIVE is started before its runtime is used
							// below. A BundleException nulls the field.
							bundle.start();
						} catch (BundleException e) {
							e.printStackTrace();
							bundle = null;
						}
				// A class whose bundle the framework does not hold, or could not start, keeps the host
				// context like a plain Activity.
				if(bundle == null){
					super.attachBaseContext(newBase);
					return;
				}
				// Built on the application's base context from AppContextHolder, not on newBase.
				newBase = new PluginContext(AppContextHolder.forContext(null).getBaseContext(),bundle.getPackageInfo(),
						bundle.runtime().classLoader,
						bundle.runtime().getHost().getId(),
						bundle.runtime().getResources());
				if(bundle.getPackageInfo()!=null){
					ActivityInfo ai =getActivityInfo(this.getClass().getName(), bundle.getPackageInfo());						
					// A theme of 0 means this class's manifest entry declares none; only a
					// positive id is applied.
					if(ai!=null&&ai.theme>0){
						newBase.setTheme(ai.theme);
					}						
				}
			}else{
				Debug.trace();
			}			
		}		
		super.attachBaseContext(newBase);
	}
	

	
	/**
	 * Scans for an exact name match and returns the first one, or null. pi must not be null, which
	 * the caller checks.
	 */
	public ActivityInfo getActivityInfo(String className,PackageInfo pi){
		if(pi.activities==null)
			return null;
		for(int i=0;i<pi.activities.length;i++){
			if(pi.activities[i].name.equals(className))
				return pi.activities[i];
		}
		return null;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * The checks run in order: no bundle, an action, or a component in another package each send
	 * the intent to super. An intent with no action and no component is dropped. Example: with
	 * host package "com.host", component "com.host/x.Y" reaches the service and "com.other/x.Y"
	 * does not.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
	
		if(bundle==null){
			super.startActivityForResult(intent, requestCode);
			return;
		}
		if(intent.getAction()!=null){
			super.startActivityForResult(intent, requestCode);
			return;
		}
		if(intent.getComponent()==null)
			return;	
		if(!intent.getComponent().getPackageName().equals(this.getApplication().getPackageName()))
			super.startActivityForResult(intent, requestCode);
		else{
			// Nothing starts when the service is missing or getService returns null. Each
			// reference found is released with ungetService.
			ServiceReference srStartActivity = bundle.runtime().services.getServiceReference(StartActivity.class.getName());
			if(srStartActivity!=null){
				StartActivity startactivity = (StartActivity) bundle.runtime().services.getService(srStartActivity);		
				if(startactivity!=null){	
					// setFlags clears every flag the caller set; NEW_TASK is left out, as a new
					// task would cancel the result at once.
					intent.setFlags(0);
					startactivity.AddActivity(bundle.runtime().services,intent.getComponent().getClassName());
					// The intent now targets the host proxy activity, and the service was given
					// the real class name just above.
					intent.setClassName(this, apkplugActivity.class.getCanonicalName());
					super.startActivityForResult(intent, requestCode);
				}
				bundle.runtime().services.ungetService(srStartActivity);			
			}			
		}
	}
	/**
	 * Routes intents the same way as startActivityForResult, but here the service itself starts
	 * the intent.
	 */
	@Override
	public void startActivity(Intent intent) {
		
		if(bundle==null){
			super.startActivity(intent);
			return;
		}
		if(intent.getAction()!=null){
			super.startActivity(intent);
			return;
		}
		if(intent.getComponent()==null)
			return;	
		
		if(!intent.getComponent().getPackageName().equals(this.getApplication().getPackageName()))
			super.startActivity(intent);
		else{
			ServiceReference srStartActivity = bundle.runtime().services.getServiceReference(StartActivity.class.getName());
			if(srStartActivity!=null){
				StartActivity startactivity = (StartActivity) bundle.runtime().services.getService(srStartActivity);		
				if(startactivity!=null){	
					// All caller flags are replaced with NEW_TASK before the service gets the
					// intent.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startactivity.StartActivity(bundle.runtime().services, intent);
				}
				bundle.runtime().services.ungetService(srStartActivity);			
			}			
		}
	}
	
	/**
	 * Before super.onDestroy runs, DestroyActivity receives this class through the same get and
	 * unget sequence.
	 */
	@Override
	protected void onDestroy() {
		if(bundle!=null){
			ServiceReference srStartActivity = bundle.runtime().services.getServiceReference(StartActivity.class.getName());
			if(srStartActivity!=null){
				StartActivity startactivity = (StartActivity) bundle.runtime().services.getService(srStartActivity);
				if(startactivity!=null){			
					startactivity.DestroyActivity(bundle.runtime().services, getClass());
				}
				bundle.runtime().services.ungetService(srStartActivity);			
			}	
		}
	
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Debug.trace();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * 监听屏幕的转向
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  if (this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE) {
	    
	  } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    
	  }
	  if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
	 
	  } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
	    
	  }
	}
}
