/*
 * Turns a CustomerOrder into a printed receipt. It either builds a list of TableItem rows and
 * hands them to AidlUtil's printTable, or streams CP850 text and printer control bytes over a
 * Bluetooth RFCOMM socket. print() is the entry point: it loads the receipt languages into lang1
 * and lang2, then picks the AidlUtil layout when AidlUtil reports a connection, the Bluetooth path
 * when an address is saved and App.onSunmi is false, and a toast otherwise. The Bluetooth path
 * connects on a worker thread through run(), and mHandler then picks the 58mm or wider layout from
 * the RECEIPT_SIZE preference. Each layout builds its output on its own thread from the shared
 * customerOrder, branch and language fields, and reports failures as toasts posted to the
 * activity's UI thread.
 */
package com.norlarex.orderconfirmation.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddress;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Product;
import com.selnenix.core.model.Role;
import com.selnenix.core.service.CategoryService;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.activity.DeviceListActivity;
import com.norlarex.orderconfirmation.object.MessageEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Keeps one activity, branch and order together with the Bluetooth adapter, device, socket and
 * progress dialog across calls. A socket opened for one print is therefore reused by the next
 * print while it stays connected. The class implements Runnable so that connectToBluetoothDevice
 * can run the blocking connection attempt in run() on a separate thread.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "BigDecimalMethodWithoutRoundingCalled"})
public class Printer implements Runnable {

    // Service record UUID passed to createRfcommSocketToServiceRecord in run(). connect() can only
    // succeed against a device that offers a service under this same UUID.
    public static final UUID applicationUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Shared preference key for the printer's Bluetooth address. A stored value here is what
    // isConfigured and scanAndPrintOrder use to reconnect without asking the user. onMessageEvent
    // also reads the picked address from intent extras under this key.
    public static final String DEVICE_ADDRESS = "DeviceAddress";
    // Preference key under which saveBluetoothDeviceInfo stores the device name next to its
    // address.
    public static final String DEVICE_DISPLAY_NAME = "DeviceDisplayName";
    // Preference key for the paper width. The value "58mm", which is also the default when nothing
    // is stored, selects print_60. Any other stored value selects print_80.
    public static final String RECEIPT_SIZE = "ReceiptSize";
    // Request code passed with the DeviceListActivity launch in scanDevicesList.
    public static final int REQUEST_CONNECT_DEVICE = 1001;
    // Request code passed with the system prompt that asks the user to switch Bluetooth on.
    public static final int REQUEST_ENABLE_BT = 1002;
    private final Activity activity;
    private final Branch branch;
    // Order printed by every layout; setCustomerOrder replaces it. The print threads read this
    // field at each access while they run, so replacing it before a thread finishes changes what
    // that thread prints.
    public CustomerOrder customerOrder;
    // Assigned only in scanAndPrintOrder, from the default adapter. connectToBluetoothDevice and
    // run() use this instance.
    private BluetoothAdapter mBluetoothAdapter;
    // Created and connected in run(). scanAndPrintOrder checks isConnected() on it to skip
    // reconnection, and the print_60 and print_80 threads write to its output stream.
    private BluetoothSocket mBluetoothSocket;
    // Set by connectToBluetoothDevice. run() opens the socket to it, and saveBluetoothDeviceInfo
    // stores its address and name.
    private BluetoothDevice mBluetoothDevice;
    // Shown while run() connects. It is dismissed by mHandler on success, or by run() itself on
    // failure.
    private ProgressDialog mBluetoothConnectProgressDialog;
    // Default shared preferences of the activity, read for the saved address and the receipt
    // width.
    private SharedPreferences mPrefs;
    // Language indexes passed to getName. print() sets lang1 from the preferences, and sets lang2
    // to -1 unless a second receipt language is enabled. Every layout treats lang2 > -1 as the
    // signal to add second-language lines.
    private int lang1, lang2;

    // Keeps the activity for strings, dialogs and toasts, loads its default preferences, and calls
    // AidlUtil.getInstance().initPrinter() on every construction. isBuiltIn later asks the same
    // AidlUtil instance whether it is connected.
    public Printer(Activity activity, Branch branch, CustomerOrder customerOrder) {
        this.activity = activity;
        this.branch = branch;
        this.customerOrder = customerOrder;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AidlUtil.getInstance().initPrinter();
    }

    // Replaces the order for the next print without touching the Bluetooth connection.
    public void setCustomerOrder(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }

    // True only when some address is stored under DEVICE_ADDRESS and App.onSunmi is false. print()
    // checks isBuiltIn first, so this only decides between the Bluetooth path and the "not
    // configured" toast.
    public boolean isConfigured() {
        return mPrefs.getString(DEVICE_ADDRESS, null) != null && !App.onSunmi;
    }

    // Delegates to AidlUtil.isConnect(). When it is true, print() uses the table layout and does
    // not touch Bluetooth at all.
    public boolean isBuiltIn() {
        return AidlUtil.getInstance().isConnect();
    }

