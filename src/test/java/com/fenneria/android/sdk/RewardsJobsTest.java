package com.fenneria.android.sdk;

import static com.fenneria.android.sdk.ApiService.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenneria.android.sdk.response.RewardsEligibilityResponse;
import com.welvolin.directdrive.R;

import org.junit.Test;

/** Error paths the rewards enrolment rests on, which the screen tests don't take. */
public class RewardsJobsTest extends JobTestBase {

    private static Intent nonPolicy(int request) {
        return job(request).putExtra(EXTRA_REWARDS_IS_POLICY_OWNER, false);
    }

    private static Intent policy(int request, String number, String effectiveDate) {
        return job(request).putExtra(EXTRA_POLICY_NUMBER, number).putExtra(EXTRA_EFFECTIVE_DATE, effectiveDate)
                .putExtra(EXTRA_POLICY_STATE, number.substring(0, 2));
    }

    private String status(Intent job) throws Exception {
        return send(job, RewardsEligibilityResponse.class).data.getString("eligibility_status");
    }

    @Test
    public void aPolicyWithAnotherEffectiveDateIsNotLinked() throws Exception {
        RewardsEligibilityResponse res = send(policy(REQUEST_REWARDS_ELIGIBILITY, "FL7301925", "3/8/2015"),
                RewardsEligibilityResponse.class);

        assertEquals("Entered policy effective date doesn't match actual policy effective date", error(res));
    }

    @Test
    public void aPhoneEnrolledUnderAnotherAccountCannotEnrolAgain() throws Exception {
        status(nonPolicy(REQUEST_REWARDS_ELIGIBILITY).putExtra(EXTRA_REWARDS_RESERVE_SLOT, true));
        install(PHONE_A);

        RewardsEligibilityResponse res = send(nonPolicy(REQUEST_REWARDS_ELIGIBILITY), RewardsEligibilityResponse.class);

        assertEquals(app.getString(R.string.non_policy_exception_device_associated), error(res));
    }
}
