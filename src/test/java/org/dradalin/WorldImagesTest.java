package org.dradalin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Needs the tag server stub on port 80; fewer than 100 public geotags with images in its store. */
@RunWith(RobolectricTestRunner.class)
public class WorldImagesTest {

	@Test
	public void listsTheImagesOfPublicGeotags() throws Exception {
		// With nanoTime 1000123 the width is 50 + 123 = 173.
		int width = 50 + (int) (System.nanoTime() % 400); // tells this test's image from the others
		TestSupport.post("tagupmobn2.php", "User", "" + TestSupport.signIn("wi"), "Title", "World", "Sky", "0",
				"Lat", "1", "Lng", "2", "fileUpload", TestSupport.jpeg(width, 20, Color.BLUE));

		WorldImages screen = Robolectric.buildActivity(WorldImages.class).setup().get();
		ListView list = screen.findViewById(R.id.list_view);
		// Waits for the adapter and for a row whose bitmap has the uploaded width.
		TestSupport.until(() -> list.getAdapter() != null && shows(list, width));
	}

	/** some row's image view holds a fetched bitmap of that width */
	private static boolean shows(ListView list, int width) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built fresh each time and must be ImageViews or the cast fails.
			ImageView row = (ImageView) adapter.getView(i, null, list);
			// A missing or non-bitmap drawable counts as not shown.
			Bitmap shown = row.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) row.getDrawable()).getBitmap() : null;
			if (shown != null && shown.getWidth() == width) {
				return true;
			}
		}
		return false;
	}
}
