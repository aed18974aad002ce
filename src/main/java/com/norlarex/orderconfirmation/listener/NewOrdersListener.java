/*
 * Lazily created single instance that forwards a new-orders notice to MainActivity.reset().
 */
package com.norlarex.orderconfirmation.listener;

import com.norlarex.orderconfirmation.activity.MainActivity;

public class NewOrdersListener {

    private static NewOrdersListener instance;

    /**
     * Assigning instance here is what lets getIntance return the field after calling new.
     */
    private NewOrdersListener(){
        instance = this;
    }

    public static NewOrdersListener getIntance(){
        if(instance == null)
            new NewOrdersListener();
        return instance;
    }

    public void newOrders(){
        MainActivity.getInstance().reset();
    }

}
