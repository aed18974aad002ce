/*
 * Lazily created single instance that forwards a request to check for new orders to
 * MainActivity.loopAgain().
 */
package com.norlarex.orderconfirmation.listener;

import com.norlarex.orderconfirmation.activity.MainActivity;

public class LoopCheckOrdersListener {

    private static LoopCheckOrdersListener instance;

    /**
     * The constructor stores itself in instance, so getIntance only has to call new and then
     * return the field.
     */
    private LoopCheckOrdersListener(){
        instance = this;
    }

    public static LoopCheckOrdersListener getIntance(){
        if(instance == null)
            new LoopCheckOrdersListener();
        return instance;
    }

    public void loopCheckNewOrder(){
        MainActivity.getInstance().loopAgain();
    }

}
