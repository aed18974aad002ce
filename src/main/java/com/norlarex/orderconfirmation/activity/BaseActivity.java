package com.norlarex.orderconfirmation.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.norlarex.orderconfirmation.ui.auth.AuthActivity;

/**
 * Base of the app's activities: moves between the sign-in and the main screen, each time finishing
 * the activity it leaves.
 */
public abstract class BaseActivity extends AppCompatActivity {

	protected void startAuthActivity() {
		startActivity(new Intent(this, AuthActivity.class));
		finish();
	}

	protected void startMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Gives the drawer's menu list the top margin and, once laid out, a bottom margin of the height of
	 * the view with bottomViewId, so that the last items do not sit under that footer view.
	 */
	protected void setNavRecyclerMargins(NavigationView navigationView, int topMargin, @IdRes int bottomViewId) {
		View menuView = navigationView.getChildAt(0);
		View bottomView = navigationView.findViewById(bottomViewId);
		bottomView.post(() -> {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) menuView.getLayoutParams();
			params.setMargins(params.leftMargin, topMargin, params.rightMargin, bottomView.getHeight());
			menuView.setLayoutParams(params);
		});
	}
}
