/*
 * Prints each broadcast's action, then passes the context and intent on to
 * Updater.handleBroadcast.
 */
package cn.re;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println(intent.getAction());
		Updater.handleBroadcast(context, intent);
	}
}
