/*
 * Static entry points that forward system tasks to the activity, its billing helper or the llutil
 * helpers. The tasks are resume, spell check, opening app settings, connectivity, store purchases,
 * file export and import, zip handling and folder setup. The native declarations have their bodies
 * in a loaded native library. The resume, spell-check and billing wrappers return false for a null
 * context. The settings, export, import, zip, folder and delete wrappers use their arguments
 * without a null check. deleteFile works directly on java.io.File.
 */
package org.cocos2dx.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.File;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.llutil.LLConnectivity;
import org.cocos2dx.llutil.LLExport;
import org.cocos2dx.llutil.LLFileHelper;
import org.cocos2dx.llutil.LLPathHelp;

public class LLSystemHelp {
    
    static final private String TAG = "cocos2dj::LLSystemHelp";
    static final private boolean debugClass = false;
	
	public static native String cppGetUserRoot();
	public static native String cppCommunicationTest();
	public static native void cppOrientationChanged(final int requestCode);
	
	public static native void cppUpdateLoadingIndicator(final String textTitle);
	public static native void cppAssetsCopyDone(final int id);

	public static boolean resumeSystem(final LLAppActivity context, final int requestCode)
	{
		// A null context yields false instead of a NullPointerException.
		if (context == null) return false;

		return context.resumeSystem(requestCode);
	} 
	
	public static boolean spellCheck(final LLAppActivity context, final String text)
	{
		if (context == null) return false;

		return context.spellCheck(text);
	} 


	public static boolean goToAppSettings(final LLAppActivity context)
	{
		// Opens the system details screen for this app's package. NEW_TASK lets it start outside
		// the caller's task, and a failure from startActivity reaches the caller.
		Intent i = new Intent();  
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  


		Uri packageURI = Uri.fromParts("package", LLPathHelp.packageName(context), null);
		i.setData(packageURI);  
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		context.startActivity(i);  
	
		return true;
	}
	
	public static boolean isOnline(final Context context) {
		try {
			// Any exception from the connectivity check is logged and reported as offline.
			if (LLConnectivity.isConnected(context)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			Log.d(TAG, "  > exception " + e.toString());
			return false;
		}
	}

	public static boolean updateStoreInfo(final LLAppActivity context)
	{
		if (context == null) return false;
		// Billing calls return whatever the billing helper reports; only a null context is handled
		// here.
		return context.getBillingHelper().updateStoreInfo();
	}

	public static boolean getRestoreAction(final LLAppActivity context)
	{
		if (context == null) return false;
		return context.getBillingHelper().getRestoreAction();
	}

	public static boolean purchase(final LLAppActivity context, final String SKU)
	{
		if (context == null) return false;
		return context.getBillingHelper().purchase(SKU);
	}

	public static boolean sendInfoFromStore(final LLAppActivity context)
	{
		if (context == null) return false;
		return context.getBillingHelper().sendInfoFromStore();
	}

	public static boolean exportFile(final LLAppActivity context, final String filePath, final String mimeType)
	{
		// Returns true whatever the export does.
		LLExport.exportFile(context, filePath, mimeType);
		return true;
	}
	
	public static boolean importFile(final LLAppActivity context, final String importPath) {
		// The import path is stored before the import starts.
		context.setImportPath(importPath);
		// The activity's import request code is passed along with the call.
		LLExport.importFile(context, context.MY_IMPORT_REQUEST_CODE);
		return true;
	}
	
	public static boolean zipFilePaths(final LLAppActivity context, final String filePaths, final String zipFileName)
	{
		return LLExport.zipFilePaths(context, filePaths, zipFileName);
	}

	public static boolean unzipFilePaths(final LLAppActivity context, final String zipFileName, final String outFolderName)
	{
		return LLExport.unzipFilePaths(context, zipFileName, outFolderName);
	}

	public static boolean createSubFolders(final LLAppActivity context, final String rootDir,
		final String folderList, final int flagScan) {
		return LLFileHelper.createSubFolders(context,
			rootDir,
			folderList,
			flagScan);
	}

  public static boolean clearDirectory(final LLAppActivity context, final String folderName, final int alsoClearScan) {
    return LLFileHelper.clearDirectory(context,
      folderName,
      alsoClearScan);
  }
      
  public static boolean deleteFile(final LLAppActivity m_context, final String FullPath) {
      // A missing file counts as success and a directory returns false. A failed delete, or a null
      // path (NullPointerException), also returns false. For example, an existing regular file
      // that deletes returns true.
      try {
          File file = new File(FullPath);
    
          if (!file.exists()) {
              return true;
          }

          if (!file.isFile()) {
              return false;
          }

          if (file.delete()) {
              return true;
          }
      } catch (NullPointerException e) {
      }
      return false;
  }
}
