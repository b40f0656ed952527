/*
 * Opens the QR printer screen through the same route link the 环境监测 page uses. It checks that the
 * shown code decodes to BUILDQRCODE plus the bpid from the link, and that pressing print sends
 * exactly that bitmap as an ESC/POS raster to the paired Bluetooth printer. With no paired
 * printer, a toast says so.
 */
package com.gallavik.wly.printer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.gallavik.wly.R;
import com.gallavik.wly.activity.WLYMainActivityTest;
import com.gallavik.wly.utils.Constans;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.DataInputStream;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PrinterMainActivityTest {
    /** Opens the printer the way the 环境监测 page's 打印二维码 link does. */
    private PrinterMainActivity open() {
        // Bluetooth is switched on before the screen is built, so the tests reach the pairing and
        // printing path.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return Robolectric.buildActivity(PrinterMainActivity.class, WLYMainActivityTest.route(
                "http://api.agri-cloud.example/park/index.php/Cloud_app/app?method=ewmscene&bpid=42")).setup().get();
    }

    @Test
    public void printsTheShownCodeOnThePairedPrinter() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        // The socket for the standard serial port UUID is created first, so the bytes the screen
        // writes to that device can be read back from this sink.
        DataInputStream sink = new DataInputStream(shadowOf(printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink());
        PrinterMainActivity activity = open();
        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_printer_qrcode)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] px = new int[w * h];
        code.getPixels(px, 0, w, 0, 0, w, h);
        // bpid=42 in the link must come back as the code's text.
        assertEquals(Constans.BUILDQRCODE + "42", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());

        activity.findViewById(R.id.btn_printer_print).performClick();
        // Bytes per row round up to whole bytes: a width of 200 gives 25, a width of 201 gives 26.
        int row = (w + 7) / 8;
        byte[] raster = new byte[10 + row * h];
        sink.readFully(raster);
        // ESC @ resets the printer. GS v 0 with mode 0 follows, with the width in bytes and the
        // height in dots, each low byte first; for row 25 and h 300 the last four bytes are 25, 0,
        // 44, 1.
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1D, 0x76, 0x30, 0, (byte) row, (byte) (row >> 8), (byte) h, (byte) (h >> 8)},
                Arrays.copyOf(raster, 10));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Rows are packed most significant bit first, and only black pixels set bits.
                // Pixel x 10 lands in byte 1 under mask 0x20; any other colour must leave its bit
                // clear.
                assertEquals(px[y * w + x] == Color.BLACK, (raster[10 + y * row + x / 8] & (0x80 >> (x % 8))) != 0);
            }
        }
    }

    @Test
    public void saysWhenNoPrinterIsPaired() {
        // No bonded devices are set in this test.
        PrinterMainActivity activity = open();
        activity.findViewById(R.id.btn_printer_print).performClick();
        assertEquals(activity.getString(R.string.printer_none), ShadowToast.getTextOfLatestToast());
    }
}
