/*
 * Fills static fields shared across the app in onCreate: context, inflater, resources, a
 * main-thread Handler, fonts, preferences and version info. Other classes read these statics
 * directly, so they rely on onCreate having run first. It also creates the storage directories,
 * gives two preference flags their defaults and offers a connectivity check.
 */
package project.android.legal_bank;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import java.io.File;

public class G extends Application {

	//server address
	public static final String WEB_SERVICE_ADDRESS = "http://service.example/android/legal_bank/";
	
	/**
	 * These keep "" and 1 if the package lookup below fails.
	 */
	public static String appVersionName = "";
	public static int appVersionCode = 1;
	public static String version = "";
	public static int showAdvertise = 0;
	public static String versionLink = "";
	public static Typeface calibri_font;
	public static Typeface yekan_font;
	
	public static LayoutInflater inflater;
	public static Resources resources;
	/**
	 * Created in onCreate on the main thread, so anything posted to it from a worker thread runs
	 * on the UI thread; FileDownloader and ActivityStartup rely on this.
	 */
	public static Handler handler;
	public static Context context;
	public static SharedPreferences preferences;
	/**
	 * Set by ActivityRead.onResume and used by AdapterIdiom to start the share chooser.
	 */
	public static Activity currentActivity;
	
	public static final int DOWNLOAD_BUFFER_SIZE = 8192;
	/**
	 * Evaluated once when the class loads; the other directories are built from it by appending
	 * path segments.
	 */
	public static final String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String DIR_FINAL = DIR_SDCARD + "/legalbank";
	public static final String DIR_TEMP = DIR_FINAL + "/temp";
	public static final String DIR_VERSION = DIR_FINAL + "/version";
	public static final String DIR_IMAGES = DIR_FINAL + "/images";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		context = getApplicationContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		handler = new Handler();
		resources = context.getResources();
	
		FontsOverride.setDefaultFont(this, "SERIF", "yekan_font.ttf");
		yekan_font = Typeface.createFromAsset(getAssets(), "yekan_font.ttf");
		calibri_font = Typeface.createFromAsset(getAssets(), "calibri_font.ttf");
		
		//create folder if not exist
		new File(DIR_FINAL).mkdirs();
		// mkdirs also creates missing parents and returns false when the directory already exists;
		// the result is ignored.
		new File(DIR_TEMP).mkdirs();
		new File(DIR_VERSION).mkdirs();
		new File(DIR_IMAGES).mkdirs();
		
		//create preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor;		
		// Defaults are written only when a key is absent, so values saved earlier survive
		// restarts; commit writes synchronously.
		if(!preferences.contains("INSTALL_SENT")){
			editor = preferences.edit();
			editor.putInt("INSTALL_SENT", 0);
			editor.commit();
		}
		
		if(!preferences.contains("ADVERTISE_SHOW")){
			editor = preferences.edit();
			editor.putInt("ADVERTISE_SHOW", 0);
			editor.commit();
		}
	
		//get app version
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// pInfo stays null if the lookup threw, which leaves the initial values in place.
		if (pInfo != null) {
			appVersionName = pInfo.versionName;
			appVersionCode = pInfo.versionCode;
		}
	}
	
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Returns true if Wi-Fi or mobile data is connected; when the device gives no mobile
		// network info, Wi-Fi alone decides.
		boolean isConnect = wifiNetworkInfo.isConnected();
		if(mobileNetworkInfo != null) {
			isConnect = isConnect || mobileNetworkInfo.isConnected();		
		}
		return isConnect;

	}
	
	
	
}
