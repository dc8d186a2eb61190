/*
 * Runs rewards enrolment from one form, showing the half picked by whether the datastore marks the
 * user as non-policy. A non-policy user only accepts the terms; the request then goes out at once,
 * under the main activity's loading animation. A policy user must also pass validatePolicy. The
 * number, date and derived state are stored first, then the validation screen is started for
 * result on the host activity, and only then is the request sent, reading those stored values
 * back.
 */
package com.welvolin.directdrive.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.activity.RewardsValidationActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.Log;
import com.welvolin.directdrive.util.RewardsHelper;
import com.doomonafireball.betterpickers.datepicker.DatePickerBuilder;
import com.doomonafireball.betterpickers.datepicker.DatePickerDialogFragment;
import com.fenneria.android.sdk.ApiService;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Rewards enrolment: the user accepts the terms and, as a policy customer, enters the policy
 * number and effective date. Sends REQUEST_REWARDS_ELIGIBILITY; MainActivity picks the next
 * screen from the answer.
 */
public class RewardsActivationFragment extends RoboSherlockFragment implements DatePickerDialogFragment.DatePickerDialogHandler {

    private static final String TAG = RewardsActivationFragment.class.getSimpleName();
    /**
     * MainActivity closes an activity started with this request code when the status changes.
     */
    private static final int REWARD_POPUP_ACTIVITY = 101;

    @InjectView(R.id.policy_container) private View mPolicyContainer;
    @InjectView(R.id.non_policy_container) private View mNonPolicyContainer;
    @InjectView(R.id.policy_number_field) private TextView mPolicyNum;
    @InjectView(R.id.confirm_policy_number_field) private TextView mConfirmPolicyNum;
    @InjectView(R.id.effective_date) private TextView mEffectiveDateField;
    @InjectView(R.id.accept_checkbox_isCustomer) private CheckBox mAcceptPolicyTerms;
    @InjectView(R.id.accept_checkbox) private CheckBox mAcceptNonPolicyTerms;
    @InjectView(R.id.dont_know_policy_btn) private View mDontKnowPolicyBtn;
    @InjectView(R.id.register_rewards_btn) private View mRegisterBtn;

