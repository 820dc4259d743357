/*
 * Started service that puts itself in the foreground with a minimum-priority notification and then
 * immediately leaves the foreground and stops. If the first startForeground call throws, it
 * retries with a fuller notification that has a title, a timestamp and a tap action opening
 * CalculatorActivity.
 */
package calculator.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import calculator.activity.CalculatorActivity;

import com.calculator.vault.R;

/**
 * Briefly enters the foreground with a notification, then stops itself.
 */
public class HelperService extends Service {

    public static void start(Context cx) {
        cx.startService(new Intent(cx, HelperService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Posts on the "AppLockService" notification channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "AppLockService");
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setSmallIcon(R.drawable.ic_transparent);
        builder.setContentText("Turn on accessibility to remove notification & faster AppLock");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            builder.setShowWhen(false);
        try {
            builder.setOngoing(true);
            startForeground(11259186, builder.build());
        } catch (Exception e) {
            // Tapping the fallback notification opens CalculatorActivity; the pending intent is
            // immutable.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, CalculatorActivity.class), PendingIntent.FLAG_IMMUTABLE);
            builder.setContentTitle("App Lock");
            builder.setContentText("Your apps are protected");
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pendingIntent);
            builder.setOngoing(true);
            startForeground(11259186, builder.build());
        }
        // Removes the notification and ends the service in the same call that started it.
        stopForeground(true);
        stopSelf();
        // Not restarted by the system if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
