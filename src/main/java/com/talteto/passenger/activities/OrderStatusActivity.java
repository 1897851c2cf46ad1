/*
 * Base for order screens whose status polling thread belongs to the application object. Each
 * resume registers the activity with app.setOrderStatusThreadActivity, and subclasses receive the
 * statuses through handleOrderStatus. A NEW_PUSH_INTENT broadcast interrupts that shared thread to
 * make it poll sooner. The receiver stays registered from onCreate until onDestroy, so pushes also
 * arrive while the screen is paused. The class also supplies the cancel confirmation flow and a
 * helper that fetches and plays a voice message.
 */
package com.talteto.passenger.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talteto.passenger.HandleOrderStatus;
import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.api.CancelOrder;
import com.talteto.passenger.api.GetVoiceMessage;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.OrderStatus;
import com.talteto.passenger.models.out.GetVoiceMessageParams;
import com.talteto.passenger.models.out.OrderParams;

public abstract class OrderStatusActivity extends BaseActivity implements HandleOrderStatus {
    public final static String TAG = "OrderStatusActivity";

    String msgBase64;
    /**
     * Not assigned in this class. callCancelOrder reads order.orderId, so a subclass has to set
     * the order before a cancel is confirmed.
     */
    Order order;

    public abstract void handleOrderStatus(OrderStatus orderStatus);

    /**
     * Interrupts app.orderStatusThread, not a thread owned by this activity. The interrupt works
     * even while this activity is paused.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (app.orderStatusThread != null)
                app.orderStatusThread.interrupt();
            Log.d(TAG, "received custom broadcast, interrupting");
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(PassengerApplication.NEW_PUSH_INTENT);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each resume this screen becomes the target of the app's shared thread, so the
        // activity resumed most recently receives the statuses.
        app.setOrderStatusThreadActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void showConfirmCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_cancel_message).setCancelable(false).setTitle(R.string.confirm_cancel_title)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callCancelOrder();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void cancelOrder(View v) {
        showConfirmCancelDialog();
    }

    /**
     * The server fetch runs on the calling thread, so it blocks that thread. uiRunnable, when not
     * null, is posted to the UI thread before playback starts.
     */
    public void getVoiceMessage(int voiceMessageId, Runnable uiRunnable) {
        GetVoiceMessageParams p = new GetVoiceMessageParams(app.getPassengerId(), voiceMessageId);
        GetVoiceMessage getVoiceMessage = new GetVoiceMessage();
        msgBase64 = (String) getVoiceMessage.callServer(p);
        if (uiRunnable != null)
            runOnUiThread(uiRunnable);
        app.playVoiceMessage(msgBase64);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Receiver not registered
        }
    }

    public void callCancelOrder() {

        // The cancel request runs off the UI thread and its reply is ignored. The activity
        // finishes with RESULT_CANCELED right away.
        new Thread() {
            public void run() {
                CancelOrder cancelOrder = new CancelOrder();
                OrderParams params = new OrderParams(app.getPassengerId(), order.orderId);
                cancelOrder.callServer(params);
            };
        }.start();

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

}
