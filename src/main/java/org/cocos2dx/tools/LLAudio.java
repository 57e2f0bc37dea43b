/*
 * Static entry points that send sound playback and music control to the player pool of the
 * activity's audio helper. They also record microphone audio to a cache file and measure a file's
 * duration with a short-lived MediaPlayer. Recording state lives in the audio helper: the
 * recorder, an is-recording flag and resetMediaRecorder. record toggles between starting and
 * stopping, and stopRecord stops a running recording and then tells native code. Microphone work
 * is gated on the record-audio permission check in LLPermHelp.
 */
package org.cocos2dx.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.FileInputStream;

import org.cocos2dx.cpp.LLAppActivity;

public class LLAudio {

    static final private String TAG = "cocos2dj::LLAudio";
    static final private boolean debugClass = false;

	public static boolean loadPoolSound(LLAppActivity m_context, String fileName, String mode) {
		return false;
	}

	public static boolean playSound(LLAppActivity m_context, String fileName,
			final float volumeLeft, 
			final boolean dontUsePool, 
			final boolean loop)
	{
		// Returns true once the pool call returns; unlike the music methods, exceptions from the
		// pool reach the caller here.
		m_context.getAudioHelper().getAudioPlayerPool().startLoadingSound(fileName, volumeLeft, loop);
		return true;
	}

	public static boolean resumeMusic(LLAppActivity m_context) {
		// Any exception, including a NullPointerException from a null context, is dropped and true
		// is returned, so callers cannot tell failure from success.
		try {
				m_context.getAudioHelper().getAudioPlayerPool().resumeMusic();
			} catch (Exception e) {
            }
		return true;
	}

	public static boolean pauseMusic(LLAppActivity m_context) {
		try {
			m_context.getAudioHelper().getAudioPlayerPool().pauseMusic();
			} catch (Exception e) {
            }
		return true;
	}

	public static boolean stopMusic(LLAppActivity m_context) {
		try {
			m_context.getAudioHelper().getAudioPlayerPool().stopMusic();
			} catch (Exception e) {
            }
		return true;
	}

	public static boolean stopPlayer(LLAppActivity m_context) {
		try {
			m_context.getAudioHelper().getAudioPlayerPool().stopPlayers();
		} catch (Exception e) {
        }
		return true;
	}

	public static boolean stopAllSounds(LLAppActivity m_context) {
		try {
			// Both calls share one try block, so if stopMusic throws, stopPlayers is never
			// reached.
			m_context.getAudioHelper().getAudioPlayerPool().stopMusic();
			m_context.getAudioHelper().getAudioPlayerPool().stopPlayers();
		} catch (Exception e) {
        }
		return true;
	} 

	public static boolean playPool(LLAppActivity m_context,
			final String fileName,
			final String pitchMode,
			final float pitchScale, 
			final float volumeLeft) {
		// A null context returns false before the audio helper is touched.
		if (m_context == null) { return false; }
		try {
			// Loop is fixed to false, so pooled sounds play once.
			m_context.getAudioHelper().getAudioPlayerPool().startLoadingSound(fileName, 
																			 volumeLeft, 
																			 false);
			} catch (Exception e) {
		}
		return false;
	}
	
	// just return path
	public static String tmpSoundPath(Context context) {
		// Absolute cache directory with no trailing slash; record appends "/tmpSound.3gp" to it.
		return context.getCacheDir().getAbsolutePath();
	}
	
	public static boolean hasMicrophone(LLAppActivity context) {
		// Without the record-audio grant this returns false even when the device has a microphone.
		if (!LLPermHelp.isPermission(context,
				LLPermHelp.androidStringPermCode(LLPermHelp.LL_PERM_RECORD_AUDIO))) {
			return false;
		}
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	public static native void cppDidStopRecord();

	public static boolean record(LLAppActivity m_context) {
		if (!LLPermHelp.isPermission(m_context,
				LLPermHelp.androidStringPermCode(LLPermHelp.LL_PERM_RECORD_AUDIO))) {
			return false;
		}
		try {
			MediaRecorder recorder_media = m_context.getAudioHelper().getRecorder();
			
			// A call made while recording stops the recording and returns false. So false can mean
			// either "stopped" or "failed to start", and only true means recording began.
			if (m_context.getAudioHelper().getIsRecording()) {
				m_context.getAudioHelper().setIsRecording(false);
				recorder_media.stop();
				recorder_media.reset();
				m_context.getAudioHelper().resetMediaRecorder();     
				return false;
			} else {
				String filePath = LLAudio.tmpSoundPath(m_context) + "/tmpSound.3gp";
				// MediaRecorder requires this order: source, then output format, then encoder,
				// then output file, then prepare, then start. Reordering these throws
				// IllegalStateException.
				recorder_media.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder_media.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder_media.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder_media.getMaxAmplitude();
				// 30000 ms caps a single recording at 30 seconds.
				recorder_media.setMaxDuration(30000);// basically 30s
				recorder_media.setOutputFile(filePath);
				recorder_media.prepare();
				recorder_media.start();
				
				// The flag is set only after start succeeds, so a failed start leaves it false.
				m_context.getAudioHelper().setIsRecording(true);
				return true;
			}
		} catch (Exception ex) {
			// Any failure while stopping or configuring resets the recorder through the helper and
			// falls through to return false.
			m_context.getAudioHelper().resetMediaRecorder();
		}
		return false;
	}

	public static boolean stopRecord(LLAppActivity m_context) {
		if (!LLPermHelp.isPermission(m_context,
				LLPermHelp.androidStringPermCode(LLPermHelp.LL_PERM_RECORD_AUDIO))) {
			return false;
		}
		// A null recorder returns false without notifying native code.
		MediaRecorder recorder_media = m_context.getAudioHelper().getRecorder();

		if (recorder_media == null) {
		    return false;
		}
		try {
			if (m_context.getAudioHelper().getIsRecording()) {
				m_context.getAudioHelper().setIsRecording(false);
				recorder_media.stop();
				recorder_media.reset();
				m_context.getAudioHelper().resetMediaRecorder();
			}
			// Native code is notified even when no recording was running, so a stray stop still
			// produces a callback.
			LLAudio.cppDidStopRecord();
			return true;
		} catch (Exception ex) {
			m_context.getAudioHelper().resetMediaRecorder();
		}
		return false;
	}

	public static int durationForFile(LLAppActivity m_context,
		final String filePath, 
		final boolean isFullPath) {
		MediaPlayer player = new MediaPlayer();
		int durationMs = 0;
		try {
			// isFullPath selects a file-system path; otherwise filePath is looked up among the
			// app's packaged assets.
			if (isFullPath) {
				// try-with-resources closes the stream right after setDataSource; prepare runs
				// after it has closed.
				try (FileInputStream is = new FileInputStream (filePath)) {
					player.setDataSource(is.getFD());
				}
			} else {
				// openFd gives a descriptor plus offset and length inside the APK, and all three
				// are passed so the player reads only this asset's bytes.
				try (AssetFileDescriptor fileDescriptor =  m_context.getResources().getAssets().openFd(filePath)) {
					player.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				}
			}
			player.prepare();
			// Duration is in milliseconds; the player is released on both paths so no native
			// player is leaked.
			durationMs = player.getDuration();
			player.reset();
			player.release();
			return durationMs;
		} 
		catch (Exception e) {
			// Any failure, such as a missing file or an unreadable format, releases the player and
			// yields 0.
			player.release();
		}
		return durationMs;
	}
}
