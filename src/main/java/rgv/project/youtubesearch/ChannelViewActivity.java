/*
 * Shows one channel's videos page by page. It reads the channel id and title from the launching
 * intent, asks DownloadHelper to fill the VideoItemsAdapter, and pages with the channel tokens
 * that DownloadHelper stores in static fields after each response. Tapping a row opens the video.
 * The row's menu button offers play, save to favorites, or share. requestedPage is kept apart from
 * currentPage so the counter and buttons change only in the download callback, after the new
 * tokens are in place.
 */
package rgv.project.youtubesearch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import rgv.project.youtubesearch.adapters.VideoItemsAdapter;
import rgv.project.youtubesearch.bases.BaseList;
import rgv.project.youtubesearch.dialogs.AddToFavDialog;

public class ChannelViewActivity extends Activity {
    ListView lv;
    VideoItemsAdapter adapter;
    private TextView tv_pages;
    private ImageButton nextBtn;
    private ImageButton prevBtn;
    /**
     * Empty until a paging click; DownloadHelper sends no page token for an empty value, so the
     * first page is fetched.
     */
    private String currentTocken = "";
    private int currentPage = 0;
    /**
     * The page that the download under way brings; it becomes currentPage when it arrives.
     */
    private int requestedPage = 0;
    private String channel = "";
    /**
     * Zero-based index of the last page, recomputed after every finished download.
     */
    private int maxpages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channelviewlayout);

        lv = findViewById(R.id.lv);
        adapter = new VideoItemsAdapter(this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VideoListItem videoitem = adapter.getItem(i);
                String url = "https://www.youtube.com/watch?v=" + videoitem.videoid;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                startActivity(intent);
            }
        });

        tv_pages = findViewById(R.id.tv_pages);
        prevBtn = findViewById(R.id.prevBtn);
        // Each button's tag holds its direction constant, and the shared buttonclick listener
        // switches on that tag.
        prevBtn.setTag(DOWNLOAD_PREV);
        prevBtn.setOnClickListener(buttonclick);
        nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setTag(DOWNLOAD_NEXT);
        nextBtn.setOnClickListener(buttonclick);

        Intent i = getIntent();
        channel = i.getStringExtra("channelid");
        String title = i.getStringExtra("channeltitle");
        TextView activity_title = findViewById(R.id.title);
        activity_title.setText(getResources().getText(R.string.channel) + ": "+ title);

        // With an empty channel id no download starts, so the list stays empty and the page label
        // keeps its layout text.
        if (channel.length() > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSearchVideo();
                }
            }, 50);
        }

        adapter.setMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter puts the row position in the menu button's tag. The bounds check
                // drops a click whose position is no longer in the adapter, for example after a
                // refill with fewer rows.
                final int videoListItemPos = (int)view.getTag();
                if (videoListItemPos < 0 || videoListItemPos >= adapter.getCount()) {
                    return;
                }

                AlertDialogListHelper.showAlertWithImages(
                        ChannelViewActivity.this,
                        R.array.menu_channel_btn_list,
                        AlertDialogListHelper.menu_channel_btn_list_images,
                        R.string.menu,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The choice index follows menu_channel_btn_list_images: 0 plays,
                                // 1 saves to favorites, 2 shares the link.
                                VideoListItem item = adapter.getItem(videoListItemPos);
                                if (i == 0){
                                    String url = "https://www.youtube.com/watch?v=" + item.videoid;
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(url), "video/*");
                                    ChannelViewActivity.this.startActivity(intent);
                                }
                                else if (i == 1) {
                                    final AddToFavDialog dialog = new AddToFavDialog(ChannelViewActivity.this, item,
                                            new AddToFavDialog.DialogOkListener() {
                                                @Override
                                                public void onOkClick(String category) {
                                                    // The favorites store is opened for each save and
                                                    // closed right after. The item is read from the
                                                    // adapter again when OK is pressed.
                                                    BaseList baseList = new BaseList(ChannelViewActivity.this, "favorites");
                                                    baseList.addVideoItem(adapter.getItem(videoListItemPos), category);
                                                    baseList.close();
                                                }
                                            });
                                    Window window = dialog.getWindow();
                                    // Clearing the window background leaves only the dialog's own
                                    // layout visible.
                                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.show();

                                }
                                if (i == 2){
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sharelink_title));
                                    intent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + item.videoid);
                                    ChannelViewActivity.this.startActivity(Intent.createChooser(intent, "Share URL"));
                                }
                            }
                        });
            }
        });
    }

    private final static int DOWNLOAD_PREV = 0;
    private final static int DOWNLOAD_NEXT = 1;

    View.OnClickListener buttonclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tag = (Integer) view.getTag();

            switch (tag) {
                case DOWNLOAD_NEXT:
                    // These are the channel tokens from the last channel response, not the search
                    // ones. An empty token means there is no further page, so the click does
                    // nothing.
                    if (DownloadHelper.nextChannelPageTocken.length() == 0) {
                        return;
                    }

                    if (channel.length() < 1) {
                        return;
                    }

                    // The counter moves, and the page label and buttons are refreshed, only when
                    // the download finishes.
                    currentTocken = DownloadHelper.nextChannelPageTocken;
                    // For example, from page index 2 this asks for index 3, while the label still
                    // shows 3 until the download returns.
                    requestedPage = currentPage + 1;
                    startSearchVideo();
                    break;

                case DOWNLOAD_PREV:
                    if (DownloadHelper.prevChannelPageTocken.length() == 0) {
                        return;
                    }

                    if (channel.length() < 1) {
                        return;
                    }

                    currentTocken = DownloadHelper.prevChannelPageTocken;
                    requestedPage = currentPage - 1;
                    startSearchVideo();
                    break;
            }
        }
    };

    private void updatePageButtons() {
        // Both numbers are shown one-based, so currentPage 0 with maxpages 2 displays as 1/3. Each
        // button is enabled only while its token is non-empty.
        tv_pages.setText(getResources().getText(R.string.pages) + " " + (currentPage + 1) + "/" + (maxpages + 1));
        prevBtn.setEnabled(DownloadHelper.prevChannelPageTocken.length() > 0);
        nextBtn.setEnabled(DownloadHelper.nextChannelPageTocken.length() > 0);
    }

    /**
     * The "channel:" prefix switches DownloadHelper to channel mode. currentTocken picks the page;
     * it stays empty, and so loads the first page, until a paging click sets it.
     */
    private void startSearchVideo() {
        if (channel.length() < 1) {
            return;
        }

        DownloadHelper.doDownload(
                this,
                "channel:" + channel,
                currentTocken,
                adapter,
                new DownloadHelper.PostExecuteListener() {
                    @Override
                    public void onPostExecute() {
                        // The last page's index: 95 results at 40 per page give 2, shown as 3
                        // pages, and 80 give 1. This runs after the adapter is refilled, so the
                        // tokens already belong to the new page.
                        currentPage = requestedPage;
                        // Math.max keeps the division defined when currentPageCount is 0. A
                        // response without pageInfo leaves both counts from the previous download.
                        maxpages = (DownloadHelper.allChannelVideoCount - 1) / Math.max(1, DownloadHelper.currentPageCount);
                        updatePageButtons();
                    }
                });
    }
}
