/*
 * Runs YouTube Data API search requests in a background task and loads the parsed videos into a
 * list adapter. doDownload starts an OkHttpHandler, whose onPreExecute shows a cancelable progress
 * dialog. Its doInBackground builds the URL from the query and the static filter fields, fetches
 * it and parses the JSON, and its onPostExecute refills the adapter and then calls the caller's
 * listener. parseJson also writes page tokens and result counts into static fields, kept apart for
 * channel listings and keyword searches, which callers read once the listener fires.
 */
package rgv.project.youtubesearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rgv.project.youtubesearch.adapters.VideoItemsAdapter;

public class DownloadHelper {

    public interface PostExecuteListener {
        void onPostExecute();
    }

    /**
     * Tokens and counts from the latest response, written by parseJson on the background thread
     * before onPostExecute runs; an empty token means there is no such page.
     */
    public static String prevPageTocken = "";
    public static String nextPageTocken = "";
    public static String prevChannelPageTocken = "";
    public static String nextChannelPageTocken = "";
    public static int allChannelVideoCount = 0;
    public static int allSearchCount = 0;
    /**
     * Shared by both modes: it holds resultsPerPage from whichever response was parsed last.
     */
    public static int currentPageCount = 0;
    /**
     * Filter values copied into the query. An empty value or "any" leaves that filter out, except
     * videoOrder, which is dropped only when empty.
     */
    public static String videoDuration = "";
    public static String videoDefinition = "";
    public static String videoOrder = "";
    public static String videoType = "";
    /**
     * Sent as maxResults in every request, channel or keyword.
     */
    public static int itemsPerPage = 40;
    /**
     * Used for the key parameter only when longer than five characters; otherwise the fixed key in
     * doInBackground is sent.
     */
    public static String userapikey = "";

    /**
     * A query beginning with "channel:" lists that channel's videos; any other text is a keyword
     * search. Each call builds a new task, HTTP client and progress dialog.
     */
    static void doDownload(Context context,
                           String q,
                           String pageToken,
                           VideoItemsAdapter adapter,
                           PostExecuteListener callback) {

        OkHttpHandler okHttpHandler = new OkHttpHandler(context, adapter, pageToken, callback);
        okHttpHandler.execute(q);
    }

    static public class OkHttpHandler extends AsyncTask<String, String, String> {
        VideoItemsAdapter adapter;
        Context context;
        OkHttpClient client;
        /**
         * Stays null unless both the fetch and the parse finish. onPostExecute relies on that to
         * leave the adapter untouched after a failure.
         */
        ArrayList<VideoListItem> list = null;
        String pageTocken = "";
        PostExecuteListener listener = null;
        private ProgressDialog progressDialog;
        boolean isChannel = false;

        public OkHttpHandler(Context context, VideoItemsAdapter adapter, String pageTocken, PostExecuteListener listener)
        {
            this.adapter = adapter;
            this.context = context;
            this.pageTocken = pageTocken;
            this.listener = listener;

            // Connections are limited to TLS 1.2 with only the listed cipher suites. A server that
            // accepts none of them fails the handshake, which shows up as an exception from
            // execute() below.
            ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                    .supportsTlsExtensions(true)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA
                    )
                    .build();

            client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(connectionSpec))
                    .build();

            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(context.getResources().getString(R.string.downloading));
            progressDialog.show();

