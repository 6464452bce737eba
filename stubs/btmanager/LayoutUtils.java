// Stand-in for the Bluetooth printer SDK's btmanager.LayoutUtils: the "connecting" progress dialog.
package btmanager;

import android.app.ProgressDialog;
import android.content.Context;

public class LayoutUtils {

    public static ProgressDialog showDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }
}
