package com.fenneria.android.sdk.model;

/**
 * One row of a trip's point breakdown: the category label and its points.
 */
public class TripDetail {

    private String name;
    private int value;

    public TripDetail(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
