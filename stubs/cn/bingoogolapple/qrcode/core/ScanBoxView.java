package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for BGAQRCode's scan box (the served 1.1.9 lacks members the app calls): draws the
 * square the user aims the code into, centred and 60% of the view's shorter side, with the area
 * outside it dimmed. When only that area is decoded, the same centred share of each camera frame
 * is read.
 */
public class ScanBoxView extends View {

    private static final float BOX_SHARE = 0.6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean onlyDecodeScanBoxArea;

    public ScanBoxView(Context context) {
        super(context);
    }

    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) {
        this.onlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }

    /** The box within an area of width x height, or the whole area when all of it is decoded. */
    Rect boxIn(int width, int height, boolean onlyBox) {
        if (!onlyBox) {
            return new Rect(0, 0, width, height);
        }
        int side = (int) (Math.min(width, height) * BOX_SHARE);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect box = boxIn(getWidth(), getHeight(), true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, getWidth(), box.top, paint);
        canvas.drawRect(0, box.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, box.top, box.left, box.bottom, paint);
        canvas.drawRect(box.right, box.top, getWidth(), box.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect(box, paint);
    }
}
