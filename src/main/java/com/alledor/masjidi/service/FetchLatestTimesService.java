/*
 * Refreshes prayer times on the IntentService worker thread while partial wake locks keep the CPU
 * awake. The static lock covers the gap from the caller until onStart, where the per-instance lock
 * takes over. onHandleIntent then runs FetchLatestTimesUtils.FetchLatestTimes and releases that
 * lock.
 */
package com.alledor.masjidi.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.alledor.masjidi.utils.FetchLatestTimesUtils;

public class FetchLatestTimesService extends IntentService {
    private PowerManager.WakeLock lockLocal = null;
    private static PowerManager.WakeLock lockStatic = null;

    public FetchLatestTimesService() {
        super("FetchLatestTimesService");
    }

    public static void acquireStaticLock(Context context) {
        getLock(context).acquire();
    }

    /**
     * Synchronized so only one static lock is ever created. Because the lock is reference counted,
     * each acquire needs its own release.
     */
    synchronized private static PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "com.alledor.masjidi.service.FetchLatestTimesService.Static");
            lockStatic.setReferenceCounted(true);

        }

        return (lockStatic);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);

        lockLocal = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "com.alledor.masjidi.service.FetchLatestTimesService.Local");
        lockLocal.setReferenceCounted(true);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("FetchLatestTimesService", "In OnStart");
        // Taken before super.onStart queues the intent, so the CPU stays held until onHandleIntent
        // finishes.
        lockLocal.acquire();
        super.onStart(intent, startId);

        // Drops one hold on the static lock, so each start needs a matching earlier
        // acquireStaticLock call.
        getLock(this).release();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("FetchLatestTimesService", "In onHandleIntent");

        FetchLatestTimesUtils.FetchLatestTimes(getApplicationContext());

        lockLocal.release();
    }

}
