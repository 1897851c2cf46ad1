/*
 * Runs one taxi order from waiting to its end: an OrderStatusThread polls the order status every
 * 10 s and stores each result in the shared orderStatus field. Each poll plays any new voice
 * message, and CANCELED, REJECTED or COMPLETED ends the activity with a matching result intent.
 * ACCEPTED broadcasts the taxi position and places the ride or blinking fragment, and MADE keeps
 * the waiting fragment. All fragment changes go through placeFragment on the UI thread, which
 * tracks the shown fragment in currentFragment. A NEW_PUSH_INTENT broadcast, registered only
 * between onResume and onPause, interrupts the thread so that it polls again at once instead of
 * finishing its sleep.
 */
package com.talteto.passenger.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.api.CancelOrder;
import com.talteto.passenger.api.DoneOrder;
import com.talteto.passenger.api.GetOrderStatus;
import com.talteto.passenger.api.GetVoiceMessage;
import com.talteto.passenger.fragments.BlinkingFragment;
import com.talteto.passenger.fragments.RideModeFragment;
import com.talteto.passenger.fragments.WaintingApprovalFragment;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.OrderStatus;
import com.talteto.passenger.models.Taxi;
import com.talteto.passenger.models.out.GetVoiceMessageParams;
import com.talteto.passenger.models.out.OrderParams;

