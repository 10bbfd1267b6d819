/*
 * Shows a Wikipedia article in a WebView and reads its text aloud with the shared
 * MainActivity.textToSpeech engine. loadArticle fetches the article extract by page id, turns the
 * intro into plain text and splits the rest at each h2 heading into sections, each of which is in
 * turn split at commas into chunks. The utterance listener drives speech: every finished utterance
 * starts the next chunk, then the next section's title, so reading runs on by itself. The topic
 * menu and the forward, rewind and pause buttons move the sectionIndex and chunkIndex the listener
 * shares, and link taps in the WebView reload the spoken article for the new page.
 */
package com.software.ad.audioguidefortravelandtourism;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.jsoup.Jsoup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class BrowserFragment extends Fragment  {
    private FragmentListener listener;
    private String fragmentName="BrowserFragment";
    private String param2;
    /**
     * True while reading is paused by the pause button; the button's handler both toggles it and
     * picks its icon from it.
     */
    boolean isPlaying=false;
    String pageText = "";
    /**
     * Starts as a single empty string because pageText is empty; each load or section change
     * replaces it with pageText split at commas, and chunkIndex is the index of the next chunk to
     * speak.
     */
    String[] chunks = pageText.split("[,]");
    int chunkIndex=0;
    String currentTitle = "";
    /**
     * Article HTML split at the h2 marker; each entry from index 1 starts just after the marker
     * with its heading id in quotes, while entry 0 is replaced by the intro's plain text.
     * sectionIndex is the entry being read.
     */
    String[] sections;
    int sectionIndex = 0;
    Context appContext=null;
    String lastPageName="";
    /**
     * Counts link loads the WebView client has taken over; it is reset in onCreate, and the first
     * such load gets no page id lookup.
     */
    int redirectCount=0;
    /**
     * The end point comes from the Latitudine and Longitudine arguments and the start from Lat and
     * Lon; they are only used to build the route URL.
     */
    String endLatitude="";
    String endLongitude="";
    String startLatitude="";
    String startLongitude="";

    private UtteranceProgressListener utteranceListener = new UtteranceProgressListener()
    {
        @Override
        public void onDone(String utteranceId)
        {
            // Runs after every utterance, titles included. While chunks remain it speaks the next
            // one and advances chunkIndex; once they are used up it moves to the next section and
            // speaks its title, whose own onDone then starts that section's chunks from 0. After
            // the last section nothing is spoken, so reading stops.
            String newText="";
            int articleLen=chunks.length;
            if(chunkIndex<articleLen)
            {
                newText=chunks[chunkIndex]+",";
                speakText(newText);
                chunkIndex++;
            }
            else
            {
                int sectionLen=sections.length;
                if(sectionIndex< sectionLen-1)
                {
                    chunkIndex=0;
                    sectionIndex++;
                    int titleEnd = 255;
                    if (sections[sectionIndex].length()<titleEnd)
                        titleEnd=sections[sectionIndex].length();
                    // Splitting the first 255 characters at quotes leaves the heading id at index
                    // 1: for "Early_life">Early life</span> that is Early_life, whose underscore
                    // speakText turns into a space.
                    currentTitle = sections[sectionIndex].substring(0, titleEnd).split("\"")[1];
                    int bodyStart = sections[sectionIndex].toLowerCase().indexOf("<p>");
                    // A section whose "<p>" is missing or at position 0 is read whole, so reading
                    // goes on through it.
                    String html = bodyStart>0 ? sections[sectionIndex].substring(bodyStart) : sections[sectionIndex];
                    pageText = Jsoup.parse(html).text();
                    chunks = pageText.split("[,]");
                    newText = currentTitle + ",";
                    speakText(newText);
                }
            }
        }

        @Override
        public void onError(String utteranceId)
        {
            Log.e("tts",  "error on " + utteranceId);
        }

        @Override
        public void onStart(String utteranceId) {
        }
    };

    /**
     * Each utterance gets the id MessageId, which is what makes the engine report progress to
     * utteranceListener; QUEUE_FLUSH drops anything still queued, so each call replaces the
     * current speech.
     */
    private void speakText(String text){
        text=text.replace("_"," ");
        HashMap<String, String> speechParams = new HashMap();
        speechParams.put("utteranceId", "MessageId");
        if (text != null && !"".equals(text))
            MainActivity.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, speechParams);
        else
            MainActivity.textToSpeech.speak("Content not available", TextToSpeech.QUEUE_FLUSH, speechParams);
    }
    /**
     * Lists sections 0 to L-2 with item id and order i + 1, entry 0 as Intro and the rest by
     * heading id with underscores turned to spaces; a section whose title cannot be parsed is
     * skipped and the loop goes on.
     */
    private void showTopicMenu(View v) {
        appContext=getActivity().getApplicationContext();
        PopupMenu popup = new PopupMenu(appContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.poupup_menu, popup.getMenu());
        int L=sections.length;
        for (int i = 0; i < L-1; i++) {
            try {
                if (i == 0)
                    currentTitle = "Intro";
                else {
                    int titleEnd = 255;
                    if(sections[i].length()<titleEnd)
                        titleEnd=sections[i].length();
                    currentTitle = sections[i].substring(0, titleEnd).split("\"")[1];
                    currentTitle = currentTitle.replace("_", " ");
                }
                popup.getMenu().add(0, i + 1, i + 1, currentTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MainActivity.textToSpeech.stop();
                // Item ids are index + 1, so choosing id 3 reads sections[2]; an id of 0 or less
                // falls back to section 0.
                int sectionNumber = item.getItemId();
                String html="";
                String menuItem = item.toString();
                int i=0;
                sectionIndex = 0;
                if(sectionNumber>0) {
                    i = sectionNumber - 1;
                    sectionIndex = i;
                }
                // As in onDone, a section with no "<p>" after position 0 is read whole.
                int bodyStart = sections[i].toLowerCase().indexOf("<p>");
                if(bodyStart>0)
                    html = sections[i].substring(bodyStart);
                else
                    html = sections[i];
                pageText = Jsoup.parse(html).text();
                chunks = pageText.split("[,]");
                chunkIndex=0;
                // The spoken heading is the menu item's text, Intro or the cleaned title, not the
                // raw id.
                String newText = menuItem + ",";
                speakText(newText);
                return true;
            }

        });
        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Marks that the system speech settings were opened, which stops later engine setups
            // in loadArticle from forcing the speech rate to 0.8.
            MainActivity.settingsOpened=true;
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (MainActivity.textToSpeech != null) {
            MainActivity.textToSpeech.stop();
        }
        super.onPause();
    }

    /**
     * Opens a directions URL from the start to the end point: start 41.9, 12.5 and end 41.89,
     * 12.49 give .../maps/dir/41.9,12.5/41.89,12.49. With no arguments the empty defaults are
     * used.
     */
    void openRouteInMaps(){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/maps/dir/"+startLatitude+","+startLongitude+"/"+endLatitude+","+ endLongitude));
        startActivity(intent);
    }
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.currentScreen="BrowserFragment";
        // Reads the page and route arguments, points the WebView at url and then loads the spoken
        // article by page id; loadArticle runs even without arguments, then with an empty url,
        // title and page id.
        Bundle parms = getArguments();
        String pageid="";
        String url="";
        String title="";
        if(parms!=null)
        {
            fragmentName= getArguments().getString("Fragment");
            param2 = getArguments().getString("param2");
            url = getArguments().getString("url");
            title = getArguments().getString("titolo");
            pageid = getArguments().getString("pageid");
            endLatitude = getArguments().getString("Latitudine");
            endLongitude = getArguments().getString("Longitudine");
            startLatitude = getArguments().getString("Lat");
            startLongitude = getArguments().getString("Lon");
            WebView webView = getActivity().findViewById(R.id.webview);
            webView.setWebViewClient(new WebPageClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.loadUrl(url);
        }
        loadArticle(url,title, pageid);
    }

    private class WebPageClient extends WebViewClient{

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Once the page has loaded, the progress dialog WikiSearchTask may have left showing
            // is closed.
            if ((WikiSearchTask.progressDialog != null)&&(WikiSearchTask.progressDialog.isShowing()))
                WikiSearchTask.progressDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The page name is the last path segment. The first page only records it; a later page
            // with a different name stops speech, stores the desktop URL with ".m." removed in the
            // activity's intent and reloads the article using the page name as title and the
            // pageid extra held in that intent.
            String[] pageNames =url.split("/");
            int ln=pageNames.length;
            String pgName=pageNames[ln-1];
            if(!lastPageName.equals("")){
                if (!lastPageName.equals(pgName)){
                    MainActivity.textToSpeech.stop();
                    Intent intent = getActivity().getIntent();
                    String wikiUrl=url.replace(".m.",".");
                    intent.putExtra("url",wikiUrl);
                    String pageid = intent.getStringExtra("pageid");
                    loadArticle(wikiUrl,pgName,pageid);
                }
            }
            lastPageName=pgName;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            int posi=url.lastIndexOf("/");
            if(posi>0 && redirectCount>0) {
                String title = url.substring(posi + 1);
                WikiSearchTask funzioniWikipedia = new WikiSearchTask(appContext, "getpageid", title);
                try {
                    // get() blocks until the serial executor has run the lookup; the first result
                    // is taken as the page id.
                    String[] searchresults = funzioniWikipedia.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
                    Intent intent = getActivity().getIntent();
                    intent.putExtra("url", url.replace(".m.", "."));
                    intent.putExtra("pageid", searchresults[0]);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            redirectCount++;
            return true;
        }
    }
    /**
     * Resets the reading state, fetches the extract for pageid as XML, rebuilds sections and
     * creates a new speech engine that starts reading once ready. It binds the five control
     * buttons again on each load; their handlers use the fields as they are at click time. Any
     * failure is printed and leaves the state as far as it got.
     */
    void loadArticle(String url, String title, String pageid)
    {
        appContext=getActivity().getApplicationContext();
        try {
            sections = null;
            chunkIndex = 0;
            sectionIndex = 0;
            pageText = "";
            String wikiLang=Locale.getDefault().getLanguage();
            String srcUrl=AppSettings.getInstance().wikiApiUrl+"?action=query&prop=extracts&pageids="+pageid+"&format=xml";
            WikiSearchTask wTask = new WikiSearchTask(appContext,"gethtml",srcUrl);
            // get() waits on the serial executor, so the download is complete before parsing
            // starts.
            String[] result = wTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
            // A failed download gives no result, and the page is read as its title alone.
            String art = result == null ? "" : result[0];
            // The extract's HTML arrives escaped inside the XML, so the angle brackets are
            // restored before tags are searched for.
            art = art.replace("&lt;","<");
            art = art.replace("&gt;",">");
            // The title stands in for the intro until a body is found.
            pageText = title;
            int extractStart =art.toLowerCase().indexOf("<extract xml:space=\"preserve\">");
            if(extractStart>0) {
                int headingStart = art.toLowerCase().indexOf("<h2><span id=", extractStart);
                if (headingStart>extractStart){
                    // 30 is the length of the extract tag and 13 that of the h2 marker, so the
                    // body runs from just after the tag through the first heading marker, and
                    // Jsoup reduces it to text.
                    String body = art.substring(extractStart+30,headingStart+13);
                    pageText = Jsoup.parse(body).text();
                }
                else
                {
                    // With no heading after the extract tag, the body starts at the first <p>
                    // after it.
                    int paragraphStart = art.toLowerCase().indexOf("<p>", extractStart);
                    if (paragraphStart > 0) {
                        int divEnd = art.toLowerCase().indexOf("</div>", paragraphStart);
                        // If no "</div>" follows, as in an article without sections, the body runs
                        // to the end of the reply.
                        String body = divEnd > 0 ? art.substring(paragraphStart, divEnd) : art.substring(paragraphStart);
                        pageText = Jsoup.parse(body).text();
                    }
                }
            }

            //Sections
            sections = art.split("<h2><span id=");
            sections[0]=pageText;

            // A new engine is created on every article load and replaces the shared one, which is
            // shut down first, so other listeners set on the old engine are lost.
            if (MainActivity.textToSpeech != null) MainActivity.textToSpeech.shutdown();
            MainActivity.textToSpeech = new TextToSpeech(appContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // Reading starts only after the engine reports success and the language is
                    // usable: chunks are rebuilt from the intro and the article title is spoken,
                    // after which utteranceListener carries on.
                    if (status == TextToSpeech.SUCCESS) {
                        // The speech language is the device language, the one the Wikipedia text
                        // is fetched in.
                        int result = MainActivity.textToSpeech.setLanguage(new Locale(wikiLang));
                        if (result == TextToSpeech.LANG_MISSING_DATA ||
                                result == TextToSpeech.LANG_NOT_SUPPORTED)
                            Log.e("error", "This Language is not supported");
                        else {
                            MainActivity.textToSpeech.setOnUtteranceProgressListener(utteranceListener);
                            if(MainActivity.settingsOpened==false)
                                MainActivity.textToSpeech.setSpeechRate(0.8f);
                            chunks = pageText.split("[,]");
                            String newText=title+",";
                            speakText(newText);
                        }

                    } else
                        Log.e("error", "Initilization Failed!");
                }
            });
            ImageButton btnTopic = getView().findViewById(R.id.btn_topic);
            ImageButton btnForward = getView().findViewById(R.id.btn_forward);
            ImageButton btnPause = getView().findViewById(R.id.btn_pause);
            ImageButton btnRewind = getView().findViewById(R.id.btn_rewind);
            ImageButton btnRoute = getView().findViewById(R.id.btn_route);
            btnRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        MainActivity.textToSpeech.stop();
                    }
                    catch(Exception ex){ex.printStackTrace();}
                    openRouteInMaps();
                }
            });
            btnTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTopicMenu(view);
                }
            });
            btnForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forward moves one section on but stays at the last, and restarts that
                    // section from its heading.
                    final int L = sections.length;
                    int i=sectionIndex;
                    if (sectionIndex< L-1)
                        sectionIndex=i+1;
                    playSection(sectionIndex);
                }
            });
            btnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int drawableId=getResources().getIdentifier("@android:drawable/ic_media_play",null,null);
                    // When paused it resumes by speaking chunks[chunkIndex] and shows the pause
                    // icon; otherwise it stops speech, steps chunkIndex back one and shows the
                    // play icon. onDone advances chunkIndex after starting a chunk, so stepping
                    // back repeats the interrupted one: with chunk 2 speaking and chunkIndex 3,
                    // pausing sets 2 and resuming speaks chunk 2 again.
                    if(isPlaying){
                        drawableId=getResources().getIdentifier("@android:drawable/ic_media_pause",null,null);
                        isPlaying=false;
                        String newText=chunks[chunkIndex]+",";
                        speakText(newText);
                        chunkIndex++;
                    }
                    else{
                        if(chunkIndex>0)
                            chunkIndex--;
                        MainActivity.textToSpeech.stop();
                        isPlaying=true;
                    }
                    btnPause.setImageResource(drawableId);
                }
            });
            btnRewind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i=sectionIndex;
                    // Rewind moves one section back but stays at 0, and restarts that section from
                    // its heading.
                    if (sectionIndex>0)
                        sectionIndex=i-1;
                    playSection(sectionIndex);
                }
            });

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Stop speaking
        if (MainActivity.textToSpeech != null) {
            MainActivity.textToSpeech.stop();
        }
        super.onStop();
    }

    /**
     * Stops speech, rebuilds chunks from section iIndex with chunkIndex 0 and speaks its heading,
     * Intro for section 0; onDone then reads the chunks.
     */
    void playSection(int iIndex){
        MainActivity.textToSpeech.stop();
        int bodyStart = sections[iIndex].toLowerCase().indexOf("<p>");
        String html="";
        if(bodyStart>0)
            html = sections[iIndex].substring(bodyStart);
        else
            html = sections[iIndex];
        pageText= Jsoup.parse(html).text();
        chunks = pageText.split("[,]");
        chunkIndex=0;
        if(iIndex==0)
            currentTitle="Intro";
        else {
            int titleEnd = 255;
            if (sections[iIndex].length() < titleEnd)
                titleEnd = sections[iIndex].length();
            currentTitle = sections[iIndex].substring(0, titleEnd).split("\"")[1];
            currentTitle = currentTitle.replace("_", " ");
        }
        String newText = currentTitle + ",";
        speakText(newText);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentListener, otherwise attaching fails with a
        // RuntimeException; after that the activity intent's Fragment extra is set to
        // BrowserFragment.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        Intent intent = getActivity().getIntent();
        intent.putExtra("Fragment","BrowserFragment");
    }

    @android.webkit.JavascriptInterface
    public void onUrlChange(String url) {
        Toast.makeText(getActivity(),"Url redirected",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        redirectCount=0;
        // Hides the host's floating action button and records this screen and ListPoiFragment in
        // MainActivity's static fields.
        FloatingActionButton btnFab  = getActivity().findViewById(R.id.fab);
        btnFab.setVisibility(View.INVISIBLE);
        MainActivity.startFragment="ListPoiFragment";
        MainActivity.currentScreen="BrowserFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity.currentScreen="BrowserFragment";
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        MainActivity.textToSpeech.stop();
    }

    public interface FragmentListener {
    }
}
