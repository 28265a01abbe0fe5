/*
 * Robolectric runs DrawActivity with native graphics, so touch events really paint pixels, and the
 * saved JPEG can be checked point by point. The stroke helper draws a horizontal line. The save
 * helper taps save, checks the toast and the file's folder, and decodes the file. The dark helper
 * judges a pixel by its red value alone. One test follows a note from the geotag form to the
 * drawing screen and back. One removes the pictures folder before saving. One checks that erase
 * reopens the screen with a blank canvas.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** DrawActivity with DrawView: the user draws a note with a finger, saves it for the geotag form, or erases it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawActivityTest {

	/** A finger stroke across the screen at height y, from x 40 to 200. */
	private static void stroke(Activity draw, int y) {
		// Every event shares the down time t, and the event times grow with x (t+60 up to t+200,
		// then t+300 for the lift), so the moves arrive in order.
		long t = SystemClock.uptimeMillis();
		draw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
		// The moves fall at x = 60, 80, ..., 200, eight in all, so the line spans x 40 to 200 at
		// height y; the x of 120 used by the tests lies on it.
		for (int x = 60; x <= 200; x += 20) {
			draw.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		draw.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, y, 0));
	}

	/**
	 * Only the red channel is read, so a pixel counts as dark when its red value is below 100 on
	 * the 0 to 255 scale.
	 */
	private static boolean dark(Bitmap b, int x, int y) {
		return Color.red(b.getPixel(x, y)) < 100;
	}

	/** Saves the note and returns the JPEG it wrote. */
	private static Bitmap save(Activity draw) {
		draw.findViewById(R.id.notesave).performClick();
		// Only the start of the toast is compared, so any text after this prefix does not fail the
		// check.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("WARNote saved"));
		File note = DrawActivity.getMsgFile();
		// The note must land in the app's pictures folder on external storage; the second test
		// turns that folder into a plain file to make saving fail.
		assertEquals(draw.getExternalFilesDir(Environment.DIRECTORY_PICTURES), note.getParentFile());
		return BitmapFactory.decodeFile(note.getPath());
	}

	@Test
	public void drawnNoteIsSavedAndShownInTheForm() throws Exception {
		WarUp7 form = Robolectric.buildActivity(WarUp7.class).setup().get();
		form.findViewById(R.id.noteBtn).performClick();
		// The note button starts DrawActivity for a result; the request is kept so the drawing
		// screen's result can be handed back to the form under its request code.
		IntentForResult ask = shadowOf(form).getNextStartedActivityForResult();
		// Building DrawActivity from the intent the form sent makes it start as though the form
		// opened it.
		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, ask.intent).setup().get();
		stroke(draw, 100);
		Bitmap note = save(draw);
		// The stroke ran along y 100, so (120, 100) lies on it, while (120, 200), 100 pixels
		// lower, must stay light.
		assertTrue(dark(note, 120, 100));
		assertTrue(!dark(note, 120, 200));

		draw.findViewById(R.id.noteback).performClick();
		assertEquals(WarUp7.class.getName(), shadowOf(draw).getNextStartedActivity().getComponent().getClassName());
		// Robolectric does not pass results between activities on its own, so the drawing screen's
		// result code is given to the form by hand, with no data intent.
		shadowOf(form).receiveResult(ask.intent, shadowOf(draw).getResultCode(), null);
		Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.chosenImage)).getDrawable()).getBitmap();
		// The form is checked at half of each coordinate: the stroke point (120, 100) is looked
		// for at (60, 50), and (60, 100) must stay light.
		assertTrue(dark(shown, 60, 50));
		assertTrue(!dark(shown, 60, 100));

		// The saved note is deleted, then the note screen is left without saving: the form keeps its note.
		assertTrue(DrawActivity.getMsgFile().delete());
		form.findViewById(R.id.noteBtn).performClick();
		IntentForResult again = shadowOf(form).getNextStartedActivityForResult();
		DrawActivity unsaved = Robolectric.buildActivity(DrawActivity.class, again.intent).setup().get();
		unsaved.findViewById(R.id.noteback).performClick();
		shadowOf(form).receiveResult(again.intent, shadowOf(unsaved).getResultCode(), null);
		// The form must still show the same bitmap as before, so leaving the drawing screen
		// unsaved, with the file deleted, neither replaces nor clears it.
		assertEquals(shown, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.chosenImage)).getDrawable()).getBitmap());
	}

	@Test
	public void noteWithNoFolderToGoIsNotReportedSaved() throws Exception {
		DrawActivity.msgFile = null; // the first note since the app started
		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class).setup().get();
		File pictures = draw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		assertTrue(pictures.delete() && pictures.createNewFile()); // storage gone: no folder for notes
		draw.findViewById(R.id.notesave).performClick();
		// The exact text is compared, so a failed save must report that it did not save instead of
		// showing the success toast.
		assertEquals("WARNote not saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eraseStartsACleanCanvas() {
		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class).setup().get();
		stroke(draw, 100);
		draw.findViewById(R.id.noteerase).performClick();
		// Erase finishes this screen and starts a new DrawActivity, instead of clearing the canvas
		// in place.
		assertTrue(draw.isFinishing());
		Intent again = shadowOf(draw).getNextStartedActivity();
		assertEquals(DrawActivity.class.getName(), again.getComponent().getClassName());
		// The new screen, built from the restart intent, is saved with no stroke, and the point
		// (120, 100) that the old stroke covered must be light.
		assertTrue(!dark(save(Robolectric.buildActivity(DrawActivity.class, again).setup().get()), 120, 100));
	}
}
