package com.zenretra.base;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zenretra.base.painter.PainterView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasActivityTest extends AppTest {
    CanvasActivity canvas;

    CanvasActivity open(String lesson) {
        ListActivity list = start(MainActivity.class);
        click(list, lesson);
        Intent intent = started(list);
        canvas = Robolectric.buildActivity(CanvasActivity.class, intent).setup().get();
        idle();
        return canvas;
    }

    void stroke(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        PainterView view = CanvasActivity.imgMain;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    int pixel(int x, int y) {
        PainterView view = CanvasActivity.imgMain;
        view.destroyDrawingCache();
        Bitmap b = view.getDrawingCache();
        return b.getPixel(x, y);
    }

    @Test
    public void paint() {
        open("Cat");
        PainterView v = CanvasActivity.imgMain;
        System.out.println("size " + v.getWidth() + "x" + v.getHeight());
        int cx = v.getWidth() / 2, cy = v.getHeight() / 2;
        System.out.println("before " + Integer.toHexString(pixel(cx, cy)));
        canvas.findViewById(R.id.btnDrag).performClick();
        v.mPaint.setColor(Color.RED);
        v.setWidht(20);
        stroke(cx - 30, cy, cx + 30, cy);
        System.out.println("after " + Integer.toHexString(pixel(cx, cy)));
        v.Undo();
        System.out.println("undo " + Integer.toHexString(pixel(cx, cy)));
    }
}
