package rgv.project.youtubesearch;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import rgv.project.youtubesearch.bases.BaseList;
import rgv.project.youtubesearch.dialogs.AddToFavDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTestBase {

    /**
     * Opens a fresh BaseList and closes it after reading, so each call sees what is stored rather
     * than any screen's list; the tests pass "" to get the videos saved without a category.
     */
    private static ArrayList<VideoListItem> favorites(String category) {
        ArrayList<VideoListItem> items = new ArrayList<>();
        BaseList store = new BaseList(RuntimeEnvironment.getApplication(), "favorites");
        store.readVideoList(items, category);
        store.close();
        return items;
    }

    /**
     * Returns the text as a String so assertEquals can compare it with the item's fields.
     */
    private static String text(AddToFavDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void addToFavoritesStoresUnderTheTypedCategory() throws Exception {
        MainActivity main = AppStart.launch().get();
        AppStart.search(main, "cooking");
        VideoListItem first = (VideoListItem) list(main).getItemAtPosition(0);

        // On the search screen, row menu entry 1 opens the add-to-favorites dialog for that row.
        rowMenu(main, 0, 1);
        AddToFavDialog dialog = (AddToFavDialog) ShadowDialog.getLatestDialog();
        assertEquals(first.title, text(dialog, R.id.videoitem_title));
        assertEquals(first.channeltitle, text(dialog, R.id.videoitem_channel));
        assertEquals(first.published, text(dialog, R.id.videoitem_date));
        ImageView thumbnail = dialog.findViewById(R.id.videoitem_image);
        // The thumbnail arrives through ImageLoader from another thread, so until keeps running
        // the main looper while waiting; the assertNotNull after it fails if the image never came.
        AppStart.until(() -> thumbnail.getDrawable() != null);
        assertNotNull(thumbnail.getDrawable());
        ((TextView) dialog.findViewById(R.id.autocomplete_category)).setText("Food");
        dialog.findViewById(R.id.okbtn).performClick();

        rowMenu(main, 1, 1);
        dialog = (AddToFavDialog) ShadowDialog.getLatestDialog();
        // The category field suggests categories that are already saved, so "Food" as suggestion 0
        // shows the first OK reached the store before this dialog opened.
        assertEquals("Food", ((AutoCompleteTextView) dialog.findViewById(R.id.autocomplete_category)).getAdapter().getItem(0));
        ((TextView) dialog.findViewById(R.id.autocomplete_category)).setText("Other");
        // Cancel must drop the dialog without saving, even though "Other" was typed.
        dialog.findViewById(R.id.cancelbtn).performClick();

        // The third add is confirmed with the category left blank.
        rowMenu(main, 2, 1);
        ((AddToFavDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.okbtn).performClick();

        // Worked result: one video under "Food" (row 0), none under "Other" (cancelled), and row 2
        // filed under "" because its category was blank.
        assertEquals(first.videoid, favorites("Food").get(0).videoid);
        assertEquals(1, favorites("Food").size());
        assertEquals(0, favorites("Other").size());
        assertEquals(((VideoListItem) list(main).getItemAtPosition(2)).videoid, favorites("").get(0).videoid);
    }

    @Test
    public void channelScreenPagesThatChannelWithItsOwnTokens() throws Exception {
        // The per-page preference has to be written before launch because the app reads it at
        // start; with 10 per page the channel splits into three pages.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_search_max_items_page", "10").commit();
        MainActivity main = AppStart.launch().get();
        AppStart.search(main, "guitar");
        // Search-screen row menu entry 2 opens the channel; the test checks only the target class
        // and builds ChannelViewActivity itself from that intent.
        rowMenu(main, 0, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelViewActivity.class.getName(), intent.getComponent().getClassName());

        ChannelViewActivity channel = Robolectric.buildActivity(ChannelViewActivity.class, intent).setup().get();
        // The title is expected to be "Channel: " followed by the row's channel name.
        assertEquals("Channel: Strum School", ((TextView) channel.findViewById(R.id.title)).getText().toString());
        // Waits for a full first page of ten rows, then for the progress dialog to close and the
        // thumbnails to load.
        AppStart.until(() -> list(channel).getCount() == 10);
        AppStart.waitForList(channel);
        TextView pages = channel.findViewById(R.id.tv_pages);
        assertEquals("Pages 1/3", pages.getText().toString());
        AppStart.tap(channel, R.id.nextBtn);
        AppStart.waitForList(channel);
        AppStart.tap(channel, R.id.nextBtn);
        AppStart.waitForList(channel);
        // After two taps on next the last page holds the 4 remaining rows, and next is disabled
        // there.
        assertEquals("Pages 3/3", pages.getText().toString());
        assertEquals(4, list(channel).getCount());
        assertTrue(!channel.findViewById(R.id.nextBtn).isEnabled());
        AppStart.tap(channel, R.id.prevBtn);
        AppStart.waitForList(channel);
        assertEquals("Pages 2/3", pages.getText().toString());
        // Every row after going back to page 2 must still belong to the tapped channel.
        for (int i = 0; i < list(channel).getCount(); i++) {
            assertEquals("Strum School", ((VideoListItem) list(channel).getItemAtPosition(i)).channeltitle);
        }
        // Channel paging must not touch the search screen's tokens: after all the taps they are
        // expected to be "P10" and "".
        assertEquals("P10", DownloadHelper.nextPageTocken);
        assertEquals("", DownloadHelper.prevPageTocken);

        VideoListItem item = (VideoListItem) list(channel).getItemAtPosition(0);
        // On the channel screen the row menu order differs from the search screen: 0 plays, 1 adds
        // to favorites, 2 shares, while the search screen uses 1 for favorites, 2 for channel and
        // 3 for share.
        rowMenu(channel, 0, 0);
        assertEquals("https://www.youtube.com/watch?v=" + item.videoid, shadowOf(channel).getNextStartedActivity().getDataString());
        rowMenu(channel, 0, 2);
        // Share starts a chooser; the actual send intent, with the watch link in EXTRA_TEXT, is
        // inside its EXTRA_INTENT.
        Intent send = shadowOf(channel).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/watch?v=" + item.videoid, send.getStringExtra(Intent.EXTRA_TEXT));
        rowMenu(channel, 0, 1);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.autocomplete_category)).setText("Lessons");
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        assertEquals(item.videoid, favorites("Lessons").get(0).videoid);
    }

    @Test
    public void favoritesShowCategoriesThenVideosWithTheirMenus() throws Exception {
        MainActivity main = AppStart.launch().get();
        AppStart.search(main, "hiking");
        BaseList store = new BaseList(main, "favorites");
        // Stores rows 0 and 1 under "Films", row 2 under "Walks" and rows 3 and 4 with no
        // category.
        String[] categories = {"Films", "Films", "Walks", "", ""};
        for (int i = 0; i < categories.length; i++) store.addVideoItem((VideoListItem) list(main).getItemAtPosition(i), categories[i]);
        store.close();
        // Row 3 is the first uncategorized video, so it appears right after the two category rows,
        // at position 2.
        VideoListItem loose = (VideoListItem) list(main).getItemAtPosition(3);

        AppStart.tap(main, R.id.menu_button);
        // Main menu entry 1 opens favorites.
        choose(1);
        FavoriteActivity top = Robolectric.buildActivity(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.waitForList(top);
        assertEquals(Arrays.asList("Films", "Walks"), Arrays.asList(list(top).getItemAtPosition(0), list(top).getItemAtPosition(1)));
        assertEquals(loose.videoid, ((VideoListItem) list(top).getItemAtPosition(2)).videoid);
        // The top screen shows each category once, then the uncategorized videos: 2 categories + 2
        // videos = 4 rows.
        assertEquals(4, list(top).getCount());

        // Tapping a category row starts FavoriteActivity again with the name in the "category"
        // extra, and that screen lists only the two Films videos.
        list(top).performItemClick(list(top).getChildAt(0), 0, 0);
        Intent films = shadowOf(top).getNextStartedActivity();
        assertEquals("Films", films.getStringExtra("category"));
        FavoriteActivity filmScreen = Robolectric.buildActivity(FavoriteActivity.class, films).setup().get();
        assertEquals(2, list(filmScreen).getCount());
        assertTrue(list(filmScreen).getItemAtPosition(0) instanceof VideoListItem);

        // A video row's menu on the favorites screen: 0 plays, 1 opens the channel with channelid
        // and channeltitle extras, 2 shares, 3 deletes.
        rowMenu(top, 2, 0);
        assertEquals("https://www.youtube.com/watch?v=" + loose.videoid, shadowOf(top).getNextStartedActivity().getDataString());
        rowMenu(top, 2, 1);
        Intent channel = shadowOf(top).getNextStartedActivity();
        assertEquals(loose.channelid, channel.getStringExtra("channelid"));
        assertEquals(loose.channeltitle, channel.getStringExtra("channeltitle"));
        rowMenu(top, 2, 2);
        Intent send = shadowOf(top).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/watch?v=" + loose.videoid, send.getStringExtra(Intent.EXTRA_TEXT));
        rowMenu(top, 2, 3);
        // Delete removes the row from the screen (4 to 3) and from the store, leaving one
        // uncategorized favorite.
        assertEquals(3, list(top).getCount());
        assertEquals(1, favorites("").size());

        // A category row's menu entry 0 asks for confirmation first; only after the positive
        // button is "Walks" removed, from the list and from the store.
        rowMenu(top, 1, 0);
        AppStart.pressPositive();
        assertEquals(2, list(top).getCount());
        assertEquals("Films", list(top).getItemAtPosition(0));
        assertEquals(0, favorites("Walks").size());
    }

    @Test
    public void menuTapOnARowPositionThatIsGoneDoesNothing() throws Exception {
        MainActivity main = AppStart.launch().get();
        AppStart.search(main, "hiking");
        BaseList store = new BaseList(main, "favorites");
        // Two uncategorized favorites give the screen exactly two rows, positions 0 and 1.
        store.addVideoItem((VideoListItem) list(main).getItemAtPosition(0), "");
        store.addVideoItem((VideoListItem) list(main).getItemAtPosition(1), "");
        store.close();
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        AppStart.waitForList(favorites);

        // Deletes row 1, which leaves position 1 pointing at nothing.
        rowMenu(favorites, 1, 3);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        android.view.View button = list(favorites).getChildAt(0).findViewById(R.id.menu_button);
        // The menu button's tag holds its row's position, as RulesTest shows, so tag 1 makes this
        // button refer to the deleted row.
        button.setTag(1);
        button.performClick();
        // No new menu may open for the stale position, so the latest alert dialog is still the one
        // shown for the delete.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
