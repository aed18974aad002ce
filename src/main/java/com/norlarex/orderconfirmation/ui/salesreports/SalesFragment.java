/*
 * Shows one sales report page for a daily, weekly or monthly period. It binds LiveData from
 * SalesViewModel to the view: sales and order totals, comparisons with the previous period,
 * percentage changes, a breakdown list and a paged order history. The period starts as the current
 * day, week or month and is changed through a date, week or month picker. Each pick ends in
 * viewModel.setDates, which drives the new data; on multi-branch accounts dates reach the view
 * model only after a spinner selection has set the branch first. A counter shared by the progress
 * observer and the order lookup decides whether the main loading indicator shows.
 */
package com.norlarex.orderconfirmation.ui.salesreports;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selnenix.core.model.Branch;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.CustomerOrderService;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.CompositeDateValidator;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.tabs.TabLayout;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.databinding.FragmentSalesReportsBinding;
import com.norlarex.orderconfirmation.fragment.BaseFragment;
import com.norlarex.orderconfirmation.listener.OnItemSelectedListener;
import com.norlarex.orderconfirmation.ui.dialog.OrderDetailDialog;
import com.norlarex.orderconfirmation.utils.TimestampUtils;
import com.norlarex.orderconfirmation.utils.Util;
import com.norlarex.orderconfirmation.widget.MonthPicker;
import com.norlarex.orderconfirmation.widget.WeekPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Listens to the orders/history tab layout and receives week and month picks from the picker
 * dialogs it creates with itself as listener.
 */
public class SalesFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, WeekPicker.OnWeekPickListener, MonthPicker.OnMonthPickListener {

    /**
     * Period tab indexes; they equal the pager position SalesReportsFragment passes in, so 0 is
     * daily, 1 weekly and 2 monthly.
     */
    public static final int TAB_DAILY = 0;
    public static final int TAB_WEEKLY = 1;
    public static final int TAB_MONTHLY = 2;

    /**
     * Restored from saved state in onViewCreated and copied to the view model; it chooses the
     * comparison text and which picker the date button opens.
     */
    private int currentTab = TAB_DAILY;

    /**
     * Net count of pending loads: setLoadingStatus adds to it and clamps it at zero, and every
     * picker result resets it to zero before new dates load.
     */
    private int progressCount = 0;
    /**
     * 0 means the orders summary tab, any other value the order history tab; kept so the order
     * count observer shows the right container after each reload.
     */
    private int ordersTabPosition = 0;
    /**
     * This is the last day picked, as the picker's UTC-midnight millis, used to preselect the date
     * picker. It starts as today.
     */
    private long datePickerSelection = MaterialDatePicker.todayInUtcMilliseconds();

    FragmentSalesReportsBinding binding;
    private Locale locale;
    private SalesViewModel viewModel;
    private MaterialDatePicker<Long> datePicker;
    private WeekPicker weekPicker;
    private MonthPicker monthPicker;
    /**
     * Start and end of the current period, both the same date for a daily pick; reused when the
     * branch changes so the new branch loads the same period.
     */
    private Pair<Date, Date> selectedDates;
    /**
     * Handed to the order detail dialog; on multi-branch accounts it is replaced by the fully
     * loaded branch once the lookup replies.
     */
    private Branch currentBranch;

    public SalesFragment() {
        super();
    }

    /**
     * Takes the period tab from the pager position; the parent argument is not kept.
     */
    public SalesFragment(Fragment parent, int currentTab) {
        super();
        this.currentTab = currentTab;
    }

