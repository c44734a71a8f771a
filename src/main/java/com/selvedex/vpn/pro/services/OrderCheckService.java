/*
 * Runs as a foreground service that polls for a recent order every 3 seconds for up to 10 minutes,
 * then stops itself. onCreate registers the notification channel. onStartCommand records the start
 * time, shows the foreground notification and starts the poll chain on a main-thread Handler.
 * OrderPollTask calls checkOrders and reschedules itself until the window has elapsed. checkOrders
 * builds a signed request and hands the reply to OrderResultCallback. onDestroy clears all pending
 * handler work and resets PaymentServiceManager state.
 */
package com.selvedex.vpn.pro.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obrovan.net.NetUtils;
import com.obrovan.utils.BaseParam;
import com.obrovan.utils.CommonExtensionsKt;
import com.obrovan.utils.PaymentServiceManager;
import com.obrovan.utils.RyzenUtils;

import androidx.core.app.NotificationCompat;

import kotlin.jvm.internal.Intrinsics;
import unnamed.OrderResultCallback;

public final class OrderCheckService extends Service {

    /**
     * Every poll and the stop timer are posted here, so checkOrders and its request setup run on
     * the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final OrderPollTask pollTask = new OrderPollTask();

    /**
     * Set on each start, and OrderPollTask measures the 10-minute window from it, so a restart
     * resets the window.
     */
    public long startTimeMillis;

    public static final int INITIAL_COUNT;

    static {
        INITIAL_COUNT = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from API 26. This ID must match the one the builder uses in
        // onStartCommand.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("OrderCheckServiceChannel",
                    "Order Checking Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTimeMillis = System.currentTimeMillis();

        // START_STICKY lets the system restart the service with a null intent, hence the null
        // checks.
        String paymentSessionId = intent != null ? intent.getStringExtra("payment_session_id") : null;
        String planId = intent != null ? intent.getStringExtra("plan_id") : null;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "OrderCheckServiceChannel")
                .setContentTitle("Order Checking Service")
                .setContentText("Checking for new orders...")
                .setSmallIcon(2131230912);

        Notification notification = builder.build();

        // Promotes the service to the foreground with notification ID 1 before any polling starts.
        startForeground(1, notification);

        // A repeated start drops the pending poll and stop timer, so one poll chain runs.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(pollTask);
        // A hard stop 600,000 ms (10 minutes) after this start, independent of the poll task's own
        // elapsed-time check.
        mainHandler.postDelayed(this::stopSelf, 600_000L);

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing callbacks keeps a pending poll or stop timer from running against a destroyed
        // service.
        mainHandler.removeCallbacks(pollTask);
        mainHandler.removeCallbacksAndMessages(null);
        PaymentServiceManager.INSTANCE.resetServiceState();
    }

    private final class OrderPollTask implements Runnable {
        @Override
        public void run() {
            final OrderCheckService service = OrderCheckService.this;

            service.checkOrders();

            // For example, a poll at 597 s sees an elapsed time under 600,000 ms and schedules one
            // more at 600 s. That run calls checkOrders, then stops the service instead of
            // rescheduling.
            if (System.currentTimeMillis() - service.startTimeMillis < 600_000L) {
                service.mainHandler.postDelayed(this, 3_000L);
            } else {
                service.stopSelf();
            }
        }
    }

    private void checkOrders() {
        String paymentAttemptedStatus =
                CommonExtensionsKt.getBaseApplication()
                        .getMainStorage()
                        .decodeString("is_payment_attempted");

        // A stored value of "2" ends the service before any request is made; null or any other
        // value goes on to the request.
        if (Intrinsics.areEqual(paymentAttemptedStatus, "2")) {
            stopSelf();
            return;
        }

        BaseParam params = new BaseParam();
        RyzenUtils utils = RyzenUtils.INSTANCE;
        String timestamp = utils.calculateLocalTimestamp10Bit();
        // The signature is derived from the same timestamp that is sent as "t", so both must come
        // from this one call.
        String signature = utils.md5(utils.getMD5Str(this, timestamp));

        params.put("t", timestamp);
        params.put("sign", signature);
        params.put("type", "recent");

        // The callback receives this service, so the reply is handled with a reference back to it.
        NetUtils.INSTANCE.getOrder(params, new OrderResultCallback(this));
    }
}
