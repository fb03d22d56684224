/*
 * Checks both ways ClickLookKeyActivity reads an activation card's QR code. The camera test
 * reaches the scanner view's private camera by reflection. It draws a QR code into an NV21 preview
 * frame of the camera's preview size and feeds that frame to the preview callback. The gallery
 * test answers the picker with three images and checks that only the one holding a code finishes
 * the activity. In both, the decoded text comes back as the "codeKey" extra of the result intent.
 */
package com.selbeTix.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.selbeTix.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import testsupport.Ui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

/** The activation-card scanner: the camera, or a QR code picked from the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: pictures decode natively
public class ClickLookKeyActivityTest {

    /**
     * Holds the generated images and the empty file; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aCameraFrameWithTheCardsQrCodeReturnsItsText() throws Exception {
        ClickLookKeyActivity scanner = Robolectric.buildActivity(ClickLookKeyActivity.class).setup().get();
        // The camera field is private in QRCodeView, so it is read by reflection once setup has
        // run.
        Field field = QRCodeView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner.findViewById(R.id.qr_view));
        // The preview size fixes both the frame size and the code's side, which is the frame
        // height so the square fits.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("CARD-9", BarcodeFormat.QR_CODE, size.height, size.height);
        // With a 640x480 preview this is 307200 luminance bytes plus 153600 colour bytes, 460800
        // in all.
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: luminance, then colour
        // 0xFF makes every luminance byte white; only the code's dark modules are set to 0 below.
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                if (code.get(x, y)) {
                    // Shifts each column by half the spare width so the code sits centred; at
                    // 640x480 that is 80 columns.
                    frame[y * size.width + x + (size.width - size.height) / 2] = 0;
                }
            }
        }
        // Delivers the frame as if the camera produced it; the test then polls until the activity
        // finishes.
        shadowOf(camera).invokePreviewCallback(frame);
        Ui.waitFor(scanner::isFinishing);
        assertEquals("CARD-9", shadowOf(scanner).getResultIntent().getStringExtra("codeKey"));
    }

    @Test
    public void aQrCodeInAGalleryImageIsReturnedAndAnImageWithoutOneKeepsScanning() throws Exception {
        ClickLookKeyActivity scanner = Robolectric.buildActivity(ClickLookKeyActivity.class).setup().get();
        Thread.sleep(800); // the picture selector drops a second opening within 800 ms
        scanner.findViewById(R.id.sacn_open_xc_img).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(scanner).getNextStartedActivityForResult();
        // The same captured intent is reused for each of the three answers below.
        assertEquals(188, gallery.requestCode);

        // A blank image holds no code, so the scanner stays open.
        picked(scanner, gallery, image(null));
        assertFalse(scanner.isFinishing());
        // An empty file cannot be read as a picture; the scanner still stays open.
        picked(scanner, gallery, folder.newFile()); // not a picture
        assertFalse(scanner.isFinishing());
        picked(scanner, gallery, image("CARD-7"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("CARD-7", shadowOf(scanner).getResultIntent().getStringExtra("codeKey"));
    }

    /** Answers the gallery with one picked image. */
    private static void picked(ClickLookKeyActivity scanner, ShadowActivity.IntentForResult gallery, File image) {
        // Only the real path is set; the scanner reads the picked image from it.
        LocalMedia media = new LocalMedia();
        media.setRealPath(image.getPath());
        // Wraps the single item in the picture library's own result format and delivers it with
        // RESULT_OK.
        shadowOf(scanner).receiveResult(gallery.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    /** A PNG holding a QR code of text, or a blank one when text is null. */
    private File image(String text) throws Exception {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // A fresh BitMatrix has every bit unset, so every pixel of the blank image is white; with
        // text, the encoder returns a 240x240 matrix.
        BitMatrix matrix = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // Each call makes a new file, so earlier images are not overwritten.
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        return file;
    }
}