            // Cancelling the dialog cancels the task with interruption. A cancelled AsyncTask
            // calls onCancelled instead of onPostExecute, so the adapter keeps its old rows and
            // the listener is not called.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    OkHttpHandler.this.cancel(true);
                }
            });
        }
        @Override
        protected String doInBackground(String... params) {
            String url = null;
            String apikey;
            if (userapikey.length() > 5) {
                apikey = userapikey;
            } else {
                apikey = "YOUR_API_KEY";
            }
            boolean usechannel = false;
            String channelid = "";

            // The id is the second colon-separated field, so "channel:UC123" yields UC123.
            if (params[0].startsWith("channel:")){
                usechannel = true;
                isChannel = true;
                String arrs[] = params[0].split(":");
                channelid = arrs[1];
            }

            String videoDefinitionStr = "";
            if (videoDefinition.length() > 0 && !videoDefinition.equals("any")) {
                videoDefinitionStr = "&videoDefinition=" + videoDefinition;
            }
            String videoDurationStr = "";
            if (videoDuration.length() > 0 && !videoDuration.equals("any")) {
                videoDurationStr = "&videoDuration=" + videoDuration;
            }
            String pageTockenStr = "";
            // A token of length 0 or 1 is treated as absent, and the request returns the first
            // page.
            if (pageTocken.length() >  1) {
                pageTockenStr = "&pageToken=" + pageTocken;
            }

            String videoOrderStr = "";
            if (videoOrder.length() > 0) {
                videoOrderStr = "&order=" + videoOrder;
            }

            String videoTypeStr = "";
            if (videoType.length() > 0 && !videoType.equals("any")) {
                videoTypeStr = "&videoType=" + videoType;
            }

            // URLEncoder with UTF-8 writes spaces as + and escapes reserved characters, so "cats &
            // dogs" is sent as cats+%26+dogs. The filter strings are appended as stored.
            try {
                if (usechannel) {
                    url = "https://www.googleapis.com/youtube/v3/search?part=snippet" +
                            pageTockenStr +
                            "&channelId=" + URLEncoder.encode(channelid, "UTF-8") +
                            "&maxResults=" + itemsPerPage +
                            "&type=video" +
                            videoDefinitionStr +
                            videoDurationStr +
                            videoOrderStr +
                            videoTypeStr +
                            "&key="+ apikey;
                } else {
                    url = "https://www.googleapis.com/youtube/v3/search?part=snippet" +
                            pageTockenStr +
                            "&q=" + URLEncoder.encode(params[0], "UTF-8") +
                            "&maxResults=" + itemsPerPage +
                            "&type=video" +
                            videoDefinitionStr +
                            videoDurationStr +
                            videoOrderStr +
                            videoTypeStr +
                            "&key="+ apikey;
                }

            }
            catch (Exception e){
                e.printStackTrace();
                url = "";
            }
            // An empty URL ends the task with list still null, so the adapter and listener are
            // left alone.
            if (url == null || url.length() < 1){
                Log.e("DOWNLOADTASK","url is null or empty");
                return "";
            }

            Request.Builder builder = new Request.Builder();

            Request request = null;
            try {
                builder.url(url);
                request = builder.build();
            }
            catch (Exception e){
                e.printStackTrace();
                return null;
            }
                
            try {
                // execute() blocks this background thread until the reply arrives. A network or
                // TLS failure throws, returns null and leaves list null, the same as a build
                // failure above. Any reply body is parsed, and one without an items array becomes
                // an empty list.
                Response response = client.newCall(request).execute();
                String json = response.body().string();
                list = parseJson(json, isChannel);
            }
            catch (Exception e){
                e.printStackTrace();
                return null;
            }
            return "";
        }

        /**
         * The returned string is not inspected; success is judged only by list being non-null.
         */
        @Override
        protected void onPostExecute(String s){
            super.onPostExecute(s);
            progressDialog.dismiss();

            if (list == null){
                Log.v("DOWNLOADTASK", "list == null");
                return;
            }
            if (adapter == null){
                Log.v("DOWNLOADTASK", "adapter == null");
                return;
            }

            // The adapter is refilled before the listener runs, so the listener sees both the new
            // rows and the tokens parseJson already stored.
            adapter.clear();
            for(VideoListItem videoitem : list)
                adapter.add(videoitem);
            adapter.notifyDataSetInvalidated();

            if (listener != null) {
                listener.onPostExecute();
            }
        }
    }

    /**
     * Returns an empty list for empty input. parsechannels picks which set of static token and
     * count fields the response overwrites.
     */
    static ArrayList<VideoListItem> parseJson(String json, Boolean parsechannels){
        ArrayList<VideoListItem> list = new ArrayList<>();
        if (json.length() == 0){
            return list;
        }

        try {
            // A missing token resets its field to empty, which is how callers learn there is no
            // next or previous page.
            JSONObject root = new JSONObject(json);

            //get basic data
            if (!root.isNull("nextPageToken")) {
                if (parsechannels){
                    nextChannelPageTocken = root.getString("nextPageToken");
                }
                else {
                    nextPageTocken = root.getString("nextPageToken");
                }
            } else {
                if (parsechannels){
                    nextChannelPageTocken = "";
                }
                else {
                    nextPageTocken = "";
                }
            }
            if (!root.isNull("prevPageToken")) {
                if (parsechannels){
                    prevChannelPageTocken = root.getString("prevPageToken");
                }
                else {
                    prevPageTocken = root.getString("prevPageToken");
                }
            } else {
                if (parsechannels){
                    prevChannelPageTocken = "";
                }
                else {
                    prevPageTocken = "";
                }
            }
            // Without pageInfo the earlier counts are kept as they were.
            if (!root.isNull("pageInfo")) {
                JSONObject pageinfo = root.getJSONObject("pageInfo");
                if (parsechannels){
                    allChannelVideoCount = pageinfo.getInt("totalResults");
                }
                else {
                    allSearchCount = pageinfo.getInt("totalResults");
                }
                currentPageCount = pageinfo.getInt("resultsPerPage");
            }

            //get items array
            if (root.isNull("items")) {
                // A missing items array returns an empty, non-null list, so onPostExecute still
                // clears the adapter.
                Log.e("JSONPARSE", "items not found in json");
                return list;
            }
            JSONArray items = root.getJSONArray("items");
            if (items == null) {
                Log.e("JSONPARSE", "items array is null");
            }

            // getJSONObject and getString throw JSONException when a key is missing. A malformed
            // item therefore ends the loop, and the catch returns the items parsed before it.
            for (int i=0; i<items.length(); i++){
                JSONObject jsonitem = items.getJSONObject(i);

                JSONObject item_id = jsonitem.getJSONObject("id");
                if (item_id == null) {
                    Log.e("JSONPARSE", "item_id of " + i + " is null");
                }

                VideoListItem videoitem = new VideoListItem();

                JSONObject sn = jsonitem.getJSONObject("snippet");
                if (sn == null){
                    Log.e("JSONPARSE","snipped object of "+i+" is null");
                }

                videoitem.videoid = item_id.getString("videoId");
                videoitem.published = sn.getString("publishedAt");
                videoitem.channelid = sn.getString("channelId");
                videoitem.description = sn.getString("description");
                // Titles arrive with &quot; escaped, and only that entity is decoded.
                videoitem.title = sn.getString("title").replaceAll("&quot;","\"");
                // The medium thumbnail's URL is the one stored for the row image.
                JSONObject tbn = sn.getJSONObject("thumbnails").getJSONObject("medium");
                if (tbn == null){
                    Log.e("JSONPARSE","thumb object of "+i+" is null");
                }
                videoitem.thumburl = tbn.getString("url");
                videoitem.channeltitle = sn.getString("channelTitle");

                list.add(videoitem);
            }
        }
        catch (JSONException e){
          Log.e("JSONPARSE","Error: " + e.toString());
        }
        return list;
    }
}
