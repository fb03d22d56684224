package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Stand-in for BGAQRCode's ZXingView (the served 1.1.9 lacks members the app calls): decodes the
 * camera frames with ZXing's MultiFormatReader, so QR codes and the book barcodes (ISBN, EAN-13)
 * are both read. A frame is tried as it comes and then turned a quarter, since the camera's frames
 * lie sideways to a portrait screen and a bar code is read along its rows.
 */
public class ZXingView extends QRCodeView {

    private final MultiFormatReader reader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    protected String processData(byte[] data, int width, int height, Rect area) {
        String text = decode(new PlanarYUVLuminanceSource(data, width, height,
                area.left, area.top, area.width(), area.height(), false));
        if (text != null) {
            return text;
        }
        // 亮度平面顺时针旋转 90 度后再试
        byte[] turned = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                turned[x * height + (height - 1 - y)] = data[y * width + x];
            }
        }
        return decode(new PlanarYUVLuminanceSource(turned, height, width,
                height - area.bottom, area.left, area.height(), area.width(), false));
    }

    private String decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
