/*
 * Nested data classes for a policy's rewards balance: policy totals and caps at the top level,
 * then a list of per-driver contributions, each with its driver, that driver's detail entries and
 * an account, and last the current reward month's dates and amount. None of the classes has any
 * logic, so every value arrives by direct field assignment.
 */
package com.fenneria.android.sdk.model;

import java.util.List;

public class RewardsBalance {
    public float totalAvailablePolicyBalance;
    public List<IndividualContribution> individualRewardContributions;
    public CurrentRewardMonth currentRewardMonth;
    public float monthlyCapPerDriver;
    public String policyType;
    public int maxCapPerDriver;
    public float totalPolicyEarningsWithoutRedemption;

    static public final class IndividualContribution {
        public Driver driver;
        public float totalContribution;
        public float monthlyContribution;
        public Account account;
        public float todayAmount;
        public float availableBalance;
        public float lastTripAmount;

        static public final class Driver {
            public String active;
            public int id;
            public List<Details> details;
            public String firstName;
            public String lastName;

            static public final class Details {
                public int id;
                public String driverDetailsKeyId;
                public int driverId;
                public String value;
            }
        }

        /**
         * No other Account is imported here, so Account inside IndividualContribution always means
         * this nested class, not the domain Account used elsewhere.
         */
        static public final class Account {
            public int accountStatusId;
            public List<String> birthDate;
            public String lastName;
            public String firstName;
            public String emailAddress;
            public int id;
        }
    }

    static public final class CurrentRewardMonth {
        public List<String> endDate;
        public List<String> startDate;
        public float amount;
    }

}
