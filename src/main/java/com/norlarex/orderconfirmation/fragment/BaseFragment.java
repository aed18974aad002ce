/*
 * Abstract base for screen fragments. onViewCreated registers a one-shot listener on the host
 * window so that subclasses can override onLayout to run code once after the views are measured.
 * It also offers keyboard hiding and toast helpers that do nothing when the fragment is detached.
 */
package com.norlarex.orderconfirmation.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {


	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		final Activity activity = getActivity();

		// The listener removes itself before calling onLayout, so onLayout runs once per
		// onViewCreated rather than on every later layout pass.
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				onLayout();
			}
		};

		// Without a host activity no listener is registered, and onLayout is not called for this
		// view.
		if (activity != null) {
			activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
		}
	}

	/**
	 * Empty by default; it is called at most once after each view creation.
	 */
	protected void onLayout() {
		//override when it's needed
	}

	protected void hideKeyboard() {
		// The focused view's window token is used to hide the keyboard; with nothing focused the
		// keyboard is left as it is. requireActivity throws if the fragment is detached.
		View view = requireActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	protected void toast(String message) {
		// Nothing is shown for a null or empty message or a detached fragment.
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

}
