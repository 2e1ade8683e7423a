/*
 * Exercises the drawing screen: each test clicks the "Cat" lesson in MainActivity, builds
 * CanvasActivity from the intent that click started, and drives its toolbar and PainterView with
 * clicks and synthetic strokes. Pixel checks read the centre of a freshly rebuilt drawing cache,
 * so they see image, zoom and strokes as drawn. Native graphics mode gives real bitmap pixels,
 * including in the saved and shared PNG files. The view starts in drag mode, so a test taps
 * btnDrag once before any stroke that must draw.
 */
package com.zenretra.base;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.ads.AdView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.zenretra.base.painter.ColorPickerDialog;
import com.zenretra.base.painter.PainterView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasActivityTest extends AppTest {
    CanvasActivity canvas;
    PainterView view;
    int cx, cy;

    void open() {
        ListActivity list = start(MainActivity.class);
        click(list, "Cat");
        canvas = Robolectric.buildActivity(CanvasActivity.class, started(list)).setup().get();
        idle();
        // The view is read from CanvasActivity's static imgMain after setup, so its size and
        // centre come from the laid-out screen.
        view = CanvasActivity.imgMain;
        cx = view.getWidth() / 2;
        cy = view.getHeight() / 2;
    }

    View tap(int id) {
        View button = canvas.findViewById(id);
        button.performClick();
        idle();
        return button;
    }

    void stroke(float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - dx, cy - dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, cx, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, cx + dx, cy + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, cx + dx, cy + dy, 0));
    }

    int centre() {
        // Without destroying the cache first, getDrawingCache could return a bitmap built before
        // the latest change.
        view.destroyDrawingCache();
        return view.getDrawingCache().getPixel(cx, cy);
    }

    static int icon(View button) {
        // The resource a button's image was created from tells which mode the button shows.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nextAndPrevStepThroughLessonImages() {
        open();
        assertEquals("Cat", canvas.getTitle().toString());
        // The same pixel of the step bitmap is white in step_00 and not in step 1, showing btnNext
        // swapped the image.
        assertEquals(Color.WHITE, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(62, 62)); // step_00
        View next = tap(R.id.btnNext);
        assertEquals("Cat 1 / 3", canvas.getTitle().toString()); // step_*.png only: icon.png not counted
        assertNotEquals(Color.WHITE, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(62, 62));
        tap(R.id.btnNext);
        tap(R.id.btnNext);
        assertEquals("Cat 3 / 3", canvas.getTitle().toString());
        // On the last step btnNext hides; stepping back brings it back.
        assertEquals(View.INVISIBLE, next.getVisibility());
        tap(R.id.btnPrev);
        assertEquals("Cat 2 / 3", canvas.getTitle().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        tap(R.id.btnPrev);
        tap(R.id.btnPrev);
        assertFalse(canvas.isFinishing());
        // Three taps reach step 0, where the activity stays; one more tap on btnPrev at step 0
        // finishes it.
        tap(R.id.btnPrev);
        assertTrue(canvas.isFinishing());
    }

    @Test
    public void editModeDrawsStrokesDragModeMovesAndZooms() {
        open();
        stroke(30, 0);
        assertEquals(Color.WHITE, centre()); // drag mode first: nothing drawn, the picture moved
        // btnMagnifier puts the picture back in its starting place, as the last check of this test
        // confirms.
        tap(R.id.btnMagnifier);
        // The first btnDrag tap switches to edit mode, with the paint toast and the drag icon.
        View drag = tap(R.id.btnDrag);
        assertEquals(canvas.getString(R.string.toast_paint), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.selector_tl_drag, icon(drag));
        stroke(30, 0);
        assertEquals(Color.BLACK, centre());
        // Undo takes off the only stroke and redo puts it back, turning the centre white then
        // black.
        View undo = tap(R.id.btnUndo);
        assertEquals(Color.WHITE, centre());
        tap(R.id.btnRedo);
        assertEquals(Color.BLACK, centre());
        // Back in drag mode the undo and save buttons hide.
        tap(R.id.btnDrag);
        assertEquals(canvas.getString(R.string.toast_drag), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, undo.getVisibility());
        assertEquals(View.INVISIBLE, canvas.findViewById(R.id.btnSave).getVisibility());
        stroke(0, 20); // moves the picture 40 px down
        assertEquals(Color.WHITE, centre());
        tap(R.id.btnMagnifier);
        assertEquals(Color.BLACK, centre());
    }

    @Test
    public void colourDialogOpensOnPaintColourAndReturnsChoice() {
        open();
        tap(R.id.btnColor);
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        // The picker opens on the current paint colour, black by default.
        assertEquals(Color.BLACK, picker.getColor());
        picker.setColor(0xFF2196F3);
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(picker.getColor(), view.mPaint.getColor());
        assertNotEquals(Color.BLACK, view.mPaint.getColor());
        // Picking a colour also leaves the view in edit mode, which is why undo shows.
        assertEquals(View.VISIBLE, canvas.findViewById(R.id.btnUndo).getVisibility()); // edit mode
    }

    @Test
    public void widthAndOpacityBarsSetStrokeWidthAndCanvasAlpha() {
        open();
        SeekBar opacity = (SeekBar) canvas.findViewById(R.id.seekBar);
        View widthBar = canvas.findViewById(R.id.width_bar);
        tap(R.id.btnOpacity);
        assertEquals(View.VISIBLE, opacity.getVisibility());
        opacity.setProgress(50);
        // Raising the opacity bar lowers the image alpha; progress 0 gives full 255.
        assertEquals(127, view.getImageAlpha());
        opacity.setProgress(0);
        assertEquals(255, view.getImageAlpha());
        tap(R.id.btnWidth);
        assertEquals(View.VISIBLE, widthBar.getVisibility());
        // The width and opacity bars exclude each other: opening one hides the other.
        assertEquals(View.GONE, opacity.getVisibility());
        tap(R.id.line_20);
        // A line button sets the stroke width to its size and closes the width bar.
        assertEquals(20f, view.mPaint.getStrokeWidth(), 0);
        assertEquals(View.GONE, widthBar.getVisibility());
        tap(R.id.btnWidth);
        tap(R.id.btnOpacity);
        assertEquals(View.GONE, widthBar.getVisibility());
        tap(R.id.btnDrag);
        tap(R.id.btnWidth); // a stroke drawn on the picture's centre while a bar shows stays there
        // The view's height changes while a bar shows, so the centre is read again before stroking
        // and again after the bar closes.
        cy = view.getHeight() / 2;
        stroke(30, 0);
        tap(R.id.line_20);
        cy = view.getHeight() / 2;
        assertEquals(Color.BLACK, centre());
    }

    @Test
    public void eraserRemovesStrokesNotThePicture() {
        open();
        tap(R.id.btnDrag);
        stroke(30, 0);
        View eraser = tap(R.id.btnEraser);
        // While erasing the button shows the editor icon, and a second tap brings back the erase
        // icon and paint mode.
        assertEquals(R.drawable.selector_tl_editor, icon(eraser));
        stroke(30, 0);
        // Erasing over the first stroke shows the white picture again, since the eraser clears
        // strokes only.
        assertEquals(Color.WHITE, centre());
        tap(R.id.btnEraser);
        assertEquals(R.drawable.selector_tl_erase, icon(eraser));
        stroke(30, 0);
        assertEquals(Color.BLACK, centre());
    }

    @Test
    public void clearRemovesStrokesOnlyAfterYes() {
        open();
        tap(R.id.btnDrag);
        stroke(30, 0);
        tap(R.id.btnClear);
        // No leaves the stroke in place; Yes removes it.
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Color.BLACK, centre());
        tap(R.id.btnClear);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.WHITE, centre());
    }

    @Test
    public void saveWritesPngUnderTypedName() {
        open();
        tap(R.id.btnDrag);
        stroke(30, 0);
        tap(R.id.btnSave);
        AlertDialog dialog = dialog();
        // The save dialog's view is an EditText prefilled with the lesson title.
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("Cat", name.getText().toString());
        name.setText("My cat\nsketch");
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        String toast = ShadowToast.getTextOfLatestToast();
        File file = new File(toast.substring("Saved: ".length()));
        // Spaces and the newline in the typed name become underscores in the file name.
        assertEquals("My_cat_sketch.png", file.getName());
        assertEquals(Color.BLACK, BitmapFactory.decodeFile(file.getPath()).getPixel(cx, cy));
        tap(R.id.btnSave);
        ((EditText) shadowOf(dialog()).getView()).setText("Cat 1/2"); // no folder "Cat_1"
        dialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast()); // nothing saved, no toast
    }

    @Test
    public void shareSendsPngAndMarketLink() {
        // With Google Play as installer the share text is the app's store page.
        store(1);
        open();
        tap(R.id.btnShare);
        // The started intent is a chooser holding the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = started(canvas).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(ListActivityTest.RATING_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("zenretra.png", file.getName());
        // Nothing was drawn, so the shared image's centre is the white picture.
        assertEquals(Color.WHITE, BitmapFactory.decodeFile(file.getPath()).getPixel(cx, cy));
    }

    @Test
    public void bannerIsAddedToCanvasLayout() {
        open();
        LinearLayout layout = (LinearLayout) canvas.findViewById(R.id.canvas);
        // The banner is added as the layout's last child.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
    }
}
