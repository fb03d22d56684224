/*
 * Feeds ScanCodeSelectActivity's camera built NV21 preview frames through Robolectric's camera
 * shadow. Empty frames sent for half a second must leave the scanner open. A frame carrying an
 * EAN-13 code must end it with RESULT_OK and the code in the "code" extra. aim() keeps sending the
 * code frame until the activity finishes. show() reaches the camera through a private field of
 * QRCodeView and sends nothing once that field is null.
 */
package com.selbeTix.app.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.selbeTix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import testsupport.Ui;

/** The code scanner: the camera's frames are decoded and the code goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeSelectActivityTest {

    /**
     * The preview size set on the camera, which also sizes every frame.
     */
    private static final int WIDTH = 640, HEIGHT = 480;

    @Test
    public void aCodeSeenByTheCameraIsReturnedAndFramesWithoutOneKeepScanning() throws Exception {
        ScanCodeSelectActivity scanner = Robolectric.buildActivity(ScanCodeSelectActivity.class).setup().get();
        // For 500 ms of real time, only empty frames are sent.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            show(scanner, null);
            Ui.waitFor(() -> true);
        }
        assertFalse(scanner.isFinishing());

        aim(scanner, "9787000000049");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("9787000000049", shadowOf(scanner).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void backClosesTheScannerWithoutACode() {
        ScanCodeSelectActivity scanner = Robolectric.buildActivity(ScanCodeSelectActivity.class).setup().get();
        scanner.findViewById(R.id.scan_code_back_img).performClick();
        assertTrue(scanner.isFinishing());
        assertNull(shadowOf(scanner).getResultIntent());
    }

    /** Holds the book bar code of text before the camera until the scanner has closed. */
    public static void aim(ScanCodeSelectActivity scanner, String text) {
        Ui.waitFor(() -> {
            show(scanner, text);
            return scanner.isFinishing();
        });
    }

    /**
     * Hands the scanner's camera one preview frame (NV21) showing the book bar code (EAN-13) of
     * text, or an empty frame when text is null.
     */
    private static void show(ScanCodeSelectActivity scanner, String text) {
        Camera camera;
        BitMatrix code;
        try {
            Field field = QRCodeView.class.getDeclaredField("camera");
            field.setAccessible(true);
            camera = (Camera) field.get(scanner.findViewById(R.id.qr_view));
            // The code is drawn 320 by 160 pixels, which is half the frame width and a third of
            // its height.
            code = text == null ? null : new MultiFormatWriter().encode(text, BarcodeFormat.EAN_13, WIDTH / 2, HEIGHT / 3);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (camera == null) {
            return; // closed
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // size each, so 640 × 480 × 3 / 2 = 460800 bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // Every byte starts at one value, and the code's set modules get a far lower one, which
        // gives the decoder contrast.
        Arrays.fill(frame, (byte) 0xEB);
        if (code != null) {
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // The code goes into the luma plane only, offset by WIDTH/4 = 160 columns
                        // and HEIGHT/3 = 160 rows. It therefore spans columns 160 to 479 and rows
                        // 160 to 319, centred across the width.
                        frame[(y + HEIGHT / 3) * WIDTH + x + WIDTH / 4] = 0x10;
                    }
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
