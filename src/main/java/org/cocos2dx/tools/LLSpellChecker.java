/*
 * Asks the Android spell-checker service whether words are correct and reports each verdict to
 * native code through cppSpellCheckerResult, with 1 meaning correct and 0 meaning not.
 * trySpellCheckerSession must run first, because it creates the maps and the pending list, sets
 * the default locale and opens a session with this object as listener. checkCurrentWordsSpelling
 * answers from the resultMap cache when it can. Otherwise it tags the word with a new cookie in
 * cookieMap, appends it to poolWaiting and sends a request. The callbacks map cookies back to
 * words, cache the verdict and report it. Each callback removes the oldest entry of poolWaiting.
 */
package org.cocos2dx.tools;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SpellCheckerSession.SpellCheckerSessionListener;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.cocos2dx.cpp.LLAppActivity;

public class LLSpellChecker implements SpellCheckerSessionListener {

    static final private String TAG = "cocos2dj::SpellChecker";
    static final private boolean debugClass = false;
        
    /**
     * Cookie sent with each request, mapped to the word it checked; callbacks use it to find the
     * word again.
     */
    private Hashtable<Integer, String> cookieMap; // cookie ID, string value
    /**
     * Word to verdict (0 or 1) cache, consulted before any request is sent.
     */
    private Hashtable<String, Integer> resultMap; // result
    private SpellCheckerSession spellCheckSession;
    /**
     * Increases by one per request and is reset to 0 whenever a session is (re)created.
     */
    private Integer m_cookie_counter;
    private String m_isoLang = "en";
    private LLAppActivity m_context = null;
    /**
     * Words sent but not yet answered, oldest first.
     */
    private ArrayList<String> poolWaiting;
    /**
     * Starts at 0; it becomes 1 once the language's reference word comes back in a sentence
     * callback, and from then on an empty suggestion means correct. No method here sets it back to
     * 0, including a new session.
     */
    private int m_mode = 0;
    
    static private Method getSentenceSuggestions = null;
    static private Method getSuggestions = null;
    
    static {
      try {
        // Looked up by reflection once per class load; the field stays null when the running
        // platform lacks the method.
        getSuggestions = SpellCheckerSession.class.getMethod("getSuggestions", TextInfo.class, int.class);
      } catch (final NoSuchMethodException e) {
        // Intentional empty block
      }
      try {
        getSentenceSuggestions = SpellCheckerSession.class.getMethod(
            "getSentenceSuggestions", TextInfo[].class, int.class);
      } catch (final NoSuchMethodException e) {
        // Intentional empty block
      }
    }
    
    /*
     * main entry
     */
     
    public void trySpellCheckerSession(LLAppActivity context, String isoLang) { 
        m_isoLang = isoLang;
        m_context = context;
        // The maps and list are built before the calls that can throw NullPointerException (null
        // isoLang or context). That way a failed attempt still leaves usable empty collections.
        try {
            m_cookie_counter = 0;
            cookieMap = new Hashtable<Integer, String>();
            resultMap = new Hashtable<String, Integer>();
            poolWaiting = new ArrayList<String>();
            
            Locale locale = new Locale(isoLang);
    
            // Changes the default locale for the whole process, not just this checker.
            Locale.setDefault(locale);
    
            final TextServicesManager textServicesManager = (TextServicesManager) m_context.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            if (textServicesManager != null) {
                // false for referToSpellCheckerLanguageSettings makes the session use the given
                // locale rather than the user's checker settings.
                spellCheckSession = textServicesManager.newSpellCheckerSession(null, locale, this, false);
            }
            if (spellCheckSession == null) {
                Log.d(TAG, "  > spellCheckSession is null !!!");
            }
        } catch (NullPointerException e) {
        }
    }

    public static native void cppSpellCheckerResult(String word, int wordState);

    public void doResult(String buffer, int buffOK) {
        LLSpellChecker.cppSpellCheckerResult(buffer, buffOK);
    } 
    
    public void checkCurrentWordsSpelling(String buffer) {
        // Retries with the last context and language; this also clears the cache and pending
        // cookies.
        if (spellCheckSession == null) { // try create a new session if normal has failed yet
            trySpellCheckerSession(m_context,m_isoLang);
        }

        // A cached word is reported synchronously and no request is sent.
        if (resultMap.containsKey(buffer)) {
            Integer result = resultMap.get(buffer);
            doResult(buffer, result);
            return;
        }    
        
        // With more than 20 cookies, at most one cookie whose word already has a cached verdict is
        // removed, together with that verdict. Hashtable order decides which one. For example, 21
        // entries become 20 and then 21 again after this request's put.
        if (cookieMap.size() > 20) {
            final Object[] cookieKeys = cookieMap.keySet().toArray();
            
            for (int i = 0; i < cookieKeys.length; i++) {
                Integer cookie = (Integer) cookieKeys[i];
                if (resultMap.containsKey(cookieMap.get(cookie))) {
                    resultMap.remove(cookieMap.remove(cookie));
                    break;
                }
            }
        }
        
        // Without a session the word is neither queued nor reported.
        if (spellCheckSession != null) { 
            m_cookie_counter += 1;
            cookieMap.put(m_cookie_counter, buffer); 
            poolWaiting.add(buffer);
            // On API 16+ the reflective sentence call is used. Below 16, getSuggestions returns
            // false at once, so the word stays in poolWaiting with no request sent.
            if (isSentenceSpellCheckSupported()) {
                getSentenceSuggestions(buffer, 2, m_cookie_counter);
          } else {
                getSuggestions(buffer, 2, m_cookie_counter);
            }                   
        }
    }
    
