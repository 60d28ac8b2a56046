/*
 * Builds and shows the app's dialogs: a cancel/OK question, an icon-and-text menu list, and a
 * popup menu anchored at the top right. The list dialogs pair each icon id with the string at the
 * same index to make MenuListItem rows. They hand those rows to MenuDialogAdapter and pass a tap
 * to the caller's listener with the tapped row index. The static icon arrays are passed together
 * with string arrays, so their order fixes which index each menu choice reports.
 */
package rgv.project.youtubesearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;

import java.util.ArrayList;

import rgv.project.youtubesearch.adapters.MenuDialogAdapter;
import rgv.project.youtubesearch.adapters.MenuListItem;

public class AlertDialogListHelper {

    /**
     * The listener sees index 0 for play and 3 for share in this order, so the label array given
     * with it must list its labels in the same order.
     */
    public static int[] menu_video_btn_list_images = {
            R.mipmap.ic_play,
            R.mipmap.ic_favorites,
            R.mipmap.ic_channel,
            R.mipmap.ic_share
    };

    /**
     * ChannelViewActivity uses this array and its listener treats 0 as play, 1 as favorites and 2
     * as share.
     */
    public static int[] menu_channel_btn_list_images = {
            R.mipmap.ic_play,
            R.mipmap.ic_favorites,
            R.mipmap.ic_share
    };

    public static int[] menu_favorites_btn_list_images = {
            R.mipmap.ic_play,
            R.mipmap.ic_channel,
            R.mipmap.ic_share,
            R.mipmap.ic_delete
    };

    public static int[] menu_favorites_category_btn_list_images = {
            R.mipmap.ic_delete
    };


    /**
     * Cancel only dismisses the dialog; the caller's listener runs only for OK.
     */
    static public void showAlertQues(Context context, int titleId, int messageId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("OK", listener)
                .show();
    }

    static public void showAlertWithImages(Context context, int stringArrayId, int[] drawablesIds, int menuStringId, DialogInterface.OnClickListener listener) {
        String[] strings = context.getResources().getStringArray(stringArrayId);
        String title = context.getResources().getString(menuStringId);
        showAlertWithImages(context, strings, drawablesIds, title, listener);
    }

    /**
     * The row count comes from drawablesIds. strings must have at least that many entries or the
     * loop throws ArrayIndexOutOfBoundsException, and any extra strings are not shown.
     */
    static public void showAlertWithImages(Context context, String[] strings, int[] drawablesIds, String title, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        ArrayList<MenuListItem> arrayList = new ArrayList<>();
        for (int i = 0; i < drawablesIds.length; i++) {
            arrayList.add(new MenuListItem(drawablesIds[i], strings[i]));
        }
        ListAdapter adapter = new MenuDialogAdapter(context, arrayList);
        alertDialogBuilder.setAdapter(adapter, listener);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(title);
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    static public void showmenuAlert(Context context, DialogInterface.OnClickListener listener) {

        // The theme wrapper styles only the dialog frame; the adapter still gets the plain context
        // for its rows.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyThemeDialog));
        String[] items = context.getResources().getStringArray(R.array.menulist);
        int[] drawables = {
                R.mipmap.ic_settings,
                R.mipmap.ic_favorites
        };
        ArrayList<MenuListItem> arrayList = new ArrayList<>();
        for (int i = 0; i < drawables.length; i++){
            arrayList.add(new MenuListItem(drawables[i], items[i]));
        }
        ListAdapter adapter = new MenuDialogAdapter(context, arrayList);
        alertDialogBuilder.setAdapter(adapter, listener);
        AlertDialog dialog = alertDialogBuilder.create();
        Window window = dialog.getWindow();

        dialog.setCanceledOnTouchOutside(true);
        alertDialogBuilder.setCancelable(true);

        // The window attributes are changed after create() and before show(), so the first draw
        // already uses the top-right placement and the vertical offset from resources.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        wlp.y = context.getResources().getDimensionPixelOffset(R.dimen.menudialogtopoffset);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // With RIGHT gravity, x counts inward from the right edge. On a display 1920 pixels wide
        // with a 600-pixel left part, x becomes 1320, which puts the menu's right side 600 pixels
        // from the left edge. Other rotations keep the default x.
        if (display.getOrientation() == Surface.ROTATION_90) {
            wlp.x = display.getWidth() - context.getResources().getDimensionPixelOffset(R.dimen.landleftpartwidth);
        }
        window.setAttributes(wlp);
        dialog.show();
    }

}
