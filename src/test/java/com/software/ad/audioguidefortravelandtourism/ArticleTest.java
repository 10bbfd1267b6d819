/*
 * Drives the article screen: tapping the first nearby place shows BrowserFragment, loads the page
 * from WikipediaStandIn and reads its text aloud through MainActivity.textToSpeech. Each spoken
 * piece is expected to end with a comma. engineReady stands in for the speech engine's init
 * callback and utteranceDone for its end-of-utterance callback, so a test must call engineReady
 * after each page start before checking speech, and utteranceDone to move the reading on. Buttons
 * are tapped through click.
 */
package com.software.ad.audioguidefortravelandtourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Locale;

public class ArticleTest extends AppTest {
    private MainActivity main;

    private void openRomanForum() throws Exception {
        main = openFirstPlace();
        engineReady();
    }

    /** Robolectric's engine never starts by itself: it starts here, as the phone's would. */
    private static void engineReady() {
        // aLinkInTheArticleLoadsTheNewPagesText calls this again after every onPageStarted,
        // because the new page is only read once the engine reports success.
        speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private static ShadowTextToSpeech speech() {
        return shadowOf(MainActivity.textToSpeech);
    }

    /** The engine finishes the utterance that it was saying. */
    private static void utteranceDone() {
        UtteranceProgressListener listener = speech().getUtteranceProgressListener();
        // onDone is expected to make the app speak the next piece, which the tests then read with
        // getLastSpokenText.
        listener.onDone("MessageId");
    }

    /** Taps a button of the article screen, which shows whole, as wide as each of the others. */
    private void click(int button) {
        assertEquals(main.findViewById(R.id.btn_topic).getWidth(), main.findViewById(button).getWidth());
        main.findViewById(button).performClick();
    }

    @Test
    public void tappingAPlaceOpensItsPageAndReadsItAloud() throws Exception {
        openRomanForum();
        assertTrue(shownFragment(main) instanceof BrowserFragment);
        WebView webView = main.findViewById(R.id.webview);
        // The page address is the base URL of WikipediaStandIn plus /wiki/ and the title.
        assertEquals(wikipedia.baseUrl() + "/wiki/Roman_Forum", shadowOf(webView).getLastLoadedUrl());
        // Runs the main-thread work still queued, so the spoken list holds the whole page before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> spoken = speech().getSpokenTextList();
        // The title comes first, then the intro split into pieces, then each section heading
        // before its own text.
        assertEquals(List.of("Roman Forum,",
                "The Roman Forum is a rectangular square surrounded by the ruins of the old government buildings of ancient Rome,",
                " between the Palatine and the Capitoline hills.,", "History,",
                "It began as a marshy valley used for burials. Once drained,"), spoken.subList(0, 5));
        assertTrue(spoken.contains("Monuments,"));
        // The engine uses the device's default language, which AppTest made available to the
        // shadow engine.
        assertEquals(Locale.getDefault().getLanguage(), speech().getCurrentLanguage().getLanguage());
    }

    /**
     * The Config fixes a phone-sized screen, so click compares widths from a real layout.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void topicsForwardRewindPauseAndRoute() throws Exception {
        openRomanForum();
        click(R.id.btn_topic);
        PopupMenu topics = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(3, topics.getMenu().size());
        assertEquals("Intro", topics.getMenu().getItem(0).getTitle());
        assertEquals("Monuments", topics.getMenu().getItem(2).getTitle());
        // Choosing the second topic jumps the reading to that section's heading.
        shadowOf(topics).getOnMenuItemClickListener().onMenuItemClick(topics.getMenu().getItem(1));
        assertEquals("History,", speech().getLastSpokenText());

        // Forward and rewind step one section at a time from the current one, so two rewinds from
        // References come back to History.
        click(R.id.btn_forward);
        assertEquals("Monuments,", speech().getLastSpokenText());
        click(R.id.btn_forward);
        assertEquals("References,", speech().getLastSpokenText());
        click(R.id.btn_rewind);
        click(R.id.btn_rewind);
        assertEquals("History,", speech().getLastSpokenText());

        // After one finished utterance the reading has moved past the heading. The first pause tap
        // stops the engine, and the second resumes with the same text instead of restarting the
        // section.
        utteranceDone();
        String interrupted = speech().getLastSpokenText();
        click(R.id.btn_pause);
        ShadowTextToSpeech paused = speech();
        assertTrue(paused.isStopped());
        click(R.id.btn_pause);
        assertEquals(interrupted, speech().getLastSpokenText());

        click(R.id.btn_route);
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route runs from the user's position, LAT and LON, to the place's coordinates that
        // WikiSearchTaskTest shows searchpoi returning for the Roman Forum.
        assertEquals("https://www.google.com/maps/dir/41.8925,12.4853/41.892464,12.485325", route.getDataString());
    }

    @Test
    public void aLinkInTheArticleLoadsTheNewPagesText() throws Exception {
        openRomanForum();
        WebView webView = main.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, wikipedia.baseUrl() + "/wiki/Roman_Forum", null);
        client.shouldOverrideUrlLoading(webView, wikipedia.baseUrl() + "/wiki/Colosseum");
        client.shouldOverrideUrlLoading(webView, wikipedia.baseUrl() + "/wiki/Trevi_Fountain");
        // After two link taps, the activity intent's pageid holds the Trevi Fountain id, and the
        // WebView has loaded the last link.
        assertEquals("61829", main.getIntent().getStringExtra("pageid"));
        assertEquals(wikipedia.baseUrl() + "/wiki/Trevi_Fountain", shadowOf(webView).getLastLoadedUrl());

        // The page's text is read only once the page starts and the engine is ready, beginning
        // with the title.
        client.onPageStarted(webView, wikipedia.baseUrl() + "/wiki/Trevi_Fountain", null);
        engineReady();
        assertEquals("Trevi Fountain,", speech().getLastSpokenText());
        utteranceDone();
        assertEquals("The Trevi Fountain is the largest baroque fountain of Rome,", speech().getLastSpokenText());

        // A page without sections is read, and one whose text fails to load keeps the controls.
        client.shouldOverrideUrlLoading(webView, wikipedia.baseUrl() + "/wiki/Leaning_Tower_of_Pisa");
        client.onPageStarted(webView, wikipedia.baseUrl() + "/wiki/Leaning_Tower_of_Pisa", null);
        engineReady();
        utteranceDone();
        assertEquals("The Leaning Tower of Pisa is the bell tower of the cathedral of Pisa,", speech().getLastSpokenText());

        // Once WikipediaStandIn is stopped the page text cannot load. The title is still spoken,
        // and the topic and forward buttons still work, with forward landing on Intro.
        wikipedia.stop();
        client.onPageStarted(webView, wikipedia.baseUrl() + "/wiki/Colosseum", null);
        engineReady();
        assertEquals("Colosseum,", speech().getLastSpokenText());
        click(R.id.btn_topic);
        click(R.id.btn_forward);
        assertEquals("Intro,", speech().getLastSpokenText());
    }
}
