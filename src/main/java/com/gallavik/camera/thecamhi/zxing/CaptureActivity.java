/*
 * Reads a QR code from the live camera preview. Once the preview surface exists, the camera is
 * opened, bound to it and set to deliver every preview frame to onPreviewFrame, which decodes the
 * frame with ZXing. The first successful decode sets the result and finishes, and a failed decode
 * resets the reader for the next frame. The camera is released when the surface goes away.
 */
package com.gallavik.camera.thecamhi.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallavik.camera.thecamhi.base.HiToast;
import com.gallavik.wly.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** Scans a QR code from the camera preview; the text is returned as extra "uid". */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_capture);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The camera is opened here rather than in onCreate because setPreviewDisplay needs a
            // surface that already exists.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Reached for a busy or failing camera, and also through a NullPointerException when
            // Camera.open returns null on a device without a back camera.
            HiToast.showToast(this, getString(R.string.camera_open_failed));
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before release so that no further frame is delivered for the
            // released camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The size is read for each frame from the camera's current parameters.
        Camera.Size size = cam.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /** Decodes one NV21 preview frame; on a QR code, returns its text and finishes. */
    public void decodeFrame(byte[] data, int width, int height) {
        // Only the luminance plane is used, the first width*height bytes of the NV21 frame, over
        // the whole frame (left 0, top 0) and not mirrored; HybridBinarizer turns it black and
        // white for the QR reader.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
        try {
            String text = reader.decode(bitmap).getText();
            // The decoded text is returned unchanged as "uid", with no UID check here.
            setResult(RESULT_OK, new Intent().putExtra("uid", text));
            finish();
        } catch (ReaderException e) {
            // ReaderException covers frames with no code, a bad checksum or an unreadable format;
            // reset clears the reader's state so the next frame starts fresh.
            reader.reset();
        }
    }
}
