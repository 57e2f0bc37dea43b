package org.cocos2dx.llutil;

import java.io.File;

/**
 * Path helpers shared by the file, export and voice code.
 */
public class LLHelp {
	// ------------------------------------------------------------------------
	// --- debug ---
	private static final boolean debugClass = false;
	private static final String TAG = "cocos2dj::LLHelp";
	// ------------------------------------------------------------------------


	public static String fileSep() {
		return File.separator;
	}


	/**
	 * The path with one separator at its end: "a/b" and "a/b/" both give "a/b/".
	 */
	public static String addTrailingSep(String path) {
		if (path.endsWith(fileSep())) return path;
		return path + fileSep();
	}
}
