package com.talteto.passenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Hands each push to GcmIntentService and keeps the device awake until the service calls
 * completeWakefulIntent with the intent it was given.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_WAKE_LOCK_ID = "com.talteto.passenger.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> activeWakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, GcmIntentService.class);
		service.setAction(intent.getAction());
		service.putExtras(intent);
		// Locked so the service cannot complete the intent before its lock is stored.
		synchronized (activeWakeLocks) {
			int id = nextId++;
			if (nextId <= 0)
				nextId = 1;
			service.putExtra(EXTRA_WAKE_LOCK_ID, id);
			if (context.startService(service) == null)
				return;
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "passenger:gcm");
			wakeLock.setReferenceCounted(false);
			// A service that never completes still lets the device sleep after a minute.
			wakeLock.acquire(60 * 1000);
			activeWakeLocks.put(id, wakeLock);
		}
	}

	/**
	 * Releases the lock taken for this intent; false when it carries none or it was already released.
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0)
			return false;
		synchronized (activeWakeLocks) {
			PowerManager.WakeLock wakeLock = activeWakeLocks.get(id);
			if (wakeLock == null)
				return false;
			wakeLock.release();
			activeWakeLocks.remove(id);
			return true;
		}
	}
}
