/*
 * Holds app-wide settings in one lazily created instance whose public fields any caller may read
 * and change; getInstance is synchronized, so concurrent first calls still create a single object.
 */
package com.software.ad.audioguidefortravelandtourism;

import java.util.Locale;

public class AppSettings  {
    private static AppSettings instance=null;
    public int  interstitialCounter= 0;
    public boolean autoPlay = true;
    public boolean speakOnOpen = true;
    public String lastUrl="";
    public String currentFragment="ListPoiFragment";
    public int selectedId =-1;
    public Boolean flag=false;
    public boolean showWikipediaNotice = true;
    public String wikiApiUrl = "https://" + Locale.getDefault().getLanguage() + ".wikipedia.org/w/api.php";
    public String cellLocationUrl = "http://www.google.com/glm/mmap";

    protected AppSettings(){
    }
    public static  synchronized AppSettings getInstance(){
        if(instance == null){
            instance = new AppSettings();
        }
        return instance;
    }
}
