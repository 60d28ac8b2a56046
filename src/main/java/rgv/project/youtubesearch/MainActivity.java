/*
 * Search screen that queries videos through DownloadHelper and shows them in one
 * VideoItemsAdapter. The search button resets the page tokens and goes through getPerm to
 * startSearchVideo. That method records the text in the BaseSearch history and starts doDownload,
 * whose completion callback updates the page counter and buttons. The prev and next buttons reuse
 * the page tokens kept in DownloadHelper's static fields. Those tokens, the counts and the page
 * numbers are saved to the default SharedPreferences in onDestroy after a search, and restored by
 * readPref in onCreate together with the search settings. The shown results go to the default
 * BaseList at the same time and are reloaded on the next start.
 */
package rgv.project.youtubesearch;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import rgv.project.youtubesearch.adapters.VideoItemsAdapter;
import rgv.project.youtubesearch.bases.BaseList;
import rgv.project.youtubesearch.bases.BaseSearch;
import rgv.project.youtubesearch.dialogs.AddToFavDialog;

public class MainActivity extends AppCompatActivity {

    /**
     * Search box whose dropdown offers earlier search texts.
     */
    AutoCompleteTextView et;

    /**
     * Has no initializer, so it is 0. It is used only to request the storage permission and to
     * match the answer in onRequestPermissionsResult.
     */
    private static int PERMISSION_WRITE_REQUEST;
    /**
     * Request codes passed to startActivityForResult for the two screens reachable from the menu.
     */
    private static int ACTIVITY_RESULT_FAVORITES = 1;
    private static int ACTIVITY_RESULT_SETTINGS = 0;

    private ListView lv;
    private VideoItemsAdapter adapter;

    private ImageButton prevBtn, nextBtn;
    private TextView tv_pages;

    /**
     * Text of the last search. It is restored into the search box by readPref and saved by
     * savePref.
     */
    private String searchStr = "";
    /**
     * Set once a search starts in this instance. Only then does onDestroy overwrite the stored
     * results and paging state, so a visit with no search leaves the previous ones in place.
     */
    private boolean newSearch = false;
    /**
     * Page token passed to doDownload; empty asks for the first page.
     */
    private String currentTocken = "";
    /**
     * currentPage is the shown page index. requestedPage is the page the pending download targets
     * and is copied to currentPage only when the download finishes. maxpages is the index of the
     * last page.
     */
    private int maxpages = 0, currentPage = 0, requestedPage = 0;

