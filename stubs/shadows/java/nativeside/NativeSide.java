/*
 * Stand-in for the game's native (C++) side, which is not in this repository: Robolectric shadows
 * that implement every `native cpp*` method the Java classes declare (robolectric.properties names
 * them). Each call is recorded in order, with its arguments, in `calls`, and printed. The String
 * natives answer from `settings` (keyed by the native's name), which a test or the start may change.
 */
package nativeside;

import org.cocos2dx.billing.LLStoreHelp;
import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.llutil.LLFileHelper;
import org.cocos2dx.tools.LLAudio;
import org.cocos2dx.tools.LLPermHelp;
import org.cocos2dx.tools.LLSpellChecker;
import org.cocos2dx.tools.LLSystemHelp;
import org.cocos2dx.tts.LLTTSHelper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each shadow method hands its call to heard, or to answer when it must return a String; answer
 * records the call first, then returns the test's setting if one exists, else a fixed default (the
 * app's package name, its files folder, or a set literal), else an empty string.
 */
public final class NativeSide {

    /** Every call received, in order, as name(arg, arg). */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** Answers of the String natives, by the native's name; a missing one takes its default. */
    public static final Map<String, String> settings = new ConcurrentHashMap<>();

    /** Back to the default answers, with no call heard. */
    public static void reset() {
        calls.clear();
        settings.clear();
    }

    static void heard(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) call.append(i > 0 ? ", " : "").append(args[i]);
        calls.add(call.append(')').toString());
        System.out.println("native <- " + call);
    }

    static String answer(String name) {
        heard(name);
        String value = settings.get(name);
        if (value != null) return value;
        switch (name) {
            case "cppAppIsoLanguageForSpellCheckin": return "en";
            case "cppNeedBillingNetworkCheck": return "y";
            case "cppApplicationId": return RuntimeEnvironment.getApplication().getPackageName();
            case "cppGetUserRoot": return RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
            case "cppTTSExternalVoiceSuffix": return "voices";
            case "cppTTSExternalVoiceVersion": return "1";
            default: return ""; // the store's key and items: none
        }
    }

    @Implements(LLAppActivity.class)
    public static class ShadowLLAppActivity extends ShadowActivity {
        @Implementation protected void cppAndroidActivityStart() { heard("cppAndroidActivityStart"); }
        @Implementation protected void cppAndroidActivityResume() { heard("cppAndroidActivityResume"); }
        @Implementation protected void cppAndroidActivityStop() { heard("cppAndroidActivityStop"); }
        @Implementation protected void cppNetworkReady(int networkOK) { heard("cppNetworkReady", networkOK); }
        @Implementation protected String cppNeedBillingNetworkCheck() { return answer("cppNeedBillingNetworkCheck"); }
        @Implementation protected String cppAppIsoLanguageForSpellCheckin() { return answer("cppAppIsoLanguageForSpellCheckin"); }
        @Implementation protected void cppDidImport(String bundleName, String importName) { heard("cppDidImport", bundleName, importName); }
    }

    @Implements(LLFileHelper.class)
    public static class ShadowLLFileHelper {
        @Implementation protected static String cppApplicationId() { return answer("cppApplicationId"); }
    }

    @Implements(LLSystemHelp.class)
    public static class ShadowLLSystemHelp {
        @Implementation protected static String cppGetUserRoot() { return answer("cppGetUserRoot"); }
        @Implementation protected static String cppCommunicationTest() { return answer("cppCommunicationTest"); }
        @Implementation protected static void cppOrientationChanged(int requestCode) { heard("cppOrientationChanged", requestCode); }
        @Implementation protected static void cppUpdateLoadingIndicator(String textTitle) { heard("cppUpdateLoadingIndicator", textTitle); }
        @Implementation protected static void cppAssetsCopyDone(int id) { heard("cppAssetsCopyDone", id); }
    }

    @Implements(LLPermHelp.class)
    public static class ShadowLLPermHelp {
        @Implementation protected static void cppPermissionResult(int cppPermCode, int resultInt) { heard("cppPermissionResult", cppPermCode, resultInt); }
    }

    @Implements(LLAudio.class)
    public static class ShadowLLAudio {
        @Implementation protected static void cppDidStopRecord() { heard("cppDidStopRecord"); }
    }

    @Implements(LLSpellChecker.class)
    public static class ShadowLLSpellChecker {
        @Implementation protected static void cppSpellCheckerResult(String word, int wordState) { heard("cppSpellCheckerResult", word, wordState); }
    }

    @Implements(LLTTSHelper.class)
    public static class ShadowLLTTSHelper {
        @Implementation protected static String cppTTSExternalVoiceSuffix() { return answer("cppTTSExternalVoiceSuffix"); }
        @Implementation protected static String cppTTSExternalVoiceVersion() { return answer("cppTTSExternalVoiceVersion"); }
        @Implementation protected static void cppWillSpeakAtLocation(int location) { heard("cppWillSpeakAtLocation", location); }
        @Implementation protected static void cppDidFinishSpeaking(int success) { heard("cppDidFinishSpeaking", success); }
    }

    @Implements(LLStoreHelp.class)
    public static class ShadowLLStoreHelp {
        @Implementation protected static void cppPurchasedSku(String purchases) { heard("cppPurchasedSku", purchases); }
        @Implementation protected static void cppStoreListResponse(String products) { heard("cppStoreListResponse", products); }
        @Implementation protected static void cppBillingAsyncProcessDidEnd() { heard("cppBillingAsyncProcessDidEnd"); }
        @Implementation protected static String cppStoreKey() { return answer("cppStoreKey"); }
        @Implementation protected static String cppStoreItems() { return answer("cppStoreItems"); }
    }
}
