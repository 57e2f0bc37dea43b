/*
 * File-system helpers used by the other classes. They check existence, create files and nested
 * folders, and copy content-resolver data to a path. They also list folder contents as one
 * separator-joined string for native code and clear or recursively delete folders. Failures mostly
 * come back as false or an empty string instead of an exception, and changed folders can
 * optionally be passed to the media scanner.
 */
package org.cocos2dx.llutil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class LLFileHelper {
	// ------------------------------------------------------------------------
	// --- debug ---
	private static final boolean debugClass = false;
	private static final String TAG = "cocos2dj::LLFileHelper";
	// ------------------------------------------------------------------------


    public static boolean doesItExist(String path){
        return (new File(path).exists());
    }

	public static String getApplicationId(){
		return cppApplicationId();
	}

    /**
     * Content is written only when createNewFile actually created the file. An existing file is
     * left untouched and gives false, as do I/O errors.
     */
    public static boolean createFile(String path, String fileName, String content ) {
        File file = null;
        try {
            file = new File(path, fileName);
            if (file.createNewFile()) {
                FileOutputStream writer = new FileOutputStream(file);
                writer.write(content.getBytes());
                writer.flush();
                writer.close();
                return true;
            }
        }
        catch (Exception e) {
			return false;
        }
        return false;
    }


	/**
	 * Builds the chain one level at a time: with path "/data" and subPaths "a/b", it creates
	 * "/data/a", then "/data/a/b". It stops at the first level that fails, and a flagScan of 1
	 * scans each new level.
	 */
	public static boolean createSubFolders (Activity act, String path, String subPaths, int flagScan ){
		String[] subFolders = subPaths.split(LLHelp.fileSep());

		for(String folder: subFolders) {
			if(!LLFileHelper.createDirIfNotExists(act, path,folder, (flagScan==1))) 	return false;
			path = LLHelp.addTrailingSep(path)+folder;
		}
		return true;
	}


	/**
	 * The base path must already exist or false is returned. A subPath that already exists returns
	 * true without scanning, and mkdirs also creates any missing folders inside subPath.
	 */
	public static boolean createDirIfNotExists(Activity act, String path, String subPath, boolean scanUdate) {
		File dir = new File(path);
		if (!dir.exists()) 	return false;

		path = LLHelp.addTrailingSep(path) +subPath;
		dir = new File(path);
		if (dir.exists()) return true;
		
		boolean success = dir.mkdirs();
		if(!success) return false;
	 
	    if(act != null && scanUdate) {
		    MediaScannerConnection.scanFile (act, new String[]{dir.getAbsolutePath()}, null, null);
        }
	    
		if (!dir.exists()) return false;
	    return true;		
	}




	/**
	 * Returns the destination path on success and "" on any failure, which is what callers test.
	 * The output file is created or truncated when the stream opens, before anything is read. The
	 * loop stops when read returns 0 or -1.
	 */
	public static String copyFileFromUri(Context context, Uri uri, String destFullPath ) {
		InputStream inputStream = null;
		String      filePath;

		ContentResolver contentResolver = context.getContentResolver();

		File file = new File (destFullPath);
		try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(uri, "r");
			 OutputStream output = new FileOutputStream(file.getPath())) {
			FileDescriptor fd = pfd.getFileDescriptor();
			inputStream = new FileInputStream(fd);

			file.setWritable(true);

			byte[] buffer = new byte[1024];
			int size;

			while ((size = inputStream.read(buffer)) > 0) {
				output.write(buffer, 0, size);
			}

			filePath = file.getPath();
		}
		catch (Exception e) {
			filePath = "";
			e.printStackTrace();
		}

    	return filePath;
	}





	public static boolean fileExists(String path){
		File file = new File(path);
		return file.exists();
	}


	/**
	 * Returns the first non-empty segment, so "/a/b" gives "a" despite the leading separator. When
	 * every segment is empty the input comes back unchanged.
	 */
	public static String firstFolderFromPath(String path) {
        String[] folders = path.split(LLHelp.fileSep());

        for (String folder : folders) {
        	if(!folder.equals("")) {
        		return folder;
        	}    
         }
		return path; 
	}


	/**
	 * Takes the last segment, and String.split drops trailing empty segments, so "a/b/" gives "b".
	 * An empty input splits to one empty segment and is returned as itself.
	 */
	public static String fileFromPath(String path) {
        String[] folders = path.split(LLHelp.fileSep());

		String file = folders[folders.length-1];
		if(!file.equals("")){
			return file;
		}
		return path; 
	}


	/**
	 * Each subfolder name is prefixed with the native bridge separator, so two folders give
	 * "<sep>a<sep>b" and none gives "". The catch covers listFiles returning null when the path is
	 * not a readable directory.
	 */
	public static String listDirectory(String path) {
		String list = "";
		try {
			File dir = new File(path);
			if (dir.exists()) {
				File[] files = dir.listFiles();
				if ( files.length > 0) {
					for (File file : files) {
	            		if (file.isDirectory()) {
	            			list += LLStringHelp.cppSeparatorForStrBridge() + file.getName();
	            		}
	            	}
			    }
			}
		} catch (NullPointerException e) { 
		}
		return list;
	}



	public static String listFiles(String path) {
		String list = "";
		try {
			File dir = new File(path);
			if (dir.exists()) {
				File[] files = dir.listFiles();
				if ( files.length > 0) {
					for (File file : files) {
	            		if (file.isFile()) {
	            			list += LLStringHelp.cppSeparatorForStrBridge() + file.getName();
	            		}
	            	}
			    }
			}
		} catch (NullPointerException e) { }
		return list;
	}


	public static String listFileAndDirectory(String path) {
		String list = "";
		try{
			File root = new File(path);
			if (root.exists() == false) return list;		
			if(root.isFile()) return list;

			File[] files = root.listFiles();
	    	if (files.length <= 0) return list;
			
			for (File file : files) {
            	if (file.isDirectory() || file.isFile()) {
            		list += LLStringHelp.cppSeparatorForStrBridge() + file.getName();
            	}
            }

		} catch (NullPointerException e) { }

		return list;
	}


	/**
	 * Deletes only regular files at the top level and keeps subfolders and their contents. Returns
	 * false when the path is missing, is a file or is empty, and true otherwise, even if a single
	 * delete fails.
	 */
	public static boolean clearDirectory(Activity act, String path, int alsoClearScan) {
		try{
			File dir = new File(path);
			if (!dir.exists()) return false;
			if(dir.isFile()) return false;

			File[] files = dir.listFiles();
	    	if (files.length <= 0) return false;
	    	
			for (File file : files) {
            	if (file.isFile()) {
            		file.delete();
            	}
            }
			if (alsoClearScan==1) {
				MediaScannerConnection.scanFile (act, new String[]{dir.getAbsolutePath()}, null, null);
			}
		} catch (NullPointerException e) { }
		return true;

	}


	public static boolean isExternalStorageWritable() 
	{
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
	        return true;

	    return false;
	}


	public static boolean isExternalStorageReadable() 
	{
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	        return true;

	    return false;
	}



    /**
     * Deletes depth-first, since a folder can only be removed once it is empty. A child file that
     * cannot be deleted returns false at once. A failed subfolder is not checked here, but the
     * final delete of this folder then fails because it is not empty.
     */
    public static boolean deleteFolders(File fileOrDirectory) 
    {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
            {
                if (child.isDirectory()) 
                {
                    deleteFolders(child);                        
                }
                else
                {
                    if( !child.delete())
                    {
                        return false;
                    }
                }
            }
        }

        return fileOrDirectory.delete();
    }	

    // ------------------------------------------------------------------------
    // --- native bridge --
   public static native String cppApplicationId();


}
