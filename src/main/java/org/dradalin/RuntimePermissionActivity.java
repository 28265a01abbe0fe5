package org.dradalin;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that need runtime permissions: asks for those not yet granted,
 * calls onPermissionsGranted once all are, and shows the given message when some are refused.
 */
public abstract class RuntimePermissionActivity extends AppCompatActivity {

	/**
	 * This holds the message of the latest request only.
	 */
	private int messageId;

	public abstract void onPermissionsGranted(int requestCode);

	public void requestAppPermissions(String[] permissions, int messageId, int requestCode) {
		this.messageId = messageId;
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			// Called straight away, before this method returns, when nothing is missing.
			onPermissionsGranted(requestCode);
		} else {
			// Only the missing permissions are asked for. The answer returns with the same
			// requestCode.
			ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A cancelled request comes back with no results: nothing was granted.
		for (int result : grantResults.length == 0 ? new int[] { PackageManager.PERMISSION_DENIED } : grantResults) {
			// One refusal is enough to show the message and skip onPermissionsGranted.
			if (result != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
				return;
			}
		}
		onPermissionsGranted(requestCode);
	}
}
