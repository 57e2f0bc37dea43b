/*
 * Reports free space at a path using StatFs, reaching its block-count and block-size getters by
 * reflection. The four Method handles are looked up once when the class loads and stay null when
 * the running platform lacks them. getFreeMemory prefers the long variants and falls back to the
 * int ones. Each private helper returns 0 when its method is missing or the call fails.
 */
package org.cocos2dx.llutil;

import android.os.StatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LLFileStat {
	// ------------------------------------------------------------------------
	// --- debug ---
	private static final boolean debugClass = false;
	private static final String TAG = "cocos2dj::LLFileStat";
	// ------------------------------------------------------------------------

    private static Method getAvailableBlocks;
    private static Method getAvailableBlocksLong;
    private static Method getBlockSize;
    private static Method getBlockSizeLong;

    static {
        // Each lookup has its own try, so one missing method does not stop the others from being
        // found.
        try {
            getAvailableBlocks = StatFs.class.getMethod("getAvailableBlocks");
        } catch (NoSuchMethodException e) {
            //do nothing
        }

        try {
            getAvailableBlocksLong = StatFs.class.getMethod("getAvailableBlocksLong");
        } catch (NoSuchMethodException e) {
            //do nothing
        }

        try {
            getBlockSize = StatFs.class.getMethod("getBlockSize");
        } catch (NoSuchMethodException e) {
            //do nothing
        }

        try {
            getBlockSizeLong = StatFs.class.getMethod("getBlockSizeLong");
        } catch (NoSuchMethodException e) {
            //do nothing
        }
    }

    /**
     * Free bytes are blocks times block size, computed as a double and cast to int, which clamps
     * anything above Integer.MAX_VALUE. For example, 1,000,000 blocks of 4096 bytes
     * (4,096,000,000) become 2,147,483,647. An invalid path makes StatFs throw
     * IllegalArgumentException, and the result stays 0.
     */
    public static int getFreeMemory(String path) {
    	int free = 0;
    	
    	try {
			StatFs statFs = new StatFs(path);
			if(getAvailableBlocksLong != null) {
				long nbl = getAvailableBlocksLong(statFs);
				free = (int)((double) nbl * getBlockSizeLong(statFs));
			} else if(getAvailableBlocks != null) {
				int nbl = getAvailableBlocks(statFs);
				free = (int)((double) nbl * getBlockSize(statFs));
			}
    	} catch (IllegalArgumentException e) {}
    	
	    return free;
    }

    private static int getAvailableBlocks(StatFs stat) {
        int result = 0;

        if (getAvailableBlocks != null) {
            try {
                result = (Integer) getAvailableBlocks.invoke(stat);
            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }

        }

        return result;
    }

    private static long getAvailableBlocksLong(StatFs stat) {
        long result = 0;

        if (getAvailableBlocksLong != null) {
            try {
                result = (Long) getAvailableBlocksLong.invoke(stat);
            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }

        }

        return result;
    }

    private static int getBlockSize(StatFs stat) {
        int result = 0;

        if (getBlockSize != null) {
            try {
                result = (Integer) getBlockSize.invoke(stat);
            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }

        }

        return result;
    }

    private static long getBlockSizeLong(StatFs stat) {
        long result = 0;

        if (getBlockSizeLong != null) {
            try {
                result = (Long) getBlockSizeLong.invoke(stat);
            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }

        }

        return result;
    }
    
}
