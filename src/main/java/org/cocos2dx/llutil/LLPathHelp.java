/*
 * Answers native queries about the app and the device: package and install paths, private and
 * shareable directories, the system language, build and hardware strings, free space in megabytes
 * and forced folder deletion. The directory getters return "" when the platform call fails instead
 * of throwing.
 */
package org.cocos2dx.llutil;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public class LLPathHelp {
	// ------------------------------------------------------------------------
	// --- debug ---
	private static final boolean debugClass = false;
	private static final String TAG = "cocos2dj::LLPathHelp";
	// ------------------------------------------------------------------------


	public static String packageName(Context act){
		return act.getPackageName();
	}


	public static String appBundleDirectory(Context act){
		return act.getApplicationInfo().sourceDir;
	}


    public static String deviceIsoLanguage(){
    	// Reads the system configuration rather than the app's, so a locale set only inside the
    	// app is not reflected. An empty list falls back to the JVM default locale.
    	LocaleListCompat lang = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        if(lang.size() == 0) return Locale.getDefault().getLanguage();
        
    	// The first locale's language code, for example "fr_FR" gives "fr".
    	return lang.get(0).getLanguage();
	}

	public static String userDirectory(Context act){
        String path = "";
        try {
        	path = act.getFilesDir().getAbsolutePath();
        }
        catch (Exception e) {
            Log.e(TAG, "error userDirectory!");
        }

        return path;
	}

	
	public static String getSharablePath( Context act ){
        String path = "";

        try {
        	// getExternalCacheDir can return null when shared storage is unavailable; the
        	// resulting exception is caught and "" is returned.
        	path = act.getExternalCacheDir().getAbsolutePath();
        }
        catch (Exception e) {
            Log.e(TAG, "SharablePath error getExternalCacheDir!");
        }

        return path;
    }

	public static String externalPath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

	public static String buildVersionSdk(){
		// Gives the release name followed by "(sdk N)", where N is the API level.
		return Build.VERSION.RELEASE + "(sdk " + Build.VERSION.SDK_INT + ")";
	}
	
	public static String deviceInfos(){
		String infos = "Device: "+ Build.DEVICE;
		infos += "(model: "+ Build.MODEL;
		infos += ", product: "+ Build.PRODUCT + ")";
		return infos;
	}

	public static String userDevice(){
		return "" + Build.DEVICE;
	}

    public static String userModel(){
		return "" + Build.MODEL;
	}

	public static String userProduct(){
		return "" + Build.PRODUCT;
	}


	public static int megaFreeOnStorage( String path){
		// Converts bytes to whole megabytes by truncation: 5,767,168 bytes is 5.5 MB and gives 5.
		return (int) (LLFileStat.getFreeMemory( path ) * (1.0f / 1048576.0f));		// to mega  (1024 * 1024 = 1048576)
	}


	/**
	 * A missing directory counts as already deleted and returns true.
	 */
	public static boolean forceDeleteFullDirectory( String path){
		File directory = new File(path);
		if(directory.exists())
			return LLFileHelper.deleteFolders(directory);
		return true;
	}




	public static String javaCommunicationTest(){
		return "java communication ok";
	}

	

}
