/*
 * Gives product 3 two photo paths and an HTML profile on the test server and writes a 40x30 and a
 * 20x10 image under those paths. It then goes from a visit's order screen to the new-products grid
 * and on to the first product's detail page. The two widths let width() tell which photo the
 * ImageView shows as next and previous are pressed.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.sm.ssd.ui.DDGL2Activity;
import com.sm.ssd.ui.XPTJActivity;
import com.sm.ssd.ui.XPXQActivity;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Browsing the new products from the order screen (job 14). */
public class NewProductsTest extends OrderFlow {

    @Test
    public void newProductsWithPhotosAndProfile() throws Exception {
        // The comma-separated paths set the order the detail steps through: the 40-wide image
        // first, then the 20-wide one.
        server.find("products", "id", "3").addProperty("pro_photo", "uploads/pro/3.jpg,uploads/pro/3b.jpg");
        server.find("products", "id", "3").addProperty("pro_profile", "<p>阿萨姆奶茶 #1 100%</p>");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", server.upload("uploads/pro/3.jpg"));
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", server.upload("uploads/pro/3b.jpg"));

        DDGL2Activity order = orderScreen(visit("花园超市"));
        order.findViewById(R.id.iv_newgoods_show).performClick();
        XPTJActivity news = next(order, XPTJActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        GridView grid = (GridView) news.findViewById(R.id.gv_newgoods_show);
        waitFor(() -> grid.getAdapter() != null);
        // Two new products are listed, and the first one shown is product 3.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("阿萨姆奶茶", text(grid.getAdapter().getView(0, null, grid), R.id.tv_text));

        grid.performItemClick(null, 0, 0);
        XPXQActivity detail = next(news, XPXQActivity.class);
        assertEquals("阿萨姆奶茶", text(detail, R.id.iv_common_title));
        ImageView photo = (ImageView) detail.findViewById(R.id.iv_photo);
        waitFor(() -> width(photo.getDrawable()) == 40);
        // The profile HTML reaches the WebView unchanged, including its # and % characters.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.equals("<p>阿萨姆奶茶 #1 100%</p>"));
        detail.findViewById(R.id.iv_next).performClick();
        waitFor(() -> width(photo.getDrawable()) == 20);
        detail.findViewById(R.id.iv_pre).performClick();
        waitFor(() -> width(photo.getDrawable()) == 40);
    }

    private static int width(Drawable d) {
        // Returns -1 for a missing or non-bitmap drawable, so waitFor keeps polling until a loaded
        // bitmap of the expected width is shown.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }
}
