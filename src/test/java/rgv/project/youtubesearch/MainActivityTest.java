/*
 * Checks the search screen end to end in Robolectric: the launch layout, search results,
 * permission handling, paging, search history, state after a restart, settings, and the row and
 * main menus. The tests drive the real views through the AppStart helpers. They read results from
 * the list adapter and the pages label, and they inspect started intents through the shadow. A
 * restart is simulated by destroying the activity and calling freshProcess, which clears
 * DownloadHelper's static fields, so only stored data can carry over to the next launch.
 */
package rgv.project.youtubesearch;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.Gravity;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rgv.project.youtubesearch.bases.BaseSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Collects the titles of every adapter item in order, so whole pages can be compared.
     */
    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(main).getCount(); i++) titles.add(((VideoListItem) list(main).getItemAtPosition(i)).title);
        return titles;
    }

    /**
     * Reads the pages label, which has the form "Pages <current>/<last>".
     */
    private static String pages(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_pages)).getText().toString();
    }

    @Test
    public void launcherOpensSearchScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        MainActivity main = AppStart.launch().get();
        // Each control of the search screen must be visible on first launch, and the list starts
        // empty.
        for (int id : new int[]{R.id.search_text, R.id.menu_button, R.id.search_button, R.id.prevBtn, R.id.nextBtn, R.id.tv_pages, R.id.lv}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertEquals(0, list(main).getCount());
    }

    @Test
    public void searchListsMatchingVideos() throws Exception {
        MainActivity main = AppStart.launch().get();
        AppStart.search(main, "cooking");

        assertEquals(Arrays.asList("Cooking rice on a stove", "Knife skills for cooking", "Cooking with cast iron"), titles(main));
        TextView channel = list(main).getChildAt(0).findViewById(R.id.videoitem_channel);
        TextView date = list(main).getChildAt(0).findViewById(R.id.videoitem_date);
        assertEquals("Home Kitchen", channel.getText().toString());
        // The date view shows the published timestamp as received, without reformatting.
        assertEquals("2023-05-12T08:15:00Z", date.getText().toString());
        // A result that fits on one page reads "Pages 0/0", and both page buttons are disabled.
        assertEquals("Pages 0/0", pages(main));
        assertFalse(main.findViewById(R.id.prevBtn).isEnabled());
        assertFalse(main.findViewById(R.id.nextBtn).isEnabled());
    }

    @Test
    public void deniedPermissionShowsToastAndEmptyTextDoesNothing() throws Exception {
        MainActivity main = AppStart.launch().get();
        ((TextView) main.findViewById(R.id.search_text)).setText("guitar");
        // Without the storage permission, search first shows the explanation; pressPositive
        // answers it and the test then reports a denial.
        AppStart.tap(main, R.id.search_button);
        AppStart.pressPositive();
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows the nopermission toast and loads nothing.
        assertEquals(main.getString(R.string.nopermission), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(main).getCount());

        // With the permission granted, empty text must start no download (the last dialog is not a
        // ProgressDialog) and add nothing to the history.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((TextView) main.findViewById(R.id.search_text)).setText("");
        AppStart.tap(main, R.id.search_button);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(BaseSearch.readList(main).isEmpty());
    }

    @Test
    public void nextThenPrevPage() throws Exception {
        MainActivity main = AppStart.launch().get();
        AppStart.search(main, "guitar");
        List<String> first = titles(main);
        assertEquals(40, first.size());
        // Pages are counted from 0: 40 + 7 = 47 results make pages 0 and 1, so the first page
        // reads "Pages 0/1" and the second "Pages 1/1".
        assertEquals("Pages 0/1", pages(main));
        assertFalse(main.findViewById(R.id.prevBtn).isEnabled());

        AppStart.tap(main, R.id.nextBtn);
        AppStart.waitForList(main);
        assertEquals(7, list(main).getCount());
        // The second page's first title must not appear on the first page.
        assertFalse(first.contains(titles(main).get(0)));
        assertEquals("Pages 1/1", pages(main));
        assertTrue(main.findViewById(R.id.prevBtn).isEnabled());
        assertFalse(main.findViewById(R.id.nextBtn).isEnabled());

        AppStart.tap(main, R.id.prevBtn);
        AppStart.waitForList(main);
        // Going back must restore exactly the first page, in the same order.
        assertEquals(first, titles(main));
        assertEquals("Pages 0/1", pages(main));
    }

    @Test
    public void historySuggestsEarlierTextsAndKeepsFifteen() throws Exception {
        BaseSearch store = new BaseSearch(RuntimeEnvironment.getApplication());
        // Fifteen texts fill the history before launch.
        for (int i = 1; i <= 15; i++) store.addText("old " + i);
        store.close();
        MainActivity main = AppStart.launch().get();
        AppStart.search(main, "cooking");
        AppStart.search(main, "hiking");
        AppStart.search(main, "hiking");

        List<String> history = BaseSearch.readList(main);
        // Searches for "cooking", "hiking" and "hiking" again add two distinct texts, newest
        // first, with the repeat kept once; 15 + 2 = 17 is cut back to 15, which drops "old 1" and
        // "old 2", the oldest.
        assertEquals(15, history.size());
        assertEquals(Arrays.asList("hiking", "cooking", "old 15"), history.subList(0, 3));
        assertFalse(history.contains("old 1") || history.contains("old 2"));

        AutoCompleteTextView et = main.findViewById(R.id.search_text);
        et.setText("");
        // Clicking the empty field shows all fifteen suggestions.
        et.performClick();
        assertTrue(et.isPopupShowing());
        assertEquals(15, et.getAdapter().getCount());
        et.setText("coo");
        // Typing "coo" narrows the suggestions to one; until waits for the filter result to arrive
        // on the main looper.
        AppStart.until(() -> et.getAdapter().getCount() == 1);
        assertEquals("cooking", et.getAdapter().getItem(0));
    }

    @Test
    public void restartShowsStoredListTextAndPage() throws Exception {
        ActivityController<MainActivity> first = AppStart.launch();
        AppStart.search(first.get(), "guitar");
        AppStart.tap(first.get(), R.id.nextBtn);
        AppStart.waitForList(first.get());
        List<String> shown = titles(first.get());
        // Destroy plus freshProcess stands in for a new process, so the text, the second page, its
        // label and the button states must come back from storage.
        first.pause().stop().destroy();
        freshProcess();

        MainActivity main = AppStart.launch().get();
        assertEquals("guitar", ((TextView) main.findViewById(R.id.search_text)).getText().toString());
        assertEquals(shown, titles(main));
        assertEquals("Pages 1/1", pages(main));
        assertTrue(main.findViewById(R.id.prevBtn).isEnabled());
        assertFalse(main.findViewById(R.id.nextBtn).isEnabled());
    }

    @Test
    public void settingsReachNextSearchAndSurviveRestart() throws Exception {
        ActivityController<MainActivity> first = AppStart.launch();
        AppStart.tap(first.get(), R.id.menu_button);
        // Main menu entry 0 opens Settings.
        choose(0);
        Intent settings = shadowOf(first.get()).getNextStartedActivity();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ListPreference perPage = (ListPreference) screen.findPreference("pref_key_search_max_items_page");
        perPage.setValue("10");
        // The summary is the summary string followed by " 10".
        assertEquals(screen.getString(R.string.pref_search_items_per_page_summary) + " 10", perPage.getSummary().toString());
        ((ListPreference) screen.findPreference("pref_key_search_order")).setValue("title");
        AppStart.search(first.get(), "guitar");
        List<String> sorted = new ArrayList<>(titles(first.get()));
        sorted.sort(null);
        assertEquals(10, sorted.size());
        assertEquals(sorted, titles(first.get()));
        // Ten rows per page and the label "Pages 0/4" mean five pages, numbered 0 to 4.
        assertEquals("Pages 0/4", pages(first.get()));

        ((ListPreference) screen.findPreference("pref_key_search_video_type")).setValue("episode");
        ((EditTextPreference) screen.findPreference("pref_key_search_user_api_key")).setText("user-key-42");
        // The type and key are set after the search, so they only take effect in the launch after
        // this restart.
        first.pause().stop().destroy();
        freshProcess();
        MainActivity main = AppStart.launch().get();
        // The new launch loads the user key and 10 per page from preferences.
        assertEquals("user-key-42", DownloadHelper.userapikey);
        assertEquals(10, DownloadHelper.itemsPerPage);
        AppStart.search(main, "guitar");
        // With type "episode" six lessons remain, in plain string order: "13" and "17" come before
        // "1:" because '3' and '7' sort below ':', and "1:" comes before "21".
        assertEquals(Arrays.asList("Guitar lesson 13: reading tabs", "Guitar lesson 17: alternate picking",
                "Guitar lesson 1: open chords", "Guitar lesson 21: modes made easy",
                "Guitar lesson 5: the pentatonic scale", "Guitar lesson 9: hammer-ons and pull-offs"), titles(main));
    }

    @Test
    public void rowTapAndMenuPlayTheVideo() throws Exception {
        MainActivity main = AppStart.launch().get();
        AppStart.search(main, "cooking");
        VideoListItem item = (VideoListItem) list(main).getItemAtPosition(1);

        list(main).performItemClick(list(main).getChildAt(1), 1, 1);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=" + item.videoid, play.getDataString());
        assertEquals("video/*", play.getType());

        rowMenu(main, 1, 0);
        // Row menu entry 0 must start the same intent, compared through toUri.
        assertEquals(play.toUri(0), shadowOf(main).getNextStartedActivity().toUri(0));
    }

    @Test
    public void menuShareSendsTheLink() throws Exception {
        MainActivity main = AppStart.launch().get();
        AppStart.search(main, "cooking");
        VideoListItem item = (VideoListItem) list(main).getItemAtPosition(2);

        // Row menu entry 3 shares the link through a chooser wrapping an ACTION_SEND intent.
        rowMenu(main, 2, 3);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.youtube.com/watch?v=" + item.videoid, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mainMenuOpensSettingsAndFavoritesNearTopRight() {
        MainActivity main = AppStart.launch().get();
        AppStart.tap(main, R.id.menu_button);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The main menu has two entries and opens anchored to the top right.
        assertEquals(2, menu.getListView().getCount());
        assertEquals(Gravity.TOP | Gravity.RIGHT, menu.getWindow().getAttributes().gravity);
        choose(0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppStart.tap(main, R.id.menu_button);
        choose(1);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsShowThumbnails() throws Exception {
        MainActivity main = AppStart.launch().get();
        AppStart.search(main, "hiking");
        // search already waited for the images; each row currently shown must have a drawable.
        assertTrue(list(main).getChildCount() > 1);
        for (int row = 0; row < list(main).getChildCount(); row++) {
            ImageView image = list(main).getChildAt(row).findViewById(R.id.videoitem_image);
            assertNotNull(image.getDrawable());
        }
    }
}
