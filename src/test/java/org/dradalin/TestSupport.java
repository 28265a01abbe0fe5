package org.dradalin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.function.ThrowingRunnable;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: waiting for the app's background work, and calls to the tag server stub. */
final class TestSupport {

	/** Runs the main looper until the condition holds, as the app's AsyncTasks finish. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 20 s, polled every 20 ms. Each pass first runs the work queued on the
		// main looper, AsyncTask results included, so a condition that is already true still gets
		// one idle pass.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	/** Runs the steps with the tag server out of reach: every connection, by URL or by socket, goes through a SOCKS proxy where nothing listens. */
	static void unreachable(ThrowingRunnable steps) throws Throwable {
		ProxySelector direct = ProxySelector.getDefault();
		// Closing the socket at the end of this block frees its ephemeral port, so nothing listens
		// there while the steps run and every connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			Proxy nowhere = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(InetAddress.getLoopbackAddress(), closed.getLocalPort()));
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) { return List.of(nowhere); }
				// Doing nothing on failure means no connection falls back to a direct route.
				public void connectFailed(URI uri, SocketAddress address, IOException e) { }
			});
		}
		try {
			steps.run();
		} finally {
			// The default is restored even when the steps fail, so later tests reach the stub
			// again.
			ProxySelector.setDefault(direct);
		}
	}

	/** A base64 JPEG of one colour, as the app uploads its images. */
	static String jpeg(int width, int height, int colour) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// NO_WRAP keeps line breaks out of the base64 text.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** POSTs form fields (name, value, …) to the stub and returns its answer. */
	static String post(String page, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// Fields come in name/value pairs, and an odd count throws. Only values are URL-encoded.
		// For example, ("user", "") gives "user=".
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://tagserver.example/" + page).openConnection();
		// Sending a body makes HttpURLConnection use POST.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An HTTP error status throws here instead of returning a body.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Creates a handle on the stub and returns its number. */
	static int newHandle(String name) throws Exception {
		return new JSONObject(post("gethandle.php", "login", name, "password", "pw")).getInt("Handle");
	}

	/** The handle the app is signed in with. */
	static String handle() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("WARprefs", Context.MODE_PRIVATE)
				.getString("UserName", null);
	}

	/** Creates a new handle on the stub and signs the app in with it, as WarLogon stores it. */
	static int signIn(String prefix) throws Exception {
		// The nanoTime suffix keeps handles unique across runs against the same stub.
		String handle = prefix + System.nanoTime();
		int id = newHandle(handle);
		// commit writes synchronously, so the app reads the new handle as soon as this returns.
		RuntimeEnvironment.getApplication().getSharedPreferences("WARprefs", Context.MODE_PRIVATE).edit()
				.putString("UserName", handle).putString("UserId", Integer.toString(id)).commit();
		return id;
	}

	/** Installs an app that takes shared text, as a mail app does. */
	static void installMailApp() {
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "mail.example";
		mail.activityInfo.name = "Mail";
		// Without a registered match, a text/plain ACTION_SEND resolves to no activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
	}
}
