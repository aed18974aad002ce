package com.norlarex.orderconfirmation.ui.salesreports;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CountCustomerOrder;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.SubTotalCustomerOrder;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.ServiceListener;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.utils.TimestampUtils;
import com.norlarex.orderconfirmation.widget.MonthPicker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Loads one page of the sales report: totals and counts for the chosen period and the one before
 * it, the breakdown rows and the paged order history. Nothing is set before the first setDates;
 * from then on values are set on the main thread from the service callbacks, and none is null.
 */
public class SalesViewModel extends ViewModel {

    /**
     * One breakdown figure: the row's title string id and its count or amount.
     */
    public static class RequestData {
        public final int title;
        public final BigDecimal value;

        public RequestData(int title, BigDecimal value) {
            this.title = title;
            this.value = value;
        }
    }

    private static final int PAGE_SIZE = 20;
    private static final String ORDER_STATUS = "PROCESSED";
    /**
     * Orders count as sales once accepted, whichever later step they have reached.
     */
    private static final String ORDER_CONFIRMATION_STATUS =
            "ACCEPTED,AUTOCONFIRMED,INPROGRESS,READYTOPICKUP,ONITSWAY,COMPLETED";

    /**
     * Set by the fragment to its pager position; it picks how far back the previous period lies.
     */
    public int currentTab = SalesFragment.TAB_DAILY;

    private final MutableLiveData<BigDecimal> salesTotal = new MutableLiveData<>();
    private final MutableLiveData<BigDecimal> salesTotalPrev = new MutableLiveData<>();
    private final MutableLiveData<Double> salesTotalPercent = new MutableLiveData<>();
    private final MutableLiveData<BigDecimal> odersTotal = new MutableLiveData<>();
    private final MutableLiveData<BigDecimal> odersTotalPrev = new MutableLiveData<>();
    private final MutableLiveData<Double> odersTotalPercent = new MutableLiveData<>();
    private final MutableLiveData<RequestData> salesData = new MutableLiveData<>();
    private final MutableLiveData<RequestData> ordersData = new MutableLiveData<>();
    private final MutableLiveData<Integer> progressStatus = new MutableLiveData<>();
    private final MutableLiveData<Integer> bottomProgressStatus = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<CustomerOrder>> orderHistory = new MutableLiveData<>();

    private Integer branchId;
    private Integer companyId;
    private String fromDate;
    private String toDate;

    /**
     * Raised by every setDates, so answers for an older period or branch are dropped.
     */
    private int generation = 0;
    private int pending = 0;
    private boolean historyLoading = false;
    private boolean historyEnd = false;

    public LiveData<BigDecimal> getSalesTotal() {
        return salesTotal;
    }

    public LiveData<BigDecimal> getSalesTotalPrev() {
        return salesTotalPrev;
    }

    public LiveData<Double> getSalesTotalPercent() {
        return salesTotalPercent;
    }

    public LiveData<BigDecimal> getOdersTotal() {
        return odersTotal;
    }

    public LiveData<BigDecimal> getOdersTotalPrev() {
        return odersTotalPrev;
    }

    public LiveData<Double> getOdersTotalPercent() {
        return odersTotalPercent;
    }

    public LiveData<RequestData> getSalesData() {
        return salesData;
    }

    public LiveData<RequestData> getOrdersData() {
        return ordersData;
    }

    /**
     * Carries +1 when a load starts and -1 when it ends, then 0 once none is left.
     */
    public LiveData<Integer> getProgressStatus() {
        return progressStatus;
    }

    public LiveData<Integer> getBottomProgressStatus() {
        return bottomProgressStatus;
    }

    public LiveData<ArrayList<CustomerOrder>> getOrderHistory() {
        return orderHistory;
    }

    /**
     * Without a call here the stored branch and company from Prefs are used.
     */
    public void setBranch(Branch branch) {
        branchId = branch.getId();
        companyId = branch.getCompanyId();
    }

    /**
     * from and to are days: the period runs from the start of from to the end of to. The previous
     * period is the day, the week or the calendar month before, following currentTab.
     */
    public void setDates(Date from, Date to) {
        generation++;
        if (branchId == null) {
            branchId = App.getPrefs().getBranchId();
            companyId = App.getPrefs().getCompanyId();
        }
        Date prevFrom;
        Date prevTo;
        if (currentTab == SalesFragment.TAB_MONTHLY) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(from);
            calendar.add(Calendar.MONTH, -1);
            Pair<Date, Date> prev = MonthPicker.pickMonthRange(calendar.getTime());
            prevFrom = prev.first;
            prevTo = prev.second;
        } else {
            int days = currentTab == SalesFragment.TAB_WEEKLY ? -7 : -1;
            prevFrom = dayStart(from, days);
            prevTo = dayStart(to, days);
        }
        fromDate = format(dayStart(from, 0));
        toDate = format(dayEnd(to));

        BigDecimal[] sales = new BigDecimal[2];
        BigDecimal[] orders = new BigDecimal[2];
        String prevFromDate = format(dayStart(prevFrom, 0));
        String prevToDate = format(dayEnd(prevTo));
        query(false, fromDate, toDate, null, null, null,
                total -> setTotal(salesTotal, salesTotalPercent, sales, 0, total));
        query(false, prevFromDate, prevToDate, null, null, null,
                total -> setTotal(salesTotalPrev, salesTotalPercent, sales, 1, total));
        query(true, fromDate, toDate, null, null, null,
                total -> setTotal(odersTotal, odersTotalPercent, orders, 0, total));
        query(true, prevFromDate, prevToDate, null, null, null,
                total -> setTotal(odersTotalPrev, odersTotalPercent, orders, 1, total));

