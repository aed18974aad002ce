package com.selnenix.core.service;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Service;

/**
 * Tells whether a branch takes orders of a type now. The models carry no opening hours, so this
 * goes by the branch's service for the order type: active and serving now.
 */
public class OpeningTimeService {

    public boolean isBranchOpen(Branch branch, int minsBeforeClose, String orderType) {
        if (branch == null || branch.getServices() == null) {
            return false;
        }
        for (Service service : branch.getServices()) {
            if (service.isActive() && service.isServingNow() && service.getOrderType() != null
                    && service.getOrderType().equals(orderType)) {
                return true;
            }
        }
        return false;
    }
}
