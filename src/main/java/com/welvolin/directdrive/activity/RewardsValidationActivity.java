package com.welvolin.directdrive.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.persistence.Datastore;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Shows the policy validation animation while the rewards eligibility request runs. MainActivity
 * reaches the running instance through getInstance(): the datastore's animation flag is set only
 * while one exists. It is started for result with MainActivity's popup request code, so a
 * changed eligibility status closes it.
 */
public class RewardsValidationActivity extends RoboActivity {

	private static RewardsValidationActivity sInstance;

	@InjectView(R.id.rewards_validation_anim_frame)
	private ImageView mAnimationFrame;

	@InjectView(R.id.rew_validating_wait_text)
	private TextView mWaitText;

	@Inject
	private Datastore mDatastore;

	private long mStartTimeAnimation;

	public static RewardsValidationActivity getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rewards_validation);

		sInstance = this;
		mDatastore.setHideRewardsAnimation(true);
		((AnimationDrawable) mAnimationFrame.getDrawable()).start();
		mStartTimeAnimation = System.currentTimeMillis();
	}

	/**
	 * Epoch milliseconds at which the animation started.
	 */
	public long startTimeAnimation() {
		return mStartTimeAnimation;
	}

	/**
	 * Stops the animation and shows the note that validation takes a while.
	 */
	public void hideAnimation() {
		((AnimationDrawable) mAnimationFrame.getDrawable()).stop();
		mAnimationFrame.setVisibility(View.GONE);
		mWaitText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sInstance == this) {
			sInstance = null;
			mDatastore.setHideRewardsAnimation(false);
		}
	}
}
