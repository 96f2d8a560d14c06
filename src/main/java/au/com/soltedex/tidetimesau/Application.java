/*
 * Holds process-wide state for the app: the Application instance, a Volley request queue, the
 * version info and a lazily built Model. onCreate runs first, storing the instance and creating
 * the queue. doCreate then reads the package version, builds the Model and loads it with the
 * favourite location IDs kept as JSON in the default shared preferences. getModel triggers
 * doCreate on first use, and the two save methods write the selected location and the favourites
 * back to those same preferences.
 */
package au.com.soltedex.tidetimesau;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Model;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.io.File;
import java.util.ArrayList;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

public class Application extends android.app.Application
{
	/**
	 * These stay -1 and empty until doCreate reads the package info, and they keep those values if
	 * the package lookup fails.
	 */
	public static int mVersionCode = -1;
	public static String mVersionName = "";
	
	private static Application mInstance;
	private static Model mModel;
	/**
	 * This is set only after the model load returns, so if doCreate throws, the next getModel call
	 * runs it again.
	 */
	private static boolean mDoCreateHasBeenCalled;
	private static RequestQueue mVolleyRequestQueue;
	
	public static Application getInstance()
	{
		return mInstance;
	}
	
	public static RequestQueue getVolleyRequestQueue()
	{
		return mVolleyRequestQueue;
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext()
	{
		return mInstance;
	}
	
	public static Model getModel()
	{
		if (! mDoCreateHasBeenCalled)
		{
			FirebaseCrashlytics.getInstance().log("Application.getModel: mDoCreateHasBeenCalled was false");
			
			doCreate();
		}
		
		return mModel;
	}
	
	/**
	 * Reads mModel directly rather than through getModel, so doCreate must already have run and a
	 * location must be selected. commit writes synchronously, and its result is ignored.
	 */
	public static void saveLastSelectedLocation()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		
		editor.putString("LAST_SELECTED_REGION_ID", mModel.mSelectedLocation.region.id);
		editor.putString("LAST_SELECTED_LOCATION_ID", mModel.mSelectedLocation.id);
		editor.commit();
	}
	
	/**
	 * Stores the favourites as a JSON array of their location IDs in model order. For example,
	 * favourites with IDs A and B become ["A","B"], which doCreate reads back.
	 */
	public static void saveFavourites()
	{
		ArrayList<String> locationIDs = new ArrayList<>();
		
		for (Location location : mModel.favourites)
			locationIDs.add(location.id);
		
		String json = new Gson().toJson(locationIDs);
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		
		editor.putString("FAVOURITES", json);
		editor.commit();
	}
	
	@Override
	public void onCreate()
	{
		try
		{
			// Use the following scheme to ensure that the 'fix' for the Google Maps bug is executed
			// at most once...
			//
			final SharedPreferences sp = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
			
			// The flag is written only after the three deletions. If anything throws first, the
			// empty catch below lets startup continue and the deletions are tried again on the
			// next launch. File.delete on a missing file just returns false.
			if (! sp.contains("fixed"))
			{
				File corruptDataFileOne = new File(getFilesDir(), "ZoomTables.data");
				File corruptDataFileTwo = new File(getFilesDir(), "SavedClientParameters.data.cs");
				File corruptDataFileThree = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());
				
				corruptDataFileOne.delete();
				corruptDataFileTwo.delete();
				corruptDataFileThree.delete();
				
				sp.edit().putBoolean("fixed", true).apply();
			}
		}
		catch (Exception e)
		{
		}

		// Set before the rest of startup because getContext, doCreate and the Volley queue all
		// depend on this instance.
		mInstance = this;
		
		super.onCreate();
		
		MapsInitializer.initialize(this);
		
		FirebaseCrashlytics.getInstance().log("Application.onCreate");
		
		mVolleyRequestQueue = Volley.newRequestQueue(mInstance);
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
		FirebaseCrashlytics.getInstance().log("Application.onLowMemory");
	}
	
	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);

		FirebaseCrashlytics.getInstance().log("Application.onTrimMemory");
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
		
		FirebaseCrashlytics.getInstance().log("Application.onTerminate");
	}

	public static void doCreate()
	{
		FirebaseCrashlytics.getInstance().log("Application.doCreate");
		
		// getInstance must already return the instance stored by onCreate, so doCreate cannot run
		// before onCreate.
		Application app = getInstance();
		
		AndroidThreeTen.init(app);
		
		/*
		** Get the version number.
		*/
		try
		{
			PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			mVersionName = packageInfo.versionName;
			mVersionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {}
		
		// If the constructor throws, its exception is passed on, with its cause, before the load.
		try
		{
			mModel = new Model();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		
		Gson gson = new Gson();
			
		// A missing key defaults to an empty JSON array, so a first launch loads with no
		// favourites. Passing the raw ArrayList class makes Gson yield a plain list of the JSON
		// strings.
		String locationIDsJSON = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("FAVOURITES", gson.toJson(new ArrayList<String>()));
		ArrayList<String> locationIDs = gson.fromJson(locationIDsJSON, ArrayList.class);
		
		// Only the load is timed, and the elapsed milliseconds go to the debug log under
		// MODEL_LOAD.
		Instant start = Instant.now();
		
		mModel.load(locationIDs);
		
		Duration duration = Duration.between(start, Instant.now());
		Log.d("MODEL_LOAD", "" + duration.toMillis());
		
		mDoCreateHasBeenCalled = true;
	}
}
