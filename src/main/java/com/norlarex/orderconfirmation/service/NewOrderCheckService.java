/*
 * Polls the order backend in the background of a bound service, using a handler tied to the thread
 * that calls startCheck. The caller binds, gets the instance through Binder.getService, sets
 * branch, userId, isMultiBranch, mainActivity and appInForeground, then calls startCheck, because
 * both polls read those fields. The pending-order poll starts after 5 seconds and the
 * driver-started-task poll after 25 seconds; each then reschedules itself every 40 seconds until
 * stopCheck clears the handler queue. A new order is detected by comparing the last returned
 * order's id with the highest id seen so far.
 */
package com.norlarex.orderconfirmation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.ServiceListener;
import com.norlarex.orderconfirmation.activity.MainActivity;

import java.util.List;

import timber.log.Timber;

public class NewOrderCheckService extends Service {
    public static boolean isRunning = false;
    private final IBinder mBinder = new Binder();
    /**
     * Starts at -1 so the first poll that returns any order with a non-negative id counts as new.
     */
    private int oldCustomerOrderID = -1;
    public Branch branch;
    public Integer userId;
    public boolean isMultiBranch;
    public MainActivity mainActivity;
    public boolean appInForeground = true;
    private Handler handler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand");
        isRunning = true;
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("onBind");
        return mBinder;
    }

    public class Binder extends android.os.Binder {
        public NewOrderCheckService getService() {
            return NewOrderCheckService.this;
        }
    }

    public void startCheck() {
        Timber.d("startCheck");
        // The handler is created once and reused, so stopCheck's removeCallbacksAndMessages(null)
        // clears every poll queued by any startCheck call.
        if (handler == null) handler = new Handler(Looper.myLooper());
        handler.postDelayed(this::loadCustomerOrders, 5 * 1000);
        handler.postDelayed(this::loadDriverToStoreNotification, 25 * 1000);
    }

    public void stopCheck() {
        Timber.d("stopCheck");
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    private void loadCustomerOrders() {
        Timber.d("loadCustomerOrders()");
        ServiceListener<List<CustomerOrder>> serviceListener = customerOders -> {
            if (customerOders == null) return;
            Timber.d("loadCustomerOrders customerOders: %s", customerOders.size());
            if (!customerOders.isEmpty()) {
                // The last element is taken as the newest: with oldCustomerOrderID 41 and a list
                // ending in id 45, the dialog shows and 45 is stored; a later list still ending in
                // 45 does nothing.
                int newCustomerOrderID = ((CustomerOrder) customerOders.toArray()[customerOders.size()-1]).getId();
                Timber.d("oldId: %d, newId: %d",oldCustomerOrderID, newCustomerOrderID);
                if (newCustomerOrderID > oldCustomerOrderID) {
                    oldCustomerOrderID = newCustomerOrderID;
                    // In the background a new order is only logged; the stored id still advances,
                    // so it will not trigger the dialog later.
                    if(appInForeground) {
                        if(mainActivity != null)mainActivity.showNewOrderDialog();
                        Timber.d("Dialog -newCustomerOrderID: %d", newCustomerOrderID);
                    }else{
                        Timber.d("Push Notification -newCustomerOrderID: %d", newCustomerOrderID);
                    }
                }
            }
        };
        Integer offset = 0;
        String status = "PENDING";
        Timber.d("loadCustomerOrders offset: %d, status:%s", offset, status);
        // Multi-branch mode filters by userId with no branch; otherwise by branch id, so branch
        // must be set before this runs. The query asks for the first 100 PENDING orders with their
        // order items.
        CustomerOrderService.findCustomerOrders(serviceListener, offset, 100, isMultiBranch? null : branch.getId(), isMultiBranch? userId : null, null, status, null, null, null, "orderitems");
        // Rescheduled right after the request is sent, whatever the result, since the listener
        // runs later.
        handler.postDelayed(this::loadCustomerOrders, 40 * 1000);
    }

    private void loadDriverToStoreNotification() {
        // Skipped when there is no branch or the branch has the notification turned off, but the
        // poll is still rescheduled below.
        if(branch != null && branch.getHasDriverToStoreNotificationStatus()) {
            CustomerOrderService.findCustomerOrders(data -> {
                if (data != null && !data.isEmpty()) {
                    // The request limit is 1, so only the first returned order is shown.
                    CustomerOrder customerOrder = (CustomerOrder) data.toArray()[0];
                    if (mainActivity != null) mainActivity.showMessagesDriverOnTheWay(customerOrder);
                }
            }, 0, 1, isMultiBranch? null : branch.getId(), isMultiBranch? userId : null, null, null, "DRIVER_STARTED_TASK", null, null, null);
        }
        handler.postDelayed(this::loadDriverToStoreNotification, 40 * 1000);
    }
}
