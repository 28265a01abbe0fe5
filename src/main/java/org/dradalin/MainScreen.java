/*
 * Serves as the home screen for a signed-in user. It reads the stored user name and id from the
 * "WARprefs" preferences. If no name is stored, it opens SplashScreen and finishes. It also
 * animates a three-word banner, three rising image frames and a blinking upload button. Three
 * buttons open WarUp7 or ShareScreen4, or first request location, camera and storage permissions
 * and then open MixView in onPermissionsGranted.
 */
package org.dradalin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

public class MainScreen extends RuntimePermissionActivity {
	/**
	 * Request code passed with the permission request.
	 */
	private static final int REQUEST_PERMISSIONS = 20;
	private ImageButton viewButton,share;
	private TextView handle;

	/**
	 * This starting value is replaced in onCreate by the stored "UserName".
	 */
	private String txt_handle = WarLogon.handleTxt;
	/**
	 * Loaded from the stored "UserId"; null when none has been saved.
	 */
	public String num_handle;
	SharedPreferences sharedPrefs;

	private TextSwitcher ts1,ts2,ts3;

	/**
	 * Each word lacks its first letter; entry i is shown by the i-th TextSwitcher (ts1 to ts3).
	 */
	final String[] wordsToShow ={ "idespread ", "ugmented ", "eality "};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlayout);

		handle = (TextView)findViewById(R.id.handle);
		sharedPrefs = getSharedPreferences("WARprefs", Context.MODE_PRIVATE);
		num_handle = sharedPrefs.getString("UserId", null);
		txt_handle = sharedPrefs.getString("UserName", null);

		// The check also fails when WarLogon.handleTxt is empty, even if a name is stored.
		// finish() does not return, so the rest of onCreate still runs: the message is set on the
		// handle view and the animations start until the activity closes.
		if(txt_handle == null || txt_handle.equals("") || WarLogon.handleTxt.equals(""))
		{
			txt_handle = "Not signed in. Restart WAR app and sign in.";
			Intent lg = new Intent(this,SplashScreen.class);
			startActivity(lg);
			finish();
		}
		handle.setText(txt_handle);

		Animation logoAnim = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left);
		Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
		logoAnim.setDuration(2000);
		fadeIn.setDuration(3000);

		// Blinking button
		final Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
		animation.setDuration(500); // duration - half a second
		animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
		// REVERSE plays the fade back in, so the alpha goes 1→0→1 and one full blink takes 1000
		// ms.
		animation.setRepeatMode(Animation.REVERSE);

		ts1 = (TextSwitcher) findViewById(R.id.widespread2);
		ts2 = (TextSwitcher) findViewById(R.id.augmented2);
		ts3 = (TextSwitcher) findViewById(R.id.reality2);

		TextView w1 = (TextView)findViewById(R.id.w1);
		TextView a1 = (TextView)findViewById(R.id.a1);
		TextView r1 = (TextView)findViewById(R.id.r1);

		// The three views share one fadeIn instance, so they fade in together over 3000 ms.
		w1.setAnimation(fadeIn);
		a1.setAnimation(fadeIn);
		r1.setAnimation(fadeIn);

		// The factory makes the TextViews the switcher shows: white, 28-sized text, top and
		// horizontally centred. ts2 and ts3 get identical factories. A factory must be set before
		// setText, because setText shows its text in a view the factory built.
		ts1.setFactory
				(
						new ViewSwitcher.ViewFactory() {

							public View makeView() {
								TextView myText = new TextView(MainScreen.this);
								myText.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
								myText.setTextSize(28);
								myText.setTextColor(Color.WHITE);
								return myText;
							}
						}
				);

		ts2.setFactory
				(
						new ViewSwitcher.ViewFactory() {

							public View makeView() {
								TextView myText = new TextView(MainScreen.this);
								myText.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
								myText.setTextSize(28);
								myText.setTextColor(Color.WHITE);
								return myText;
							}
						}
				);

		ts3.setFactory
				(
						new ViewSwitcher.ViewFactory() {

							public View makeView() {
								TextView myText = new TextView(MainScreen.this);
								myText.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
								myText.setTextSize(28);
								myText.setTextColor(Color.WHITE);
								return myText;
							}
						}
				);

		ts1.setText(wordsToShow[0]);
		// The same logoAnim object is started on all three switchers, so the words slide in from
		// the left together over 2000 ms.
		ts1.startAnimation(logoAnim);
		ts2.setText(wordsToShow[1]);
		ts2.startAnimation(logoAnim);
		ts3.setText(wordsToShow[2]);
		ts3.startAnimation(logoAnim);

		final Animation rise = AnimationUtils.loadAnimation(this, R.anim.rising);
		final Animation rise1 = AnimationUtils.loadAnimation(this, R.anim.rising1);
		final Animation rise2 = AnimationUtils.loadAnimation(this, R.anim.rising2);
		final ImageView iv = (ImageView) findViewById(R.id.animatedFrame);
		final ImageView iv1 = (ImageView) findViewById(R.id.animatedFrame1);
		final ImageView iv2 = (ImageView) findViewById(R.id.animatedFrame2);

		// Each frame runs its own rising animation from the app's anim resources.
		iv.startAnimation(rise);
		iv1.startAnimation(rise1);
		iv2.startAnimation(rise2);

		ImageButton upload = (ImageButton)findViewById(R.id.upload);
		// The upload button starts blinking at once and keeps blinking, since the repeat count is
		// infinite.
		upload.startAnimation(animation);
		upload.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainScreen.this, WarUp7.class); 
				startActivity(i);
			}	
		});

		viewButton =(ImageButton)findViewById(R.id.view);  
		// Button for Location based View
		viewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Location, camera and storage permissions are requested; MixView starts once
				// they are granted (onPermissionsGranted).
				String [] appPermissions = new String[] {
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				};
				// The message resource and REQUEST_PERMISSIONS go along with the four permissions
				// to the permission helper.
				requestAppPermissions(appPermissions, R.string.loc_permission,REQUEST_PERMISSIONS);
			}
		});
		share = (ImageButton)findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainScreen.this, ShareScreen4.class); 
				startActivity(i);
			}			
		});

	}

	@Override
	public void onPermissionsGranted(final int requestCode) {
		// Shows a short toast, then opens MixView. This runs in response to the view button's
		// permission request.
		Toast.makeText(this,"Activated W.A.R. GPS and Camera", Toast.LENGTH_SHORT).show();
		Intent i = new Intent(MainScreen.this, MixView.class); 
		startActivity(i);				
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
