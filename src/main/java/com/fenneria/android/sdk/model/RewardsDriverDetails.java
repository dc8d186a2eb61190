/*
 * Driver with a name, an active flag and detail entries; the Details fields are package-private,
 * so only code in this package can read them.
 */
package com.fenneria.android.sdk.model;

import java.util.List;

public class RewardsDriverDetails {
    public int id;
    public String firstName;
    public String lastName;
    public boolean active;
    public List<Details> details;

    static public final class Details {
        int driverDetailsId;
        String driverDetailsKeyId;
        int driverId;
        String value;
    }
}
