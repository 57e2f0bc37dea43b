/*
 * Maps the integer permission codes shared with native code to Android permission names, checks
 * grants, and reports outcomes to native code through cppPermissionResult with 1 meaning granted.
 * requestPermission reports 1 at once when the permission is already held or the code maps to no
 * name. Otherwise it asks the activity, using the integer code as the request code. In that case
 * no result is sent from this call, and the answer comes back through the activity.
 */
package org.cocos2dx.tools;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.cocos2dx.cpp.LLAppActivity;

public class LLPermHelp {
    
    static final private String TAG = "cocos2dj::LLPermHelp";
    static final private boolean debugClass = false;
	
	/**
	 * Codes 0 to 2 are the only ones mapped; any other value maps to an empty name.
	 */
	public static  final int LL_PERM_RECORD_AUDIO = 0;
	public static  final int LL_PERM_FILE_READ = 1;
	public static  final int LL_PERM_FILE_WRITE = 2;
	
	public static int requestPermission(LLAppActivity m_context, final int PermCode)
	{
		String stringCode = androidStringPermCode(PermCode);
		// The return value is always 0; the real outcome goes through cppPermissionResult.
		if (isPermission(m_context, stringCode)) {
			LLPermHelp.cppPermissionResult(PermCode,1);
		} else {
			// A code with no Android name, such as an unknown code or file read below API 16, is
			// reported as granted instead of requested.
			if (stringCode.equals("")) {
				LLPermHelp.cppPermissionResult(PermCode,1);
			} else {
				LLPermHelp.requestActivityPermission(m_context, PermCode, stringCode);
			}
		}
		return 0;
	}
	
	public static String androidStringPermCode(final int PermCode) {
		String string = "";
		switch (PermCode) {
			case LL_PERM_RECORD_AUDIO:
				string = Manifest.permission.RECORD_AUDIO; 
				break;
      case LL_PERM_FILE_READ:
        // READ_EXTERNAL_STORAGE only exists from API 16, so older devices get an empty name.
        if(Build.VERSION.SDK_INT >= 16){
          string = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        break;
      case LL_PERM_FILE_WRITE:
        string = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        break;
      default:
        break; 
		}
		return string;
	} 	

	public static boolean isPermissionByInt(LLAppActivity m_context, final int PermCode) {
		String AndroidPermCode = androidStringPermCode(PermCode);
		return isPermission(m_context, AndroidPermCode);
	}

	public static boolean isPermission(LLAppActivity m_context, final String AndroidPermCode) {
		// Runtime grants exist from API 23; below that, permissions are granted at install, so
		// true is returned.
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionCheck = ContextCompat.checkSelfPermission(m_context, AndroidPermCode);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			return true;
		} else {
			return true;
		}		
	}

	public native static void cppPermissionResult(final int cppPermCode, final int resultInt);

	public static void requestActivityPermission(final LLAppActivity m_context, final int cppPermCode, final String permissionCode) {
		
		// Below API 23, or when already granted, nothing is requested and no result is sent.
		if (Build.VERSION.SDK_INT >= 23) {
		int permissionCheck = ContextCompat.checkSelfPermission(m_context, permissionCode);

    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(m_context, permissionCode)) {
        ActivityCompat.requestPermissions(m_context, new String[]{permissionCode}, cppPermCode);
      } else {
        ActivityCompat.requestPermissions(m_context, new String[]{permissionCode}, cppPermCode);
      }
    }
    }
	}
}