        loadBreakdown(R.string.order_type_delivery, "DELIVERY", null, null);
        loadBreakdown(R.string.order_type_pickup, "COLLECTION", null, null);
        loadBreakdown(R.string.order_type_catering, "CATERING", null, null);
        loadBreakdown(R.string.order_type_curb_side, "CURB-SIDE", null, null);
        loadBreakdown(R.string.payment_type_card, null, "CARD", null);
        loadBreakdown(R.string.payment_type_cash, null, "CASH", null);
        loadBreakdown(R.string.payment_type_apple_pay, null, "APPLE_PAY", null);
        loadBreakdown(R.string.payment_type_google_pay, null, "GOOGLE_PAY", null);
        loadBreakdown(R.string.platform_type_android, null, null, "ANDROID");
        loadBreakdown(R.string.platform_type_ios, null, null, "IOS");
        loadBreakdown(R.string.platform_type_website, null, null, "WEBSITE");

        historyLoading = false;
        historyEnd = false;
        orderHistory.setValue(new ArrayList<>());
        loadOrderHistory(false);
    }

    /**
     * Loads the next page of the period's orders. more is true for a page after the first; it
     * does nothing while a page is loading or after a short page.
     */
    public void loadOrderHistory(boolean more) {
        if (historyLoading || historyEnd || fromDate == null) {
            return;
        }
        historyLoading = true;
        bottomProgressStatus.setValue(1);
        int gen = generation;
        ArrayList<CustomerOrder> history = orderHistory.getValue();
        CustomerOrderService.findCustomerOrders(orders -> {
            if (gen != generation) {
                return;
            }
            historyLoading = false;
            bottomProgressStatus.setValue(0);
            if (orders != null) {
                history.addAll(orders);
                historyEnd = orders.size() < PAGE_SIZE;
            }
            orderHistory.setValue(history);
        }, history.size(), PAGE_SIZE, branchId, null, null, ORDER_CONFIRMATION_STATUS, null,
                fromDate, toDate, null);
    }

    private void loadBreakdown(int title, String orderType, String paymentType, String platformType) {
        query(true, fromDate, toDate, orderType, paymentType, platformType,
                count -> ordersData.setValue(new RequestData(title, count)));
        query(false, fromDate, toDate, orderType, paymentType, platformType,
                amount -> salesData.setValue(new RequestData(title, amount)));
    }

    /**
     * Asks for the count (count true) or the sales total of the orders that match, and hands the
     * answer on only while it is still for the current period and branch.
     */
    private void query(boolean count, String from, String to, String orderType, String paymentType,
                       String platformType, ServiceListener<BigDecimal> listener) {
        int gen = generation;
        pending++;
        progressStatus.setValue(1);
        ServiceListener<BigDecimal> done = value -> {
            pending--;
            progressStatus.setValue(-1);
            if (pending == 0) {
                progressStatus.setValue(0);
            }
            if (gen == generation) {
                listener.onResponse(value);
            }
        };
        if (count) {
            CustomerOrderService.getCountCustomerOrders(done,
                    countRequest(from, to, orderType, paymentType, platformType));
        } else {
            CustomerOrderService.getSubTotalCustomerOrders(done,
                    subTotalRequest(from, to, orderType, paymentType, platformType));
        }
    }

    /**
     * Stores one of the two periods' figures and updates the percentage from both.
     */
    private static void setTotal(MutableLiveData<BigDecimal> total, MutableLiveData<Double> percent,
                                 BigDecimal[] values, int index, BigDecimal value) {
        values[index] = value;
        total.setValue(value);
        setPercent(percent, values);
    }

    /**
     * (current - previous) / previous in percent, once both are in; 0 while one is missing or the
     * previous period is zero.
     */
    private static void setPercent(MutableLiveData<Double> percent, BigDecimal[] values) {
        if (values[0] == null || values[1] == null || values[1].signum() == 0) {
            percent.setValue(0.0);
            return;
        }
        percent.setValue(values[0].subtract(values[1]).multiply(BigDecimal.valueOf(100))
                .divide(values[1], 4, RoundingMode.HALF_UP).doubleValue());
    }

    private SubTotalCustomerOrder subTotalRequest(String from, String to, String orderType,
                                                  String paymentType, String platformType) {
        SubTotalCustomerOrder request = new SubTotalCustomerOrder();
        request.setBranchId(branchId);
        request.setCompanyId(companyId);
        request.setOrderStatus(ORDER_STATUS);
        request.setOrderConfirmationStatus(ORDER_CONFIRMATION_STATUS);
        request.setFromDate(from);
        request.setToDate(to);
        request.setOrderType(orderType);
        request.setPaymentType(paymentType);
        request.setPlatformType(platformType);
        return request;
    }

    private CountCustomerOrder countRequest(String from, String to, String orderType,
                                            String paymentType, String platformType) {
        CountCustomerOrder request = new CountCustomerOrder();
        request.setBranchId(branchId);
        request.setCompanyId(companyId);
        request.setOrderStatus(ORDER_STATUS);
        request.setOrderConfirmationStatus(ORDER_CONFIRMATION_STATUS);
        request.setFromDate(from);
        request.setToDate(to);
        request.setOrderType(orderType);
        request.setPaymentType(paymentType);
        request.setPlatformType(platformType);
        return request;
    }

    /**
     * Local midnight at the start of the day that lies days after date's day.
     */
    private static Date dayStart(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * The last millisecond of date's day.
     */
    private static Date dayEnd(Date date) {
        return new Date(dayStart(date, 1).getTime() - 1);
    }

    private static String format(Date date) {
        return TimestampUtils.getISOStringForDate(date);
    }
}
