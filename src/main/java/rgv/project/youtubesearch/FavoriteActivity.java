/*
 * Shows the stored favorites in one list. Opened without a "category" extra, it lists the saved
 * categories first and then the videos read for the empty category. Opened with one, it lists only
 * that category's videos. MultyAdapter chains a CategoryAdapter and a VideoItemsAdapter so that
 * one ListView shows both, and each click is routed by which child adapter owns the position.
 * Per-row menu buttons open dialogs that delete from the "favorites" store, and both the child
 * adapter and the combined one are refreshed afterwards.
 */
package rgv.project.youtubesearch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import rgv.project.youtubesearch.adapters.CategoryAdapter;
import rgv.project.youtubesearch.adapters.MultyAdapter;
import rgv.project.youtubesearch.adapters.VideoItemsAdapter;
import rgv.project.youtubesearch.bases.BaseList;

public class FavoriteActivity extends Activity {
    /**
     * List that shows mAdapter and receives the row clicks that open categories or play videos.
     */
    ListView lv;
    /**
     * Combined adapter whose positions cover the categories, if any, followed by the videos.
     */
    MultyAdapter mAdapter;
    /**
     * Created only at the top level and only when at least one category exists; otherwise it stays
     * null and mAdapter holds only vAdapter.
     */
    CategoryAdapter cAdapter;
    /**
     * Always created; it holds the videos of the shown category.
     */
    VideoItemsAdapter vAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_layout);
        lv = findViewById(R.id.lv);
        mAdapter = new MultyAdapter(this);
        // Starts empty so the length check below works when no extra was passed, and the video
        // read then uses the empty category.
        String category = "";
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("category"))
            category = intent.getStringExtra("category");

        //categories
        BaseList baseList = new BaseList(this,"favorites");
        // Categories are listed only at the top level, so a category screen never shows nested
        // categories.
        if (category.length()==0) {
            // This read and the video read below share one BaseList, which is closed at the end of
            // the video read. The delete handlers therefore open their own instance.
            ArrayList<String> categories = baseList.readCategories();
            if (categories.size() > 0) {

                cAdapter = new CategoryAdapter(this, categories);
                cAdapter.setMenuButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The tag is used as this category's position within cAdapter, not within
                        // mAdapter.
                        final int categoryIndex= (Integer) view.getTag();
                        AlertDialogListHelper.showAlertWithImages(FavoriteActivity.this, R.array.menu_favorites_category_btn_list,
                                                         AlertDialogListHelper.menu_favorites_category_btn_list_images,
                                                         R.string.menu,
                                                         new DialogInterface.OnClickListener() {
                                                             @Override
                                                             public void onClick(DialogInterface dialog, int which) {

                                                                 //delete category from DB
                                                                 if (which == 0) {
                                                                     // The delete runs only from the confirmation
                                                                     // dialog's callback, so dismissing that dialog keeps
                                                                     // the category.
                                                                     AlertDialogListHelper.showAlertQues(FavoriteActivity.this,
                                                                             R.string.delete_category_title,
                                                                             R.string.delete_category_message,
                                                                             new DialogInterface.OnClickListener() {
                                                                                 @Override
                                                                                 public void onClick(DialogInterface dialog, int which) {
                                                                                     // The category text is read when the delete is
                                                                                     // confirmed, using the index captured when the menu
                                                                                     // was opened.
                                                                                     String categoryval = cAdapter.getItem(categoryIndex);
                                                                                     BaseList bl = new BaseList(FavoriteActivity.this, "favorites");
                                                                                     // The row is removed only when the store reports
                                                                                     // success, so the list does not drop a category that
                                                                                     // is still stored. mAdapter is invalidated too
                                                                                     // because its positions depend on cAdapter's size.
                                                                                     if (bl.deleteCategory(categoryval)) {
                                                                                         cAdapter.remove(categoryval);
                                                                                         cAdapter.notifyDataSetInvalidated();
                                                                                         mAdapter.notifyDataSetInvalidated();
                                                                                     }
                                                                                     bl.close();
                                                                                 }
                                                                             });

                                                                 }
                                                             }
                                                         });
                    }
                });
                // Added before vAdapter so that categories take the first positions of the
                // combined list.
                mAdapter.addAdapter(cAdapter);
            }
        }

        //items
        ArrayList<VideoListItem> videoListItems = new ArrayList<>();

        // Fills the list with the videos stored under category, which is empty at the top level.
        baseList.readVideoList(videoListItems,category);
        baseList.close();
        vAdapter = new VideoItemsAdapter(this);
        vAdapter.setMenuButtonClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                final int videoListItemPos= (Integer) view.getTag();
                // Ignores a tag outside the current item range, for example from a row whose item
                // has since been deleted.
                if (videoListItemPos>=0 && videoListItemPos<vAdapter.getCount()) {
                    AlertDialogListHelper.showAlertWithImages(FavoriteActivity.this,
                            R.array.menu_favorites_btn_list,
                            AlertDialogListHelper.menu_favorites_btn_list_images,
                            R.string.menu,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item is looked up when an entry is chosen, by the
                                    // position captured when the menu was opened.
                                    VideoListItem item = vAdapter.getItem(videoListItemPos);

                                    // Menu entries map to 0 play, 1 open the channel, 2 share the
                                    // link and 3 delete from favorites.
                                    if (which == 0) {
                                        String video_url = "https://www.youtube.com/watch?v=" + item.videoid;
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.parse(video_url), "video/*");
                                        startActivity(intent);
                                    } else if (which == 1) {
                                        // The channel screen receives the channel id and title as
                                        // extras.
                                        Intent intent = new Intent(FavoriteActivity.this, ChannelViewActivity.class);
                                        intent.putExtra("channelid", item.channelid);
                                        intent.putExtra("channeltitle", item.channeltitle);
                                        startActivity(intent);
                                    } else if (which == 2) {
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, FavoriteActivity.this.getResources().getString(R.string.sharelink_title));
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + item.videoid);
                                        // Wraps the send intent in a chooser so the user picks the
                                        // app that shares the link.
                                        startActivity(Intent.createChooser(sendIntent, "Share URL"));
                                    } else if (which == 3) {
                                        BaseList bl = new BaseList(FavoriteActivity.this, "favorites");
                                        // Deletes by the item's store row id, baseid. The list
                                        // changes only if that delete succeeds.
                                        if (bl.deleteVideoItem(item.baseid)) {
                                            vAdapter.remove(item);
                                            vAdapter.notifyDataSetInvalidated();
                                            mAdapter.notifyDataSetInvalidated();
                                        }
                                        bl.close();
                                    }


                                }
                            });
                }

            }
        });


        // The videos are added after the categories already placed in mAdapter, so they follow
        // them in the combined list.
        vAdapter.addAll(videoListItems);
        vAdapter.notifyDataSetInvalidated();
        mAdapter.addAdapter(vAdapter);


        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The exact class of the child adapter that owns the position decides the action.
                // Any adapter other than CategoryAdapter is treated as holding VideoListItem rows.
                if (!mAdapter.getAdapter(position).getClass().equals(CategoryAdapter.class)) {
                    VideoListItem item = (VideoListItem) mAdapter.getItem(position);
                    String video_url = "https://www.youtube.com/watch?v=" + item.videoid;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(video_url), "video/*");
                    startActivity(intent);
                } else {
                    String catval = (String) mAdapter.getItem(position);
                    // Opens another instance of this activity for the tapped category. Back
                    // returns to the previous list, which was not reloaded.
                    Intent intent = new Intent(FavoriteActivity.this, FavoriteActivity.class);
                    intent.putExtra("category", catval);
                    FavoriteActivity.this.startActivity(intent);
                }

            }
        });

    }


}