    /**
     * Shared by four buttons that are told apart by the tag set in initButtons: 0 menu, 1 search,
     * 2 previous page, 3 next page.
     */
    View.OnClickListener buttonclick= new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            int pressbtn= (Integer) view.getTag();
            switch (pressbtn) {
                case 0:
                    // Menu entry 0 opens the settings; any other entry opens the favorites.
                    AlertDialogListHelper.showmenuAlert(
                            MainActivity.this,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent;
                                    int requestCode=ACTIVITY_RESULT_SETTINGS;
                                    if (which == 0) {
                                        intent = new Intent(MainActivity.this, SettingsActivity.class);
                                    } else {

                                        intent = new Intent(MainActivity.this, FavoriteActivity.class);
                                        requestCode=ACTIVITY_RESULT_FAVORITES;
                                    }
                                    startActivityForResult(intent, requestCode);
                                }
                            }
                    );
                    break;
                case 1:
                    // A new search drops both page tokens and asks for the first page. The counter
                    // moves only when a page arrives.
                    currentTocken = "";
                    DownloadHelper.prevPageTocken = "";
                    DownloadHelper.nextPageTocken = "";
                    requestedPage = 0;
                    // Hides the soft keyboard only when a view has focus, since its window token
                    // is needed.
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    getPerm();
                    break;
                case 2:
                    // Without a previous-page token the click is ignored. updatePageButtons also
                    // disables the button in that case.
                    if (DownloadHelper.prevPageTocken.length() == 0) return;
                    currentTocken = DownloadHelper.prevPageTocken;
                    // If page 2 is shown, page 1 is requested. currentPage is updated only when
                    // the download completes.
                    requestedPage = currentPage - 1;
                    getPerm();
                    break;
                case 3:
                    if (DownloadHelper.nextPageTocken.length() == 0) return;
                    currentTocken = DownloadHelper.nextPageTocken;
                    requestedPage = currentPage + 1;
                    getPerm();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Must run before readPref, because updatePageButtons there uses prevBtn and nextBtn.
        // tv_pages is looked up just below for the same reason.
        this.initButtons();

        tv_pages = this.findViewById(R.id.tv_pages);

        et = findViewById(R.id.search_text);
        // The stored search history fills the dropdown suggestions.
        ArrayList<String> searchList= BaseSearch.readList(this);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>
                (this,android.R.layout.simple_list_item_1,searchList);
        et.setAdapter(listAdapter);

        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty box the dropdown is shown directly, since typing would otherwise
                // filter it.
                if (et.getText().toString().equals(""))
                    et.showDropDown();
            }
        });
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                TextView tv = (TextView) view;
                if(hasfocus && tv.getText().toString().equals(""))
                    et.showDropDown();
            }
        });

        adapter = new VideoItemsAdapter(this);
        adapter.setMenuButtonClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                final int videoListItemPos= (Integer) view.getTag();
                // Ignores a tag outside the current item range, such as one from a row of a
                // replaced result list.
                if (videoListItemPos>=0 && videoListItemPos<adapter.getCount()) {
                    AlertDialogListHelper.showAlertWithImages(
                            MainActivity.this,
                            R.array.menu_video_btn_list,
                            AlertDialogListHelper.menu_video_btn_list_images,
                            R.string.menu,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VideoListItem item = adapter.getItem(videoListItemPos);
                                    if (which == 0) {
                                        String video_url = "https://www.youtube.com/watch?v=" + item.videoid;
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.parse(video_url), "video/*");
                                        startActivity(intent);
                                    } else if (which == 1) {
                                        // The dialog returns the chosen category, and the video is
                                        // stored in the "favorites" store under it.
                                        AddToFavDialog addToFavDialog = new AddToFavDialog(MainActivity.this, item, new AddToFavDialog.DialogOkListener() {
                                            @Override
                                            public void onOkClick(String category) {
                                                BaseList bl = new BaseList(MainActivity.this, "favorites");
                                                bl.addVideoItem(adapter.getItem(videoListItemPos), category);
                                                bl.close();
                                            }
                                        });
                                        // The window background is made transparent so only the
                                        // dialog's own layout is drawn.
                                        addToFavDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        addToFavDialog.show();

                                    } else if (which == 2) {
                                        Intent intent = new Intent(MainActivity.this, ChannelViewActivity.class);
                                        intent.putExtra("channelid", item.channelid);
                                        intent.putExtra("channeltitle", item.channeltitle);
                                        startActivity(intent);
                                    }
                                    // Entries 0 to 3 map to play, add to favorites, open the
                                    // channel and share the link.
                                    if (which == 3) {
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getResources().getString(R.string.sharelink_title));
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + item.videoid);
                                        startActivity(Intent.createChooser(sendIntent, "Share URL"));
                                    }

                                }
                            });
                }
            }

        });
        lv = findViewById(R.id.lv);


        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row plays its video with the same URL form that the menu uses.
                VideoListItem item = adapter.getItem(position);
                String video_url="https://www.youtube.com/watch?v=" + item.videoid;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(video_url), "video/*");
                startActivity(intent);
            }
        });

        // Config and init ImageLoader
        new ImageLoaderHelper(this).init();

        //read from DB
        ArrayList<VideoListItem> videoListItems = new ArrayList<>();
        // The default store holds the result list saved by onDestroy, so the previous results
        // reappear on start.
        BaseList bl = new BaseList(this);
        bl.readVideoList(videoListItems);
        bl.close();
        if (videoListItems.size()>0) {
            adapter.addAll(videoListItems);
            adapter.notifyDataSetInvalidated();
        }

        // Runs last, once the views it fills exist.
        readPref();
    }

    @Override
    public void onDestroy() {
        // Saves the shown items and the paging state only if a search ran in this instance.
        if (newSearch) {
            BaseList bl = new BaseList(this);
            bl.addVideoList(adapter);
            bl.close();

            savePref();
        }
        super.onDestroy();
    }

    private void initButtons() {
        ImageButton menuBtn = this.findViewById(R.id.menu_button);
        menuBtn.setTag(0);
        menuBtn.setOnClickListener(buttonclick);
        ImageButton searchBtn = this.findViewById(R.id.search_button);
        searchBtn.setTag(1);
        searchBtn.setOnClickListener(buttonclick);
        prevBtn = this.findViewById(R.id.prevBtn);
        prevBtn.setTag(2);
        prevBtn.setOnClickListener(buttonclick);


        nextBtn = this.findViewById(R.id.nextBtn);
        nextBtn.setTag(3);
        nextBtn.setOnClickListener(buttonclick);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The search started by getPerm resumes only when the storage permission is granted;
        // otherwise a message explains why nothing happened.
        if (requestCode == PERMISSION_WRITE_REQUEST) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startSearchVideo();
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.nopermission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Gatekeeper before every download. Without the internet permission it stops with a message.
     * Without the storage permission it first shows an explanation, and the search then continues
     * from onRequestPermissionsResult. Cancelling the explanation drops the search.
     */
    private void getPerm() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.INTERNET) !=
                PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(MainActivity.this, "permission internet none", Toast.LENGTH_LONG).show();
            return;
        }

        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(MainActivity.this, R.style.MyThemeDialog)
                    .setTitle(R.string.alert_permission_title)
                    .setMessage(R.string.alert_permission_message)
                    .setPositiveButton(getResources().getString(R.string.alert_continue),
                            new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(
                                        MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERMISSION_WRITE_REQUEST
                                );
                                dialog.cancel();
                            }
                        }
                    )
                    .setCancelable(true)
                    .show();
        } else {
            startSearchVideo();
        }
    }

    private void startSearchVideo() {
        if (et == null) {
            Log.e("STARTSEARCH","et is null");
            return;
        }
        searchStr = et.getText().toString();
        // With an empty box nothing is stored or downloaded, though a search click has already
        // reset the page tokens.
        if (searchStr.length() == 0) return;

        BaseSearch bs= new BaseSearch(this);
        // The adapter set in onCreate is updated alongside the store so that the dropdown shows
        // the new text without being reloaded.
        ArrayAdapter<String> listAdapter= (ArrayAdapter<String>) et.getAdapter();
        // The adapter holds only the texts that match the typed one, so the stored list decides.
        ArrayList<String> history = bs.readList();
        // Existing texts are not stored again. With 15 or more entries, the last listed (oldest)
        // one is deleted before the new text is added.
        if (history.size()==0) {
            bs.addText(searchStr);
            listAdapter.add(searchStr);
        } else {
            // Matching is exact and case-sensitive. A repeated text is neither added nor moved.
            int pos=history.indexOf(searchStr);
            if (pos<0) {
                // A list of 15 loses one entry before the new text is added, so it stays at 15.
                if (history.size()>14) {
                    String oldest = history.get(history.size()-1);
                    bs.deleteText(oldest);
                    listAdapter.remove(oldest);
                }
                bs.addText(searchStr);
                listAdapter.add(searchStr);
            }
        }
        listAdapter.notifyDataSetInvalidated();
        bs.close();

        // Set before the download starts, so onDestroy saves the state even if the download never
        // completes.
        newSearch = true;

        // The results go into the shared adapter. The callback is where the requested page becomes
        // the current one.
        DownloadHelper.doDownload(this, searchStr, currentTocken, adapter, new DownloadHelper.PostExecuteListener() {
            @Override
            public void onPostExecute() {
                // The last page's index, counted from 0: 95 results at 40 per page give 2, 80 give 1.
                currentPage = requestedPage;
                // If allSearchCount is 0, (0 - 1) / 40 is 0 in integer division, so the label
                // shows 0/0. Math.max prevents a division by zero when the page count is 0.
                maxpages = (DownloadHelper.allSearchCount - 1)/Math.max(1, DownloadHelper.currentPageCount);
                updatePageButtons();

            }
        });
    }

    private void updatePageButtons() {
        // For example, "Pages 1/2" with the app's label text. Each button is enabled only while
        // its token is non-empty.
        tv_pages.setText(getResources().getText(R.string.pages) + " " + currentPage + "/" + maxpages);
        prevBtn.setEnabled((DownloadHelper.prevPageTocken.length() > 0));
        nextBtn.setEnabled((DownloadHelper.nextPageTocken.length() > 0));
    }

    /**
     * The keys written here must match the ones readPref reads. commit writes synchronously, which
     * matters because this runs from onDestroy.
     */
    private void savePref() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("searchStr", searchStr);
        editor.putString("prevPageTocken", DownloadHelper.prevPageTocken);
        editor.putString("nextPageTocken", DownloadHelper.nextPageTocken);
        editor.putInt("allSearchCount", DownloadHelper.allSearchCount);
        editor.putInt("currentPageCount", DownloadHelper.currentPageCount);
        editor.putInt("currentpage",currentPage);
        editor.putInt("maxpagex",maxpages);

        editor.commit();
    }

    /**
     * Each read falls back to the field's current value, so a missing key leaves it unchanged.
     */
    private void readPref() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        //read
        searchStr = sharedPreferences.getString("searchStr", searchStr);
        et.setText(searchStr);
        DownloadHelper.prevPageTocken = sharedPreferences.getString("prevPageTocken", DownloadHelper.prevPageTocken);
        DownloadHelper.nextPageTocken = sharedPreferences.getString("nextPageTocken", DownloadHelper.nextPageTocken);
        DownloadHelper.allSearchCount = sharedPreferences.getInt("allSearchCount", DownloadHelper.allSearchCount);
        DownloadHelper.currentPageCount = sharedPreferences.getInt("currentPageCount", DownloadHelper.currentPageCount);
        currentPage= sharedPreferences.getInt("currentpage",currentPage);
        maxpages= sharedPreferences.getInt("maxpagex",maxpages);
        // The page label is refreshed only when a search was stored.
        if (sharedPreferences.contains("maxpagex")) updatePageButtons();


        // search rules read from settings
        String value = sharedPreferences.getString("pref_key_search_max_items_page", "40");
        int ivalue = Integer.parseInt(value);
        if (ivalue >= 10) {
            DownloadHelper.itemsPerPage = ivalue;
        }
        // An empty default is passed for each filter that has not been set.
        DownloadHelper.videoDuration =        sharedPreferences.getString("pref_key_search_duration", "");
        DownloadHelper.videoDefinition =      sharedPreferences.getString("pref_key_search_definition", "");
        DownloadHelper.videoOrder =           sharedPreferences.getString("pref_key_search_order", "");
        DownloadHelper.videoType =            sharedPreferences.getString("pref_key_search_video_type", "");
        DownloadHelper.userapikey =           sharedPreferences.getString("pref_key_search_user_api_key", "");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ACTIVITY_RESULT_FAVORITES) {
        }
    }

}