    /**
     * Returns true only when a request was handed to the session; the reflective method and a
     * session must both exist.
     */
    public boolean getSuggestions(String buffer, int count, int cookie_counter) {
        if (Build.VERSION.SDK_INT < 16) {
            return false;
        }
        
        if (getSuggestions == null || spellCheckSession == null) {
            return false;
        }
        try {
            // The counter serves as both cookie and sequence so callbacks can be matched to
            // cookieMap.
            TextInfo textInfo = new TextInfo(buffer, cookie_counter, cookie_counter);
            
            spellCheckSession.getSentenceSuggestions(new TextInfo[] { textInfo }, count);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
        // The oldest pending word is removed whatever cookie this callback carries.
        if (poolWaiting.size() > 0) {
            poolWaiting.remove(0);
        }
        
        for (int x = 0; x < results.length; x++) {
            int count = results[x].getSuggestionsCount();
            Integer cookie = results[x].getCookie();
            if (cookieMap.containsKey(cookie)) { 
                String buffer = cookieMap.get(cookie);
                Integer value = 0;
                int modifiedFlag = 0; // non modified
                
                // A count of -1 is recorded and reported as correct.
                if (count == -1) {
                    value = 1;
                    modifiedFlag = 1;
                } else {
                    // Only the first suggestion is compared: "helo" with first suggestion "hello"
                    // gives 0, and "cat" with first suggestion "cat" gives 1. A count of 0 leaves
                    // modifiedFlag 0, so nothing is cached or reported.
                    for (int i = 0; i < count; i++) { // index
                        if (i <= 0) { // only the first suggestion is compared
                            modifiedFlag = 1; // allowed
                            if (buffer.equals(results[x].getSuggestionAt(i))) {
                                value = 1; //positive
                            } 
                        }
                    }
                }

                if (modifiedFlag > 0) {                
                    resultMap.put(buffer, value);   
                    doResult(buffer, value);
                }
            }
        }
    }
    
    /**
     * Sentence-level checking is chosen on API 16 and later.
     */
    private static boolean isSentenceSpellCheckSupported() {
        return Build.VERSION.SDK_INT >= 16;
    }
    
    /**
     * Invokes the reflected method on the session; a missing method or a swallowed reflection
     * exception returns false.
     */
    public boolean getSentenceSuggestions(String buffer, int count, int cookie_counter) {
        if (getSentenceSuggestions == null) return false;
        try {
            TextInfo textInfo = new TextInfo(buffer, cookie_counter, cookie_counter);
            getSentenceSuggestions.invoke(spellCheckSession, new TextInfo[] { textInfo }, count);
            return true;
        } catch (final IllegalAccessException e) {
          // do nothing
        } catch (final InvocationTargetException e) {
          // do nothing
        }
        return false;
    }
    
    @Override
    public void onGetSentenceSuggestions(final SentenceSuggestionsInfo[] results) {
        if (Build.VERSION.SDK_INT < 16) return;
        // Without a pending word the whole callback is ignored.
        if (poolWaiting.size() == 0) return;
        
        String buffer = "";
        Integer value = 0;
        int modifiedFlag = 0; // non modified
        
        // An empty result array marks the oldest pending word correct.
        if (results.length == 0) {
            value = 1;
            buffer = poolWaiting.get(0);
            modifiedFlag = 1; 
        } 
        // Exactly one pending word is removed per sentence callback.
        poolWaiting.remove(0);
        
        // Each info with a known cookie replaces buffer. value only ever rises from 0 to 1, so
        // with several infos one correct word makes the last matched word be reported as correct.
        for (int i = 0; i < results.length; i++) {  
            final SentenceSuggestionsInfo sentenceSuggestionsInfo = results[i];
            
            if (sentenceSuggestionsInfo == null) continue;
            
            for (int j = 0; j < sentenceSuggestionsInfo.getSuggestionsCount(); j++) {
                final SuggestionsInfo suggestionsInfo = sentenceSuggestionsInfo.getSuggestionsInfoAt(j);
                
                final Integer cookie = suggestionsInfo.getCookie();
                final int suggestionsMaxCount = suggestionsInfo.getSuggestionsCount();
                
                if (cookieMap.containsKey(cookie)) {
                    buffer = cookieMap.get(cookie);

                    // Reference word per language ("bonjour" for "fr", otherwise "hello"); seeing
                    // it switches to mode 1.
                    String eqValue = "hello";
                    if (m_isoLang.equals("fr")) {
                        eqValue = "bonjour";
                    }
                    
                    if (buffer.equals(eqValue)) {
                        // from now on an empty suggestion counts as a correct word
                        m_mode = 1;
                    }
                    
                    String suggestionStr = "";
                    if (suggestionsMaxCount > 0) {
                        suggestionStr = suggestionsInfo.getSuggestionAt(0);
                    }

                    // An exact, non-empty match of the top suggestion is treated as a correct
                    // word.
                    if (suggestionStr.equals(buffer) && !suggestionStr.equals("")) { // completed form result
                        value = 1;
                    }   
                    
                    // In mode 0, "cat" with no suggestions stays 0; in mode 1 the same result
                    // gives 1.
                    if (suggestionStr.equals("") && m_mode == 1) {
                        value = 1;
                    }   
                }

                // Set for every info, known cookie or not, so any non-empty result leads to one
                // cache write and one report.
                modifiedFlag = 1;
            }
        }
            
        // At most one word is cached and reported per callback.
        if (modifiedFlag > 0) {   
            resultMap.put(buffer, value); 
            doResult(buffer, value);
        }
    }
}
