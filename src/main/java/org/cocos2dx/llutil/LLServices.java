/*
 * Starts sharing and viewing through other apps: a plain email, a report or file email with an
 * optional attachment exposed through FileProvider, and opening a URL. Each method returns true
 * once the chooser or view activity has started, which does not show that anything was sent. It
 * returns false when an input is rejected or any exception is raised.
 */
package org.cocos2dx.llutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class LLServices {
	// ------------------------------------------------------------------------
	// --- debug ---
	private static final boolean debugClass = false;
	private static final String TAG = "cocos2dj::LLServices";
	// ------------------------------------------------------------------------


	public static boolean sendAndroidEmail(Context act, String email, String subject, String text){
		try {
		    // A recipient is required. An empty subject or text is left out of the intent rather
		    // than added as an empty extra.
		    if (!email.equals("")){
			    Intent i = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"+email));
			    i.setType("text/plain");
			    i.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
			    if (!subject.equals("")) i.putExtra(Intent.EXTRA_SUBJECT, subject);
			    if (!text.equals("")) i.putExtra(Intent.EXTRA_TEXT, text);
			    act.startActivity(Intent.createChooser(i, "Select application"));
		    } else {
		    	return false;
		    }
		} catch (Exception t) {
			return false;
    	}
    	return true;
	}

        // -----------------
	public static boolean sendReports(Context act, String imagePath, String subject, String text){
		try {
			Intent i=new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			// The recipient list holds a single empty string, so no address is filled in.
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
			if (!subject.equals("")) i.putExtra(Intent.EXTRA_SUBJECT, subject);
			if (!text.equals("")) i.putExtra(Intent.EXTRA_TEXT, text);
			
			if (!imagePath.equals("")){
				i.setType("image/*");
				File file = new File( imagePath );
				Uri contentUri = FileProvider.getUriForFile(act, LLFileHelper.getApplicationId(), file);
				i.putExtra(Intent.EXTRA_STREAM, contentUri);
			}

			act.startActivity(Intent.createChooser(i, "Select application"));

		} catch (Exception t) {
			return false;
		}
		return true;
	}


	public static boolean sendEmailFile(Context act, String fullPath, String fileType, String subject, String text){
		File  file = new File(fullPath);
		try {
			// Unlike sendReports, the file must exist or false is returned, and fileType replaces
			// the rfc822 type once the attachment is added.
			if(file.exists()){
				Intent i=new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
				if (!subject.equals("")) i.putExtra(Intent.EXTRA_SUBJECT, subject);
				if (!text.equals("")) i.putExtra(Intent.EXTRA_TEXT, text);
				
				if (!fullPath.equals("")){
					i.setType(fileType);
					Uri contentUri = FileProvider.getUriForFile(act, LLFileHelper.getApplicationId(), file);
					i.putExtra(Intent.EXTRA_STREAM, contentUri);
				}

				act.startActivity(Intent.createChooser(i, "Select application"));
			} else {
				return false;
			}
		} catch (Exception t) {
			return false;
		}
		return true;
	}
		// -----------------

	public static boolean openIntentUrl(Context act, String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			// When no app can handle the URL, startActivity throws and false is returned.
			act.startActivity(i);
		} catch (Exception e) {
		    return false;
		}
		return true;
	}	




}
