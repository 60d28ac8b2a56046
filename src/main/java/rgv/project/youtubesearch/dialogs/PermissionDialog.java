/*
 * Dialog subclass that only keeps the given context and adds no content or behaviour.
 */
package rgv.project.youtubesearch.dialogs;

import android.app.Dialog;
import android.content.Context;

public class PermissionDialog extends Dialog {
    private Context context;

    public PermissionDialog(Context context) {
        super(context);
        this.context = context;
    }
}