public class OrderActivity extends BaseFragmentActivity {
    public static String TAG = "orderActivity";
    public Order order;
    /**
     * Started in onCreate; onResume replaces it only once the previous thread has ended, for
     * example after a failed poll.
     */
    OrderStatusThread orderStatusThread;
    /**
     * Written by the polling thread and read on the UI thread by placeFragment,
     * onConfigurationChanged, getOrderStatus and onSaveInstanceState. A failed server call leaves
     * it null.
     */
    OrderStatus orderStatus;
    /**
     * 10000 ms is 10 s between polls, unless a push broadcast or cancel() interrupts the sleep.
     */
    public static final int GET_ORDER_STATUS_SLEEP_TIME = 10000; // msec
    /**
     * The fragment last committed into R.id.fragmentFrame. It is null until the first placement
     * and is rolled back to the previous value when a commit throws.
     */
    Fragment currentFragment = null;
    /**
     * Armed by every MADE poll and cleared by the first ACCEPTED poll after it, so the accepted
     * sound plays once per MADE to ACCEPTED change. An order whose first polled status is already
     * ACCEPTED plays no sound.
     */
    boolean playOrderAcceptedSound = false;
    /**
     * Interrupting a sleeping thread throws InterruptedException inside Thread.sleep. The loop
     * catches it and polls immediately. If the thread is busy, the pending interrupt makes its
     * next sleep end at once.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "received custom broadcast, interrupting");
            if (orderStatusThread != null)
                orderStatusThread.interrupt();
        };
    };
    /**
     * Holds the last fetched voice message as returned by GetVoiceMessage, cast to String; it is
     * handed to app.playVoiceMessage.
     */
    String msgBase64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);

        // Intent extras come first. Saved state is read only when the intent carries no order, so
        // a saved status never overrides an intent that has an order.
        order = getIntent().getParcelableExtra(PassengerApplication.ORDER_EXTRA);
        orderStatus = getIntent().getParcelableExtra(PassengerApplication.ORDER_STATUS_EXTRA);

        if (order == null && savedInstanceState != null) {

            order = savedInstanceState.getParcelable(PassengerApplication.ORDER_EXTRA);
            orderStatus = savedInstanceState.getParcelable(PassengerApplication.ORDER_STATUS_EXTRA);
        }

        // A null or MADE status shows the waiting fragment. The one-argument overload assumes
        // portrait, so an ACCEPTED status gets RideModeFragment here even in landscape.
        placeFragment(orderStatus);
        // The onResume that follows finds this thread alive and only interrupts it, which at most
        // cuts the first sleep short.
        orderStatusThread = new OrderStatusThread();
        orderStatusThread.start();
    }

    /**
     * Treats the screen as portrait. An ACCEPTED status therefore always maps to RideModeFragment
     * through this overload.
     */
    public void placeFragment(OrderStatus orderStatus) {
        placeFragment(orderStatus, true);
    }

    /**
     * Null or MADE adds the waiting fragment only if no fragment is shown yet. ACCEPTED installs
     * RideModeFragment when isPortrait, BlinkingFragment otherwise, unless that one is shown
     * already. Any other status leaves the fragment as it is.
     */
    public void placeFragment(OrderStatus orderStatus, boolean isPortrait) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Kept so that a failed commit can restore currentFragment to what is really on screen.
        Fragment tmpFragment = currentFragment;
        boolean replaceFragment = false;

        if (orderStatus != null && orderStatus.status != OrderStatus.ORDER_STATUS_MADE) {
            if (orderStatus.status == OrderStatus.ORDER_STATUS_ACCEPTED) {
                // Set on every ACCEPTED call, even when the shown fragment is kept.
                app.passengerStatus = PassengerApplication.PassengerStatus.WAITING_FOR_TAXI;
                // Repeated polls keep the shown fragment, and with it a recording in progress.
                if (isPortrait) {
                    replaceFragment = !(currentFragment instanceof RideModeFragment);
                    if (replaceFragment) currentFragment = new RideModeFragment();
                }
                else {
                    replaceFragment = !(currentFragment instanceof BlinkingFragment);
                    if (replaceFragment) currentFragment = new BlinkingFragment();
                }
            }
        }
        else {
            if (currentFragment == null) {
                currentFragment = new WaintingApprovalFragment();
                replaceFragment = true;
            }
        }
        if (replaceFragment) {
            fragmentTransaction.replace(R.id.fragmentFrame, currentFragment);
            // onBackPressed never calls super, so Back does not pop these entries; it opens the
            // cancel dialog instead.
            fragmentTransaction.addToBackStack(null);

            // commit() throws IllegalStateException after onSaveInstanceState. The exception is
            // only printed and the old fragment stays current.
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
                currentFragment = tmpFragment;
            }
        }
    }

    /**
     * The dialog cannot be dismissed by Back or by an outside touch. Yes cancels the order on the
     * server and finishes the activity, and No only closes the dialog.
     */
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

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void cancelOrder(View v) {
        showConfirmCancelDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A live thread is interrupted so that a resumed screen gets a fresh status at once. A
        // thread that ended, for example after a failed poll, is replaced by a new one.
        if (orderStatusThread != null && orderStatusThread.isAlive())
            orderStatusThread.interrupt();
        else {
            orderStatusThread = new OrderStatusThread();
            orderStatusThread.start();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(PassengerApplication.NEW_PUSH_INTENT);
        // This registration is paired with unregisterReceiver in onPause, so pushes only interrupt
        // polling while the activity is in the foreground.
        registerReceiver(receiver, filter);
    }

    public void callCancelOrder() {

        // Clears isRunning and cuts any sleep short, so the loop exits at its next check. A poll
        // already in flight still completes its iteration.
        orderStatusThread.cancel();

        // The server call runs off the UI thread and its result is ignored. The activity finishes
        // without waiting for it.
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
    public void onDestroy() {
        super.onDestroy();
        if (orderStatusThread != null)
            orderStatusThread.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; the user has to confirm the cancellation first.
        showConfirmCancelDialog();
    }

    @Override
    public void onPause() {
        super.onPause();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is ignored.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Receiver not registered
        }
    }

    /**
     * Each iteration fetches the status, handles any voice message, then either ends the activity
     * on a terminal status or updates the UI for ACCEPTED or MADE, and finally sleeps. UI work is
     * posted with runOnUiThread because the loop runs off the main thread.
     */
    class OrderStatusThread extends Thread {
        private boolean isRunning = true;

        /**
         * Clearing isRunning alone would let the loop sleep up to 10 s before its next check;
         * interrupt() ends that sleep.
         */
        public void cancel() {
            Log.d("test44", "canceling thread");
            isRunning = false;
            interrupt();
        }

        @Override
        public void run() {
            while (isRunning) {
                Log.d("test44", "thread loop");
                OrderParams params = new OrderParams(app.getPassengerId(), order.orderId);

                GetOrderStatus getOrderStatus = new GetOrderStatus();
                // The shared field is overwritten on every poll. The runnables below capture final
                // copies, so a later poll cannot change the status they apply.
                orderStatus = getOrderStatus.callServer(params);

                // A null status is treated as a lost connection. The activity finishes with
                // RESULT_CANCELED and no_connection under ERROR_MESSAGES_EXTRA, and the loop
                // stops.
                if (orderStatus == null) {
                    isRunning = false;
                    Intent intent = new Intent();
                    intent.putExtra(PassengerApplication.ERROR_MESSAGES_EXTRA, R.string.no_connection);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    break;
                }

                // A vMsgId of -1 means there is no message. Otherwise the message is fetched and
                // played on this thread before the status is handled, so a long message delays the
                // status handling. The expand call only succeeds while RideModeFragment is shown;
                // otherwise the cast exception is printed.
                if (orderStatus.vMsgId != -1) {
                    GetVoiceMessageParams p = new GetVoiceMessageParams(app.getPassengerId(), orderStatus.vMsgId);
                    GetVoiceMessage getVoiceMessage = new GetVoiceMessage();
                    msgBase64 = (String) getVoiceMessage.callServer(p);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                ((RideModeFragment) currentFragment).changeToFullSize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        };
                    });
                    app.playVoiceMessage(msgBase64);
                }

                // CANCELED and REJECTED each play their own sound and finish with RESULT_CANCELED
                // and a reason. COMPLETED finishes with RESULT_OK under the key "message" and
                // plays no sound. All three leave the loop through break.
                if (orderStatus.status == OrderStatus.ORDER_STATUS_CANCELED) {
                    isRunning = false;
                    Intent intent = new Intent();
                    intent.putExtra(PassengerApplication.ERROR_MESSAGES_EXTRA, R.string.order_was_canceled);
                    app.playSound(R.raw.order_canceled_by_user);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    break;
                } else if (orderStatus.status == OrderStatus.ORDER_STATUS_REJECTED) {
                    isRunning = false;
                    Intent intent = new Intent();
                    intent.putExtra(PassengerApplication.ERROR_MESSAGES_EXTRA, R.string.order_was_rejected);
                    app.playSound(R.raw.order_ignored_by_driver);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    break;
                } else if (orderStatus.status == OrderStatus.ORDER_STATUS_COMPLETED) {
                    Intent intent = new Intent();
                    intent.putExtra("message", R.string.order_completed);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }

                // ACCEPTED places the fragment for the current orientation, on the UI thread. The
                // taxi position is broadcast, then ETA and distance are pushed into the ride
                // fragment, if it is shown.
                if (orderStatus.status == OrderStatus.ORDER_STATUS_ACCEPTED) {
                    if (playOrderAcceptedSound) {
                        app.playSound(R.raw.order_accepted);
                        playOrderAcceptedSound = false;
                    }
                    final OrderStatus acceptedStatus = orderStatus;
                    Taxi taxi = new Taxi();
                    taxi.taxiId = orderStatus.taxiId;
                    taxi.lat = orderStatus.lat;
                    taxi.lon = orderStatus.lon;
                    // The rating is fixed at 3; it is not taken from the polled status.
                    taxi.rating = 3;
                    Intent i = new Intent();
                    i.setAction(PassengerApplication.TAXI_ORDER_INTENT);
                    i.putExtra(PassengerApplication.TAXI_EXTRA, taxi);
                    // Sent on every ACCEPTED poll, so receivers get a fresh taxi position about
                    // every 10 s.
                    sendBroadcast(i);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Any orientation other than landscape, including undefined, counts as
                            // portrait.
                            placeFragment(acceptedStatus, getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
                            // Attaches and resumes the new fragment now; an inactive one drops the
                            // distance.
                            getSupportFragmentManager().executePendingTransactions();
                            if (currentFragment instanceof RideModeFragment) {
                                ((RideModeFragment) currentFragment).timeCounter = acceptedStatus.eta;
                                ((RideModeFragment) currentFragment).setDistanceUI(acceptedStatus);
                            }
                        }
                    });

                } else if (orderStatus.status == OrderStatus.ORDER_STATUS_MADE) {
                    // A final copy for the runnable, as for ACCEPTED. The runnable copies
                    // timeRemaining into the waiting fragment, which placeFragment keeps or
                    // creates for MADE.
                    final OrderStatus madeStatus = orderStatus;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            placeFragment(madeStatus);
                            ((WaintingApprovalFragment) currentFragment).timeRemaining = madeStatus.timeRemaining;
                        }
                    });
                    // Arms the accepted sound for the first ACCEPTED poll that follows.
                    playOrderAcceptedSound = true;
                }

                // An interrupt from cancel(), onResume or a push ends the sleep early. The
                // exception is printed and the loop either polls again or exits when isRunning was
                // cleared.
                try {
                    Thread.sleep(GET_ORDER_STATUS_SLEEP_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns the latest polled status, or the status from the intent or saved state before the
     * first poll. The value may be null.
     */
    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both values are read back in onCreate, but only when the new intent carries no order.
        super.onSaveInstanceState(savedInstanceState);

        if (order != null) {
            savedInstanceState.putParcelable(PassengerApplication.ORDER_EXTRA, order);
        }
        if (orderStatus != null) {
            savedInstanceState.putParcelable(PassengerApplication.ORDER_STATUS_EXTRA, orderStatus);
        }
    }

    /**
     * Only valid while RideModeFragment is the current fragment, because the cast requires it.
     */
    public void changeToFullSize(View view) {
        ((RideModeFragment) currentFragment).changeToFullSize();
    }

    public void changeToMinimized(View view) {
        ((RideModeFragment) currentFragment).changeToMinimized();
    }

    public void onRepeatClicked(View view) {
        app.repeatVoiceMessage();
    }

    /**
     * Stops polling, reports completion to the server on a background thread and finishes with
     * RESULT_OK without waiting for the reply.
     */
    public void orderDone(View view) {
        orderStatusThread.cancel();

        new Thread() {
            public void run() {
                DoneOrder doneOrder = new DoneOrder();
                OrderParams params = new OrderParams(app.getPassengerId(), order.orderId);
                doneOrder.callServer(params);
            };
        }.start();

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "newConfig.orientation=" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);

        // Re-places the fragment from the last polled status. For ACCEPTED, landscape selects
        // BlinkingFragment and portrait selects RideModeFragment. Other orientation values change
        // nothing, and null or MADE leaves an existing fragment in place.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            placeFragment(orderStatus, false);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            placeFragment(orderStatus, true);
        }
    }

}