    @Inject private Datastore mDatastore;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setTitleText(getResources().getString(R.string.rewards_title_registration));
        return inflater.inflate(R.layout.rewards_activation, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Computed once per view. The register listener captures it, so the terms box it checks
        // and the kind of request it sends match the container shown here.
        final boolean nonPolicy = RewardsHelper.checkIfNonPolicy(mDatastore);
        mPolicyContainer.setVisibility(nonPolicy ? View.GONE : View.VISIBLE);
        mNonPolicyContainer.setVisibility(nonPolicy ? View.VISIBLE : View.GONE);

        // Both policy fields are prefilled from the same stored number, so a previously saved
        // number passes the match check without retyping.
        mPolicyNum.setText(mDatastore.getRewardsPolicyNum());
        mConfirmPolicyNum.setText(mDatastore.getRewardsPolicyNum());
        mEffectiveDateField.setText(mDatastore.getRewardsEffectiveDate());

        mEffectiveDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Setting this fragment as the target routes the chosen date to onDialogDateSet
                // through the DatePickerDialogHandler interface.
                new DatePickerBuilder()
                        .setFragmentManager(getChildFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment)
                        .setTargetFragment(RewardsActivationFragment.this)
                        .show();
            }
        });

        mDontKnowPolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mDatastore.getRewardsCallDirectNumber())));
            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only the terms box of the visible container counts; the hidden box's state is
                // ignored.
                final CheckBox terms = nonPolicy ? mAcceptNonPolicyTerms : mAcceptPolicyTerms;
                if (!terms.isChecked()) {
                    // A CheckBox is a TextView, so it can show the same error marker as the input
                    // fields.
                    terms.setError(getResources().getString(R.string.accept_terms_error));
                    terms.requestFocus();
                    return;
                }
                if (nonPolicy) {
                    getRewardsEligibility(false);
                } else if (validatePolicy()) {
                    // The order matters: getRewardsEligibility reads the number, date and state
                    // back from the datastore, not from the fields.
                    savePolicyDetails();
                    mDatastore.setRewardsActivationStartTime(System.currentTimeMillis());
                    mDatastore.setRewardsPolicyValidationRequested(true);
                    // Started through the host activity rather than the fragment, so the result
                    // and request code 101 go to MainActivity.
                    getActivity().startActivityForResult(new Intent(getActivity(), RewardsValidationActivity.class), REWARD_POPUP_ACTIVITY);
                    getRewardsEligibility(true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ApsalarHelper.initializeApsalarEventTimer();
    }

    /**
     * Builds month/day/year without leading zeros: month index 2 and day 5 give "3/5/" followed by
     * the year.
     */
    @Override
    public void onDialogDateSet(final int reference, final int year, final int monthOfYear, final int dayOfMonth) {
        // The picker's month is zero-based.
        mEffectiveDateField.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
        // Clears any earlier missing-date error once a date is chosen.
        mEffectiveDateField.setError(null);
    }

    /**
     * Marks the first field in screen order that is empty or does not match.
     */
    private boolean validatePolicy() {
        TextView field = null;
        String message = null;
        // The two-character minimum also guarantees that substring(0, 2) in savePolicyDetails
        // cannot fail, since that method runs only after this check passes.
        if (mPolicyNum.getText().length() < 2) {
            field = mPolicyNum;
            message = "Please enter policy number";
        } else if (!mPolicyNum.getText().toString().equalsIgnoreCase(mConfirmPolicyNum.getText().toString())) {
            field = mConfirmPolicyNum;
            message = "Policy does not match";
        } else if (mEffectiveDateField.getText().length() == 0) {
            field = mEffectiveDateField;
            message = "Enter policy effective date";
        }
        if (field != null) {
            field.setError(message);
            field.requestFocus();
        }
        // True only when no check failed. Only one field gets an error per call, even when several
        // are wrong.
        return field == null;
    }

    private void savePolicyDetails() {
        mDatastore.setRewardsPolicyNum(mPolicyNum.getText().toString());
        mDatastore.setRewardsEffectiveDate(mEffectiveDateField.getText().toString());
        // The state is the first two characters of the number as typed; for example, "AB1234"
        // gives "AB".
        mDatastore.setRewardsPolicyState(mPolicyNum.getText().toString().substring(0, 2));
    }

    /**
     * Sends the eligibility request with the terms accepted; a policy owner also sends the policy
     * number, its effective date and the state taken from its first two characters.
     */
    private void getRewardsEligibility(boolean isPolicyOwner) {
        Log.d(TAG, "getRewardsEligibility() policy owner: " + isPolicyOwner);
        // A policy owner already has the validation screen open, so only the non-policy path
        // starts the main activity's animation.
        if (!isPolicyOwner) {
            ((MainActivity) getActivity()).loadAnimation();
        }
        final Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra(ApiService.EXTRA_REQUEST, ApiService.REQUEST_REWARDS_ELIGIBILITY);
        intent.putExtra(ApiService.EXTRA_REWARDS_IS_POLICY_OWNER, isPolicyOwner);
        if (isPolicyOwner) {
            intent.putExtra(ApiService.EXTRA_POLICY_NUMBER, mDatastore.getRewardsPolicyNum());
            intent.putExtra(ApiService.EXTRA_EFFECTIVE_DATE, mDatastore.getRewardsEffectiveDate());
            intent.putExtra(ApiService.EXTRA_POLICY_STATE, mDatastore.getRewardsPolicyState());
        }
        getActivity().startService(intent);
    }

    public static boolean allowBackPressedToHome() {
        return true;
    }
}
