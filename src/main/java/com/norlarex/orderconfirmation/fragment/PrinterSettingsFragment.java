/*
 * Builds the printer settings screen. When App.onSunmi is false it shows Bluetooth printer
 * selection and a 58mm/80mm receipt size; when it is true it shows three font-size sliders
 * instead. Receipt language order is shown in both cases when at least two menu languages exist.
 * The printer address, display name and receipt size are kept in default SharedPreferences under
 * "DeviceAddress", "DeviceDisplayName" and "ReceiptSize", while language and font choices go
 * through App.getPrefs(). Printer selection starts activities on the host activity, and the
 * fragment then reacts to MessageEvent posts, which it receives only while it is registered on
 * EventBus between onStart and onStop.
 */
package com.norlarex.orderconfirmation.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.slider.Slider;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.activity.DeviceListActivity;
import com.norlarex.orderconfirmation.data.local.Prefs;
import com.norlarex.orderconfirmation.databinding.FragmentPrinterSettingsBinding;
import com.norlarex.orderconfirmation.object.MessageEvent;
import com.norlarex.orderconfirmation.print.Printer;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class PrinterSettingsFragment extends BaseFragment {

    private FragmentPrinterSettingsBinding binding;
    private SharedPreferences mPrefs;
    /**
     * Menu language codes loaded by initLanguageSettings. The tags on langTv1 and langTv2 are
     * indices into this list, so it must be filled before saveLanguageSettings runs.
     */
    private ArrayList<String> menuLanguages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPrinterSettingsBinding.inflate(inflater, container, false);
        // Must be set before initPrinterSettings and onMessageEvent, which both read or write it.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (!App.onSunmi) {
            initPrinterSettings();
        } else {
            binding.selectPrinterContainer.setVisibility(View.GONE);
            binding.lnReceiptSize.setVisibility(View.GONE);
        }

        // Runs on both branches above, unlike the printer and font sections.
        initLanguageSettings();

        if (App.onSunmi) {
            initFontSettings();
        }
        return binding.getRoot();
    }

    private void initPrinterSettings() {
        String printerAddress = mPrefs.getString("DeviceAddress", null);
        String printerName = mPrefs.getString("DeviceDisplayName", null);
        // Defaults to "58mm" when nothing is stored. A stored value other than "58mm" or "80mm"
        // leaves both radio buttons unchecked.
        String receiptSize = mPrefs.getString("ReceiptSize", "58mm");

        binding.rb58mm.setChecked(receiptSize.equals("58mm"));
        binding.rb80mm.setChecked(receiptSize.equals("80mm"));
        if (printerAddress != null) {
            setSelectedPrinter(printerName + " - " + printerAddress);
        } else {
            setSelectedPrinter(getString(R.string.selected_printer_none));
        }

        binding.selectPrinterBtn.setOnClickListener(view -> onSelectedPrinterTextClicked());

        // One listener serves both buttons: rb58mm writes "58mm" and any other view writes "80mm".
        View.OnClickListener onClickListener = view -> mPrefs.edit().putString("ReceiptSize", view == binding.rb58mm ? "58mm" : "80mm").apply();
        binding.rb58mm.setOnClickListener(onClickListener);
        binding.rb80mm.setOnClickListener(onClickListener);

        // The receipt size row stays hidden until a printer address has been saved.
        binding.lnReceiptSize.setVisibility(printerAddress != null ? View.VISIBLE : View.GONE);

        // Clearing removes all three keys and re-checks rb58mm, so the screen matches the "58mm"
        // default that is read on the next load.
        binding.btnClearSettings.setOnClickListener(v -> {
            setSelectedPrinter(getString(R.string.selected_printer_none));
            binding.lnReceiptSize.setVisibility(View.GONE);
            binding.rb58mm.setChecked(true);
            mPrefs.edit().remove("DeviceAddress").remove("DeviceDisplayName").remove("ReceiptSize").apply();
        });
    }

    private void initLanguageSettings() {
        Prefs prefs = App.getPrefs();
        menuLanguages = prefs.getMenuLanguages();
        if (menuLanguages.size() < 2) {
            binding.languagesContainer.setVisibility(View.GONE);
        } else {
            binding.languagesContainer.setVisibility(View.VISIBLE);
            // The tags hold Integer indices into menuLanguages, and the swap and save code casts
            // them back to int.
            binding.langTv1.setTag(prefs.getReceiptLang1());
            binding.langTv2.setTag(prefs.getReceiptLang2());
            binding.langSwitch2.setChecked(prefs.getIsReceiptLanguage2Checked());
            binding.langSwitch2.setOnCheckedChangeListener((buttonView, isChecked) -> saveLanguageSettings());
            // Swapping exchanges the two indices, so tags 0 and 1 become 1 and 0. It then relabels
            // both rows and stores the new order.
            binding.langSwapBtn.setOnClickListener(view -> {
                int tag = (int) binding.langTv1.getTag();
                binding.langTv1.setTag(binding.langTv2.getTag());
                binding.langTv2.setTag(tag);
                saveLanguageSettings();
            });
            // The first call fills in the labels from the restored tags and writes the same values
            // back.
            saveLanguageSettings();
        }
    }

    /**
     * Stored indices must be below menuLanguages.size(), otherwise get() throws. With ["en_US",
     * "fr"] and indices 0 and 1, the labels read "1 " and "2 " followed by the display names of
     * "en" and "fr".
     */
    private void saveLanguageSettings() {
        int lang1 = (int) binding.langTv1.getTag();
        int lang2 = (int) binding.langTv2.getTag();
        binding.langTv1.setText(String.format("1 %s", getDisplayLanguage(menuLanguages.get(lang1))));
        binding.langTv2.setText(String.format("2 %s", getDisplayLanguage(menuLanguages.get(lang2))));
        App.getPrefs().setReceiptLang1(lang1);
        App.getPrefs().setReceiptLang2(lang2);
        App.getPrefs().setIsReceiptLanguage2Checked(binding.langSwitch2.isChecked());
    }

    private void initFontSettings() {
        binding.fontSettingsContainer.setVisibility(View.VISIBLE);
        Slider.OnChangeListener onChangeListener = (slider, value, fromUser) -> {
            Timber.tag("Slider").d("%s", value);
            saveFontSettings(true);
        };
        // Values are restored before the listeners are attached, so restoring them does not
        // trigger a save.
        binding.slider1.setValue(App.getPrefs().getSmallFontSize());
        binding.slider2.setValue(App.getPrefs().getMediumFontSize());
        binding.slider3.setValue(App.getPrefs().getBigFontSize());
        binding.slider1.addOnChangeListener(onChangeListener);
        binding.slider2.addOnChangeListener(onChangeListener);
        binding.slider3.addOnChangeListener(onChangeListener);
        binding.resetFontSizeBtn.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.reset_font_settings);
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                // Each setValue also fires the attached listener, which saves as well. The call
                // after it saves the final trio 20/26/30.
                binding.slider1.setValue(20);
                binding.slider2.setValue(26);
                binding.slider3.setValue(30);
                saveFontSettings(true);
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        });
        // Passing false only refreshes the number labels, since the values were just read from
        // prefs.
        saveFontSettings(false);
    }

    /**
     * Labels show truncated whole numbers, so 26.7 displays as "26", while prefs store the raw
     * float.
     */
    private void saveFontSettings(boolean save) {
        binding.fontValueTv1.setText(String.valueOf((int) binding.slider1.getValue()));
        binding.fontValueTv2.setText(String.valueOf((int) binding.slider2.getValue()));
        binding.fontValueTv3.setText(String.valueOf((int) binding.slider3.getValue()));
        if (save) {
            App.getPrefs().setSmallFontSize(binding.slider1.getValue());
            App.getPrefs().setMediumFontSize(binding.slider2.getValue());
            App.getPrefs().setBigFontSize(binding.slider3.getValue());
        }
    }

    /**
     * Keeps only the part before the first "_", so "fr_CA" becomes "fr", and names it in the
     * device's default locale. A code with no "_" is used whole.
     */
    private String getDisplayLanguage(String lang) {
        String[] split = lang.split("_");
        Locale locale = new Locale(split[0]);
        return locale.getDisplayLanguage();
    }

    /**
     * A null adapter means the device has no Bluetooth. If Bluetooth is off, the host activity
     * gets the enable result under Printer.REQUEST_ENABLE_BT, and an isBluetoothEnabled event
     * later leads back to openDevicesList.
     */
    private void onSelectedPrinterTextClicked() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            toast(R.string.device_not_supported);
        } else {
            if (bluetoothAdapter.isEnabled()) {
                openDevicesList();
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                requireActivity().startActivityForResult(enableBtIntent, Printer.REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * From API level S, both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted. If either is
     * denied, both are requested and this call does not open the device list.
     */
    private void openDevicesList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 200);
            } else {
                Intent devicesIntent = new Intent(getActivity(), DeviceListActivity.class);
                requireActivity().startActivityForResult(devicesIntent, Printer.REQUEST_CONNECT_DEVICE);
            }
        } else {
            Intent devicesIntent = new Intent(getActivity(), DeviceListActivity.class);
            requireActivity().startActivityForResult(devicesIntent, Printer.REQUEST_CONNECT_DEVICE);
        }
    }

    /**
     * Runs on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.isDeviceConnected) {
            Bundle extras = event.intent.getExtras();
            String address = extras.getString("DeviceAddress");

            // checkBluetoothAddress accepts only uppercase colon-separated hex such as
            // "00:11:22:AA:BB:CC". Anything else shows a toast and saves nothing.
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                toast("Invalid device address: " + address);
                return;
            }
            String name = extras.getString("DeviceDisplayName");
            // The receipt size is taken from the current radio state, which is "58mm" after a
            // clear.
            setSelectedPrinter(name + " - " + address);
            binding.lnReceiptSize.setVisibility(View.VISIBLE);

            // Save printer settings
            mPrefs.edit()
                    .putString("DeviceAddress", address)
                    .putString("DeviceDisplayName", name)
                    .putString("ReceiptSize", binding.rb58mm.isChecked() ? "58mm" : "80mm")
                    .apply();
        } else if (event.isBluetoothEnabled) {
            openDevicesList();
        }
    }

    private void setSelectedPrinter(String name) {
        binding.selectedPrinterTv.setText(String.format(getString(R.string.selected_printer), name));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart, so events posted while the
        // fragment is stopped do not reach it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

}
