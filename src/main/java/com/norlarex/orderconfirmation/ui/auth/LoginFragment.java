/*
 * Login form that validates the username and password, checks connectivity and asks the
 * activity-scoped AuthViewModel to authenticate. The onUser observer hands a non-null user to
 * AuthActivity.gotoMainActivity, or resets the sign-in button and shows an invalid-login toast.
 * The visible progress indicator doubles as a busy flag, so a second submission is ignored while a
 * request is running. It also toggles password visibility and scrolls the form up when the
 * password field is used.
 */
package com.norlarex.orderconfirmation.ui.auth;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.databinding.FragmentLoginBinding;
import com.norlarex.orderconfirmation.fragment.BaseFragment;
import com.norlarex.orderconfirmation.utils.CheckConnectInternet;

public class LoginFragment extends BaseFragment {
    private FragmentLoginBinding binding;
    private AuthViewModel viewModel;
    private CheckConnectInternet checkConnectInternet;
    private Typeface poppinsRegular;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = FragmentLoginBinding.inflate(inflater, null, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AuthActivity activity = (AuthActivity) requireActivity();
        // Scoped to the activity rather than the fragment, so AuthActivity shares the same
        // LiveData.
        viewModel = new ViewModelProvider(activity).get(AuthViewModel.class);
        viewModel.onUser.observe(getViewLifecycleOwner(), user -> {
            if (user != null) {
                activity.gotoMainActivity(user);
            } else {
                binding.progress.hide();
                binding.signin.setText(R.string.sign_in);
                toast(R.string.login_invalid);
            }
        });

        checkConnectInternet = new CheckConnectInternet(getContext());
        this.poppinsRegular = ResourcesCompat.getFont(requireContext(), R.font.poppins_regular);

        binding.passwordToggle.setOnClickListener(v -> {
            // Only the exact plain-text type counts as visible; any other type, including the
            // masked text-password type, switches to visible, so the first tap on a masked field
            // reveals it.
            if (binding.password.getInputType() == InputType.TYPE_CLASS_TEXT) {
                binding.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                binding.passwordToggle.setImageResource(R.drawable.ic_eye_closed);
            } else {
                binding.password.setInputType(InputType.TYPE_CLASS_TEXT);
                binding.passwordToggle.setImageResource(R.drawable.ic_eye_open);
            }

            // Changing the input type resets the cursor, so it is moved back to the end, and the
            // font is reapplied because switching to a password type can change it.
            binding.password.setSelection(binding.password.getText().length());
            binding.password.setTypeface(poppinsRegular);
        });
        binding.password.setTypeface(poppinsRegular);

        View.OnFocusChangeListener listener = (v, hasFocus) -> {
            if (hasFocus) hideWarnings();
            // Focusing the password field also runs its click listener, which scrolls the form.
            if (hasFocus && v == binding.password) binding.password.performClick();
        };

        binding.username.setOnFocusChangeListener(listener);
        binding.password.setOnFocusChangeListener(listener);

        binding.password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateAndLogin();
                return true;
            }

            return false;
        });

        binding.password.setOnClickListener(v -> {
            // Waits 100 ms, then scrolls far down; the scroll view clamps 3000 to its bottom edge.
            binding.scrollView.postDelayed(() -> binding.scrollView.smoothScrollTo(0, 3000), 100L);
        });

        binding.signin.setOnClickListener(v -> validateAndLogin());
    }

    private void validateAndLogin() {
        // A showing progress indicator means a request is still in flight.
        if (binding.progress.isShown()) return;
        hideKeyboard();
        hideWarnings();

        // Both values are trimmed, so whitespace-only input counts as empty and the password is
        // sent without surrounding spaces.
        String username = binding.username.getText().toString().trim();
        String password = binding.password.getText().toString().trim();

        boolean isValid = true;

        // Both checks run before returning, so both warnings can show at once.
        if (username.isEmpty()) {
            binding.usernameWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }

        if (password.isEmpty()) {
            binding.passwordWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }

        if (!isValid) return;

        if (checkConnectInternet.available()) {
            binding.progress.show();
            binding.signin.setText("");// hides the label while loading
            viewModel.authenticateUser(username, password);
        } else {
            toast(R.string.toast_not_connected_to_internet);
        }
    }

    private void hideWarnings() {
        binding.usernameWarning.setVisibility(View.GONE);
        binding.passwordWarning.setVisibility(View.GONE);
    }

}
