package com.norlarex.orderconfirmation.print;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.LinkedList;

import timber.log.Timber;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Bridge to the built-in printer service of the device. Process-wide singleton; while the service
 * is not bound (any device without a built-in printer) every call does nothing.
 */
public class AidlUtil {

    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    // ESC/POS: GS B n turns reverse (white on black) printing on or off, ESC E n bold.
    private static final byte[] INVERT_ON = {0x1D, 0x42, 0x01};
    private static final byte[] INVERT_OFF = {0x1D, 0x42, 0x00};
    private static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};

    private static final AidlUtil instance = new AidlUtil();

    private IWoyouService woyouService;
    private Context context;

    private final ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }
    };

    private AidlUtil() {
    }

    public static AidlUtil getInstance() {
        return instance;
    }

    /**
     * Binds with the application context, so the binding outlives the activity that asks for it.
     */
    public void connectPrinterService(Context context) {
        this.context = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        this.context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    public boolean isConnect() {
        return woyouService != null;
    }

    public void initPrinter() {
        if (woyouService == null) return;
        try {
            woyouService.printerInit(null);
        } catch (RemoteException e) {
            Timber.e(e);
        }
    }

    /**
     * Prints the items in order and feeds the paper out. A failure is reported as a toast through
     * handler, which runs on the UI thread.
     */
    public void printTable(LinkedList<TableItem> list, Handler handler) {
        if (woyouService == null) return;
        try {
            for (TableItem item : list) {
                woyouService.setFontSize(item.getFontSize(), null);
                woyouService.sendRAWData(item.isBold() ? BOLD_ON : BOLD_OFF, null);
                if (item.isInvertColor()) woyouService.sendRAWData(INVERT_ON, null);
                if (item.isPlainText()) {
                    woyouService.printText(item.getPlainText(), null);
                } else {
                    woyouService.printColumnsText(item.getText(), item.getWidth(), item.getAlign(), null);
                }
                if (item.isInvertColor()) woyouService.sendRAWData(INVERT_OFF, null);
            }
            woyouService.lineWrap(3, null);
        } catch (RemoteException e) {
            Timber.e(e);
            handler.post(() -> Toast.makeText(context, "Printing failed", Toast.LENGTH_SHORT).show());
        }
    }
}
