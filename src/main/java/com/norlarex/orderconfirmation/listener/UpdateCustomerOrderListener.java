/*
 * Lazily created single instance that pushes an updated CustomerOrder to the screens showing it.
 * It refreshes the order detail dialog when one is open, then tells MainActivity to refresh its
 * data.
 */
package com.norlarex.orderconfirmation.listener;

import com.selnenix.core.model.CustomerOrder;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.ui.dialog.OrderDetailDialog;

public class UpdateCustomerOrderListener {

    private static UpdateCustomerOrderListener instance;

    /**
     * The constructor stores itself in instance, which is how getIntance gets its result after
     * calling new.
     */
    private UpdateCustomerOrderListener(){
        instance = this;
    }

    public static UpdateCustomerOrderListener getIntance(){
        if(instance == null)
            new UpdateCustomerOrderListener();
        return instance;
    }

    public void update(CustomerOrder customerOrder){
        // getInstance returns null when no detail dialog exists, and in that case only the main
        // screen is refreshed.
        OrderDetailDialog dialog = OrderDetailDialog.getInstance();
        if(dialog != null)
             dialog.setView(customerOrder);
        // Runs whether or not a dialog was updated.
        MainActivity.getInstance().notifyData();
    }

}
