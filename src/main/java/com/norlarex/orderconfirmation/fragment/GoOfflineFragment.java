/*
 * Loads a branch's COLLECTION and DELIVERY services and lets the user edit whether each is active,
 * whether it takes orders for now, and its order time. findServices fetches the services for a
 * branch id and keeps them in fields, and the spinner and switch listeners then write changes
 * straight into those Service objects. Save sends each loaded service to ServiceService. After
 * every load and every save reply, adjustWarningMessage re-syncs the switches and tells the host
 * activity which services are inactive, so the host must implement OrderServiceCallbackListener.
 */
package com.norlarex.orderconfirmation.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Service;
import com.selnenix.core.service.ServiceListener;
import com.selnenix.core.service.ServiceService;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.adapter.CustomSpinnerAdapter;
import com.norlarex.orderconfirmation.data.local.Prefs;
import com.norlarex.orderconfirmation.databinding.FragmentOfflineModeBinding;
import com.norlarex.orderconfirmation.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

/**
 * Lets the user switch the `Collection` and `Delivery` services on or off and
 * pick their order times from 0 to 240 minutes in steps of 5.
 * <p/>
 * Activities that contain this fragment must implement the {@link OrderServiceCallbackListener}
 * interface to handle interaction events.
 */
public class GoOfflineFragment extends BaseFragment {


    /**
     * Implemented by the host activity; the fragment calls it after each load and each save reply
     * to show a warning text or clear it.
     */
    public interface OrderServiceCallbackListener {

        void removeWarningMessage();

        void showWarningMessage(String message);
    }

    /**
     * Set in onAttach. Attaching to a context that does not implement the interface throws, so
     * this is non-null once the fragment is attached.
     */
    private OrderServiceCallbackListener mListener;
    public static final int START_TIME_DELIVERY = 0;
    public static final int START_TIME_COLLECTION = 0;
    /**
     * Inclusive bound; with the step of 5, each list has 49 entries.
     */
    private static final int END_TIME_DELIVERY = 240;
    private static final int END_TIME_COLLECTION = 240;
    private ArrayList<String> availableTimeIntervalDelivery;
    private ArrayList<String> availableTimeIntervalCollection;

    private ProgressDialog mProgressBar;
    /**
     * Number of save requests still waiting for a reply; the progress dialog closes when it drops
     * below 1.
     */
    private int loading = 0;
    private Collection<Service> services = new ArrayList<>();

