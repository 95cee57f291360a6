/*
 * Gives a plugin activity the bundle it belongs to and routes its activity launches through that
 * bundle's service registry. attachBaseContext finds the bundle from the class loader that defined
 * the subclass, starts it if needed, and swaps the base context for one built on the bundle's
 * package info, class loader and resources. The bundle field it sets then decides whether
 * startActivity, startActivityForResult and onDestroy use the StartActivity service. While the
 * field stays null, the activity behaves like a plain Activity.
 */
package org.bramevo.apkplug;

import android.app.Activity;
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

public class BundleActivity extends Activity {
	
	/**
	 * Set only by attachBaseContext. Null means no bundle was found or started, and every override
	 * then falls back to the default Activity path.
	 */
	private ApkBundle bundle = null;
	
	public void setTheme(int resid) {
		super.setTheme(resid);
	}
	
	/**
	 * Runs before onCreate and before any resource is read, so this is where the base context can
	 * still be replaced. A class loaded directly by a BundleClassLoader, or by any loader that is
	 * not a PluginClassLoader, keeps newBase as given.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		
		
		ClassLoader cl = this.getClass().getClassLoader();
		if(!(cl instanceof BundleClassLoader)){
			if(cl instanceof PluginClassLoader){
				cl = cl.getParent();
				// The cast requires the parent of a PluginClassLoader to be a BundleClassLoader.
				// The symbolic name from its BundleInfo is turned into the key the framework uses
				// to look the bundle up.
				BundleInfo info = ((BundleClassLoader) cl).getInfo();
				bundle = FrameworkHolder.getInstance().getFramework().getBundle( BundleRuntime.bundleKey(info.symbolicName) );
				if(bundle != null)
					if(bundle.getState()!=org.osgi.framework.Bundle.ACTIVE)
						try {
							// A bundle that is not ACTIVE is started here so that its runtime,
							// class loader and resources exist before the context below is built.
							// A BundleException leaves the field null.
							bundle.start();
							Debug.trace();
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
				// The new context wraps the application's base context from AppContextHolder, not
				// the newBase handed in, and takes the bundle's package info, class loader, host
				// id and resources.
				newBase = new PluginContext(AppContextHolder.forContext(null).getBaseContext(),bundle.getPackageInfo(),
						bundle.runtime().classLoader,
						bundle.runtime().getHost().getId(),
						bundle.runtime().getResources());
				
				if(bundle.getPackageInfo()!=null){
					// Looks up this subclass's own manifest entry by its full class name, so that
					// a per-activity theme can be applied.
					ActivityInfo ai =getActivityInfo(this.getClass().getName(), bundle.getPackageInfo());
					if(ai!=null){
						Debug.trace();
					}
						
					// A theme of 0 means the entry declares none, so the context keeps its
					// default; only a positive resource id is set.
					if(ai!=null&&ai.theme>0){
						newBase.setTheme(ai.theme);
					}						
				}else{
					Debug.trace();
				}
			}else{
				Debug.trace();
			}			
		}		
		super.attachBaseContext(newBase);
	}
	

	
	/**
	 * Scans the package's activities for an entry whose name equals className exactly and returns
	 * the first match. It returns null for a null package, a null activities array or no match.
	 * For className "a.b.Main", only an entry named "a.b.Main" matches.
	 */
	public ActivityInfo getActivityInfo(String className,PackageInfo pi){
		if(pi==null||pi.activities==null)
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
	 * The checks run in order, and each of these sends the intent straight to super: no bundle, an
	 * action set, or a component in another package. An intent with neither an action nor a
	 * component is dropped.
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
		// Example: with host package "com.host", a component "com.host/x.Y" goes through the
		// service, while "com.other/x.Y" is started normally.
		if(!intent.getComponent().getPackageName().equals(this.getApplication().getPackageName()))
			super.startActivityForResult(intent, requestCode);
		else{
			// If no StartActivity service is registered, or getService returns null, nothing is
			// started. Each reference found is released by ungetService below.
			ServiceReference srStartActivity = bundle.runtime().services.getServiceReference(StartActivity.class.getName());
			if(srStartActivity!=null){
				StartActivity startactivity = (StartActivity) bundle.runtime().services.getService(srStartActivity);		
				if(startactivity!=null){	
					// The requested class is registered with the service and the intent is
					// redirected to the host proxy activity, which must exist in the host
					// manifest. It stays in this task, where the result can come back.
					startactivity.AddActivity(bundle.runtime().services,intent.getComponent().getClassName());
					intent.setClassName(this, apkplugActivity.class.getCanonicalName());
					super.startActivityForResult(intent, requestCode);
				}
				bundle.runtime().services.ungetService(srStartActivity);			
			}			
		}
	}
	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		return super.startActivityIfNeeded(intent, requestCode);
	}
	/**
	 * Routes intents the same way as startActivityForResult, except that a matching intent is
	 * handed whole to the service instead of being redirected here.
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
		if(!intent.getComponent().getPackageName().equals(this.getApplication().getPackageName())){
		
			super.startActivity(intent);
		}
		else{
			ServiceReference srStartActivity = bundle.runtime().services.getServiceReference(StartActivity.class.getName());
			if(srStartActivity!=null){
				StartActivity startactivity = (StartActivity) bundle.runtime().services.getService(srStartActivity);		
				if(startactivity!=null){	
					// NEW_TASK is added on top of the caller's flags, which stay set.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startactivity.StartActivity(bundle.runtime().services, intent);					
				}
				bundle.runtime().services.ungetService(srStartActivity);			
			}			
		}
	}
	
	/**
	 * The service is told which activity class is ending before super.onDestroy runs, using the
	 * same lookup, get and unget sequence.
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
