package rgv.project.youtubesearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the API stand-in; the app's static paging state starts anew each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        ApiStandIn.start();
    }

    @Before
    public void freshProcess() {
        DownloadHelper.prevPageTocken = "";
        DownloadHelper.nextPageTocken = "";
        DownloadHelper.prevChannelPageTocken = "";
        DownloadHelper.nextChannelPageTocken = "";
        DownloadHelper.allChannelVideoCount = 0;
        DownloadHelper.allSearchCount = 0;
        DownloadHelper.currentPageCount = 0;
        DownloadHelper.videoDuration = "";
        DownloadHelper.videoDefinition = "";
        DownloadHelper.videoOrder = "";
        DownloadHelper.videoType = "";
        DownloadHelper.itemsPerPage = 40;
        DownloadHelper.userapikey = "";
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.lv);
    }

    /** Taps a row of the menu dialog shown last. */
    static void choose(int which) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.getListView().performItemClick(null, which, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a list row's menu and taps one of its entries. */
    static void rowMenu(Activity activity, int row, int which) {
        list(activity).getChildAt(row).findViewById(R.id.menu_button).performClick();
        choose(which);
    }
}