    private FragmentOfflineModeBinding binding;
    /**
     * Point to the Service objects from the latest load. The UI listeners mutate them directly, so
     * unsaved edits live here until Save is pressed.
     */
    private Service collectionService;
    private Service deliveryService;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time instead of failing later on a null listener.
        if (context instanceof OrderServiceCallbackListener) {
            mListener = (OrderServiceCallbackListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OrderServiceCallbackListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentOfflineModeBinding.inflate(inflater, container, false);

        // One dialog serves both loading and saving; only its message changes.
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getString(R.string.progress_waiting));


        availableTimeIntervalDelivery = new ArrayList<>();
        // The selected string is parsed back into minutes; for example, position 3 holds "15",
        // which gives an order time of 15.
        for (int i = START_TIME_DELIVERY; i <= END_TIME_DELIVERY; i = i + 5) {
            availableTimeIntervalDelivery.add(String.valueOf(i));
        }

        availableTimeIntervalCollection = new ArrayList<>();
        for (int i = START_TIME_COLLECTION; i <= END_TIME_COLLECTION; i = i + 5) {
            availableTimeIntervalCollection.add(String.valueOf(i));
        }

        final CustomSpinnerAdapter deliveryItemsAdapter = new CustomSpinnerAdapter<>(getActivity(), availableTimeIntervalDelivery, R.layout.spinner_item);
        deliveryItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.deliverySpinner.setAdapter(deliveryItemsAdapter);

        final CustomSpinnerAdapter collectionItemsAdapter = new CustomSpinnerAdapter<>(getActivity(), availableTimeIntervalCollection, R.layout.spinner_item);
        collectionItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.collectionSpinner.setAdapter(collectionItemsAdapter);

        binding.collectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Selections made before a collection service is loaded are not stored anywhere.
                if (collectionService != null) {
                    collectionService.setOrderTime(Integer.parseInt((String) collectionItemsAdapter.getItem(position)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        binding.deliverySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (deliveryService != null) {
                    deliveryService.setOrderTime(Integer.parseInt((String) deliveryItemsAdapter.getItem(position)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Switch changes only edit the in-memory Service; nothing is sent until Save is pressed.
        binding.deliverySwitchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (deliveryService != null) {
                deliveryService.setActive(isChecked);
            }

        });

        binding.collectionSwitchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (collectionService != null) {
                collectionService.setActive(isChecked);
            }
        });

        binding.deliverySwitchASAP.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (deliveryService != null) {
                deliveryService.setOrderForNow(isChecked);
            }
        });

        binding.collectionSwitchASAP.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (collectionService != null) {
                collectionService.setOrderForNow(isChecked);
            }
        });

        binding.saveButton.setOnClickListener(view -> {
            mProgressBar.setMessage(getString(R.string.progress_saving));


            // Reset before counting the requests about to be sent. With both services present it
            // becomes 2: the first reply takes it to 1 and the second to 0, which closes the
            // dialog.
            loading = 0;
            ServiceListener<Service> serviceListener = service -> {
                // A null reply is reported with a toast but still counts down, so the dialog also
                // closes when a request fails.
                if (service == null) {
                    toast("Error");
                }
                if (--loading < 1) {
                    dismissProgressBar();
                }

                // Runs after every reply and resets the switches from the Service objects.
                adjustWarningMessage();
            };

            if (deliveryService != null) {
                loading++;
                ServiceService.updateService(serviceListener, deliveryService);
            }
            if (collectionService != null) {
                loading++;
                ServiceService.updateService(serviceListener, collectionService);
            }

            // With no loaded service nothing is sent and the dialog is not shown.
            if (loading > 0) {
                mProgressBar.show();
            }
        });

        Prefs prefs = App.getPrefs();
        // The branch picker appears only for multi-branch accounts with more than one branch, and
        // loading then starts from its selection listener. Otherwise the services for the stored
        // branch id load at once.
        if (prefs.getIsMultiBranch() && prefs.getBranches().size() > 1) {
            binding.branchSpinner.setVisibility(View.VISIBLE);
            setBranchSpinner(prefs.getBranches());
        } else {
            binding.branchSpinner.setVisibility(View.GONE);
            findServices(prefs.getBranchId());
        }

        // With outsourced delivery the order-time label and spinners are hidden, while the
        // switches stay visible.
        if (App.getPrefs().getBranch().isOutsourcedDelivery()) {
            binding.tvOrderTime.setVisibility(View.GONE);
            binding.deliverySpinner.setVisibility(View.GONE);
            binding.collectionSpinner.setVisibility(View.GONE);
        }

        return binding.getRoot();
    }

    private void adjustWarningMessage() {
        if (getContext() == null) {
            return;
        }

        // A service that was not loaded counts as active and never causes a warning. For example,
        // with delivery inactive and no collection service, the delivery-inactive message is
        // shown.
        boolean isDelivActive = true;
        boolean isCollectActive = true;
        if (deliveryService != null) {
            // Brings the switches in line with the Service objects, for example after a save
            // reply.
            binding.deliverySwitchCompat.setChecked(deliveryService.isActive());
            binding.deliverySwitchASAP.setChecked(deliveryService.getOrderForNow());
            isDelivActive = deliveryService.isActive();
        }
        if (collectionService != null) {
            binding.collectionSwitchCompat.setChecked(collectionService.isActive());
            binding.collectionSwitchASAP.setChecked(collectionService.getOrderForNow());
            isCollectActive = collectionService.isActive();
        }

        if (isDelivActive && isCollectActive) {
            mListener.removeWarningMessage();
        } else if (!isDelivActive && !isCollectActive) {
            mListener.showWarningMessage(getString(R.string.both_services_in_active));
        } else if (!isDelivActive) {
            mListener.showWarningMessage(getString(R.string.delivery_service_in_active));
        } else {
            mListener.showWarningMessage(getString(R.string.collection_service_in_active));
        }
    }

    private void setBranchSpinner(List<Branch> branches) {
        if (getContext() == null) {
            return;
        }

        // With no branches no selection can start a load, so any open progress dialog is closed
        // here.
        if (branches.size() == 0) {
            dismissProgressBar();
        }

        List<String> names = new ArrayList<>();
        for (Branch branch : branches) {
            names.add(branch.getName());
        }

        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.branchSpinner.setAdapter(adapter);
        // The position indexes the same list the names were built from, so each name maps to its
        // own branch id.
        binding.branchSpinner.setOnItemSelectedListener((OnItemSelectedListener) (adapterView, view, position, id) -> findServices(branches.get(position).getId()));
    }

    private void findServices(int orgBranchId) {
        mProgressBar.setMessage(getString(R.string.progress_waiting));
        // The dialog stays up until the reply handler below dismisses it.
        mProgressBar.show();

        ServiceListener<Collection<Service>> listener = returnedServices -> {
            services = returnedServices;
            // Both fields are cleared first, so services from a previously selected branch are not
            // kept when the new branch lacks them. If several services share an order type, the
            // last one iterated wins.
            collectionService = null;
            deliveryService = null;
            if (returnedServices != null) {
                Timber.d("Services.size: %d", returnedServices.size());
                for (Service service : services) {
                    if ("COLLECTION".equals(service.getOrderType())) {
                        collectionService = service;
                        // Maps minutes to a spinner position; for example, 15 gives index 3. A
                        // time that is not a multiple of 5 between 0 and 240 gives -1 from
                        // indexOf.
                        binding.collectionSpinner.setSelection(availableTimeIntervalCollection.indexOf(String.valueOf(service.getOrderTime())));
                        binding.collectionSwitchCompat.setChecked(service.isActive());
                        binding.collectionSwitchASAP.setChecked(service.getOrderForNow());
                        binding.collectionLayout.setVisibility(View.VISIBLE);

                    } else if ("DELIVERY".equals(service.getOrderType())) {
                        deliveryService = service;
                        binding.deliverySpinner.setSelection(availableTimeIntervalDelivery.indexOf(String.valueOf(service.getOrderTime())));
                        binding.deliverySwitchCompat.setChecked(service.isActive());
                        binding.deliverySwitchASAP.setChecked(service.getOrderForNow());
                        binding.deliveryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The loop above only makes found types visible, so the layout of any type not found
            // is hidden here.
            binding.saveButton.setVisibility(View.VISIBLE);
            if (collectionService == null) {
                binding.collectionLayout.setVisibility(View.GONE);
            }

            if (deliveryService == null) {
                binding.deliveryLayout.setVisibility(View.GONE);
            }

            // With neither service present, the save button is replaced by the no-services
            // message.
            if (collectionService == null && deliveryService == null) {
                binding.saveButton.setVisibility(View.GONE);
                binding.noServicesTextView.setVisibility(View.VISIBLE);
            } else {
                binding.saveButton.setVisibility(View.VISIBLE);
                binding.noServicesTextView.setVisibility(View.GONE);
            }

            adjustWarningMessage();
            dismissProgressBar();
        };

        ServiceService.findServices(listener, orgBranchId);
    }

    private void dismissProgressBar() {
        // Checks isShowing so that this can be called from several paths, including onDestroy,
        // without dismissing twice.
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the dialog if the fragment is destroyed while a request is pending, so it is not
        // left showing after the fragment is gone.
        dismissProgressBar();
    }
}
