/*
 * Drives ChatActivity over real loopback sockets under Robolectric, with a ServerSocket on port
 * 8988 playing Bob. Each test starts with Bob listed by a faked peers broadcast; pickBob taps him
 * and sends a connection broadcast that leaves isGroupOwner false, so the activity dials the
 * loopback address. The chat thread runs for real, so waitFor polls the views while running the
 * main looper's posted updates.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatActivityTest.ShadowDiscovery.class)
public class ChatActivityTest {

	/** Robolectric 4.18.1 shadows WifiP2pManager but not discoverPeers; the peers come by broadcast below */
	@Implements(WifiP2pManager.class)
	public static class ShadowDiscovery extends ShadowWifiP2pManager {
		/**
		 * An empty body means neither discovery callback runs, so discovery leaves the status and
		 * list alone.
		 */
		@Implementation
		protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
		}
	}

	private ActivityController<ChatActivity> controller;
	private ChatActivity activity;

	@Before
	public void peersAppear() {
		// setup() goes through onResume, so the receiver is registered before the broadcast below.
		controller = Robolectric.buildActivity(ChatActivity.class).setup();
		activity = controller.get();
		WifiP2pDevice bob = new WifiP2pDevice();
		bob.deviceName = "Bob";
		bob.deviceAddress = "02:00:00:00:00:0b";
		ArrayList<WifiP2pDevice> devices = new ArrayList<WifiP2pDevice>();
		devices.add(bob);
		activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(devices)));
		// The broadcast is delivered on the main looper, so the looper must run before the list is
		// checked.
		idle();
		assertEquals("Bob", ((ListView) activity.findViewById(R.id.peers)).getItemAtPosition(0));
	}

	/** the user picks Bob and the group forms with Bob as its owner at this machine's loopback */
	private void pickBob() {
		shadowOf((ListView) activity.findViewById(R.id.peers)).performItemClick(0);
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.groupOwnerAddress = InetAddress.getLoopbackAddress();
		activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String waitFor(int id, String text) throws InterruptedException {
		TextView view = activity.findViewById(id);
		// Polls at most 100 times, 50 ms apart, and returns the text even when it never matched,
		// so the assertion shows what was there.
		for (int i = 0; i < 100 && !view.getText().toString().contains(text); i++) {
			Thread.sleep(50);
			idle();
		}
		return view.getText().toString();
	}

	private void send(String text) {
		((EditText) activity.findViewById(R.id.message)).setText(text);
		activity.findViewById(R.id.send).performClick();
	}

	@Test
	public void chatsWithPickedPeer() throws Exception {
		// Listening before pickBob so the activity's connect finds Bob; the try closes it when the
		// test ends.
		try (ServerSocket bobSide = new ServerSocket(8988, 1, InetAddress.getLoopbackAddress())) {
			pickBob();
			Socket bob = bobSide.accept();
			assertEquals("Connected to Bob", waitFor(R.id.status, "Connected"));
			BufferedReader fromMe = new BufferedReader(new InputStreamReader(bob.getInputStream(), "UTF-8"));
			// Blank input must send nothing: the first line Bob reads is "Hi Bob".
			send("  ");
			send("Hi Bob");
			assertEquals("Hi Bob", fromMe.readLine());
			new PrintWriter(bob.getOutputStream(), true).println("Hello there");
			assertEquals("Me: Hi Bob\nBob: Hello there\n", waitFor(R.id.conversation, "Hello there"));
			// Destroying the activity closes its socket, so Bob's reader reaches end of stream.
			controller.pause().stop().destroy();
			assertNull(fromMe.readLine());
		}
	}

	@Test
	public void unreachablePeerIsReportedAndScreenStaysUsable() throws Exception {
		// The next manager action fails with BUSY, so the connect's failure callback reports Bob
		// unreachable.
		shadowOf((WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE)).setNextActionFailure(WifiP2pManager.BUSY);
		shadowOf((ListView) activity.findViewById(R.id.peers)).performItemClick(0);
		idle();
		assertEquals("Could not reach Bob", ((TextView) activity.findViewById(R.id.status)).getText().toString());
		// Nothing listens on the port yet, so the dial fails before out is set.
		pickBob();
		assertEquals("Could not reach Bob", waitFor(R.id.status, "Could not reach"));
		try (ServerSocket bobSide = new ServerSocket(8988, 1, InetAddress.getLoopbackAddress())) {
			// A second attempt works because chatting was cleared after the failure; Bob hangs up
			// at once, so the activity's readLine ends and reports him gone.
			pickBob();
			bobSide.accept().close();
			assertEquals("Bob left the chat", waitFor(R.id.status, "left"));
		}
	}
}
