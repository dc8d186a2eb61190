/*
 * Shows a title-less notice on a transparent background. Its call button opens the dialer with the
 * number from the intent extra, and every way of closing it passes through finish, which sets the
 * result.
 */
package com.welvolin.directdrive.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvolin.directdrive.R;

/**
 * Dialog-style notice that the policy is not eligible for rewards, with a button that dials the
 * rewards call-direct number when one is given. Closing it returns "closed" as the result.
 */
public class RewardsPolicyIneligibleActivity extends Activity {

	public static final String EXTRA_CALL_DIRECT_NUMBER = "com.welvolin.directdrive.activity.RewardsPolicyIneligibilityActivity.EXTRA.CALL_DIRECT_NUMBER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because the framework rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Touches outside the notice do not dismiss it, so it closes only through the close button
		// or the back key.
		setFinishOnTouchOutside(false);

		setContentView(R.layout.rewards_policy_ineligible);

		((TextView) findViewById(R.id.policy_ineligible_text)).setText(R.string.dialog_policy_ineligible);

		final String callDirectNumber = getIntent().getStringExtra(EXTRA_CALL_DIRECT_NUMBER);
		View callDirectButton = findViewById(R.id.btn_call_direct);
		// With no number, the button is hidden and cannot be tapped.
		if (callDirectNumber == null) {
			callDirectButton.setVisibility(View.GONE);
		}
		callDirectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callDirectNumber)));
			}
		});

		findViewById(R.id.img_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		// Setting the result here covers both the close button and the back key, since the default
		// back handling also ends in finish.
		setResult(RESULT_OK, new Intent().putExtra("result", "closed"));
		super.finish();
	}
}
