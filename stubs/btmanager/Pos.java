// Stand-in for the Bluetooth printer SDK's btmanager.Pos: a pretend printer; what it prints goes into Pos.printed.
package btmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

public class Pos {

    /** Everything printed: text placed at its column (x / 12 dots per column), "\n" for each fed line. */
    public static final StringBuilder printed = new StringBuilder();

    private static Context context;
    private static boolean connected;

    public static void APP_Init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Releases the SDK and its connection. */
    public static void APP_UnInit() {
        connected = false;
        context = null;
    }

    public static boolean POS_isConnected() {
        return connected;
    }

    /** "Connects" to the printer at mac, reporting ACTION_STARTCONNECTING (with the device) and ACTION_CONNECTED. */
    public static void POS_Open(String mac) {
        if (context == null) {
            return;
        }
        Intent start = new Intent("ACTION_STARTCONNECTING").setPackage(context.getPackageName());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            start.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        }
        context.sendBroadcast(start);
        connected = true;
        context.sendBroadcast(new Intent("ACTION_CONNECTED").setPackage(context.getPackageName()));
    }

    /** Alignment only moves text on paper; the record keeps columns as given. */
    public static void POS_S_Align(int align) {
    }

    public static void POS_S_TextOut(String text, int x, int nWidthTimes, int nHeightTimes, int nFontType, int nFontStyle) {
        if (!connected) {
            return;
        }
        int column = x / 12;
        int lineWidth = 0;
        for (int i = printed.lastIndexOf("\n") + 1; i < printed.length(); i++) {
            lineWidth += printed.charAt(i) < 0x80 ? 1 : 2;
        }
        for (; lineWidth < column; lineWidth++) {
            printed.append(' ');
        }
        printed.append(text);
    }

    public static void POS_FeedLine() {
        if (connected) {
            printed.append('\n');
        }
    }

    /** Resets the printer's text settings; nothing to record. */
    public static void POS_Reset() {
    }
}
