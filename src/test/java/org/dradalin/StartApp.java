package org.dradalin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=StartApp): opens the launcher screen in Robolectric, against the
 * tag server stub that mvn starts, saves it to target/splash.png and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The stub starts alongside the test run, so connecting is retried. That gives 101 tries
		// 100 ms apart, about 10 s, and then the last error is rethrown.
		for (int tries = 0; ; tries++) {
			try (Socket server = new Socket("tagserver.example", 80)) {
				break;
			} catch (java.io.IOException e) {
				if (tries == 100) throw e;
				Thread.sleep(100);
			}
		}
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TextView cry = splash.findViewById(R.id.msgfromme);
		TestSupport.until(() -> !cry.getText().toString().startsWith("Stand by"));
		// This lets delayed and timed main-thread work run before the screen is printed and drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		View screen = splash.getWindow().getDecorView();
		System.out.println("SplashScreen shows (screenshot in target/splash.png):");
		print(screen);
		// The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
		// real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/splash.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Prints what a view shows, and shows its end state: its opening animation has run its course. */
	private static void print(View view) {
		view.clearAnimation();
		// Views that are not VISIBLE are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("  [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
