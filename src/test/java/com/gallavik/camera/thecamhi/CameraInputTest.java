/*
 * Robolectric tests for two camera input helpers: handUid normalising device UIDs, and the
 * EditText input filters together with the A2bigA transformation.
 */
package com.gallavik.camera.thecamhi;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import com.gallavik.camera.thecamhi.base.A2bigA;
import com.gallavik.camera.thecamhi.base.HiTools;
import com.gallavik.camera.thecamhi.utils.EmojiFilter;
import com.gallavik.camera.thecamhi.utils.SpcialCharFilter;
import com.gallavik.wly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CameraInputTest {
    @Test
    public void handUid() {
        // Surrounding spaces are trimmed, letters upper-cased and dashes put in, giving a 4-6-5
        // grouping.
        assertEquals("VVIA-000001-ABCDE", HiTools.handUid(" vvia000001abcde "));
        assertEquals("VVIA-000001-ABCDE", HiTools.handUid("VVIA-000001-ABCDE"));
        // Each of these returns null: a five-digit middle group, a digit in the last group, and a
        // six-character last group.
        assertNull(HiTools.handUid("VVIA-00001-ABCDE"));
        assertNull(HiTools.handUid("VVIA-000001-ABCD1"));
        assertNull(HiTools.handUid("VVIA-000001-ABCDE1"));
    }

    @Test
    public void filters() {
        Context ctx = RuntimeEnvironment.getApplication();
        EditText et = new EditText(ctx);
        et.setFilters(new InputFilter[]{new SpcialCharFilter(ctx), new EmojiFilter()});
        et.setText("ad-m_1");
        // Allowed text passes unchanged and raises no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("ad-m_1", et.getText().toString());
        et.setText("a#d'm\uD83D\uDE00i\u2600n");
        // The '#', the apostrophe and the escaped non-ASCII characters are dropped, and the latest
        // toast is the special-character message.
        assertEquals("admin", et.getText().toString());
        assertEquals(ctx.getString(R.string.camera_special_char), ShadowToast.getTextOfLatestToast());
        assertEquals("VVIA-000001-ABCDE", new A2bigA().getTransformation("vvia-000001-abcde", et).toString());
    }
}
