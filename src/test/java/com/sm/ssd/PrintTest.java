/*
 * Checks receipt printing, reading the printed text from the static buffer Pos.printed. Before
 * each test the buffer is emptied and a printer is paired, so the print screen lists that device.
 * print() is the shared path: it opens the PrinterActivity the given screen started, picks the
 * first listed printer and waits for the receipt's closing line. The tests print from the order
 * confirmation screen, from a print screen taken through a stop and restart, and from an order
 * detail reached through today's order list.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.sm.ssd.ui.DDConfirmActivity;
import com.sm.ssd.ui.PrinterActivity;
import com.sm.ssd.ui.Vars;
import com.sm.ssd.ui.ZRQY2Activity;
import com.sm.todayorder.TodayOrderAcitivty;
import com.sm.todayorder.detail.TodayOrderDetailAcitivty;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import btmanager.Pos;

/** Printing an order receipt (job 13) on a paired Bluetooth printer. */
public class PrintTest extends OrderFlow {

    @Before
    public void emptyPaper() {
        // Pos.printed is static and outlives a test, so without clearing it a receipt from an
        // earlier test would satisfy the contains checks.
        Pos.printed.setLength(0);
        pairPrinter();
    }

    /** Picks the paired printer on the print screen the activity opened and returns the receipt. */
    static String print(Activity from) throws Exception {
        PrinterActivity printer = next(from, PrinterActivity.class);
        // Gives the screen 200 ms of main-looper time to fill its printer list before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView printers = (ListView) printer.findViewById(R.id.listViewSettingConnect);
        // Row 0 must be the printer paired in the setup.
        assertEquals("MPT-II", text(printers.getAdapter().getView(0, null, printers), R.id.tvListItemPrinterName));
        shadowOf(printers).performItemClick(0);
        // The "服务热线" line is taken as the end of the receipt, so waiting for it means the whole
        // receipt has been written.
        waitFor(() -> Pos.printed.indexOf("服务热线") >= 0);
        return Pos.printed.toString();
    }

    @Test
    public void printsTheOrderBeingPlacedThenSubmitsWithoutAsking() throws Exception {
        // Two units with 30 paid: the receipt below expects a total of 72.00 (36.00 each) and
        // 72.00 − 30.00 = 42.00 still owed.
        DDConfirmActivity confirm = toConfirm(visit("花园超市"), 2, d -> {
            click(d, R.id.rb_sk);
            type(d, R.id.et_sk, "30");
        });
        confirm.findViewById(R.id.btn_common_print).performClick();
        String receipt = print(confirm);
        String id = Vars.mDdglToConfirmValue.get("orderId");
        for (String line : new String[]{"示例商贸公司", "单号：" + id, "客户：花园超市", "冰红茶500ml*15", "金额合计：72.00元",
                "实收金额：30.00元", "欠款金额：42.00元", "业务员：张明", "服务热线：0371-60000000"}) {
            assertTrue(line + " in\n" + receipt, receipt.contains(line));
        }

        // Submitting after printing must go straight to the server without another prompt; the
        // order then appears under the printed id.
        confirm.findViewById(R.id.tv_confirm_order).performClick();
        waitFor(() -> server.find("orders", "orderid", id) != null);
    }

    @Test
    public void printsAfterThePrintScreenWasLeftAndShownAgain() throws Exception {
        DDConfirmActivity confirm = toConfirm(visit("花园超市"), 1, d -> click(d, R.id.rb_yfk));
        confirm.findViewById(R.id.btn_common_print).performClick();
        // Takes the print screen through a full stop and restart before a printer is chosen, so
        // printing must still work after the screen was hidden and shown again.
        PrinterActivity printer = Robolectric.buildActivity(PrinterActivity.class, shadowOf(confirm).getNextStartedActivity())
                .setup().pause().stop().restart().start().resume().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf((ListView) printer.findViewById(R.id.listViewSettingConnect)).performItemClick(0);
        waitFor(() -> Pos.printed.indexOf("服务热线") >= 0);
    }

    @Test
    public void printsACreditOrderFromTheDayList() throws Exception {
        ZRQY2Activity home = home();
        // Three units at 36.00 give 108.00; with 50 paid, 108.00 − 50.00 = 58.00 is owed, which
        // both the detail screen and the receipt show.
        String id = submit(toConfirm(visit(home, "花园超市"), 3, d -> {
            click(d, R.id.rb_sk);
            type(d, R.id.et_sk, "50");
        })).get("orderid").getAsString();
        TodayOrderAcitivty today = todaysOrders(home);
        // Switches the day list to the radio_sk tab, where this order is the first entry.
        tab(today, R.id.radio_sk);
        TodayOrderDetailAcitivty detail = firstDetail(today);
        assertEquals("58.00", text(detail, R.id.tv_order_sk));
        detail.findViewById(R.id.iv_print).performClick();
        String receipt = print(detail);
        for (String line : new String[]{"单号：" + id, "客户：花园超市", "冰红茶500ml*15", "数量合计：3", "金额合计：108.00元",
                "实收金额：50.00元", "欠款金额：58.00元"}) {
            assertTrue(line + " in\n" + receipt, receipt.contains(line));
        }
    }
}
