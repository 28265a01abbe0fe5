/*
 * Lists the Wi-Fi Direct peers reported by broadcasts, asks the manager to connect to the one
 * tapped, and once a connection broadcast reports a formed group, runs the chat on its own thread.
 * That thread accepts or dials a socket on PORT and posts each received line to the conversation,
 * while the send button writes through the shared writer. The volatile fields link that thread
 * with the main thread, and the receiver is registered only while the screen is resumed.
 */
package org.dradalin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class ChatActivity extends Activity {

	/**
	 * peer-to-peer chat over Wi-Fi Direct: lists the nearby peers, connects to the one picked,
	 * then the group owner listens on PORT and the other peer connects to it
	 */
	private static final int PORT = 8988;
	private WifiP2pManager manager;
	private WifiP2pManager.Channel channel;
	private BroadcastReceiver receiver;
	private final IntentFilter filter = new IntentFilter();
	/**
	 * Kept in step with names: entry i of names is the device name of entry i here, so a tapped
	 * list position indexes this list.
	 */
	private final ArrayList<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
	private final ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView status;
	private TextView conversation;
	private EditText message;
	private String peerName = "peer";
	/**
	 * Set before the chat thread starts and cleared only after its sockets are closed, so repeated
	 * connection broadcasts during a chat start nothing.
	 */
	private volatile boolean chatting = false;
	private volatile ServerSocket serverSocket;
	private volatile Socket socket;
	/**
	 * Set only once the socket is connected and cleared first by closeChat; the send button takes
	 * null as not connected.
	 */
	private volatile PrintWriter out;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		status = findViewById(R.id.status);
		conversation = findViewById(R.id.conversation);
		message = findViewById(R.id.message);
		ListView peerList = findViewById(R.id.peers);
		Button send = findViewById(R.id.send);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		peerList.setAdapter(adapter);
		manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		channel = manager.initialize(this, getMainLooper(), null);

		peerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WifiP2pDevice device = peers.get(position);
				peerName = device.deviceName;
				WifiP2pConfig config = new WifiP2pConfig();
				config.deviceAddress = device.deviceAddress;
				status.setText("Connecting to " + peerName + "...");
				manager.connect(channel, config, new WifiP2pManager.ActionListener() {
					public void onSuccess() {
					}

					public void onFailure(int reason) {
						status.setText("Could not reach " + peerName);
					}
				});
			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whitespace-only input trims to empty and is not sent, e.g. "  " becomes "".
				final String text = message.getText().toString().trim();
				if (text.equals("")) return;
				// The volatile field is read once, so the check and the write below use the same
				// writer even if the chat thread clears out meanwhile.
				final PrintWriter writer = out;
				if (writer == null) {
					Toast.makeText(getApplicationContext(), "Not connected yet. Pick a peer.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Writing to the socket may block on the network, so it runs off the main thread;
				// the serial executor keeps messages in the order they were sent.
				AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
					public void run() {
						writer.println(text);
					}
				});
				conversation.append("Me: " + text + "\n");
				message.setText("");
			}
		});

		filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
					WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
					peers.clear();
					names.clear();
					if (list != null) peers.addAll(list.getDeviceList());
					for (WifiP2pDevice device : peers) names.add(device.deviceName);
					adapter.notifyDataSetChanged();
				} else {
					WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
					// This branch handles the connection action; a chat starts only for a formed
					// group with none running.
					if (info != null && info.groupFormed && !chatting) startChat(info);
				}
			}
		};
	}

	private void startChat(final WifiP2pInfo info) {
		chatting = true;
		new Thread(new Runnable() {
			public void run() {
				String end;
				try {
					Socket s;
					// The group owner waits for the other peer; that peer dials the owner's
					// address, giving up after 10 seconds.
					if (info.isGroupOwner) {
						serverSocket = new ServerSocket(PORT);
						s = serverSocket.accept();
						socket = s;
					} else {
						// Stored before connecting so closeChat can close a socket that is still
						// connecting or blocked reading.
						s = socket = new Socket();
						s.connect(new InetSocketAddress(info.groupOwnerAddress, PORT), 10000);
					}
					out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
					show("Connected to " + peerName, null);
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) show(null, peerName + ": " + line + "\n");
					end = peerName + " left the chat";
				} catch (IOException e) {
					// out still null means the connection never came up, so the peer is reported
					// unreachable; otherwise it broke mid-chat.
					end = out == null ? "Could not reach " + peerName : peerName + " left the chat";
				}
				closeChat();
				chatting = false;
				show(end, null);
			}
		}).start();
	}

	private void show(final String state, final String line) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (state != null) status.setText(state);
				if (line != null) conversation.append(line);
			}
		});
	}

	/**
	 * Clearing out first makes the send button report not connected at once; closing the sockets
	 * makes a blocked accept, connect or readLine on the chat thread throw, ending that thread.
	 */
	private void closeChat() {
		out = null;
		try {
			if (socket != null) socket.close();
			if (serverSocket != null) serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		socket = null;
		serverSocket = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(receiver, filter);
		manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
			public void onSuccess() {
				status.setText("Looking for peers...");
			}

			public void onFailure(int reason) {
				status.setText("Peer discovery failed. Is Wi-Fi on?");
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeChat();
		manager.removeGroup(channel, null);
	}
}
