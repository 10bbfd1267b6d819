/*
 * Runs one network lookup on a background thread, chosen by the action string, and returns a
 * String array whose first element packs several fields joined by "{". The constructor with a
 * query serves "gethtml" and "getpageid". The constructor with coordinates and a page id serves
 * "searchpoi", "getpageurl", "getimgurl" and "getbtslocation". The wiki lookups build a query URL
 * on AppSettings.wikiApiUrl, fetch it with fetchUrl, cut the body at a known JSON key and parse it
 * with org.json. The cell lookup reads the GSM cell id and area code and posts them in a binary
 * request to AppSettings.cellLocationUrl. A static ProgressDialog is shown before every task and
 * dismissed only after a "fine" task.
 */
package com.software.ad.audioguidefortravelandtourism;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WikiSearchTask extends AsyncTask<Void, Void, String[]> {
    /**
     * Inputs for searchpoi. The getbtslocation branch overwrites them with the decoded cell
     * position.
     */
    private String latitude, longitude;
    private String query;
    private String pageId;
    /**
     * Shared by the doInBackground branches. It is null until a branch assigns it, and a failed
     * gethtml or cell lookup returns it unchanged.
     */
    private String[] results;
    private String action = "";
    private String extra = "";

    /**
     * Static, so every task shows and dismisses the same dialog. It is assigned outside this
     * class, and null means no dialog is shown.
     */
    public static ProgressDialog progressDialog;

    /**
     * Used for the telephony service and permission checks. The getbtslocation branch casts it to
     * Activity to request permissions.
     */
    private Context context;

    public WikiSearchTask(Context context, String action, String query) {
        this.context = context;
        this.action = action;
        this.query = query;
    }

    public WikiSearchTask(Context context, String action, String latitude, String longitude, String pageId) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.action = action;
        this.pageId = pageId;
    }

    private Boolean requestCellLocation(int cellID, int locationAreaCode) {

        Boolean result = false;

        try {
            // Returns true only when the reply's status int, read after a skipped short and byte,
            // is zero, and then keeps the coordinates in latitude and longitude. Any IOException
            // gives false.
            URL url = new URL(AppSettings.getInstance().cellLocationUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.connect();

            OutputStream outputStream = connection.getOutputStream();
            writeCellRequest(outputStream, cellID, locationAreaCode);
            outputStream.close();

            InputStream inputStream = connection.getInputStream();
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            dataInputStream.readShort();
            dataInputStream.readByte();

            int code = dataInputStream.readInt();

            if (code == 0) {
                // The reply carries each coordinate as an int in millionths of a degree. For
                // example, 41890251 becomes the string "41.890251".
                latitude = "" + dataInputStream.readInt() / 1000000D;
                longitude = "" + dataInputStream.readInt() / 1000000D;
                result = true;
            }
            connection.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * DataOutputStream writes every value big-endian, and writeUTF prefixes each string with a
     * two-byte length. Only the cell id and area code change between requests; every other field
     * is written as a constant.
     */
    private void writeCellRequest(OutputStream outputStream, int cellID,
                                  int locationAreaCode) throws IOException {

        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
        dataOutputStream.writeShort(21);
        dataOutputStream.writeLong(0);
        dataOutputStream.writeUTF("en");
        dataOutputStream.writeUTF("Android");
        dataOutputStream.writeUTF("1.0");
        dataOutputStream.writeUTF("Web");
        dataOutputStream.writeByte(27);

        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(3);
        dataOutputStream.writeUTF("");

        dataOutputStream.writeInt(cellID);
        dataOutputStream.writeInt(locationAreaCode);

        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(0);

        // Pushes everything written to the connection's stream before the caller closes it.
        dataOutputStream.flush();
    }

    public static String fetchUrl(String url) throws IOException {

        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        // Send the get request
        con.setRequestMethod("GET");
        //add request header
        con.setRequestProperty("User-Agent", "Mozilla/5.0");
        // getResponseCode sends the request. Its value is only printed, but for error statuses
        // getInputStream throws an IOException that reaches the caller.
        int responseCode = con.getResponseCode();
        System.out.println("\nSending 'GET' request to URL : " + url);
        System.out.println("Response Code : " + responseCode);

        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();
        try {
            // Each line gets "\n" appended, so a non-empty body always ends in a newline. A read
            // error midway reaches the caller, so no cut body is returned.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine + "\n");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return response.toString();
    }


    // Uses AsyncTask to get the data in the background thread
    @Override
    protected String[] doInBackground(Void... unused) {
        // Lower-casing makes the dispatch case-insensitive. onPostExecute runs after this method,
        // so its equals("fine") test also sees the lower-cased value. Branches match by substring
        // in the order written, so an action containing several keywords takes the first one that
        // matches.
        action = action.toLowerCase();
        if (action.contains("gethtml")) {
            try {
                // The whole body becomes one element. On an IOException, results keeps its earlier
                // value, which is null for a new task.
                results = new String[]{fetchUrl(query)};
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return results;
        } else if (action.contains("searchpoi")) {
            results = searchPoi();
            return results;
        } else if (action.contains("getpageurl")) {
            results = getPageUrl(pageId);
            return results;
        } else if (action.contains("getimgurl")) {
            results = getPageImage(pageId);
            return results;
        } else if (action.contains("getpageid")) {
            results = getPageId(query);
            return results;
        } else if (action.contains("fine")) {
            results = null;
            return null;

        } else if (action.contains("getbtslocation")) {
            // get lat long
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            // get location permission

            if (androidx.core.content.ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // If permission is not granted, request location permission.
                androidx.core.app.ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PoiListFragment.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION);
            }

            // requestPermissions only asks, and the answer arrives later. A task run without
            // READ_PHONE_STATE returns the current results without looking anything up, and must
            // be run again after the grant.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // If permission is not granted, request phone state permission.
                androidx.core.app.ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        112);
            } else try {
                // Only a GSM cell location has the cell id and area code that feed the request;
                // with no cell, or another network's, results stays null.
                android.telephony.CellLocation cell = telephonyManager.getCellLocation();
                if (!(cell instanceof GsmCellLocation)) return results;
                GsmCellLocation location = (GsmCellLocation) cell;
                int cellID = location.getCid();
                int locationAreaCode = location.getLac();
                Boolean success = requestCellLocation(cellID, locationAreaCode);
                // The position is "latitude{longitude"; a cell the service doesn't know gives null.
                if (success) results = new String[]{latitude + "{" + longitude};
                return results;
            } catch (SecurityException ex) {
                // Reading the cell needs a location permission, which may not be granted yet.
                ex.printStackTrace();
            }
            return results;

        }
        // An action matching no branch gives an empty array, which differs from the null returned
        // by "fine".
        return new String[]{};
    }


    /**
     * Looks up the page image for one page id. On success it returns "title{source{pageimage" in
     * slot 0 and null in slot 1. A failed fetch or empty body returns a one-element array holding
     * null. Any field that can't be read stays " ", so a partial answer still gives three fields.
     */
    public String[] getPageImage(String pageId) {
        String URL = AppSettings.getInstance().wikiApiUrl
                + "?action=query&prop=pageimages&pageids="
                + pageId + "&format=json";
        String[] results = new String[1];
        try {
            String html = null;
            try {
                html = WikiSearchTask.fetchUrl(URL);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if ((html == null) || (!(html.length() > 0))) {
                return results;
            }
            // The cut is made only when the key appears after the first character, so the object
            // parsed is the page object opening at that key.
            int idxsta = html.indexOf("{\"pageid\"");
            if (idxsta > 0) {
                html = html.substring(idxsta);
            }
            String title = " ";
            String source = " ";
            String pageImage = " ";
            JSONObject j = new JSONObject(html);
            try {
                title = j.getString("title");
                int idxsta2 = html.indexOf("{\"source\"");
                // Searches the already-cut body, so the source is the first {"source" object after
                // the page object's start. When no such object is found, the whole body is parsed
                // instead.
                String sourceJson = idxsta2 > 0 ? html.substring(idxsta2) : html;
                source = new JSONObject(sourceJson).getString("source");
                pageImage = j.getString("pageimage");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            results[0] = title + "{" + source + "{" + pageImage;
            return Arrays.copyOf(results, 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return results;
    }


    /**
     * Asks for up to 10 pages within 5000 metres of latitude and longitude; "%7C" is the
     * URL-encoded "|" between them. Each hit is stored as "title{pageid{dist{lat{lon" at index i.
     */
    public String[] searchPoi() {
        String URL = AppSettings.getInstance().wikiApiUrl
                + "?action=query&prop=revisions&rvprop=content&format=json&formatversion=1&list=geosearch&gscoord="
                + latitude + "%7C" + longitude + "&gsradius=5000&gslimit=10";
        String[] results = new String[3];
        try {
            String html = null;
            try {
                html = WikiSearchTask.fetchUrl(URL);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if ((html == null) || (!(html.length() > 0))) {
                return results;
            }
            String title;
            int idxsta = html.indexOf("{\"geosearch\"");
            if (idxsta > 0) {
                html = html.substring(idxsta);
            }
            JSONObject j = new JSONObject(html);
            JSONArray jSearch = j.getJSONArray("geosearch");
            for (int i = 0; i < jSearch.length(); i++) {
                try {
                    JSONObject poiObj = jSearch.getJSONObject(i);
                    title = poiObj.getString("title");
                    String pageid = poiObj.getString("pageid");
                    String dist = poiObj.getString("dist");
                    String lat = poiObj.getString("lat");
                    String lon = poiObj.getString("lon");
                    results[i] = title + "{" + pageid + "{" + dist + "{" + lat + "{" + lon;
                    // Each stored hit grows the array by one, so it always ends in null slots. For
                    // example, two hits give a length of 5: indices 0 and 1 are filled and 2 to 4
                    // are null.
                    results = Arrays.copyOf(results, results.length + 1);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return results;
    }

    /**
     * The title goes into the URL unencoded. Success returns the page id followed by a null slot;
     * a failed fetch or a missing pageid returns a single null slot.
     */
    public String[] getPageId(String title) {
        String[] results = new String[1];
        String URL = AppSettings.getInstance().wikiApiUrl
                + "?action=query&titles="
                + title + "&format=json";
        try {
            String html = null;
            try {
                html = WikiSearchTask.fetchUrl(URL);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if ((html == null) || (!(html.length() > 0))) {
                return results;
            }
            int idxsta = html.indexOf("{\"pageid\"");
            if (idxsta > 0) {
                html = html.substring(idxsta);
            }

            JSONObject j = new JSONObject(html);
            try {
                String pageid = j.getString("pageid");
                results[0] = pageid;
                results = Arrays.copyOf(results, 2);

            } catch (Exception ex) {
                ex.printStackTrace();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return results;
    }


    /**
     * Success returns "fullurl{editurl{canonicalurl" followed by a null slot. If any of the three
     * keys is missing, the single null slot is returned.
     */
    public String[] getPageUrl(String pageId) {
        String[] results = new String[1];
        String URL = AppSettings.getInstance().wikiApiUrl
                + "?action=query&prop=info&pageids="
                + pageId + "&inprop=url&format=json";
        try {
            String html = null;
            try {
                html = WikiSearchTask.fetchUrl(URL);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if ((html == null) || (!(html.length() > 0))) {
                return results;
            }
            int idxsta = html.indexOf("{\"pageid\"");
            if (idxsta > 0) {
                html = html.substring(idxsta);

            }

            JSONObject j = new JSONObject(html);
            try {
                String fulluri = j.getString("fullurl");
                String editUri = j.getString("editurl");
                String canonicalUri = j.getString("canonicalurl");
                results[0] = fulluri + "{" + editUri + "{" + canonicalUri;
                results = Arrays.copyOf(results, 2);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return results;
    }


    /**
     * The results argument isn't used here. The dialog closes only after a "fine" task, so it
     * stays visible across the other tasks until a "fine" task finishes.
     */
    @Override
    protected void onPostExecute(String[] results) {
        super.onPostExecute(results);
        // Executed in UI thread, following the execution in the background
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (action.equals("fine")) {
                    progressDialog.dismiss();
                }

            }
        }

    }

    /**
     * Runs on the UI thread before doInBackground, so the shared dialog is showing while the
     * lookup runs.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Executed in UI thread, preceding the execution in the background
        // Shows the progress dialog box
        if (progressDialog != null) {
            progressDialog.show();
        }
    }
}
