/*
 * Adds to Android's ServiceConnection callbacks a method that starts an activity for a result.
 */
package org.dradalin.plugin.connection;

import android.app.Activity;
import android.content.ServiceConnection;

public interface ActivityConnection extends ServiceConnection {

    public void startActivityForResult(Activity activity);

}
