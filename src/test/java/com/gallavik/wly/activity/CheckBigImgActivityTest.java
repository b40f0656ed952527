/*
 * Checks that the big-image viewer, opened from a routed link, pages through images stored on the
 * image host. The test clears SoftApplication.token, runs AsyncToken to fetch a new one, and
 * uploads two blank PNGs of widths 20 and 30 under that token. It passes their keys
 * comma-separated in the img parameter with page=1. It then checks the position label and the
 * pager's page, waits until both pages hold bitmaps, and compares their widths.
 */
package com.gallavik.wly.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;
import com.gallavik.wly.utils.AsyncToken;
import com.qiniu.android.storage.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CheckBigImgActivityTest {

    /** Stores a blank PNG of the given width on the image host, the way the posting screens upload; returns its key. */
    private static String upload(int width) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        // UploadManager reports the key through an asynchronous callback, so the key is passed out
        // through a one-element array that StandIn.await polls.
        final String[] key = new String[1];
        // The "wly" prefix plus System.nanoTime gives each upload its own key, even for two
        // uploads in the same run.
        new UploadManager().put(png.toByteArray(), "wly" + System.nanoTime(), SoftApplication.token,
                (k, info, response) -> key[0] = k, null);
        StandIn.await(() -> key[0] != null);
        return key[0];
    }

    private static int width(ImageView view) {
        // A missing drawable counts as width 0, so the await below treats a page with no image yet
        // as not loaded. The cast assumes the loaded drawable is a BitmapDrawable.
        return view.getDrawable() == null ? 0 : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void pagesThroughTheLinkedImagesFromTheImageHost() throws Exception {
        StandIn.start();
        // Clearing the token first makes the await wait for the token this AsyncToken fetches, not
        // one left over from an earlier test.
        SoftApplication.token = null;
        new AsyncToken(RuntimeEnvironment.getApplication(), null).execute();
        StandIn.await(() -> SoftApplication.token != null);
        String keys = upload(20) + "," + upload(30);
        CheckBigImgActivity big = Robolectric.buildActivity(CheckBigImgActivity.class, WLYMainActivityTest.route(
                "http://api.agri-cloud.example/park/index.php/Cloud_app/app?method=showbigimg&img=" + keys + "&page=1"))
                .setup().get();
        TextView position = big.findViewById(R.id.big_position);
        ViewPager pager = big.findViewById(R.id.big_pager);
        // page=1 counts from zero: with two keys it selects the second image, shown as "2/2" with
        // current item 1.
        assertEquals("2/2", position.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        StandIn.await(() -> pager.getChildCount() == 2 && width((ImageView) pager.getChildAt(0)) > 0
                && width((ImageView) pager.getChildAt(1)) > 0);
        int[] widths = {width((ImageView) pager.getChildAt(0)), width((ImageView) pager.getChildAt(1))};
        // The widths are sorted so the check does not depend on which child view holds which page.
        Arrays.sort(widths);
        assertEquals("[20, 30]", Arrays.toString(widths));
        // Moving to page 0 changes the label to "1/2", which shows the label follows page changes
        // and not only the starting page.
        pager.setCurrentItem(0);
        assertEquals("1/2", position.getText().toString());
    }
}
