/*
 * Shows a dialog that previews one video item (date, title, channel and thumbnail) and lets the
 * user pick or type a category for it. Category suggestions come from a BaseList built for
 * "favorites" and reach the autocomplete field through an ArrayAdapter. OK passes the field's text
 * to the listener given at construction and then closes the dialog, while Cancel just closes it.
 * All views are looked up in onCreate, so they exist only once the dialog has been created.
 */
package rgv.project.youtubesearch.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import rgv.project.youtubesearch.R;
import rgv.project.youtubesearch.VideoListItem;
import rgv.project.youtubesearch.bases.BaseList;

public class AddToFavDialog extends Dialog {
    VideoListItem vitem;
    /**
     * May be null, in which case OK only dismisses the dialog.
     */
    private DialogOkListener okListener;
    Context context;
    AutoCompleteTextView textView;

    public AddToFavDialog(Context context, VideoListItem item, DialogOkListener listener) {
        super(context);
        vitem = item;
        this.context = context;
        okListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addtofavlayout);


        TextView dateview = findViewById(R.id.videoitem_date);
        dateview.setText(vitem.published);

        TextView titlev = findViewById(R.id.videoitem_title);
        titlev.setText(vitem.title);

        TextView channelv = findViewById(R.id.videoitem_channel);
        channelv.setText(vitem.channeltitle);

        ImageView imgv = findViewById(R.id.videoitem_image);
        ImageLoader.getInstance().displayImage(vitem.thumburl, imgv);

        textView =  findViewById(R.id.autocomplete_category);
        // Categories are read each time the dialog is created, so the suggestions match the list
        // as it stands at that moment.
        BaseList list = new BaseList(context, "favorites");
        String[] array = list.readCategories().toArray(new String[0]);
        // With three stored categories this shows "categoryes count  = 3".
        Toast.makeText(context, "categoryes count  = " + array.length, Toast.LENGTH_LONG).show();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, array);
        textView.setAdapter(adapter);

        Button cancel = findViewById(R.id.cancelbtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button ok = findViewById(R.id.okbtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    // The text is passed as typed and unchecked, so an empty field gives "" and a
                    // name not among the suggestions is passed too.
                    okListener.onOkClick(textView.getText().toString());
                }
                dismiss();
            }
        });
        // An empty field shows all known categories as suggestions
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getText().toString().equals("")) {
                    textView.showDropDown();
                }
            }
        });
        // Gaining focus while empty also opens the suggestions, which covers reaching the field
        // without a tap.
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                TextView focusedView = (TextView) view;
                if (b)
                    if (focusedView.getText().toString().equals("")) {
                        textView.showDropDown();
                    }

            }
        });


    }


    /**
     * Receives the category text entered when OK is pressed.
     */
    public interface DialogOkListener {
        public void onOkClick(String input);
    }
}
