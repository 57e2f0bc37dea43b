/*
 * Checks that words sent through LLSystemHelp.spellCheck reach the platform's spell checker, and
 * that each answer is reported to the native side. A word counts as correct (1) when the first
 * suggestion equals it and as wrong (0) otherwise. A word already answered is reported again
 * without another platform request. The two shadows replace the text services: Platform keeps the
 * session listener and PlatformSession records each question, and answer() then replies on the
 * platform's behalf through that listener.
 */
package org.cocos2dx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SpellCheckerSession.SpellCheckerSessionListener;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import nativeside.NativeSide;

import org.cocos2dx.AppTest;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Robolectric has no spell checker service: the shadows below play the platform's part. */
@Config(shadows = {LLSpellCheckerTest.Platform.class, LLSpellCheckerTest.PlatformSession.class})
public class LLSpellCheckerTest extends AppTest {

    // Static so that the shadow instances Robolectric creates and the test methods all see the
    // same listener; it is the one passed to the most recently created session.
    static SpellCheckerSessionListener listener;
    // Holds the questions the platform has received, in order. It is emptied whenever a new
    // session is created.
    static final List<TextInfo> asked = new ArrayList<>();

    @Implements(TextServicesManager.class)
    public static class Platform {
        @Implementation
        protected SpellCheckerSession newSpellCheckerSession(Bundle bundle, Locale locale,
                SpellCheckerSessionListener sessionListener, boolean referToSpellCheckerLanguageSettings) {
            listener = sessionListener;
            asked.clear();
            // Builds the session through Robolectric so that PlatformSession's empty constructor
            // runs instead of the platform's.
            return Shadow.newInstance(SpellCheckerSession.class,
                    new Class<?>[] {SpellCheckerInfo.class, TextServicesManager.class, SpellCheckerSessionListener.class, Executor.class},
                    new Object[] {null, null, sessionListener, null});
        }
    }

    @Implements(SpellCheckerSession.class)
    public static class PlatformSession {
        @Implementation
        protected void __constructor__(SpellCheckerInfo info, TextServicesManager tsm,
                SpellCheckerSessionListener sessionListener, Executor executor) {
        }

        @Implementation
        protected void getSentenceSuggestions(TextInfo[] textInfos, int suggestionsLimit) {
            // Only the first TextInfo of each request is recorded, because answer() replies to
            // exactly one word.
            asked.add(textInfos[0]);
        }
    }

    private static void answer(String firstSuggestion) {
        // The reply copies the cookie and sequence of the last question, so that it matches the
        // request that is still waiting.
        TextInfo question = asked.get(asked.size() - 1);
        SuggestionsInfo suggestions = new SuggestionsInfo(0, new String[] {firstSuggestion},
                question.getCookie(), question.getSequence());
        listener.onGetSentenceSuggestions(new SentenceSuggestionsInfo[] {
                new SentenceSuggestionsInfo(new SuggestionsInfo[] {suggestions}, new int[] {0}, new int[] {1})});
    }

    @Test
    public void wordsAreCheckedByThePlatformAndAnsweredFromTheCacheAfter() {
        assertTrue(LLSystemHelp.spellCheck(app, "hello"));
        assertEquals("hello", asked.get(0).getText());
        answer("hello");
        assertTrue(heard("cppSpellCheckerResult(hello, 1)"));

        LLSystemHelp.spellCheck(app, "helo");
        answer("hello");
        assertTrue(heard("cppSpellCheckerResult(helo, 0)"));

        NativeSide.calls.clear();
        LLSystemHelp.spellCheck(app, "helo");
        assertEquals("[cppSpellCheckerResult(helo, 0)]", NativeSide.calls.toString());
        // Three checks but only two questions: the third "helo" is answered from the cached 0.
        // Because a new session empties the list, this count also requires the three checks to
        // share one session.
        assertEquals("an answered word is not asked again", 2, asked.size());
    }
}
