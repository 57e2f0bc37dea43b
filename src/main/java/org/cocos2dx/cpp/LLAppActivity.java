/*
 * Hosts the cocos2d-x engine as an Android activity and bridges its lifecycle to native code.
 * First creation of a task-root activity checks spell-check support, starts the native side,
 * initialises the audio and billing helpers and looks for an import intent. The first onResume is
 * skipped; later resumes repeat the import check and notify native code, and every pause reports a
 * stop. The app, audio and billing helpers are created lazily on first use and reused, and
 * permission and file-picker results are forwarded to native code or the export helper.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.llutil.LLConnectivity;
import org.cocos2dx.llutil.LLExport;
import org.cocos2dx.store.LLBillingHelp;
import org.cocos2dx.tools.LLAppHelp;
import org.cocos2dx.tools.LLAudioHelp;
import org.cocos2dx.tools.LLPermHelp;
import org.cocos2dx.tools.LLSpellChecker;
import org.cocos2dx.tools.LLSystemHelp;
import org.cocos2dx.tts.LLTTSPlayer;

public class LLAppActivity extends Cocos2dxActivity {

  private static final boolean debugClass = false;
  private static final String TAG = "cocos2dj::LLAppActivity";

  protected native void cppAndroidActivityStart();
  protected native void cppAndroidActivityResume();
  protected native void cppAndroidActivityStop();
  protected native void cppNetworkReady(int networkOK);
  protected native String cppNeedBillingNetworkCheck();
  protected native String cppAppIsoLanguageForSpellCheckin();
  public native void cppDidImport(String bundleName, String importName);

  private boolean isFirstLaunch = true;
  private LLAppHelp mLLAppHelp = null;
  private LLAudioHelp mLLAudioHelp = null;
  private LLBillingHelp mLLBillingHelp = null;
  private Cocos2dxGLSurfaceView glSurfaceView;
  private String m_importPath = "";

  public LLAppActivity() {
  }

  /**
   * Creates the spell checker for the language native code reports. A VerifyError turns spell
   * checking off, so spellCheck returns false afterwards.
   */
  protected void checkApis() {

    try {
      spellChecker = new LLSpellChecker();
      spellChecker.trySpellCheckerSession(this, cppAppIsoLanguageForSpellCheckin());
      isApiSpellChecker = true;
    } catch (VerifyError e) {
      isApiSpellChecker = false;
    }
  }

  /**
   * True only means the text was handed to the checker, not that it is spelled correctly.
   */
  public boolean spellCheck(String text) {
    if(isApiSpellChecker && spellChecker != null) {
      spellChecker.checkCurrentWordsSpelling(text);
      return true;
    } else return false;
  }

  /**
   * Throws when isApiAcapela is false; otherwise the player is built on the first call and the
   * same instance is returned after that.
   */
  public LLTTSPlayer getLLTTSPlayer() throws NullPointerException {
    if(!isApiAcapela) throw new NullPointerException("ttsPlayer is null");
    if(ttsPlayer == null) ttsPlayer = new LLTTSPlayer(this);
    return ttsPlayer;
  }

  public void setImportPath(String path) {
    m_importPath = path;
  }

  public LLAppHelp getAppHelper() {
    if(mLLAppHelp == null) mLLAppHelp = new LLAppHelp(this);
    return mLLAppHelp;
  }

  public LLAudioHelp getAudioHelper() {
    if(mLLAudioHelp == null) mLLAudioHelp = new LLAudioHelp(this);
    return mLLAudioHelp;
  }

  public LLBillingHelp getBillingHelper() {
    if(mLLBillingHelp == null) mLLBillingHelp = new LLBillingHelp(this);
    return mLLBillingHelp;
  }

  /**
   * The level argument is not used. Connectivity is sent to native code as 1 or 0. A billing
   * update runs only when online and native code answers exactly "y".
   */
  public boolean resumeSystem(int level) {
    boolean connected = LLConnectivity.isConnected(this);
    cppNetworkReady(connected ? 1 : 0);
    if(connected && cppNeedBillingNetworkCheck().equals("y")) getBillingHelper().updateBillingProcess();
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setEnableVirtualButton(false);
    // When the activity is not the root of its task, super.onCreate has still run, but none of the
    // app setup below happens.
    if (!isTaskRoot()) return;
    if (isFirstLaunch) {
      checkApis();
      cppAndroidActivityStart();
      getAudioHelper().init();
      getBillingHelper().init();
      checkIntentForImport();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The billing helper is destroyed only if getBillingHelper ever created it.
    if (mLLBillingHelp != null) mLLBillingHelp.destroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // onCreate already started native code and checked the intent, so the first resume skips both.
    // Clearing the flag afterwards makes every later resume do them.
    if (!isFirstLaunch) {
      checkIntentForImport();
      cppAndroidActivityResume();
    }
    isFirstLaunch = false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    cppAndroidActivityStop();
  }


  @Override
  public Cocos2dxGLSurfaceView onCreateView() {
    // The app helper is initialised before the surface view exists. The view is kept so the same
    // system UI settings can be reapplied when focus returns.
    getAppHelper().init();
    glSurfaceView = super.onCreateView();
    getAppHelper().llSystemUiVisibility(glSurfaceView);
    return glSurfaceView;
  }

  @Override
  public void onWindowFocusChanged(final boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) getAppHelper().llSystemUiVisibility(glSurfaceView);
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    LLSystemHelp.cppOrientationChanged(-1);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only the first grant result is read. An empty result array is reported as 0, the same as a
    // denial.
    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      LLPermHelp.cppPermissionResult(requestCode, 1);
    } else {
      LLPermHelp.cppPermissionResult(requestCode, 0);
    }
  }

  private void checkIntentForImport() {
    LLExport.checkIntentForImport(this, m_importPath, getIntent());
  }

  /**
   * Request code that onActivityResult matches to copy a picked import file.
   */
  public final int MY_IMPORT_REQUEST_CODE = 1;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    // Other request codes and cancelled picks are ignored. The target is whatever path
    // setImportPath stored beforehand.
    if (requestCode == MY_IMPORT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      LLExport.copyImportFile(this, m_importPath, resultData);
    }
  }

  private LLTTSPlayer ttsPlayer = null;
  private LLSpellChecker spellChecker = null;
  /**
   * Both flags start true. checkApis decides the spell-check flag.
   */
  private boolean isApiSpellChecker = true;
  private boolean isApiAcapela = true;

}
