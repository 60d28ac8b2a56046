/*
 * Tests three parts directly, without going through the screens: DownloadHelper.parseJson and the
 * static paging fields it sets, MultyAdapter's joining of several adapters into one list, and
 * BaseList's rules for categories, deletes and saves. Inputs are built by hand; video makes an
 * item with only an id and a title. AppTestBase resets the statics before each test, so the values
 * preset here are the only ones in play.
 */
package rgv.project.youtubesearch;

import android.content.Context;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rgv.project.youtubesearch.adapters.CategoryAdapter;
import rgv.project.youtubesearch.adapters.MultyAdapter;
import rgv.project.youtubesearch.adapters.VideoItemsAdapter;
import rgv.project.youtubesearch.bases.BaseList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTestBase {

    private static VideoListItem video(String id) {
        VideoListItem item = new VideoListItem();
        item.videoid = id;
        item.title = "title " + id;
        return item;
    }

    @Test
    public void parseJsonResetsMissingTokensAndSurvivesErrorsAndBrokenItems() {
        // The preset values show which fields a parse touches.
        DownloadHelper.prevPageTocken = "stale";
        DownloadHelper.nextChannelPageTocken = "channel";
        String item = "{\"id\":{\"videoId\":\"v1\"},\"snippet\":{\"publishedAt\":\"d\",\"channelId\":\"c\","
                + "\"description\":\"x\",\"title\":\"A &quot;B&quot;\",\"thumbnails\":{\"medium\":{\"url\":\"u\"}},\"channelTitle\":\"t\"}}";
        // Of three items, two are well formed and identical and the middle one has an empty id;
        // only one item comes back, with the &quot; entities in its title decoded.
        List<VideoListItem> list = DownloadHelper.parseJson("{\"nextPageToken\":\"N1\",\"pageInfo\":"
                + "{\"totalResults\":47,\"resultsPerPage\":40},\"items\":[" + item + ",{\"id\":{}}," + item + "]}", false);
        assertEquals(1, list.size());
        assertEquals("A \"B\"", list.get(0).title);
        assertEquals("N1", DownloadHelper.nextPageTocken);
        // A search parse (false) with no prevPageToken resets prevPageTocken to "", sets next from
        // the body, and leaves the channel token alone.
        assertEquals("", DownloadHelper.prevPageTocken);
        assertEquals("channel", DownloadHelper.nextChannelPageTocken);
        assertEquals(47, DownloadHelper.allSearchCount);

        // An error body parsed as a channel page (true) returns no items and clears only the
        // channel token.
        list = DownloadHelper.parseJson("{\"error\":{\"code\":400,\"message\":\"The request is missing a valid API key.\"}}", true);
        assertTrue(list.isEmpty());
        assertEquals("", DownloadHelper.nextChannelPageTocken);
        assertEquals("N1", DownloadHelper.nextPageTocken);
        assertEquals(40, DownloadHelper.currentPageCount);
        // An empty body also yields an empty list.
        assertTrue(DownloadHelper.parseJson("", false).isEmpty());
    }

    @Test
    public void multyAdapterMapsPositionsAndRowTypesAcrossItsAdapters() {
        Context context = RuntimeEnvironment.getApplication();
        // Sets up the ImageLoader singleton that video rows show thumbnails with, before getView
        // builds one.
        new ImageLoaderHelper(context).init();
        CategoryAdapter categories = new CategoryAdapter(context, new ArrayList<>(Arrays.asList("A", "B")));
        VideoItemsAdapter videos = new VideoItemsAdapter(context);
        videos.addAll(video("v0"), video("v1"), video("v2"));
        MultyAdapter joined = new MultyAdapter(context);
        joined.addAdapter(categories);
        joined.addAdapter(videos);

        // Two categories plus three videos give positions 0 to 4: 0-1 map to the categories and
        // 2-4 to the videos, so position 3 is "v1", and position 5 is past the end, giving null.
        assertEquals(5, joined.getCount());
        assertSame(categories, joined.getAdapter(1));
        assertSame(videos, joined.getAdapter(2));
        assertNull(joined.getAdapter(5));
        assertEquals("B", joined.getItem(1));
        assertEquals("v1", ((VideoListItem) joined.getItem(3)).videoid);
        assertNull(joined.getItem(5));
        // Three view types in all, with category rows of type 1 and video rows of type 2.
        assertEquals(3, joined.getViewTypeCount());
        assertEquals(1, joined.getItemViewType(0));
        assertEquals(2, joined.getItemViewType(4));
        FrameLayout parent = new FrameLayout(context);
        // The menu button's tag is the row's index within its own adapter (1 for "v1"), not the
        // joined position 3.
        assertEquals(1, joined.getView(3, null, parent).findViewById(R.id.menu_button).getTag());
        assertEquals("B", ((android.widget.TextView) joined.getView(1, null, parent).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void baseListKeepsOneCategoryPerNameAndDeletesAndSavesByCategory() {
        BaseList store = new BaseList(RuntimeEnvironment.getApplication(), "favorites");
        store.addVideoItem(video("a"), "Music");
        store.addVideoItem(video("b"), "Films");
        store.addVideoItem(video("c"), "Music");
        int loose = store.addVideoItem(video("d"), "");
        store.addVideoItem(video("e"), "");
        // Each category name is listed once and in sorted order, though Music was added first; ""
        // is not listed as a category.
        assertEquals(Arrays.asList("Films", "Music"), store.readCategories());

        // Each delete returns true the first time and false once nothing is left to remove; videos
        // are deleted by the id addVideoItem returned.
        assertTrue(store.deleteCategory("Music"));
        assertFalse(store.deleteCategory("Music"));
        assertEquals(Arrays.asList("Films"), store.readCategories());
        assertTrue(store.deleteVideoItem(loose));
        assertFalse(store.deleteVideoItem(loose));
        ArrayList<VideoListItem> rest = new ArrayList<>();
        store.readVideoList(rest, "");
        assertEquals(1, rest.size());
        assertEquals("e", rest.get(0).videoid);
        store.readVideoList(rest, "Films");
        // readVideoList empties the target list first: "b" is at index 0 even though rest still
        // held "e".
        assertEquals("b", rest.get(0).videoid);

        store.addVideoList(new ArrayList<>(Arrays.asList(video("f"), video("g"))));
        assertEquals(Arrays.asList("Films"), store.readCategories());
        store.readVideoList(rest, "");
        // Saving "f" and "g" leaves two uncategorized videos rather than three, so "e" is no
        // longer among them, while "Films" stays.
        assertEquals(2, rest.size());
        store.close();
    }
}
