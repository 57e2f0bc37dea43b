/*
 * Moves files in and out of the app. exportFile shares a file through a content URI and a share
 * chooser. importFile opens a text picker, and the result intent, or an incoming intent passed to
 * checkIntentForImport, goes to copyImportFile, which copies the content into app storage and
 * reports it to native code through cppDidImport. zipFilePaths and unzipFilePaths pack files into
 * a flat archive and extract one into a folder, reporting success as a boolean instead of
 * throwing.
 */
package org.cocos2dx.llutil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.cpp.LLAppActivity;

public class LLExport {

	// ------------------------------------------------------------------------
	// --- debug ---
	private static final boolean debugClass = false;
    private static final String TAG = "cocos2dj::LLExport";
    // ------------------------------------------------------------------------


	public static void exportFile(Activity activity, String filePath, String mimeType){

		if(LLFileHelper.fileExists(filePath)) {
			File mediaFile = new File(filePath);
			// ACTION_SEND_MULTIPLE is used with a one-element URI list, and the read-grant flag
			// lets the receiving app open the content URI.
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			Uri contentUri = null;
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			try {
				// The authority is the application id from the native side. A file outside the
				// provider's configured paths throws, and that failure is logged here.
				contentUri = FileProvider.getUriForFile(activity, LLFileHelper.getApplicationId(), mediaFile);
				ArrayList<Uri> uris = new ArrayList<Uri>();
				uris.add(contentUri);
				intent.setType(mimeType);
				intent.putExtra(Intent.EXTRA_STREAM, uris);
				activity.startActivity(Intent.createChooser(intent, "Share..."));
			} catch (Exception e) {
				Log.d(TAG, "  > exception " + e.toString());
			}
		} else {
			Log.d(TAG, "file does not exist");

		}

	}

	/**
	 * Nothing is copied here: the chosen content comes back in the activity result for this
	 * request code, and copyImportFile takes that result intent.
	 */
	public static void importFile(Activity activity, int code){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("text/*");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		activity.startActivityForResult(intent, code);
	}


	/**
	 * Returns silently when the intent carries no URI. The file name is the last segment of the
	 * URI string, and an empty destination means the app's files directory. cppDidImport is called
	 * only when copyFileFromUri returns a non-empty path, that is when the copy succeeded.
	 */
	public static void copyImportFile(LLAppActivity activity, String to, Intent data){
		if( data == null || data.getData() == null) {
			return;
		}

		Uri fileUri = data.getData();
		ContentResolver resolver = activity.getContentResolver();
		String fileType = resolver.getType(fileUri);
		String fileName = LLFileHelper.fileFromPath(fileUri.toString());
		String dir2copy = (to.equals("")) ? LLPathHelp.userDirectory(activity): to;
		String fileDest = LLHelp.addTrailingSep(dir2copy) + fileName;

		if(!LLFileHelper.copyFileFromUri(activity, fileUri, fileDest).equals("")){
			activity.cppDidImport( fileDest, fileType);
		}
	}

	public static void checkIntentForImport(LLAppActivity activity, String to, Intent intent){
        // Incoming intents without a MIME type are ignored, while a type containing
        // "application/zip" or "text", such as "text/plain", is copied like a picker result.
        if(intent.getType() != null ){
            String type = intent.getType();
            if(type.contains("application/zip") || type.contains("text") ){
                LLExport.copyImportFile(activity, to, intent);
            }
        }
	}

	public static boolean zipFilePaths(Activity act, String pathsToCompress, String zipFullPath) {
		// Pattern.quote makes "<||>" a literal separator rather than a regex alternation, so
		// "/a/x.txt<||>/b/y.txt" yields two paths.
		String[] paths = pathsToCompress.split(Pattern.quote("<||>"));

		File zipfile = new File(zipFullPath);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipfile))) {

			// Entries are named by file name only, so the example becomes x.txt and y.txt at the
			// archive root. Empty or missing paths are skipped, and true is still returned when
			// nothing was added.
			for (int i = 0; i < paths.length; i++) {
				String file = paths[i];
				if( !file.equals("")  &&  LLFileHelper.doesItExist(file) ){
					String fileName = LLFileHelper.fileFromPath( file );
				    if(!fileName.equals("")){
				    	ZipEntry entry = new ZipEntry( fileName );
				    	zip.putNextEntry(entry);

				    	// Content is read as text line by line and rewritten with "\n" after every
				    	// line, so each entry ends with a newline and its line endings become
				    	// "\n".
				    	FileReader reader = new FileReader(file);
						BufferedReader br = new BufferedReader(reader);
						StringBuilder sb = new StringBuilder();
		                String line;
		                while ((line = br.readLine()) != null) {
		                	sb.append(line);
		                	sb.append("\n");
		                }
		                br.close();
		                zip.write(sb.toString().getBytes());
				    	zip.closeEntry();
				    }
				}
			}
			zip.close();
			MediaScannerConnection.scanFile (act, new String[]{zipfile.getAbsolutePath()}, null, null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	public static boolean unzipFilePaths(Activity act, String zipFullPath, String pathFolder) {
		try (ZipFile zipFile = new ZipFile(zipFullPath)) {
			// The trailing separator matters for the prefix check below: with folder "/a/data", an
			// entry "../dataX/f" resolves to "/a/dataX/f", which starts with "/a/data" but not
			// with "/a/data/".
			String folderRoot = new File(pathFolder).getCanonicalPath() + File.separator;
			for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				File destinationFilePath =  new File(pathFolder, entry.getName());
				// skip entries that would be written outside the target folder
				if (!destinationFilePath.getCanonicalPath().startsWith(folderRoot)) continue;
				destinationFilePath.createNewFile();
				try (FileOutputStream fileOutput = new FileOutputStream(destinationFilePath);
					 InputStream inputStream = zipFile.getInputStream(entry)) {

					byte[] buffer = new byte[1000];
					int bufferLength = 0;

					while ( (bufferLength = inputStream.read(buffer,0,1000)) != -1 )
						fileOutput.write(buffer, 0, bufferLength);

					fileOutput.flush();
				}
			}
		} catch(Exception e) {
		    Log.v(TAG, "unzipFilePaths Exception"+e.toString());
		    // the zip could not be read or extraction stopped: the caller is told it failed
		    return false;
		}
		return true;
	}

}