    // EventBus delivers this on the main thread. The flags are tested in order, so an event with
    // several flags set runs only the first matching branch. A picked device connects to the
    // address in the intent extras. A freshly enabled adapter reconnects to the saved address, or
    // opens the device list when none is saved. An accepted order starts print().
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.isDeviceConnected) {
            // The intent must carry extras with the address under DEVICE_ADDRESS. The address is
            // not saved here; the print layout saves the device once the socket is connected.
            String address = event.intent.getExtras().getString(DEVICE_ADDRESS);
            Timber.tag("Printer").v("Coming incoming address %s", address);
            // Resolves the address on the adapter that scanAndPrintOrder stored in
            // mBluetoothAdapter.
            connectToBluetoothDevice(address);
        } else if (event.isBluetoothEnabled) {
            String address = mPrefs.getString(DEVICE_ADDRESS, null);
            if (address != null) {
                connectToBluetoothDevice(address);
            } else {
                scanDevicesList();
            }
        } else if (event.isOrderAccepted) {
            print();
        }
    }

    // Starts DeviceListActivity for a result tagged REQUEST_CONNECT_DEVICE. It is called when
    // Bluetooth is enabled but no address is saved, and when the user answers OK after a failed
    // connection.
    private void scanDevicesList() {
        Intent intent = new Intent(activity, DeviceListActivity.class);
        activity.startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
    }

    // Closes the given socket if there is one. A failing close is only logged, so callers can pass
    // a half-open socket without handling IOException.
    private void closeSocket(BluetoothSocket bluetoothSocket) {
        if (bluetoothSocket == null) return;
        try {
            bluetoothSocket.close();
            Timber.d("SocketClosed");
        } catch (IOException ioe) {
            Timber.d(ioe, "CouldNotCloseSocket");
        }
    }

    // Prints at once over an already open socket. Otherwise it walks the conditions that must hold
    // before connecting: no adapter, adapter switched off, or adapter on. Only the last case
    // starts a connection, and only when an address is saved. The print itself then happens in
    // mHandler after run() succeeds.
    private void scanAndPrintOrder() {

        if (mBluetoothSocket != null && mBluetoothSocket.isConnected()) {
            // Same width choice that mHandler makes after a fresh connection: exactly "58mm" gives
            // print_60, anything else gives print_80.
            String printerWidth = mPrefs.getString(Printer.RECEIPT_SIZE, "58mm");
            // Re-saves the device that was set by the connection that opened this socket.
            saveBluetoothDeviceInfo();
            if(printerWidth.equals("58mm")) {
                print_60();  //print layout for 58mm width
            } else {
                print_80();
            }

        } else {
            // The adapter is looked up only on this path, so mBluetoothAdapter stays null until a
            // print finds no open socket.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                // getDefaultAdapter returns null on hardware without Bluetooth, and nothing is
                // printed.
                toast(R.string.device_not_supported);
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    // Nothing is printed here. Reconnecting after the user enables Bluetooth goes
                    // through onMessageEvent's isBluetoothEnabled branch.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    // Reloads the preferences before reading the saved address.
                    mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    String address = mPrefs.getString(DEVICE_ADDRESS, null);
                    // With no saved address this branch does nothing. print() only reaches this
                    // method through isConfigured, which requires an address.
                    if (address != null) {
                        connectToBluetoothDevice(address);
                    }
                }
            }
        }
    }

    // print new order or re-print from order history
    public void print() {
        // Languages are read on each print, so a change in the receipt language settings applies
        // to the next print, reprints included.
        lang1 = App.getPrefs().getReceiptLang1();
        // -1 stands for "no second language"; every layout tests lang2 > -1 before adding a
        // second-language line.
        lang2 = -1;
        if (App.getPrefs().getIsReceiptLanguage2Checked()) {
            lang2 = App.getPrefs().getReceiptLang2();
        }

        // A connected AidlUtil printer takes precedence over any saved Bluetooth printer.
        if (isBuiltIn()) {
            print_60_Sunmi();
        } else if (isConfigured()) { // printer already configured > perform auto connect
            scanAndPrintOrder();
        } else {
            // Reached when AidlUtil is not connected and either no address is saved or App.onSunmi
            // is true.
            toast("Printer not configured");
        }
    }

    // Builds the whole receipt as a list of TableItem rows on a worker thread and passes it to
    // AidlUtil.printTable in one call, together with a main-looper Handler. Text rows take a
    // StringBuilder and a font size. Column rows take the cell strings, one width per cell and a
    // second int array, and get their size through setFontSize. Nothing is sent until the list is
    // complete, so an exception anywhere while building skips the whole receipt and only shows a
    // toast.
    private void print_60_Sunmi() {
        // Font sizes are read once here on the calling thread and captured by the worker thread.
        // They also feed getLineLength, which sizes the name, option and order id columns.
        float smallFontSize = App.getPrefs().getSmallFontSize();

        float customerInfoFontSize = App.getPrefs().getMediumFontSize();
        float orderInfoFontSize = App.getPrefs().getMediumFontSize();
        float paymentDetailsFontSize = App.getPrefs().getMediumFontSize();
        float orderItemFontSize = App.getPrefs().getBigFontSize();
        float orderItemOptionTitleFontSize = App.getPrefs().getBigFontSize();
        float orderItemOptionFontSize = App.getPrefs().getBigFontSize();
        float paymentTotalFontSize = App.getPrefs().getBigFontSize();

        // The thread reads customerOrder, branch, lang1 and lang2 from the fields as it runs, not
        // from copies taken at start.
        Thread printThread = new Thread() {
            public void run() {
                try {
                    LinkedList<TableItem> tableItems = new LinkedList<>();

                    // TODO: Branch logo or branch name, company logo or company name
                    StringBuilder logoItem = new StringBuilder();

                    // The company name line appears only when the company type is exactly
                    // "PORTAL"; a null company or null type skips it.
                    if (App.getPrefs().getCompany() != null &&
                            App.getPrefs().getCompany().getCompanyType() != null
                            && App.getPrefs().getCompany().getCompanyType().equals("PORTAL")) {
                        logoItem.append(App.getPrefs().getCompany().getName()).append("\n");
                        tableItems.add(new TableItem(logoItem, customerInfoFontSize));
                    }

                    logoItem = new StringBuilder();
                    // The branch name is printed for every order, followed by a blank line.
                    logoItem.append(branch.getName()).append("\n").append("\n");
                    tableItems.add(new TableItem(logoItem, customerInfoFontSize));

                    // Order information
                    StringBuilder orderInfoFirstHeaderItem = new StringBuilder();
                    orderInfoFirstHeaderItem.append(activity.getString(R.string.placed_at)).append("\n");
                    tableItems.add(new TableItem(orderInfoFirstHeaderItem, smallFontSize));

                    StringBuilder orderInfoFirstBodyItem = new StringBuilder();
                    // rearrangeOrderDate expects the yyyy-MM-dd HH:mm:ss layout. A date string
                    // shorter than 16 characters throws, which aborts this receipt through the
                    // outer catch.
                    orderInfoFirstBodyItem.append(" ").append(rearrangeOrderDate(customerOrder.getOrderDate())).append("\n");
                    tableItems.add(new TableItem(orderInfoFirstBodyItem, orderInfoFontSize));

                    StringBuilder orderInfoSecondHeaderItem = new StringBuilder();
                    orderInfoSecondHeaderItem.append(activity.getString(R.string.order_type_detail)).append("\n");
                    tableItems.add(new TableItem(orderInfoSecondHeaderItem, smallFontSize));

                    StringBuilder orderInfoSecondBodyItem = new StringBuilder();
                    // Only the COLLECTION and DELIVERY substrings are replaced by localized
                    // upper-case text; any other order type, such as CATERING, prints as stored.
                    orderInfoSecondBodyItem.append(" ").append(customerOrder.getOrderType()
                            .replace("COLLECTION", activity.getString(R.string.collection).toUpperCase())
                            .replace("DELIVERY", activity.getString(R.string.delivery).toUpperCase())
                    ).append("\n");
                    tableItems.add(new TableItem(orderInfoSecondBodyItem, orderInfoFontSize));

                    StringBuilder orderInfoThirdHeaderItem = new StringBuilder();
                    orderInfoThirdHeaderItem.append(activity.getString(R.string.accepted_for)).append("\n");
                    tableItems.add(new TableItem(orderInfoThirdHeaderItem, smallFontSize));

                    StringBuilder orderInfoThirdBodyItem = new StringBuilder();
                    // ASAP, AROUND and "or earlier" are replaced wherever they occur. Minutes is
                    // replaced only at its first occurrence, in any letter case.
                    orderInfoThirdBodyItem.append(" ").append(customerOrder.getOrderTime()
                            .replace("ASAP", activity.getString(R.string.asap))
                            .replaceFirst("(?i)Minutes", activity.getString(R.string.minutes))
                            .replace("AROUND", activity.getString(R.string.around))
                            .replace("or earlier", activity.getString(R.string.or_earlier))
                    ).append("\n");
                    tableItems.add(new TableItem(orderInfoThirdBodyItem, orderInfoFontSize));

                    //  -- rest based on requirement
                    if (("DELIVERY".equals(customerOrder.getOrderType())
                            || "CATERING".equals(customerOrder.getOrderType()))
                            && (App.getPrefs().getCompanyId() == 653)
                            && !customerOrder.isPreOrdered()) {
                        // Reached only for delivery or catering orders of company id 653 that are
                        // not pre-ordered.
                        StringBuilder orderInfoFifthHeaderItem = new StringBuilder();
                        orderInfoFifthHeaderItem.append(activity.getString(R.string.driver_estimated_time)).append("\n");
                        tableItems.add(new TableItem(orderInfoFifthHeaderItem, smallFontSize));

                        // The Calendar starts at the current time. If the order date fails to
                        // parse, the ParseException is only printed, and the current time, without
                        // the preparation minutes, is what appears on the receipt.
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf;
                        try {
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            calendar.setTime(Objects.requireNonNull(sdf.parse(customerOrder.getOrderDate())));
                            // A prep time that is not a whole number throws NumberFormatException.
                            // This inner catch does not cover it, so the outer catch aborts the
                            // whole receipt.
                            calendar.add(Calendar.MINUTE, Integer.parseInt(customerOrder.getPrepTime()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Only hour and minute are shown. For example, an order time of 18:40:00
                        // with a prep time of "25" prints 19:05.
                        sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        StringBuilder orderInfoFifthBodyItem = new StringBuilder();
                        orderInfoFifthBodyItem.append(" ").append(sdf.format(calendar.getTime())).append("\n");
                        tableItems.add(new TableItem(orderInfoFifthBodyItem, orderInfoFontSize));
                    }

                    // Customer information
                    StringBuilder customerHeaderItem = new StringBuilder();
                    // Rule rows use the three-argument TableItem constructor with size 26 and
                    // false, unlike the two-argument text rows. getLineLength(26) is 29.
                    customerHeaderItem.append("-----------------------------").append("\n");
                    tableItems.add(new TableItem(customerHeaderItem, 26, false));

                    StringBuilder customerBodyItem = new StringBuilder();
                    // The full name from getCustomerFullName(true) is printed upper-cased on its
                    // own row.
                    customerBodyItem.append(customerOrder.getCustomerFullName(true).toUpperCase()).append("\n");
                    tableItems.add(new TableItem(customerBodyItem, customerInfoFontSize));

                    // Any of the three role names below hides the address. A null role list counts
                    // as having none of them.
                    boolean isRoleNoAddress = false;
                    if (App.getPrefs().getUser().getRoles() != null)
                        for (Role r: App.getPrefs().getUser().getRoles()) {
                            if (r.getName().equals("ROLE_ORDERRECEIVER_NO_ADDRESS")
                                    || r.getName().equals("ROLE_PORTAL_USER_1_NO_ADDRESS")
                                    || r.getName().equals("ROLE_PORTAL_USER_2_NO_ADDRESS")) {
                                isRoleNoAddress = true;
                                break;
                            }
                        }

                    // The order type is compared ignoring case here, unlike the exact DELIVERY and
                    // CATERING test above.
                    if (!customerOrder.getOrderType().equalsIgnoreCase("collection") && !customerOrder.getOrderType().equalsIgnoreCase("eat-in") && !isRoleNoAddress) { // collection and eat-in: address not printed
                        StringBuilder customerAddressItem = new StringBuilder();
                        // getAddressSunmi already cuts the address into lines of
                        // getLineLength(customerInfoFontSize) characters, each ending in a
                        // newline, so nothing is appended here.
                        customerAddressItem.append(getAddressSunmi(customerOrder.getCustomerOrderAddress(), customerInfoFontSize).toUpperCase());
                        tableItems.add(new TableItem(customerAddressItem, customerInfoFontSize));
                    }

                    // The phone label is printed only together with a number. print_60 and
                    // print_80 always print the label.
                    if (!customerOrder.getCustomerPhone(true).isEmpty()) {
                        StringBuilder customerFooterItem = new StringBuilder();
                        customerFooterItem.append(activity.getString(R.string.phone))
                                .append(" ").append(customerOrder.getCustomerPhone(true)).append("\n");
                        tableItems.add(new TableItem(customerFooterItem, customerInfoFontSize));
                    }

                    if (customerOrder.hasSpecialInstructions()) {
                        StringBuilder orderInstructFooterItem = new StringBuilder();
                        orderInstructFooterItem.append("-----------------------------").append("\n");
                        tableItems.add(new TableItem(orderInstructFooterItem, 26, false));

                        StringBuilder orderInstructItem = new StringBuilder();
                        // The note is one upper-case text row with the label first and line breaks
                        // turned into spaces.
                        orderInstructItem.append(getCustomerNoteString(customerOrder, 15)).append("\n");
                        tableItems.add(new TableItem(orderInstructItem, customerInfoFontSize));
                    }
                    // Product information
                    Collection<OrderItem> orderItems = getRearrangedOrderItems(customerOrder);

                    // Items come in category position order when every item matched a loaded
                    // category, otherwise in their stored order. With no items, the opening star
                    // rule and item rows are left out, but the closing star rule and the summary
                    // below are still added.
                    if (orderItems != null && !orderItems.isEmpty()) {
                        StringBuilder orderItemFirstItem = new StringBuilder();
                        orderItemFirstItem.append("*****************************").append("\n");
                        tableItems.add(new TableItem(orderItemFirstItem, 26, false));

                        boolean firstProductLoop = true;
                        // The first int array gives 3 to the quantity and 6 to the price and the
                        // rest of the line to the name, so the three add up to getLineLength. For
                        // example, at orderItemFontSize 28 the line is 27 and the name gets 18.
                        int defaultNameSize = getLineLength(orderItemFontSize) - 9;

                        for (OrderItem orderItem : orderItems) {
                            // A dash rule separates consecutive items; the first item follows the
                            // star rule directly.
                            if (!firstProductLoop) {
                                StringBuilder orderItemHeaderItem = new StringBuilder();
                                orderItemHeaderItem.append("-----------------------------").append("\n");
                                tableItems.add(new TableItem(orderItemHeaderItem, 26, false));
                            }
                            // Quantity prints as, for example, "2x".
                            String qty = orderItem.getQuantity() + "x";

                            StringBuilder productName = new StringBuilder();
                            Product product = orderItem.getProduct();
                            // A non-blank product code prefixes the name. For example, code 12 and
                            // name Soup give "12.Soup".
                            if (notEmpty(product.getCode())) productName.append(product.getCode()).append(".");
                            // Uses the lang1 name when the product has one, otherwise asks for the
                            // lang2 name.
                            productName.append(product.getName(product.getName(lang1) != null ? lang1 : lang2));
                            // shrink trims the name and drops the space after each '.' or ',' to
                            // save width.
                            String name = shrink(productName.toString());

                            // The price cell is the item's purchase subtotal in BigDecimal's
                            // toString form.
                            String price = orderItem.getPurchaseSubTotal().toString();

                            tableItems.add(new TableItem(new String[]{qty, name, price},
                                    new int[]{3, defaultNameSize, 6},

                                    new int[]{0, 0, 2})
                                    .setFontSize(orderItemFontSize));

                            // The second-language row is added only when the first row used lang1.
                            // If lang1 had no name, the first row already shows the lang2 name,
                            // and it is not repeated.
                            if (lang2 > -1 && notEmpty(product.getName(lang2)) && product.getName(lang1) != null) { // TODO: improve indent
                                name = shrink(product.getName(lang2));
                                tableItems.add(new TableItem(new String[]{"", name, ""},
                                        new int[]{3, defaultNameSize, 6},
                                        new int[]{0, 0, 2})
                                        .setFontSize(orderItemFontSize));
                            }

                            Collection<OrderItemOption> orderItemOptions = orderItem.getOrderItemOptions();

                            if (orderItemOptions != null && !orderItemOptions.isEmpty()) {
                                // Option rows are one line minus 3 characters wide, after a
                                // 3-character marker cell.
                                int optionLineLength = getLineLength(orderItemFontSize) - 3;

                                for (OrderItemOption parentOption : orderItemOptions) {
                                    // Top-level options are those without a parent option. Each
                                    // one is followed by its children, found by a second pass over
                                    // the same collection, so the work grows with the square of
                                    // the option count.
                                    if (parentOption.getParentOption() == null) {

                                        // Unlike product names, option names have no lang2
                                        // fallback; a null lang1 name becomes an empty cell
                                        // through shrink.
                                        String parentOptionName = shrink(parentOption.getOption().getName(lang1));
                                        tableItems.add(new TableItem(new String[]{" >", parentOptionName},
                                                new int[]{3, optionLineLength},
                                                new int[]{0, 0})
                                                .setFontSize(orderItemFontSize));

                                        if (lang2 > -1 && notEmpty(parentOption.getOption().getName(lang2))) {
                                            parentOptionName = shrink(parentOption.getOption().getName(lang2));
                                            tableItems.add(new TableItem(new String[]{"", parentOptionName},
                                                    new int[]{3, optionLineLength},
                                                    new int[]{0, 0})
                                                    .setFontSize(orderItemFontSize));
                                        }

                                        for (OrderItemOption childOption : orderItemOptions) {
                                            // A child belongs to this parent when its parent
                                            // option's id equals the parent's option id. equals is
                                            // called on the child's id, so that id must be
                                            // non-null whenever a parent option is set.
                                            if (childOption.getParentOption() != null && childOption.getParentOption().getId().equals(parentOption.getOption().getId())) {
                                                String marker = "  +";
                                                // A star marks a pick from a group whose minimum and
                                                // maximum choice are both 1; every other child gets
                                                // a plus.
                                                if (childOption.getParentOptionGroup().getMaxChoice() == 1 && childOption.getParentOptionGroup().getMinChoice() == 1)
                                                    marker = "  *";
                                                String secondOptionName = shrink(childOption.getOption().getName(lang1));
                                                // Child rows shift one character right: the marker
                                                // cell is 4 wide and the name cell one narrower, so
                                                // the row keeps the same total width.
                                                tableItems.add(new TableItem(new String[]{marker, secondOptionName},
                                                        new int[]{4, optionLineLength - 1},
                                                        new int[]{0, 0})
                                                        .setFontSize(orderItemFontSize));

                                                if (lang2 > -1 && notEmpty(childOption.getOption().getName(lang2))) {
                                                    secondOptionName = shrink(childOption.getOption().getName(lang2));
                                                    tableItems.add(new TableItem(new String[]{"", secondOptionName},
                                                            new int[]{4, optionLineLength - 1},
                                                            new int[]{0, 0})
                                                            .setFontSize(orderItemFontSize));
                                                }

                                            }
                                        }
                                    }
                                }
                            }

                            if (notEmpty(orderItem.getInstructions())) {
                                // The instruction text starts on a new line with "# ", and is
                                // printed at orderItemOptionFontSize rather than the item size.
                                String instructions = getItemInstructionsString(orderItem, 25);
                                StringBuilder orderItemFooterItem = new StringBuilder();
                                orderItemFooterItem.append(instructions).append("\n");
                                tableItems.add(new TableItem(orderItemFooterItem, orderItemOptionFontSize));
                            }

                            firstProductLoop = false;
                        }
                    }

                    // This closing star rule is added even when the order has no items.
                    StringBuilder orderItemFooterItem = new StringBuilder();
                    orderItemFooterItem.append("*****************************").append("\n");
                    tableItems.add(new TableItem(orderItemFooterItem, 26, false));

                    // order summary

                    String subtotal = activity.getString(R.string.subtotal_detail);
                    // getAmount is printed as the subtotal here; getSubTotal appears further down
                    // as the total.
                    String grandSubTotal = customerOrder.getAmount().toString();
                    // Each summary row shares the 18/7 split, so labels and values line up from
                    // row to row.
                    tableItems.add(new TableItem(new String[]{subtotal, grandSubTotal},
                            new int[]{18, 7},
                            new int[]{0, 2})
                            .setFontSize(paymentDetailsFontSize)
                    );

                    // Each optional charge or discount row is skipped when its value is null or
                    // numerically zero, as notZero decides.
                    if (notZero(customerOrder.getServiceFee())) {
                        String serviceFee = activity.getString(R.string.service_fee);
                        String serviceValue = customerOrder.getServiceFee().toString();
                        tableItems.add(new TableItem(new String[]{serviceFee, serviceValue},
                                new int[]{18, 7},
                                new int[]{0, 2})
                                .setFontSize(paymentDetailsFontSize)
                        );
                    }

                    if (notZero(customerOrder.getOrderDiscount())) {
                        String discount = activity.getString(R.string.discount);
                        // Discounts print as minus the absolute value, so a stored 2.50 and a
                        // stored -2.50 both print "-2.50". The same applies to the two discounts
                        // below.
                        String discountValue = String.format("-%s", customerOrder.getOrderDiscount().abs().toString());
                        tableItems.add(new TableItem(new String[]{discount, discountValue},
                                new int[]{18, 7},
                                new int[]{0, 2})
                                .setFontSize(paymentDetailsFontSize)
                        );
                    }

                    if (notZero(customerOrder.getPromoCodeDiscount())) {
                        String promoCodeDiscount = activity.getString(R.string.pc_discount);
                        String promoCodeDiscountValue = String.format("-%s", customerOrder.getPromoCodeDiscount().abs().toString());
                        tableItems.add(new TableItem(new String[]{promoCodeDiscount, promoCodeDiscountValue},
                                new int[]{18, 7},
                                new int[]{0, 2})
                                .setFontSize(paymentDetailsFontSize)
                        );
                    }

                    if (notZero(customerOrder.getVipDiscount())) {
                        String vipDiscount = activity.getString(R.string.vip_discount);
                        String vipDiscountValue = String.format("-%s", customerOrder.getVipDiscount().abs().toString());
                        tableItems.add(new TableItem(new String[]{vipDiscount, vipDiscountValue},
                                new int[]{18, 7},
                                new int[]{0, 2})
                                .setFontSize(paymentDetailsFontSize)
                        );
                    }

                    if (notZero(customerOrder.getDeliveryCharge())) {
                        String deliveryFee = activity.getString(R.string.delivery_charge_detail);
                        String deliveryValue = customerOrder.getDeliveryCharge().toString();
                        tableItems.add(new TableItem(new String[]{deliveryFee, deliveryValue},
                                new int[]{18, 7},
                                new int[]{0, 2})
                                .setFontSize(paymentDetailsFontSize)
                        );
                    }

                    if (notZero(customerOrder.getSurCharge())) {
                        String surcharge = activity.getString(R.string.surcharge);
                        String surchargeValue = customerOrder.getSurCharge().toString();
                        tableItems.add(new TableItem(new String[]{surcharge, surchargeValue},
                                new int[]{18, 7},
                                new int[]{0, 2})
                                .setFontSize(paymentDetailsFontSize)
                        );
                    }

                    if (notZero(customerOrder.getDriverTip())) {
                        String driverTip = activity.getString(R.string.driver_tip);
                        String driverTipValue = customerOrder.getDriverTip().toString();
                        tableItems.add(new TableItem(new String[]{driverTip, driverTipValue},
                                new int[]{18, 7},
                                new int[]{0, 2})
                                .setFontSize(paymentDetailsFontSize)
                        );
                    }

                    // A null tax list adds nothing, and each tax with a non-zero amount gets its
                    // own row.
                    if (customerOrder.getCustomerOrderTaxes() != null) {
                        for (CustomerOrderTax customerOrderTax : customerOrder.getCustomerOrderTaxes()) {
                            if (notZero(customerOrderTax.getTaxAmount())) {
                                StringBuilder taxLabel = new StringBuilder();
                                taxLabel.append(customerOrderTax.getTaxLabel());
                                // For charge mode 2, the rate is shown as a percentage. BigDecimal
                                // keeps the scale when multiplying, so a rate of 0.20 prints as
                                // "label (20.00%):". Any other mode prints just "label:".
                                if (customerOrderTax.getChargeMode() == 2) {
                                    taxLabel.append(" (").append(customerOrderTax.getRate().multiply(new BigDecimal(100))).append("%):");
                                } else {
                                    taxLabel.append(":");
                                }
                                String label = taxLabel.toString();
                                String amount = customerOrderTax.getTaxAmount().toString();

                                tableItems.add(new TableItem(new String[]{label, amount},
                                        new int[]{18, 7},
                                        new int[]{0, 2})
                                        .setFontSize(paymentDetailsFontSize)
                                );
                            }
                        }
                    }

                    String grandTotal = activity.getString(R.string.total);
                    // The value is getSubTotal followed by the payment type in brackets, with CASH
                    // and CARD translated; other payment types print as stored.
                    String grandTotalValue = customerOrder.getSubTotal() + " (" + customerOrder.getPaymentType().replace("CASH", activity.getString(R.string.cash)).replace("CARD", activity.getString(R.string.card)) + ")";
                    // The total row is printed with inverted colour and a 10/20 split, giving the
                    // value more room than the summary rows.
                    tableItems.add(new TableItem(new String[]{grandTotal, grandTotalValue},
                            new int[]{10, 20},
                            new int[]{0, 2})
                            .setFontSize(paymentTotalFontSize)
                            .setInvertColor(true)
                    );

                    // taxes
                    String taxNumber = App.getPrefs().getCompany().getTaxNumber();
                    // A non-blank branch tax number overrides the company's.
                    if (notEmpty(branch.getTaxNumber())) taxNumber = branch.getTaxNumber();
                    if (notEmpty(taxNumber)) {
                        StringBuilder taxDetails = new StringBuilder();
                        // Country id 1 labels the number with the vat_number string; every other
                        // country uses tax_number.
                        if (App.getPrefs().getCompany().getCountry().getId() == 1) {
                            taxDetails
                                    .append("\n")
                                    .append(activity.getString(R.string.vat_number))
                                    .append(" ")
                                    .append(taxNumber)
                                    .append("\n")
                                    .append("\n");
                        } else {
                            taxDetails
                                    .append("\n")
                                    .append(activity.getString(R.string.tax_number))
                                    .append(" ")
                                    .append(taxNumber)
                                    .append("\n")
                                    .append("\n");
                        }

                        tableItems.add(new TableItem(taxDetails, customerInfoFontSize));
                    }

                    StringBuilder footerBuilder = new StringBuilder();
                    footerBuilder.append("-----------------------------").append("\n");
                    tableItems.add(new TableItem(footerBuilder, 26, false));

                    String orderId = activity.getString(R.string.order_id);
                    String orderIdValue = String.valueOf(customerOrder.getId());
                    // The order id takes the last 8 characters of a line at paymentTotalFontSize,
                    // and the label takes the rest.
                    tableItems.add(new TableItem(new String[]{orderId, orderIdValue},
                            new int[]{getLineLength(paymentTotalFontSize) - 8, 8},
                            new int[]{0, 2})
                            .setFontSize(paymentTotalFontSize)
                    );

                    // All rows go out in this single call. The Handler is bound to the main
                    // looper.
                    AidlUtil.getInstance().printTable(tableItems, new Handler(Looper.getMainLooper()));

                } catch (Exception e) {
                    // Any failure while building or sending is logged and its message toasted. If
                    // it happens before printTable, nothing reaches the printer.
                    Timber.e(e);
                    toast(e.getMessage());
                }
            }
        };

        // The null check runs before the thread starts; the thread itself reads the field again as
        // it runs.
        if (customerOrder != null) {
            toast(R.string.toast_printing);
            printThread.start();
        } else {
            toast("customerOrder null");
        }
    }


    //print layout for 58mm width printer
    private void print_60() {
        // Writes the 58mm layout straight to the socket's output stream on a worker thread. Before
        // each piece of text it writes one or two of the control byte arrays below, then the text
        // encoded as CP850 by getBytes. Bytes go out as they are built, so a failure midway leaves
        // a partly printed receipt. saveBluetoothDeviceInfo stores the connected device first, so
        // isConfigured is true for the next print.
        saveBluetoothDeviceInfo();
        Thread printThread = new Thread() {
            public void run() {
                try {

                    // Each block writes the arrays it needs right before its own text instead of
                    // relying on what the previous block wrote.
                    byte fontLarge[] = {0x1B, 0x21, 0x00};
                    byte sgv_fontLarge[] = {0x1B, 0x21, 0x08};
                    byte fontWidth[] = {0x1D, 0x21, 0x01};
                    byte fontTall[] = {0x1B, 0x21, 0x05};

                    // Output stream of the socket connected in run(). It is closed at the end of
                    // this thread.
                    OutputStream mmOutputStream = mBluetoothSocket.getOutputStream();

                    // TODO: Branch logo or branch name, company logo or company name
                    StringBuilder logoItem = new StringBuilder();

                    // Same PORTAL rule as in print_60_Sunmi; a null company or company type skips
                    // the line.
                    if (App.getPrefs().getCompany() != null &&
                            App.getPrefs().getCompany().getCompanyType() != null
                            && App.getPrefs().getCompany().getCompanyType().equals("PORTAL")) {
                        logoItem.append(App.getPrefs().getCompany().getName()).append("\n");
                        mmOutputStream.write(sgv_fontLarge);
                        mmOutputStream.write(fontWidth);
                        mmOutputStream.write(getBytes(logoItem));
                    }

                    logoItem = new StringBuilder();
                    logoItem.append(branch.getName()).append("\n").append("\n");
                    // The branch name is printed for every order, with a blank line after it.
                    mmOutputStream.write(sgv_fontLarge);
                    mmOutputStream.write(fontWidth);
                    mmOutputStream.write(getBytes(logoItem));

                    // Order information
                    StringBuilder orderInfoFirstHeaderItem = new StringBuilder();
                    orderInfoFirstHeaderItem.append(activity.getString(R.string.placed_at)).append("\n");
                    // Each order detail is a label line written after fontTall, followed by an
                    // indented value line written after sgv_fontLarge and fontWidth.
                    mmOutputStream.write(fontTall);
                    mmOutputStream.write(getBytes(orderInfoFirstHeaderItem));

                    StringBuilder orderInfoFirstBodyItem = new StringBuilder();
                    // rearrangeOrderDate needs at least 16 characters in the stored date, or the
                    // receipt stops here with a toast.
                    orderInfoFirstBodyItem.append(" ").append(rearrangeOrderDate(customerOrder.getOrderDate())).append("\n");
                    mmOutputStream.write(sgv_fontLarge); // line end = 30
                    mmOutputStream.write(fontWidth);
                    mmOutputStream.write(getBytes(orderInfoFirstBodyItem));

                    StringBuilder orderInfoSecondHeaderItem = new StringBuilder();
                    orderInfoSecondHeaderItem.append(activity.getString(R.string.order_type_detail)).append("\n");
                    mmOutputStream.write(fontTall);
                    mmOutputStream.write(getBytes(orderInfoSecondHeaderItem));

                    StringBuilder orderInfoSecondBodyItem = new StringBuilder();
                    // Only COLLECTION and DELIVERY are translated; other order types print as
                    // stored.
                    orderInfoSecondBodyItem.append(" ").append(customerOrder.getOrderType().replace("COLLECTION", activity.getString(R.string.collection).toUpperCase()).replace("DELIVERY", activity.getString(R.string.delivery).toUpperCase())).append("\n");
                    mmOutputStream.write(sgv_fontLarge); // line end = 30
                    mmOutputStream.write(fontWidth);
                    mmOutputStream.write(getBytes(orderInfoSecondBodyItem));

                    StringBuilder orderInfoThirdHeaderItem = new StringBuilder();
                    orderInfoThirdHeaderItem.append(activity.getString(R.string.accepted_for)).append("\n");
                    mmOutputStream.write(fontTall);
                    mmOutputStream.write(getBytes(orderInfoThirdHeaderItem));

                    StringBuilder orderInfoThirdBodyItem = new StringBuilder();
                    // Minutes is replaced only at its first occurrence and in any case; the other
                    // words are replaced everywhere.
                    orderInfoThirdBodyItem.append(" ").append(customerOrder.getOrderTime()
                            .replace("ASAP", activity.getString(R.string.asap))
                            .replaceFirst("(?i)Minutes", activity.getString(R.string.minutes))
                            .replace("AROUND", activity.getString(R.string.around))
                            .replace("or earlier", activity.getString(R.string.or_earlier))
                    ).append("\n");
                    mmOutputStream.write(sgv_fontLarge); // line end = 30
                    mmOutputStream.write(fontWidth);
                    mmOutputStream.write(getBytes(orderInfoThirdBodyItem));


                    //  -- rest based on requirement
                    if (("DELIVERY".equals(customerOrder.getOrderType())
                            || "CATERING".equals(customerOrder.getOrderType()))
                            && (App.getPrefs().getCompanyId() == 653)
                            && !customerOrder.isPreOrdered()) {
                        // Reached only for delivery or catering orders of company id 653 that are
                        // not pre-ordered.
                        StringBuilder orderInfoFifthHeaderItem = new StringBuilder();
                        orderInfoFifthHeaderItem.append(activity.getString(R.string.driver_estimated_time)).append("\n");
                        mmOutputStream.write(fontTall);
                        mmOutputStream.write(getBytes(orderInfoFifthHeaderItem));

                        // If parsing fails, the current time, without prep minutes, is printed. A
                        // non-numeric prep time escapes to the outer catch and stops the receipt
                        // at this point.
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf;
                        try {
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            calendar.setTime(Objects.requireNonNull(sdf.parse(customerOrder.getOrderDate())));
                            calendar.add(Calendar.MINUTE, Integer.parseInt(customerOrder.getPrepTime()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Only hour and minute are printed. For example, 18:40:00 plus a prep time
                        // of 25 gives 19:05.
                        sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        StringBuilder orderInfoFifthBodyItem = new StringBuilder();
                        orderInfoFifthBodyItem.append(" ").append(sdf.format(calendar.getTime())).append("\n");
                        mmOutputStream.write(sgv_fontLarge); // line end = 30
                        mmOutputStream.write(fontWidth);
                        mmOutputStream.write(getBytes(orderInfoFifthBodyItem));
                    }


                    // Customer information
                    StringBuilder customerHeaderItem = new StringBuilder();
                    customerHeaderItem.append("--------------------------------").append("\n"); // line end = 32
                    // Rules and dividers are written after fontLarge, the other blocks after
                    // sgv_fontLarge.
                    mmOutputStream.write(fontLarge);
                    mmOutputStream.write(getBytes(customerHeaderItem));

                    StringBuilder customerBodyItem = new StringBuilder();
                    // The customer's full name is printed upper-cased on its own line.
                    customerBodyItem.append(customerOrder.getCustomerFullName(true).toUpperCase()).append("\n");
                    mmOutputStream.write(sgv_fontLarge); // line end = 30
                    mmOutputStream.write(fontWidth);
                    mmOutputStream.write(getBytes(customerBodyItem));

                    // Same role test as in print_60_Sunmi: any of the three role names hides the
                    // address, and a null role list hides nothing.
                    boolean isRoleNoAddress = false;
                    if(App.getPrefs().getUser().getRoles()!=null) {
                        for (Role r : App.getPrefs().getUser().getRoles()) {
                            if (r.getName().equals("ROLE_ORDERRECEIVER_NO_ADDRESS")
                                    || r.getName().equals("ROLE_PORTAL_USER_1_NO_ADDRESS")
                                    || r.getName().equals("ROLE_PORTAL_USER_2_NO_ADDRESS")) {
                                isRoleNoAddress = true;
                                break;
                            }
                        }
                    }


                    if (!customerOrder.getOrderType().equalsIgnoreCase("collection") && !customerOrder.getOrderType().equalsIgnoreCase("eat-in") && !isRoleNoAddress) { // collection and eat-in: address not printed
                        StringBuilder customerAddressItem = new StringBuilder();
                        // Uses the single-line getAddress text in upper case; no line breaking is
                        // done here, unlike getAddressSunmi.
                        customerAddressItem.append(getAddress(customerOrder.getCustomerOrderAddress()).toUpperCase()).append("\n"); // line end = 30
                        mmOutputStream.write(fontWidth);
                        mmOutputStream.write(getBytes(customerAddressItem));
                    }

                    StringBuilder customerFooterItem = new StringBuilder();
                    // The label is written even when there is no number. A present number follows
                    // on the same line after seven spaces.
                    customerFooterItem.append(activity.getString(R.string.phone)).append(" ");
                    mmOutputStream.write(fontTall);
                    mmOutputStream.write(getBytes(customerFooterItem));

                    if (!customerOrder.getCustomerPhone(true).isEmpty()) {
                        StringBuilder customerFooterItems = new StringBuilder();
                        customerFooterItems.append("       ").append(customerOrder.getCustomerPhone(true)).append("\n");
                        mmOutputStream.write(sgv_fontLarge); // line end = 30
                        mmOutputStream.write(fontWidth);
                        mmOutputStream.write(getBytes(customerFooterItems));
                    }

                    // Customer order note
                    if (customerOrder.hasSpecialInstructions()) {
                        StringBuilder orderInstructHeaderItem = new StringBuilder();
                        // This rule has no newline, so the note text continues right after it.
                        orderInstructHeaderItem.append("--------------------------------"); // line end = 32
                        mmOutputStream.write(fontLarge);
                        // String.getBytes() here uses the platform default charset instead of the
                        // CP850 helper; for these dash characters the bytes are the same.
                        mmOutputStream.write(orderInstructHeaderItem.toString().getBytes());

                        // The note is one upper-cased string with line breaks replaced by spaces.
                        String orderInstruct = getCustomerNoteString(customerOrder, 20); // line end = 30
                        mmOutputStream.write(sgv_fontLarge);
                        mmOutputStream.write(getBytes(orderInstruct + "\n"));
                    }

                    // Product information
                    Collection<OrderItem> orderItems = getRearrangedOrderItems(customerOrder);
                    // Everything from the star rule through the order id sits inside this check.
                    // An order without items prints only the header and customer block before the
                    // paper feed.
                    if (orderItems != null && !orderItems.isEmpty()) {
                        StringBuilder orderItemFirstItem = new StringBuilder();
                        orderItemFirstItem.append("\n").append("********************************").append("\n"); // line end = 32

                        mmOutputStream.write(fontLarge);
                        mmOutputStream.write(getBytes(orderItemFirstItem));

                        boolean firstProductLoop = true;
                        for (OrderItem orderItem : orderItems) {
                            if (!firstProductLoop) {
                                StringBuilder orderItemHeaderItem = new StringBuilder();
                                // A dash rule separates consecutive items; the first item follows
                                // the star rule.
                                orderItemHeaderItem.append("\n").append("--------------------------------").append("\n"); // line end = 32

                                mmOutputStream.write(fontLarge);
                                mmOutputStream.write(getBytes(orderItemHeaderItem));
                            }

                            StringBuilder orderItemHeader = new StringBuilder();
                            // The item line starts with the quantity, for example "2x 12.Soup".
                            orderItemHeader.append(orderItem.getQuantity()).append("x ");

                            Product product = orderItem.getProduct();

                            if (notEmpty(product.getCode())) orderItemHeader.append(product.getCode()).append(".");
                            // Only the lang1 name is used here, with no fallback to lang2.
                            orderItemHeader.append(product.getName(lang1)); // TODO: improve indent // line end = 32

                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(fontWidth);
                            mmOutputStream.write(getBytes(orderItemHeader));

                            // The lang2 name goes on its own line. It is indented three spaces
                            // when a product code was printed, so it sits under the name rather
                            // than the code.
                            if (lang2 > -1 && notEmpty(product.getName(lang2))) { // TODO: improve indent
                                StringBuilder orderItemHeader2 = new StringBuilder();
                                if (notEmpty(product.getCode())) {orderItemHeader2.append("\n"); orderItemHeader2.append("   ");}
                                else{orderItemHeader2.append("\n");}
                                orderItemHeader2.append(product.getName(lang2)); // line end = 32

                                mmOutputStream.write(sgv_fontLarge);
                                mmOutputStream.write(fontWidth);
                                mmOutputStream.write(getBytes(orderItemHeader2));
                            }

                            StringBuilder orderItemHeaderTotalItem = new StringBuilder();
                            // The price goes on a new line after a run of spaces, not into a
                            // column.
                            orderItemHeaderTotalItem.append("\n").append("                         ").append(orderItem.getPurchaseSubTotal()); // line end = 32
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(orderItemHeaderTotalItem));

                            // Option
                            Collection<OrderItemOption> orderItemOptions = orderItem.getOrderItemOptions();
                            if (orderItemOptions != null && !orderItemOptions.isEmpty()) {
                                for (OrderItemOption orderItemOption : orderItemOptions) {
                                    // Child options are skipped in this loop and printed under
                                    // their parent below.
                                    if (orderItemOption.getParentOption() != null) continue;

                                    StringBuilder orderItemOptionItems = new StringBuilder();
                                    orderItemOptionItems.append("\n");
                                    orderItemOptionItems.append(" > ").append(orderItemOption.getOption().getName(lang1));
                                    // A lang2 option name follows on its own line with one more
                                    // leading space.
                                    if (lang2 > -1 && notEmpty(orderItemOption.getOption().getName(lang2))) {
                                        orderItemOptionItems.append("\n"); // line end = 32
                                        orderItemOptionItems.append("  > ").append(orderItemOption.getOption().getName(lang2));
                                    }

                                    mmOutputStream.write(fontWidth);
                                    mmOutputStream.write(getBytes(orderItemOptionItems));

                                    for (OrderItemOption childOption : orderItemOptions) {
                                        if (childOption.getParentOption() != null && childOption.getParentOption().getId().equals(orderItemOption.getOption().getId())) {
                                            // The marker starts with a newline, so each child
                                            // lands on its own line. A star marks a group whose
                                            // minimum and maximum choice are both 1.
                                            String marker = "\n  + ";

                                            if (childOption.getParentOptionGroup().getMaxChoice() == 1 && childOption.getParentOptionGroup().getMinChoice() == 1) {
                                                marker = "\n  * ";
                                            }

                                            StringBuilder childOptionItems = new StringBuilder();
                                            childOptionItems .append(marker).append(childOption.getOption().getName(lang1));
                                            // The lang2 child name repeats the marker on a new
                                            // line of its own.
                                            if (lang2 > -1 && notEmpty(childOption.getOption().getName(lang2)))
                                                //line end =32
                                                childOptionItems.append(marker).append(childOption.getOption().getName(lang2));
                                            mmOutputStream.write(fontWidth);
                                            mmOutputStream.write(getBytes(childOptionItems));
                                        }
                                    }
                                }
                            }

                            if (notEmpty(orderItem.getInstructions())) {
                                // Item instructions start on a new line with "# " and are
                                // upper-cased.
                                String instructions = getItemInstructionsString(orderItem, 25); // line end = 30
                                mmOutputStream.write(fontWidth); // TODO: make this bigger?
                                mmOutputStream.write(getBytes(instructions));
                            }

                            firstProductLoop = false;
                        }

                        StringBuilder orderItemFooterItem = new StringBuilder();
                        // Closes the items block; the summary lines follow.
                        orderItemFooterItem.append("\n").append("********************************").append("\n"); // line end = 32

                        mmOutputStream.write(fontLarge);
                        mmOutputStream.write(getBytes(orderItemFooterItem));

                        // order summary

                        StringBuilder subtotal = new StringBuilder();
                        // Each summary line is label, space, value on one line. getAmount is
                        // printed here as the subtotal.
                        subtotal.append(activity.getString(R.string.subtotal_detail)).append(" ").append(customerOrder.getAmount()).append("\n"); // line end = 32
                        mmOutputStream.write(sgv_fontLarge);
                        mmOutputStream.write(getBytes(subtotal));

                        // Optional charges and discounts are skipped when null or numerically
                        // zero.
                        if (notZero(customerOrder.getServiceFee())) {
                            StringBuilder serviceFee = new StringBuilder();
                            serviceFee.append(activity.getString(R.string.service_fee)).append(" ").append(customerOrder.getServiceFee()).append("\n"); // line end = 32
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(serviceFee));
                        }

                        if (notZero(customerOrder.getOrderDiscount())) {
                            StringBuilder discount = new StringBuilder();
                            // Discounts print as minus the absolute value, so a stored 2.50 and a
                            // stored -2.50 both print "-2.50".
                            discount.append(activity.getString(R.string.discount)).append(" ").append("-").append(customerOrder.getOrderDiscount().abs()).append("\n"); // line end = 32
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(discount));
                        }

                        if (notZero(customerOrder.getPromoCodeDiscount())) {
                            StringBuilder promoCodeDiscount = new StringBuilder();
                            promoCodeDiscount.append(activity.getString(R.string.pc_discount)).append(" ").append("-").append(customerOrder.getPromoCodeDiscount().abs()).append("\n"); // line end = 32
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(promoCodeDiscount));
                        }

                        if (notZero(customerOrder.getVipDiscount())) {
                            StringBuilder vipDiscount = new StringBuilder();
                            vipDiscount.append(activity.getString(R.string.vip_discount)).append(" ").append("-").append(customerOrder.getVipDiscount().abs()).append("\n"); // line end = 32
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(vipDiscount));
                        }

                        if (notZero(customerOrder.getDeliveryCharge())) {
                            StringBuilder deliveryFee = new StringBuilder();
                            deliveryFee.append(activity.getString(R.string.delivery_charge_detail)).append(" ").append(customerOrder.getDeliveryCharge()).append("\n"); // line end = 32
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(deliveryFee));
                        }

                        if (notZero(customerOrder.getSurCharge())) {
                            StringBuilder surCharge = new StringBuilder();
                            surCharge.append(activity.getString(R.string.surcharge)).append(" ").append(customerOrder.getSurCharge()).append("\n"); // line end = 32
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(surCharge));
                        }

                        if (notZero(customerOrder.getDriverTip())) {
                            StringBuilder driverTip = new StringBuilder();
                            driverTip.append(activity.getString(R.string.driver_tip)).append(" ").append(customerOrder.getDriverTip()).append("\n"); // line end = 32
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(driverTip));
                        }

                        if (customerOrder.getCustomerOrderTaxes() != null) {
                            for (CustomerOrderTax customerOrderTax : customerOrder.getCustomerOrderTaxes()) {
                                // Taxes with a null or zero amount are skipped.
                                if (!notZero(customerOrderTax.getTaxAmount())) {
                                    continue;
                                }
                                StringBuilder taxAmount = new StringBuilder();
                                // Charge mode 2 shows the rate as a percentage. A rate of 0.20
                                // keeps its scale and prints as "(20.00%): " followed by the
                                // amount.
                                if (customerOrderTax.getChargeMode() == 2) {
                                    taxAmount.append(customerOrderTax.getTaxLabel())
                                            .append(" (")
                                            .append(customerOrderTax.getRate().multiply(new BigDecimal(100)))
                                            .append("%): ")
                                            .append(customerOrderTax.getTaxAmount())
                                            .append("\n");
                                } else {
                                    taxAmount.append(customerOrderTax.getTaxLabel())
                                            .append(": ")
                                            .append(customerOrderTax.getTaxAmount())
                                            .append("\n"); // line end = 32
                                }
                                mmOutputStream.write(sgv_fontLarge);
                                mmOutputStream.write(getBytes(taxAmount));
                            }
                        }

                        StringBuilder totalRule = new StringBuilder();
                        // This rule has no newline; the total text that follows begins with one.
                        totalRule.append("===============================");
                        mmOutputStream.write(fontLarge);
                        mmOutputStream.write(getBytes(totalRule));

                        StringBuilder total = new StringBuilder();
                        // getSubTotal is printed as the total. The payment type follows on the
                        // same line as a separate write.
                        total.append("\n").append(activity.getString(R.string.total)).append(" ").append(customerOrder.getSubTotal()); // line end = 32
                        mmOutputStream.write(sgv_fontLarge);
                        mmOutputStream.write(fontWidth);
                        mmOutputStream.write(getBytes(total));

                        StringBuilder paymentMethod = new StringBuilder();
                        // CASH and CARD are translated, and other payment types print as stored.
                        paymentMethod.append(" (").append(customerOrder.getPaymentType().replace("CASH", activity.getString(R.string.cash)).replace("CARD", activity.getString(R.string.card))).append(")").append("\n"); // line end = 32

                        mmOutputStream.write(fontWidth);
                        mmOutputStream.write(getBytes(paymentMethod));


                        // taxes
                        String taxNumber = App.getPrefs().getCompany().getTaxNumber();
                        // A non-blank branch tax number overrides the company's.
                        if (notEmpty(branch.getTaxNumber())) taxNumber = branch.getTaxNumber();
                        if (notEmpty(taxNumber)) {
                            StringBuilder taxDetails = new StringBuilder();
                            // Country id 1 uses the vat_number label; every other country uses
                            // tax_number.
                            if (App.getPrefs().getCompany().getCountry().getId() == 1) {
                                taxDetails
                                        .append("\n")
                                        .append(activity.getString(R.string.vat_number))
                                        .append(" ")
                                        .append(taxNumber)
                                        .append("\n")
                                        .append("\n");
                            } else {
                                taxDetails
                                        .append("\n")
                                        .append(activity.getString(R.string.tax_number))
                                        .append(" ")
                                        .append(taxNumber)
                                        .append("\n")
                                        .append("\n");
                            }
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(fontWidth);
                            mmOutputStream.write(getBytes(taxDetails));
                        }

                        StringBuilder orderIdRule = new StringBuilder();
                        orderIdRule.append("--------------------------------").append("\n"); // line end = 32

                        mmOutputStream.write(fontLarge);
                        mmOutputStream.write(getBytes(orderIdRule));

                        StringBuilder orderId = new StringBuilder();
                        // The order id is written without a trailing newline; the paper feed below
                        // supplies the line breaks.
                        orderId.append("\n").append(" ").append(activity.getString(R.string.order_id)).append(" ").append(customerOrder.getId()); // line end = 32

                        mmOutputStream.write(sgv_fontLarge);
                        mmOutputStream.write(fontWidth);
                        mmOutputStream.write(getBytes(orderId));
                    }

                    // Six newlines are sent as a paper feed even when the items block was skipped,
                    // then the stream is closed.
                    mmOutputStream.write(fontLarge);
                    String msg = "\n\n\n\n\n\n";
                    mmOutputStream.write(getBytes(msg));
                    mmOutputStream.close();

                } catch (Exception e) {
                    // A failed write stops the receipt where it is, and the exception message is
                    // shown as a toast.
                    Timber.e(e);
                    toast(e.getMessage());
                }
            }
        };

        // The null check runs before the thread starts; the thread reads the field again as it
        // runs.
        if (customerOrder != null) {
            toast(R.string.toast_printing);
            printThread.start();
        } else {
            toast("customerOrder null");
        }
    }


    // print layout for wider printers
    private void print_80() {
        // Same flow as print_60 for wider paper. It uses longer rules and padding and only two
        // control arrays. Labels are written without a newline so each value follows on the same
        // line. The paper feed at the end is doubled.
        saveBluetoothDeviceInfo();
        Thread printThread = new Thread() {
            public void run() {
                try {

                    // Each block writes the arrays it needs right before its own text.
                    byte fontLarge[] = {0x1B, 0x21, 0x00};
                    byte sgv_fontLarge[] = {0x1B, 0x21, 0x08};
                    byte fontWidth[] = {0x1D, 0x21, 0x01};

                    // Output stream of the socket connected in run(); it is closed at the end of
                    // this thread.
                    OutputStream mmOutputStream = mBluetoothSocket.getOutputStream();

                    // TODO: Branch logo or branch name, company logo or company name
                    StringBuilder logoItem = new StringBuilder();

                    // Company name line only for company type "PORTAL"; a null company or type
                    // skips it.
                    if (App.getPrefs().getCompany() != null &&
                            App.getPrefs().getCompany().getCompanyType() != null
                            && App.getPrefs().getCompany().getCompanyType().equals("PORTAL")) {
                        logoItem.append(App.getPrefs().getCompany().getName()).append("\n");
                        mmOutputStream.write(sgv_fontLarge);
                        mmOutputStream.write(fontWidth);
                        mmOutputStream.write(getBytes(logoItem));
                    }

                    logoItem = new StringBuilder();
                    logoItem.append(branch.getName()).append("\n").append("\n");
                    mmOutputStream.write(sgv_fontLarge);
                    mmOutputStream.write(fontWidth);
                    mmOutputStream.write(getBytes(logoItem));

                    // Order information
                    StringBuilder orderInfoFirstHeaderItem = new StringBuilder();
                    // No newline after the label: the value, with its leading spaces, is printed
                    // on the same line.
                    orderInfoFirstHeaderItem.append(activity.getString(R.string.placed_at));
                    mmOutputStream.write(fontLarge);
                    mmOutputStream.write(getBytes(orderInfoFirstHeaderItem));

                    StringBuilder orderInfoFirstBodyItem = new StringBuilder();
                    // rearrangeOrderDate needs at least 16 characters in the stored date.
                    orderInfoFirstBodyItem.append("     ").append(rearrangeOrderDate(customerOrder.getOrderDate())).append("\n");
                    mmOutputStream.write(sgv_fontLarge); // line end = 48
                    mmOutputStream.write(getBytes(orderInfoFirstBodyItem));

                    StringBuilder orderInfoSecondHeaderItem = new StringBuilder();
                    orderInfoSecondHeaderItem.append(activity.getString(R.string.order_type_detail));
                    mmOutputStream.write(fontLarge);
                    mmOutputStream.write(getBytes(orderInfoSecondHeaderItem));

                    StringBuilder orderInfoSecondBodyItem = new StringBuilder();
                    // Only COLLECTION and DELIVERY are translated.
                    orderInfoSecondBodyItem.append("    ").append(customerOrder.getOrderType().replace("COLLECTION", activity.getString(R.string.collection).toUpperCase()).replace("DELIVERY", activity.getString(R.string.delivery).toUpperCase())).append("\n");
                    mmOutputStream.write(sgv_fontLarge); // line end = 48
                    mmOutputStream.write(getBytes(orderInfoSecondBodyItem));

                    StringBuilder orderInfoThirdHeaderItem = new StringBuilder();
                    orderInfoThirdHeaderItem.append(activity.getString(R.string.accepted_for));
                    mmOutputStream.write(fontLarge);
                    mmOutputStream.write(getBytes(orderInfoThirdHeaderItem));

                    StringBuilder orderInfoThirdBodyItem = new StringBuilder();
                    // Minutes is replaced once and in any case; the other words are replaced
                    // everywhere.
                    orderInfoThirdBodyItem.append(" ").append(customerOrder.getOrderTime()
                            .replace("ASAP", activity.getString(R.string.asap))
                            .replaceFirst("(?i)Minutes", activity.getString(R.string.minutes))
                            .replace("AROUND", activity.getString(R.string.around))
                            .replace("or earlier", activity.getString(R.string.or_earlier))
                    ).append("\n");
                    mmOutputStream.write(sgv_fontLarge); // line end = 48
                    mmOutputStream.write(getBytes(orderInfoThirdBodyItem));

                    //  -- rest based on requirement
                    if (("DELIVERY".equals(customerOrder.getOrderType())
                            || "CATERING".equals(customerOrder.getOrderType()))
                            && (App.getPrefs().getCompanyId() == 653)
                            && !customerOrder.isPreOrdered()) {
                        // Reached only for delivery or catering orders of company id 653 that are
                        // not pre-ordered.
                        StringBuilder orderInfoFifthHeaderItem = new StringBuilder();
                        orderInfoFifthHeaderItem.append(activity.getString(R.string.driver_estimated_time));
                        mmOutputStream.write(fontLarge);
                        mmOutputStream.write(getBytes(orderInfoFifthHeaderItem));

                        // On a ParseException the current time, without prep minutes, is printed.
                        // A non-numeric prep time stops the receipt through the outer catch.
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf;
                        try {
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            calendar.setTime(Objects.requireNonNull(sdf.parse(customerOrder.getOrderDate())));
                            calendar.add(Calendar.MINUTE, Integer.parseInt(customerOrder.getPrepTime()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        StringBuilder orderInfoFifthBodyItem = new StringBuilder();
                        orderInfoFifthBodyItem.append(" ").append(sdf.format(calendar.getTime())).append("\n");
                        mmOutputStream.write(sgv_fontLarge); // line end = 48
                        mmOutputStream.write(getBytes(orderInfoFifthBodyItem));
                    }


                    // Customer information
                    StringBuilder customerHeaderItem = new StringBuilder();
                    // Dividers are written after fontLarge, values after sgv_fontLarge.
                    customerHeaderItem.append("------------------------------------------------").append("\n"); // line end = 48
                    mmOutputStream.write(fontLarge);
                    mmOutputStream.write(getBytes(customerHeaderItem));

                    StringBuilder customerBodyItem = new StringBuilder();
                    customerBodyItem.append(customerOrder.getCustomerFullName(true).toUpperCase()).append("\n");
                    mmOutputStream.write(sgv_fontLarge); // line end = 48
                    mmOutputStream.write(getBytes(customerBodyItem));

                    // Any of the three role names hides the address; a null role list hides
                    // nothing.
                    boolean isRoleNoAddress = false;
                    if(App.getPrefs().getUser().getRoles()!=null) {
                        for (Role r : App.getPrefs().getUser().getRoles()) {
                            if (r.getName().equals("ROLE_ORDERRECEIVER_NO_ADDRESS")
                                    || r.getName().equals("ROLE_PORTAL_USER_1_NO_ADDRESS")
                                    || r.getName().equals("ROLE_PORTAL_USER_2_NO_ADDRESS")) {
                                isRoleNoAddress = true;
                                break;
                            }
                        }
                    }


                    if (!customerOrder.getOrderType().equalsIgnoreCase("collection") && !customerOrder.getOrderType().equalsIgnoreCase("eat-in") && !isRoleNoAddress) { // collection and eat-in: address not printed
                        StringBuilder customerAddressItem = new StringBuilder();
                        // The single-line upper-case address is written without a control array of
                        // its own.
                        customerAddressItem.append(getAddress(customerOrder.getCustomerOrderAddress()).toUpperCase()).append("\n"); // line end = 48
                        mmOutputStream.write(getBytes(customerAddressItem));
                    }

                    StringBuilder customerFooterItem = new StringBuilder();
                    // The label is written even without a number. A present number follows on the
                    // same line after seven spaces.
                    customerFooterItem.append(activity.getString(R.string.phone)).append(" "); // line end = 47
                    mmOutputStream.write(fontLarge);
                    mmOutputStream.write(getBytes(customerFooterItem));

                    if (!customerOrder.getCustomerPhone(true).isEmpty()) {
                        StringBuilder customerFooterItems = new StringBuilder();
                        customerFooterItems.append("       ").append(customerOrder.getCustomerPhone(true)).append("\n");
                        mmOutputStream.write(sgv_fontLarge); // line end = 48
                        mmOutputStream.write(getBytes(customerFooterItems));
                    }

                    // Customer order note
                    if (customerOrder.hasSpecialInstructions()) {
                        StringBuilder orderInstructHeaderItem = new StringBuilder();
                        // This rule has no newline, so the note follows right after it.
                        orderInstructHeaderItem.append("------------------------------------------------"); // line end = 48
                        mmOutputStream.write(fontLarge);
                        // Encoded with the platform default charset; for dashes this matches
                        // CP850.
                        mmOutputStream.write(orderInstructHeaderItem.toString().getBytes());

                        String orderInstruct = getCustomerNoteString(customerOrder, 20); // line end = 48
                        mmOutputStream.write(sgv_fontLarge);
                        mmOutputStream.write(getBytes(orderInstruct + "\n"));
                    }

                    // Product information
                    Collection<OrderItem> orderItems = getRearrangedOrderItems(customerOrder);
                    // As in print_60, the summary, totals and order id are written only when the
                    // order has at least one item.
                    if (orderItems != null && !orderItems.isEmpty()) {
                        StringBuilder orderItemFirstItem = new StringBuilder();
                        orderItemFirstItem.append("\n").append("************************************************").append("\n"); // line end = 48

                        mmOutputStream.write(fontLarge);
                        mmOutputStream.write(getBytes(orderItemFirstItem));

                        boolean firstProductLoop = true;
                        for (OrderItem orderItem : orderItems) {
                            if (!firstProductLoop) {
                                StringBuilder orderItemHeaderItem = new StringBuilder();
                                // A dash rule separates consecutive items; the first item follows
                                // the star rule.
                                orderItemHeaderItem.append("\n").append("------------------------------------------------").append("\n"); // line end = 48

                                mmOutputStream.write(fontLarge);
                                mmOutputStream.write(getBytes(orderItemHeaderItem));
                            }

                            StringBuilder orderItemHeader = new StringBuilder();
                            orderItemHeader.append(orderItem.getQuantity()).append("x ");

                            Product product = orderItem.getProduct();

                            if (notEmpty(product.getCode())) orderItemHeader.append(product.getCode()).append(".");
                            // Only the lang1 name is used, with no lang2 fallback.
                            orderItemHeader.append(product.getName(lang1)); // TODO: improve indent // line end = 48

                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(fontWidth);
                            mmOutputStream.write(getBytes(orderItemHeader));

                            // The lang2 name goes on its own line, indented three spaces when a
                            // code was printed.
                            if (lang2 > -1 && notEmpty(product.getName(lang2))) { // TODO: improve indent
                                StringBuilder orderItemHeader2 = new StringBuilder();
                                if (notEmpty(product.getCode())) {orderItemHeader2.append("\n"); orderItemHeader2.append("   ");}
                                else{orderItemHeader2.append("\n");}
                                orderItemHeader2.append(product.getName(lang2)); // line end = 48

                                mmOutputStream.write(sgv_fontLarge);
                                mmOutputStream.write(fontWidth);
                                mmOutputStream.write(getBytes(orderItemHeader2));
                            }

                            StringBuilder orderItemHeaderTotalItem = new StringBuilder();
                            // The price goes on its own line after a longer run of spaces than in
                            // print_60.
                            orderItemHeaderTotalItem.append("\n").append("                                       ").append(orderItem.getPurchaseSubTotal()); // line end = 48
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(orderItemHeaderTotalItem));

                            // Option
                            Collection<OrderItemOption> orderItemOptions = orderItem.getOrderItemOptions();
                            if (orderItemOptions != null && !orderItemOptions.isEmpty()) {
                                for (OrderItemOption orderItemOption : orderItemOptions) {
                                    // Child options are printed under their parent in the inner
                                    // loop.
                                    if (orderItemOption.getParentOption() != null) continue;

                                    StringBuilder orderItemOptionItems = new StringBuilder();
                                    orderItemOptionItems.append("\n");
                                    orderItemOptionItems.append(" > ").append(orderItemOption.getOption().getName(lang1));
                                    // A lang2 option name follows on its own line with one more
                                    // leading space.
                                    if (lang2 > -1 && notEmpty(orderItemOption.getOption().getName(lang2))) {
                                        orderItemOptionItems.append("\n"); // line end = 48
                                        orderItemOptionItems.append("  > ").append(orderItemOption.getOption().getName(lang2));
                                    }

                                    mmOutputStream.write(fontWidth);
                                    mmOutputStream.write(getBytes(orderItemOptionItems));

                                    for (OrderItemOption childOption : orderItemOptions) {
                                        if (childOption.getParentOption() != null && childOption.getParentOption().getId().equals(orderItemOption.getOption().getId())) {
                                            // Each child starts on a new line. A star marks a
                                            // group with minimum and maximum choice both 1.
                                            String marker = "\n  + ";

                                            if (childOption.getParentOptionGroup().getMaxChoice() == 1 && childOption.getParentOptionGroup().getMinChoice() == 1) {
                                                marker = "\n  * ";
                                            }

                                            StringBuilder childOptionItems = new StringBuilder();
                                            childOptionItems .append(marker).append(childOption.getOption().getName(lang1));
                                            if (lang2 > -1 && notEmpty(childOption.getOption().getName(lang2)))
                                                //line end =48
                                                childOptionItems.append(marker).append(childOption.getOption().getName(lang2));
                                            mmOutputStream.write(fontWidth);
                                            mmOutputStream.write(getBytes(childOptionItems));
                                        }
                                    }
                                }
                            }

                            if (notEmpty(orderItem.getInstructions())) {
                                // Instructions start on a new line with "# ".
                                String instructions = getItemInstructionsString(orderItem, 25); // line end = 48
                                mmOutputStream.write(fontWidth); // TODO: make this bigger?
                                mmOutputStream.write(getBytes(instructions));
                            }

                            firstProductLoop = false;
                        }

                        StringBuilder orderItemFooterItem = new StringBuilder();
                        // The closing rule is followed by a blank line before the summary.
                        orderItemFooterItem.append("\n").append("************************************************").append("\n").append("\n"); // line end = 48

                        mmOutputStream.write(fontLarge);
                        mmOutputStream.write(getBytes(orderItemFooterItem));

                        // order summary

                        StringBuilder subtotal = new StringBuilder();
                        // getAmount is printed as the subtotal; optional lines below are skipped
                        // when null or zero.
                        subtotal.append(activity.getString(R.string.subtotal_detail)).append(" ").append(customerOrder.getAmount()).append("\n"); // line end = 48
                        mmOutputStream.write(sgv_fontLarge);
                        mmOutputStream.write(getBytes(subtotal));

                        if (notZero(customerOrder.getServiceFee())) {
                            StringBuilder serviceFee = new StringBuilder();
                            serviceFee.append(activity.getString(R.string.service_fee)).append(" ").append(customerOrder.getServiceFee()).append("\n"); // line end = 48
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(serviceFee));
                        }

                        if (notZero(customerOrder.getOrderDiscount())) {
                            StringBuilder discount = new StringBuilder();
                            // Discounts print as minus the absolute value.
                            discount.append(activity.getString(R.string.discount)).append(" ").append("-").append(customerOrder.getOrderDiscount().abs()).append("\n"); // line end = 48
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(discount));
                        }

                        if (notZero(customerOrder.getPromoCodeDiscount())) {
                            StringBuilder promoCodeDiscount = new StringBuilder();
                            promoCodeDiscount.append(activity.getString(R.string.pc_discount)).append(" ").append("-").append(customerOrder.getPromoCodeDiscount().abs()).append("\n"); // line end = 48
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(promoCodeDiscount));
                        }

                        if (notZero(customerOrder.getVipDiscount())) {
                            StringBuilder vipDiscount = new StringBuilder();
                            vipDiscount.append(activity.getString(R.string.vip_discount)).append(" ").append("-").append(customerOrder.getVipDiscount().abs()).append("\n"); // line end = 48
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(vipDiscount));
                        }

                        if (notZero(customerOrder.getDeliveryCharge())) {
                            StringBuilder deliveryFee = new StringBuilder();
                            deliveryFee.append(activity.getString(R.string.delivery_charge_detail)).append(" ").append(customerOrder.getDeliveryCharge()).append("\n"); // line end = 48
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(deliveryFee));
                        }

                        if (notZero(customerOrder.getSurCharge())) {
                            StringBuilder surCharge = new StringBuilder();
                            surCharge.append(activity.getString(R.string.surcharge)).append(" ").append(customerOrder.getSurCharge()).append("\n"); // line end = 48
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(surCharge));
                        }

                        if (notZero(customerOrder.getDriverTip())) {
                            StringBuilder driverTip = new StringBuilder();
                            driverTip.append(activity.getString(R.string.driver_tip)).append(" ").append(customerOrder.getDriverTip()).append("\n"); // line end = 48
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(getBytes(driverTip));
                        }

                        if (customerOrder.getCustomerOrderTaxes() != null) {
                            for (CustomerOrderTax customerOrderTax : customerOrder.getCustomerOrderTaxes()) {
                                // Taxes with a null or zero amount are skipped.
                                if (!notZero(customerOrderTax.getTaxAmount())) {
                                    continue;
                                }
                                StringBuilder taxAmount = new StringBuilder();
                                // Charge mode 2 appends the rate times 100, for example 0.20 as
                                // "(20.00%): ".
                                if (customerOrderTax.getChargeMode() == 2) {
                                    taxAmount.append(customerOrderTax.getTaxLabel())
                                            .append(" (")
                                            .append(customerOrderTax.getRate().multiply(new BigDecimal(100)))
                                            .append("%): ")
                                            .append(customerOrderTax.getTaxAmount())
                                            .append("\n");
                                } else {
                                    taxAmount.append(customerOrderTax.getTaxLabel())
                                            .append(": ")
                                            .append(customerOrderTax.getTaxAmount())
                                            .append("\n"); // line end = 48
                                }
                                mmOutputStream.write(sgv_fontLarge);
                                mmOutputStream.write(getBytes(taxAmount));
                            }
                        }

                        StringBuilder totalRule = new StringBuilder();
                        // Unlike print_60, this rule ends with a newline, and the total line adds
                        // another before its text.
                        totalRule.append("================================================").append("\n");
                        mmOutputStream.write(fontLarge);
                        mmOutputStream.write(getBytes(totalRule));

                        StringBuilder total = new StringBuilder();
                        total.append("\n").append(activity.getString(R.string.total)).append(" ").append(customerOrder.getSubTotal()); // line end = 48
                        mmOutputStream.write(sgv_fontLarge);
                        // The total is written without fontWidth; only the payment type in
                        // brackets gets it.
                        mmOutputStream.write(getBytes(total));

                        StringBuilder paymentMethod = new StringBuilder();
                        paymentMethod.append(" (").append(customerOrder.getPaymentType().replace("CASH", activity.getString(R.string.cash)).replace("CARD", activity.getString(R.string.card))).append(")").append("\n"); // line end = 48

                        mmOutputStream.write(fontWidth);
                        mmOutputStream.write(getBytes(paymentMethod));


                        // taxes
                        String taxNumber = App.getPrefs().getCompany().getTaxNumber();
                        // A non-blank branch tax number overrides the company's. Country id 1
                        // below picks the vat_number label.
                        if (notEmpty(branch.getTaxNumber())) taxNumber = branch.getTaxNumber();
                        if (notEmpty(taxNumber)) {
                            StringBuilder taxDetails = new StringBuilder();
                            if (App.getPrefs().getCompany().getCountry().getId() == 1) {
                                taxDetails
                                        .append("\n")
                                        .append(activity.getString(R.string.vat_number))
                                        .append(" ")
                                        .append(taxNumber)
                                        .append("\n")
                                        .append("\n");
                            } else {
                                taxDetails
                                        .append("\n")
                                        .append(activity.getString(R.string.tax_number))
                                        .append(" ")
                                        .append(taxNumber)
                                        .append("\n")
                                        .append("\n");
                            }
                            mmOutputStream.write(sgv_fontLarge);
                            mmOutputStream.write(fontWidth);
                            mmOutputStream.write(getBytes(taxDetails));
                        }

                        StringBuilder orderIdRule = new StringBuilder();
                        orderIdRule.append("\n").append("------------------------------------------------").append("\n"); // line end = 48

                        mmOutputStream.write(fontLarge);
                        mmOutputStream.write(getBytes(orderIdRule));

                        StringBuilder orderId = new StringBuilder();
                        // The order id is written without a trailing newline; the feed below
                        // follows it.
                        orderId.append("\n").append(" ").append(activity.getString(R.string.order_id)).append(" ").append(customerOrder.getId()); // line end = 48

                        mmOutputStream.write(sgv_fontLarge);
                        mmOutputStream.write(getBytes(orderId));
                    }

                    // Two six-newline feeds are sent, twelve newlines in all, before the stream is
                    // closed.
                    mmOutputStream.write(fontLarge);
                    String msg = "\n\n\n\n\n\n";
                    mmOutputStream.write(getBytes(msg));
                    mmOutputStream.write(getBytes(msg));
                    mmOutputStream.close();

                } catch (Exception e) {
                    // A failed write stops the receipt where it is and toasts the exception
                    // message.
                    Timber.e(e);
                    toast(e.getMessage());
                }
            }
        };

        // The null check runs before the thread starts; the thread reads the field again as it
        // runs.
        if (customerOrder != null) {
            toast(R.string.toast_printing);
            printThread.start();
        } else {
            toast("customerOrder null");
        }
    }

    // Resolves the address on mBluetoothAdapter and shows an indeterminate, non-cancellable
    // progress dialog naming the device. It then starts run() on a new thread, because connect()
    // blocks until it succeeds or fails. getRemoteDevice throws IllegalArgumentException for a
    // string that is not a valid Bluetooth address.
    private void connectToBluetoothDevice(String address) {
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothConnectProgressDialog = ProgressDialog.show(activity, "Connecting...", mBluetoothDevice.getName() + " : " + mBluetoothDevice.getAddress(), true, false);
        Thread mBluetoothConnectThread = new Thread(this);
        mBluetoothConnectThread.start();
    }

    // Runs on the thread started by connectToBluetoothDevice. On success it posts an empty message
    // to mHandler, which continues on the main thread and prints. On IOException it dismisses the
    // progress dialog, posts a dialog offering to pick another device, and closes the half-made
    // socket.
    @Override
    public void run() {
        try {
            // A new socket is created for each attempt and replaces any earlier one held in the
            // field.
            mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
            // Discovery is cancelled before connecting because an active device scan slows the
            // connection down.
            mBluetoothAdapter.cancelDiscovery();
            // Blocks until the connection is made, or throws IOException.
            mBluetoothSocket.connect();
            // The message content does not matter; handleMessage ignores it.
            mHandler.sendEmptyMessage(0);
        } catch (IOException eConnectException) {
            Timber.d(eConnectException, "CouldNotConnectToSocket");
            mBluetoothConnectProgressDialog.dismiss();
            activity.runOnUiThread(() -> {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertDialog
                        .setIcon(R.mipmap.img_print_icon)
                        .setCancelable(false)
                        .setMessage("Couldn't connect to selected device :\n" + mBluetoothDevice.getName() + " : " + mBluetoothDevice.getAddress() + "\n" + "Do you want to search for another device?")
                        .setPositiveButton("OK", (dialog, which) -> scanDevicesList())
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
                alertDialog.create().show();
            });
            // mBluetoothSocket still refers to this closed socket. isConnected() is false, so the
            // next print goes through the connect steps again.
            closeSocket(mBluetoothSocket);
            return;
        }
    }

    // Bound to the main looper, so dismissing the dialog, the toast and the choice of layout all
    // happen on the UI thread. The chosen layout then starts its own print thread.
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
            toast("Printer connected");

            // Exactly "58mm", which is also the default, selects print_60; any other stored width
            // selects print_80.
            String printerWidth = mPrefs.getString(Printer.RECEIPT_SIZE, "58mm");
            if(printerWidth.equals("58mm")) {
                print_60();  //print layout for 58mm width
            } else {
                print_80();
            }
        }
    };

    // Stores the connected device's address and name so isConfigured is true next time. apply()
    // writes in the background, so this returns before the preference file is updated.
    // mBluetoothDevice must already be set.
    private void saveBluetoothDeviceInfo() {
        mPrefs.edit().putString(DEVICE_ADDRESS, mBluetoothDevice.getAddress()).putString(DEVICE_DISPLAY_NAME, mBluetoothDevice.getName()).apply();
    }

    // yyyy-MM-dd HH:mm:ss > HH:mm yyyy-MM-dd
    private String rearrangeOrderDate(String orderDate) {
        // Takes characters 11 to 15 (the time) and 0 to 9 (the date) without checking the format.
        // Strings shorter than 16 characters throw StringIndexOutOfBoundsException.
        return orderDate.substring(11, 16) + " " + orderDate.substring(0, 10);
    }

    private final String newLine = "\n";

    // Wraps the joined address into lines of getLineLength(fontSize) characters for the table
    // layout. It first collapses ", " to "," to save width, then cuts the text into fixed-length
    // chunks regardless of word breaks. It drops one leading comma, dot and space, in that order,
    // from each chunk. For example, a 60-character address at a size giving 27 yields chunks of
    // 27, 27 and 6 characters, each ending in a newline. An empty address returns an empty string.
    @SuppressWarnings({"UnnecessaryLocalVariable", "ConstantConditions"})
    private String getAddressSunmi(CustomerOrderAddress customerOrderAddress, float fontSize) {
        StringBuilder addressBuilder = new StringBuilder(getAddress(customerOrderAddress).replace(", ", ","));

        Timber.tag("Printer").d("plain: %s", addressBuilder.toString());

        ArrayList<String> addressLines = new ArrayList<>();
        int lineLength = getLineLength(fontSize);

        while (addressBuilder.length() > lineLength) {
            addressLines.add(addressBuilder.substring(0, lineLength));
            addressBuilder = new StringBuilder(addressBuilder.substring(lineLength));
        }
        if (addressBuilder.length() > 0) {
            addressLines.add(addressBuilder.toString());
        }

        StringBuilder result = new StringBuilder();
        for (String item: addressLines) {
            if (item.startsWith(",")) item = item.substring(1);
            if (item.startsWith(".")) item = item.substring(1);
            if (item.startsWith(" ")) item = item.substring(1);
            result.append(item).append("\n");
            System.out.println(item);
            Timber.tag("Printer").d("item: %s", item);
        }

        Timber.tag("Printer").d("result: %s", result.toString());
        return result.toString();
    }

    // Joins field values in their collection order with ", ", trimming each value and skipping
    // empty values and any field named coordinates in any letter case. Then every '#' is removed.
    // For example, fields "A", "", "B" give "A, B". A null address, or a null or empty field list,
    // gives an empty string. Field values and names must be non-null.
    private String getAddress(CustomerOrderAddress customerOrderAddress) {
        StringBuilder addressBuilder = new StringBuilder();
        if (customerOrderAddress != null) {
            Collection<CustomerOrderAddressField> customerOrderAddressFields = customerOrderAddress.getCustomerOrderAddressFields();
            if (customerOrderAddressFields != null && !customerOrderAddressFields.isEmpty()) {
                for (CustomerOrderAddressField customerOrderAddressField : customerOrderAddressFields) {
                    String fieldValue = customerOrderAddressField.getFieldValue();
                    String fieldName = customerOrderAddressField.getFieldName();
                    // The emptiness test is on the untrimmed value, so a value of only spaces
                    // passes and adds an empty entry with its separator: "A", " ", "B" give "A, ,
                    // B".
                    if (fieldValue.isEmpty() || fieldName.equalsIgnoreCase("coordinates")) continue;
                    if (addressBuilder.length() > 0) addressBuilder.append(", ");
                    addressBuilder.append(customerOrderAddressField.getFieldValue().trim());
                }
            }
        }
        replaceAll(addressBuilder, "#", "");
        return addressBuilder.toString();
    }

    // Builds the note label, ": " and the upper-cased special instructions, with each newline
    // replaced by a space. getSpecialInstructions must be non-null; every caller checks
    // hasSpecialInstructions first.
    private String getCustomerNoteString(CustomerOrder customerOrder, int characterPerLine) {
        StringBuilder customerOrderNoteBuilder = new StringBuilder();
        customerOrderNoteBuilder.append(activity.getString(R.string.note)).append(": ");
        customerOrderNoteBuilder.append(customerOrder.getSpecialInstructions().replaceAll("\n", " ").toUpperCase());

        return customerOrderNoteBuilder.toString();
    }

    //Do not change
    private void replaceAll(StringBuilder builder, String from, String to) {
        // Replaces every occurrence of from in place, scanning left to right. The index moves past
        // the inserted text before the next search, so text brought in by to is never matched
        // again. With from "#" and to "", "a##b" becomes "a#b" and then "ab", both at index 1.
        int index = builder.indexOf(from);
        while (index != -1) {
            builder.replace(index, index + from.length(), to);
            index += to.length();
            index = builder.indexOf(from, index);
        }
    }

    // Starts with a newline and "# ", then the upper-cased instructions with line breaks turned
    // into spaces. There is no trailing newline; print_60_Sunmi adds one itself.
    private String getItemInstructionsString(OrderItem orderItem, int characterPerLine) {
        StringBuilder customerOrderNoteBuilder = new StringBuilder();
        customerOrderNoteBuilder.append("\n").append("# ").append(orderItem.getInstructions().replaceAll("\n", " ").toUpperCase());

        return customerOrderNoteBuilder.toString();
    }

    // Orders items by their category's menu position: it walks the categories from getCategories
    // in order and collects items whose product category id equals the category id. For example,
    // with Starters at position 1 and Drinks at 2, starter items come first. If the collected
    // count differs from the item count, the stored collection is returned unchanged, as it is
    // when getCategories returns null. That can happen when an item's category is not in the list.
    @SuppressWarnings("UnnecessaryLocalVariable")
    private Collection<OrderItem> getRearrangedOrderItems(CustomerOrder customerOrder) {
        Collection<OrderItem> output = new LinkedList<>();

        Collection<Category> categories = getCategories(customerOrder);
        if (categories != null) {
            Collection<OrderItem> orderItems = customerOrder.getOrderItems();

            for (Category category : categories) {
                if (orderItems == null || orderItems.isEmpty()) continue;

                for (OrderItem orderItem : orderItems) {
                    // getCategoryId() must be non-null for every item; a null id throws here and
                    // stops the receipt.
                    if (orderItem.getProduct().getCategoryId().equals(category.getId())) {
                        output.add(orderItem);
                    }
                }
            }

            // A count mismatch falls back to the stored order rather than printing a partial list.
            if (orderItems != null && output.size() != orderItems.size()) {
                output = orderItems;
            }
        } else {
            output = customerOrder.getOrderItems();
        }

        return output;
    }

    // Fetches the categories through CategoryService and returns them sorted by position with a
    // selection sort. The menu id comes from the first item's product, so the order needs at least
    // one item. Any exception while copying the items or calling findCategories makes this return
    // null, which getRearrangedOrderItems treats as "keep stored order". For example, positions 3,
    // 1, 2 come back as 1, 2, 3.
    @SuppressWarnings({"ConstantConditions", "ComparatorCombinators"})
    private Collection<Category> getCategories(CustomerOrder customerOrder) {
        CategoryService categoryService = new CategoryService();
        Collection<Category> categories = new LinkedList<>();
        Collection<Category> allCategories;

        try {
            // Copying into an ArrayList gives index access to the first item; a null or empty item
            // collection throws and returns null below.
            ArrayList<OrderItem> orderItems = new ArrayList<>(customerOrder.getOrderItems());
            allCategories = categoryService.findCategories(customerOrder.getBranchId(), orderItems.get(0).getProduct().getMenuId(), "All");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (allCategories != null) {
            // selection by lowest position among the categories not yet added
            while (allCategories.size() != categories.size()) {
                Category _category = null;
                for (Category category : allCategories) {
                    // The first unadded category seen becomes the starting candidate for this
                    // pass.
                    if (_category == null) {
                        if (categories.isEmpty() || !categories.contains(category)) {
                            _category = category;
                        }
                    } else {
                        // Strict less-than keeps the earliest category in iteration order when
                        // positions tie. Each pass scans every category, so n categories cost
                        // about n squared checks.
                        if (!categories.contains(category) && category.getPosition() < _category.getPosition()) {
                            _category = category;
                        }
                    }
                }
                // If no unused category remains, for example because two entries are equal, the
                // selection ends there.
                if (_category == null) break;
                categories.add(_category);
            }
        } else {
            // A null result from findCategories is passed on as null.
            categories = null;
        }

        return categories;
    }

    // Maps a font size to the character count per row used by the table layout. An odd whole size
    // is raised by one, the result is clamped to 16..50, and then looked up in a table of even
    // sizes where bigger fonts get fewer characters. For example, 27 becomes 28 and gives 27; 12
    // is raised to 16 and gives 48; 60 is capped to 50 and gives 15. A size with a fraction, such
    // as 25.5, matches no entry and gives 0.
    private int getLineLength(float fontSize) {
        int result = 0;

        float size = fontSize;
        // Float remainder keeps the fraction, so only exact odd values such as 25.0 compare equal
        // to 1 here.
        if (size % 2 == 1) {
            size += 1;
        }
        size = Math.min(size, 50f);
        size = Math.max(size, 16f);

        if (size == 16) {
            result = 48;
        } else if (size == 18) {
            result = 42;
        } else if (size == 20) {
            result = 38;
        } else if (size == 22) {
            result = 34;
        } else if (size == 24) {
            result = 32;
        } else if (size == 26) {
            result = 29;
        } else if (size == 28) {
            result = 27;
        } else if (size == 30) {
            result = 25;
        } else if (size == 32) {
            result = 23;
        } else if (size == 34) {
            result = 22;
        } else if (size == 36) {
            result = 21;
        } else if (size == 38) {
            result = 20;
        } else if (size == 40) {
            result = 19;
        } else if (size == 42) {
            result = 18;
        } else if (size == 44) {
            result = 17;
        } else if (size == 46 || size == 48) {
            result = 16;
        } else if (size == 50) {
            result = 15;
        }

        return result;
    }

    // Encodes in code page 850 for the Bluetooth layouts. Characters the code page lacks become
    // the encoder's replacement byte, and a runtime without CP850 throws
    // UnsupportedEncodingException.
    private byte[] getBytes(String message) throws UnsupportedEncodingException {
        return message.getBytes("CP850");
    }

    // StringBuilder overload of the same CP850 encoding.
    private byte[] getBytes(StringBuilder message) throws UnsupportedEncodingException {
        return message.toString().getBytes("CP850");
    }

    // False for null. It uses compareTo rather than equals, so 0.00 counts as zero; equals would
    // treat 0.00 and 0 as different because of their scales.
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean notZero(BigDecimal bigDecimal) {
        if (bigDecimal == null) return false;
        return bigDecimal.compareTo(BigDecimal.ZERO) != 0;
    }

    // False for null, empty or whitespace-only strings. For example, "  " counts as empty and " A
    // " does not.
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean notEmpty(String s) {
        if (s == null) return false;
        return !TextUtils.isEmpty(s.trim());
    }

    // Returns "" for null. Otherwise it trims the text and removes the space or tab right after
    // each '.' and ','. For example, "1. Soup, large" becomes "1.Soup,large". Each replace is one
    // left-to-right pass, so with two spaces after a comma one space remains.
    private String shrink(String _text) {
        if (_text == null) return "";

        String text = _text.trim();
        text = text.replace(". ", ".");
        text = text.replace(".\t", ".");
        text = text.replace(", ", ",");
        text = text.replace(",\t", ",");
        return text;
    }

    private String space(String text) {
        return space(text.length());
    }

    private String space(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    // Closes the socket if one was created; errors are logged, not thrown. The field keeps the
    // closed socket, so a later print finds isConnected() false and reconnects.
    public void close() {
        try {
            if (mBluetoothSocket != null) {
                mBluetoothSocket.close();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // Posts to the UI thread, so the print and connect threads can call it. Null or empty text and
    // a null activity are ignored, so an exception without a message shows no toast.
    private void toast(String text) {
        if (activity == null || text == null || text.isEmpty()) return;
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    // Checks the activity before resolving the string resource, then delegates to the String
    // overload.
    private void toast(int resId) {
        if (activity == null) return;
        toast(activity.getString(resId));
    }
}
