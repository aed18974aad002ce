/*
 * Extends DialogFragment so that showing and dismissing cope with a FragmentManager that is
 * destroyed or has already saved its state. It also gives subclasses toast, colour and money
 * helpers, and the Context-based ones do nothing when the dialog is detached.
 */
package com.norlarex.orderconfirmation.fragment;

import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.norlarex.orderconfirmation.utils.Util;

import java.math.BigDecimal;

public class BaseDialogFragment extends DialogFragment {

	@Override
	public void show(FragmentManager manager, String tag) {
		// Showing is skipped when the manager is destroyed or has saved its state, because
		// committing then throws IllegalStateException; in that case the dialog simply does not
		// appear.
		if (!manager.isDestroyed() && !manager.isStateSaved())
			super.show(manager, tag);
	}

	@Override
	public void showNow(FragmentManager manager, String tag) {
		if (!manager.isDestroyed() && !manager.isStateSaved()) {
			super.showNow(manager, tag);
		}
	}

	public void showAllowingStateLoss(FragmentManager manager, String tag) {
		// The transaction is committed with state loss, so this works after state is saved, but
		// the dialog may be lost on restore.
		manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalStateException e) {
			dismissAllowingStateLoss();
		}
	}

	protected void toast(String message) {
		if (getContext() == null || message == null || message.isEmpty())
			return;
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	protected void toast(int resString) {
		if (getContext() == null)
			return;
		Toast.makeText(getContext(), getContext().getString(resString),
				Toast.LENGTH_SHORT).show();
	}

	protected void toastLong(String message) {
		if (getContext() == null || message == null || message.isEmpty())
			return;
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}

	protected void toastLong(int resString) {
		if (getContext() == null)
			return;
		Toast.makeText(getContext(), getContext().getString(resString),
				Toast.LENGTH_LONG).show();
	}

	protected int getColor(int colorResId) {
		if (getContext() == null)
			return 0;
		return ContextCompat.getColor(getContext(), colorResId);
	}

	protected boolean notZero(BigDecimal number) {
		// Null counts as zero. compareTo treats 0.00 and 0 as equal, which equals() would not.
		if (number == null)
			return false;
		return number.compareTo(BigDecimal.ZERO) != 0;
	}

	protected String formatMoney(BigDecimal money) {
		// Null is formatted as zero. The amount passes through double, so very precise values can
		// be rounded before formatting.
		if (money == null) {
			money = BigDecimal.ZERO;
		}

		return Util.convertStringCurrencyFomatter(money.doubleValue());
	}

}
