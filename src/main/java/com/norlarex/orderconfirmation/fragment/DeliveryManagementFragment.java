/*
 * Shows the branch's outsourced-delivery setting as a switch with a matching description text and
 * colour. Each toggle changes the Branch object in place, redraws the UI and sends the whole
 * branch to BranchService.updateBranch, whose callback does nothing with the reply.
 */
package com.norlarex.orderconfirmation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.selnenix.core.model.Branch;
import com.selnenix.core.service.BranchService;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.databinding.FragmentDeliveryManagementBinding;

public class DeliveryManagementFragment extends BaseFragment {

	private FragmentDeliveryManagementBinding binding;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentDeliveryManagementBinding.inflate(inflater, container, false);

		// This one instance is captured by the switch listener, so every toggle mutates and
		// re-sends the same object.
		Branch branch = App.getPrefs().getBranch();
		updateUI(branch);

		binding.outsourceDeliverySwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
			branch.setOutsourcedDelivery(isChecked);
			// updateUI calls setChecked with the value the switch already holds, and a
			// CompoundButton only notifies its listener on an actual change, so this does not
			// loop.
			updateUI(branch);

			BranchService.updateBranch(updatedBranch -> {

			}, branch);
		});

		return binding.getRoot();
	}

	private void updateUI(Branch branch) {
		if (branch.isOutsourcedDelivery()) {
			binding.outsourceDeliverySwitchCompat.setChecked(true);
			binding.tvDescription.setText(R.string.on);
			binding.tvDescription.setTextColor(ContextCompat.getColor(requireContext(), R.color.green));
		} else {
			binding.outsourceDeliverySwitchCompat.setChecked(false);
			binding.tvDescription.setText(R.string.outsource_delivery_msg);
			binding.tvDescription.setTextColor(ContextCompat.getColor(requireContext(), R.color.bg_edittext));
		}
	}
}