    /**
     * Dismisses any open picker and stores the period tab for onViewCreated to read back; the
     * loss-allowing dismiss is used because this runs while state is being saved.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (datePicker != null) {
            datePicker.dismissAllowingStateLoss();
        }
        if (weekPicker != null) {
            weekPicker.dismissAllowingStateLoss();
        }
        if (monthPicker != null) {
            monthPicker.dismissAllowingStateLoss();
        }
        outState.putInt("currentTab", currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSalesReportsBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The saved tab overrides the constructor value, because a recreated fragment is built
        // with the no-argument constructor and would otherwise start at TAB_DAILY.
        if (savedInstanceState != null && savedInstanceState.containsKey("currentTab")) {
            currentTab = savedInstanceState.getInt("currentTab");
        }

        // With an en_GB default, number and date formatting uses Locale.US; every other default
        // locale is used as is.
        if (Locale.getDefault().toString().equals("en_GB")) {
            locale = Locale.US;
        } else {
            locale = Locale.getDefault();
        }

        // One breakdown adapter takes both sales amounts and order quantities from separate
        // LiveData, and the breakdown buttons below set which type it shows.
        SalesBreakdownAdapter adapter = new SalesBreakdownAdapter(null);
        adapter.setOnDataSetChangedListener(i -> {});
        binding.breakdownRecycler.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(SalesViewModel.class);
        viewModel.currentTab = currentTab;

        viewModel.getSalesTotal().observe(getViewLifecycleOwner(), total -> {
            binding.totalSalesAmount.setText(App.moneyString(total));
        });
        // The comparison string gets two arguments: an empty string on tablets or a line break on
        // phones, then the previous period's total as money.
        viewModel.getSalesTotalPrev().observe(getViewLifecycleOwner(), total -> {
            int resId;
            switch (currentTab) {
                case TAB_WEEKLY:
                    resId = R.string.sales_reports_compared_to_week_ago;
                    break;
                case TAB_MONTHLY:
                    resId = R.string.sales_reports_compared_to_month_ago;
                    break;
                case TAB_DAILY:
                default:
                    resId = R.string.sales_reports_compared_to_day_ago;
                    break;
            }
            String compared = String.format(locale, getString(resId),
                            App.onTablet ? "" : "\n",
                            App.moneyString(total));
            binding.totalSalesCompared.setText(compared);
        });
        // Zero hides the change entirely; otherwise the sign picks the up or down arrow and the
        // value shows to two decimals, so -12.5 gives the down arrow and "-12.50%".
        viewModel.getSalesTotalPercent().observe(getViewLifecycleOwner(), percent -> {
            if (percent == 0) {
                binding.totalSalesPercent.setVisibility(View.GONE);
                binding.totalSalesPercentIcon.setVisibility(View.GONE);
            } else {
                binding.totalSalesPercent.setVisibility(View.VISIBLE);
                binding.totalSalesPercentIcon.setVisibility(View.VISIBLE);

                int res = percent > 0 ? R.drawable.ic_sales_arrow_up : R.drawable.ic_sales_arrow_down;
                binding.totalSalesPercentIcon.setImageResource(res);
                binding.totalSalesPercent.setText(String.format(locale, "%.2f%%", percent));
            }
        });
        viewModel.getSalesData().observe(getViewLifecycleOwner(), adapter::updateAmount);

        // A count of zero shows the no-orders message and hides the tab layout and both
        // containers; a positive count shows whichever container ordersTabPosition selects.
        viewModel.getOdersTotal().observe(getViewLifecycleOwner(), total -> {
            int count = total.intValue();
            binding.totalOrdersCount.setText(String.valueOf(count));
            binding.noOrdersMessage.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
            binding.ordersTabLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

            if (ordersTabPosition == 0) {
                binding.ordersContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                binding.orderHistoryContainer.setVisibility(View.GONE);
            } else {
                binding.ordersContainer.setVisibility(View.GONE);
                binding.orderHistoryContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Same comparison text as for sales, but the previous order count is formatted as an
        // integer.
        viewModel.getOdersTotalPrev().observe(getViewLifecycleOwner(), total -> {
            int resId;
            switch (currentTab) {
                case TAB_WEEKLY:
                    resId = R.string.sales_reports_compared_to_week_ago;
                    break;
                case TAB_MONTHLY:
                    resId = R.string.sales_reports_compared_to_month_ago;
                    break;
                case TAB_DAILY:
                default:
                    resId = R.string.sales_reports_compared_to_day_ago;
                    break;
            }
            String compared = String.format(locale, getString(resId),
                            App.onTablet ? "" : "\n",
                            total.intValue());
            binding.totalOrdersCompared.setText(compared);
        });
        viewModel.getOdersTotalPercent().observe(getViewLifecycleOwner(), percent -> {
            if (percent == 0) {
                binding.totalOrdersPercent.setVisibility(View.GONE);
                binding.totalOrdersPercentIcon.setVisibility(View.GONE);
            } else {
                binding.totalOrdersPercent.setVisibility(View.VISIBLE);
                binding.totalOrdersPercentIcon.setVisibility(View.VISIBLE);

                int res = percent > 0 ? R.drawable.ic_sales_arrow_up : R.drawable.ic_sales_arrow_down;
                binding.totalOrdersPercentIcon.setImageResource(res);
                binding.totalOrdersPercent.setText(String.format(locale, "%.2f%%", percent));
            }
        });
        viewModel.getOrdersData().observe(getViewLifecycleOwner(), adapter::updateQuantity);

        // Each emitted value is added to progressCount, so the view model's values act as
        // increments and decrements.
        viewModel.getProgressStatus().observe(getViewLifecycleOwner(), this::setLoadingStatus);
        // This bottom indicator is driven only by its own status and does not touch progressCount.
        viewModel.getBottomProgressStatus().observe(getViewLifecycleOwner(), status -> {
            if (status > 0) {
                binding.progressBottom.show();
            } else {
                binding.progressBottom.hide();
            }
        });

        // Each history row carries its order id as an Integer tag, which the click handler passes
        // to openOrderDetail.
        OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter(v -> openOrderDetail((Integer)v.getTag()) );
        viewModel.getOrderHistory().observe(getViewLifecycleOwner(), list -> orderHistoryAdapter.setItems(list) );
        binding.orderHistoryRecycler.setAdapter(orderHistoryAdapter);
        binding.orderHistoryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // With nested scrolling off, the list scrolls as part of nestedScrollView, so paging
        // depends on that view's scroll listener below.
        binding.orderHistoryRecycler.setNestedScrollingEnabled(false);
        // Load the next page of order history once the scroll view reaches the bottom
        binding.nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // canScrollVertically(1) is false once the view cannot move further down.
            if (!v.canScrollVertically(1)) {
                Timber.d("Bottom reached");
                viewModel.loadOrderHistory(true);
            }
        });

        // Opens the picker that matches the period tab.
        binding.dateSelect.setOnClickListener(v -> {
            if (currentTab == TAB_DAILY) {
                openDatePicker();
            } else if (currentTab == TAB_WEEKLY) {
                openWeekPicker();
            } else if (currentTab == TAB_MONTHLY) {
                openMonthPicker();
            }
        });

        // Shared by the three breakdown buttons: all of them get the passive tint, then the
        // clicked one has its tint removed and the adapter switches to its type.
        View.OnClickListener onClickListener = v -> {
            ColorStateList inactive = Util.getColorStateList(requireContext(), R.color.sales_breakdown_btn_bg_passive);
            binding.orderTypeBtn.setBackgroundTintList(inactive);
            binding.paymentTypeBtn.setBackgroundTintList(inactive);
            binding.platformTypeBtn.setBackgroundTintList(inactive);
            v.setBackgroundTintList(null);

            SalesBreakdownAdapter.BreakdownItem.Type type;
            if (v == binding.orderTypeBtn) {
                type = SalesBreakdownAdapter.BreakdownItem.Type.ORDER;
            } else if (v == binding.paymentTypeBtn) {
                type = SalesBreakdownAdapter.BreakdownItem.Type.PAYMENT;
            } else if (v == binding.platformTypeBtn) {
                type = SalesBreakdownAdapter.BreakdownItem.Type.PLATFORM;
            } else {
                type = SalesBreakdownAdapter.BreakdownItem.Type.ORDER;
            }
            adapter.setType(type);

            // On tablets the grid has three columns when the adapter holds exactly three items and
            // two otherwise, so four items give two columns; phones use a single list.
            if (App.onTablet) {
                int spanCount = adapter.getItemCount() != 3 ? 2 : 3;
                binding.breakdownRecycler.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
            } else {
                binding.breakdownRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        };
        binding.orderTypeBtn.setOnClickListener(onClickListener);
        binding.paymentTypeBtn.setOnClickListener(onClickListener);
        binding.platformTypeBtn.setOnClickListener(onClickListener);

        // Selects the order breakdown at start through the same listener, which also sets the
        // first layout manager.
        binding.orderTypeBtn.performClick();

        binding.ordersTabLayout.addOnTabSelectedListener(this);

        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        Date currentDate = calendar.getTime();

        // The initial period contains the current moment: both ends are now for daily, otherwise
        // WeekPicker and MonthPicker compute the range around it.
        if (currentTab == TAB_DAILY) {
            selectedDates = new Pair<>(currentDate, currentDate);
            binding.dateSelect.setText(R.string.sales_reports_today);
            binding.orderHistoryDate.setText(R.string.sales_reports_today);
        } else if (currentTab == TAB_WEEKLY) {
            selectedDates = WeekPicker.pickWeekRange(currentDate);
            binding.dateSelect.setText(R.string.sales_reports_this_week);
            binding.orderHistoryDate.setText(R.string.sales_reports_this_week);
        } else {
            selectedDates = MonthPicker.pickMonthRange(currentDate);
            binding.dateSelect.setText(R.string.sales_reports_this_month);
            binding.orderHistoryDate.setText(R.string.sales_reports_this_month);
        }

        // Single-branch accounts take the stored branch and load the period at once; multi-branch
        // accounts load nothing until the spinner reports a selection.
        if (App.getPrefs().getIsMultiBranch()) {
            binding.branchSpinner.setVisibility(View.VISIBLE);
            setBranchSpinner(App.getPrefs().getBranches());
        } else {
            binding.branchSpinner.setVisibility(View.GONE);
            currentBranch = App.getPrefs().getBranch();
            viewModel.setDates(selectedDates.first, selectedDates.second);
        }
    }

    /**
     * Fills the spinner with branch names in list order, so a spinner position indexes the same
     * entry in branches; it returns early without a context, and with no branches it hides the
     * main indicator since no selection can start a load.
     */
    private void setBranchSpinner(List<Branch> branches) {
        if (getContext() == null) {
            return;
        }
        if (branches.size() == 0) {
            binding.progress.hide();
        }
        List<String> list = new ArrayList<>();
        for (Branch item : branches) {
            list.add(item.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.branchSpinner.setAdapter(adapter);
        binding.branchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                binding.progress.show();
                currentBranch = branches.get(position);
                // The listed branch holds only id, name and company; order details need its settings.
                BranchService.findBranchByID(branch -> {
                    if (branch != null && branch.getId().equals(currentBranch.getId())) {
                        currentBranch = branch;
                    }
                }, currentBranch.getId(), "all");
                viewModel.setBranch(currentBranch);
                viewModel.setDates(selectedDates.first, selectedDates.second);
            }
        });
    }

    /**
     * Counts one load while the order is fetched and removes it on reply; a found order opens the
     * detail dialog with the current branch, a null reply shows a toast.
     */
    private void openOrderDetail(int orderId) {
        setLoadingStatus(1);
        CustomerOrderService.findById(order -> {
            // The reply can arrive after the page was left, when it has no fragment manager.
            if (!isAdded()) return;
            setLoadingStatus(-1);
            if (order != null) {
                new OrderDetailDialog(order, currentBranch, order.getOrderConfirmationStatus(), true)
                    .showAllowingStateLoss(getParentFragmentManager(), OrderDetailDialog.TAG);
            } else {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
            }
        }, orderId);
    }

    /**
     * Two +1 calls give 2 and keep the indicator; then -1 and -1 give 0 and hide it, and an extra
     * -1 giving -1 is reset to 0 so the count never goes negative.
     */
    private void setLoadingStatus(int progress) {
        progressCount += progress;
        Timber.d("progressCount: %d", progressCount);
        if (progressCount < 1) {
            progressCount = 0;
            binding.progress.hide();
        } else {
            binding.progress.show();
        }
    }

    /**
     * Builds a single-day picker preselected with the last pick, allowing only days from the epoch
     * up to now.
     */
    private void openDatePicker() {
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(R.string.date_picker_title);
        if (datePickerSelection > 0) {
            builder.setSelection(datePickerSelection);
        }
        // calMin at epoch zero and calMax at the current time bound the valid days, and setEnd
        // also stops the calendar from showing months after now.
        final Calendar calMax = Calendar.getInstance();
        final Calendar calMin = Calendar.getInstance();
        calMin.setTimeInMillis(0);

        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
        DateValidatorPointForward minDate = DateValidatorPointForward.from(calMin.getTimeInMillis());
        DateValidatorPointBackward maxDate = DateValidatorPointBackward.before(calMax.getTimeInMillis());
        List<CalendarConstraints.DateValidator> dateValidators = new ArrayList<>();
        dateValidators.add(minDate);
        dateValidators.add(maxDate);
        constraintsBuilder.setValidator(CompositeDateValidator.allOf(dateValidators));
        Timber.d("maxDate: %s", TimestampUtils.getISOStringForDate(calMax.getTime()));
        constraintsBuilder.setEnd(calMax.getTimeInMillis());
        builder.setCalendarConstraints(constraintsBuilder.build());
        builder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR);

        datePicker = builder.build();
        datePicker.addOnPositiveButtonClickListener(selection -> {
            datePickerSelection = selection;
            // The picker gives UTC midnight of the picked day; this is local midnight of that day.
            Date date = new Date(selection - TimeZone.getDefault().getOffset(selection));
            // For example in UTC+2, a pick of the 2nd gives midnight UTC of the 2nd minus
            // 7,200,000 ms, which is local midnight of the 2nd, so the formatted text stays on the
            // picked day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", locale);
            String displayDate = dateFormat.format(date);
            binding.dateSelect.setText(displayDate);
            binding.orderHistoryDate.setText(displayDate);
            // Hiding the indicator and zeroing the count clears any loads still counted for the
            // old period before the new dates load.
            binding.progress.hide();
            progressCount = 0;
            selectedDates = new Pair<>(date, date);
            viewModel.setDates(selectedDates.first, selectedDates.second);
        });
        // showNow adds the dialog at once, so getView below can already find the header text view
        // and replace its text.
        datePicker.showNow(getParentFragmentManager(), "DatePicker");

        View headerView = datePicker.getView();
        if (headerView != null) {
            TextView view = headerView.findViewById(R.id.mtrl_picker_header_selection_text);
            if (view != null) {
                view.setText(R.string.date_picker_selected_day);
            }
        }
    }

    /**
     * The picker reports the chosen range through onWeekPick on this fragment.
     */
    private void openWeekPicker() {
        weekPicker = new WeekPicker(this);
        weekPicker.showNow(getParentFragmentManager(), "WeekPicker");
    }

    /**
     * The picker reports the chosen month through onMonthPick on this fragment.
     */
    private void openMonthPicker() {
        monthPicker = new MonthPicker(this);
        monthPicker.showNow(getParentFragmentManager(), "MonthPicker");
    }

    /**
     * Dismisses any picker still open when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (datePicker != null) {
            datePicker.dismissAllowingStateLoss();
        }
        if (weekPicker != null) {
            weekPicker.dismissAllowingStateLoss();
        }
        if (monthPicker != null) {
            monthPicker.dismissAllowingStateLoss();
        }
    }

    /**
     * Records the position even while no orders show, so the order count observer uses it on the
     * next reload; while the no-orders message is visible both containers stay hidden.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ordersTabPosition = tab.getPosition();
        if (binding.noOrdersMessage.getVisibility() == View.VISIBLE) {
            return;
        }

        if (ordersTabPosition == 0) {
            binding.ordersContainer.setVisibility(View.VISIBLE);
            binding.orderHistoryContainer.setVisibility(View.GONE);
        } else {
            binding.ordersContainer.setVisibility(View.GONE);
            binding.orderHistoryContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Both ends are formatted with the pattern MMM d, yyyy and joined by a dash; the range is
     * stored and sent to the view model as the picker gave it.
     */
    @Override
    public void onWeekPick(Date starting, Date ending) {
        SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy", locale);
        String displayDate = String.format("%s - %s", df.format(starting), df.format(ending));
        binding.dateSelect.setText(displayDate);
        binding.orderHistoryDate.setText(displayDate);
        binding.progress.hide();
        progressCount = 0;
        selectedDates = new Pair<>(starting, ending);
        viewModel.setDates(selectedDates.first, selectedDates.second);
    }

    /**
     * Only the start date is shown, as full month name and year, while both start and end go to
     * the view model.
     */
    @Override
    public void onMonthPick(Date starting, Date ending) {
        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy", locale);
        String displayDate = df.format(starting);
        binding.dateSelect.setText(displayDate);
        binding.orderHistoryDate.setText(displayDate);
        binding.progress.hide();
        progressCount = 0;
        selectedDates = new Pair<>(starting, ending);
        viewModel.setDates(selectedDates.first, selectedDates.second);
    }
}
