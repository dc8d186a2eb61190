package com.fenneria.android.sdk.domain;

import java.io.Serializable;

/**
 * Base class for data objects. They are Serializable, so a Parcelable one can write those it
 * holds.
 */
public class DomainObject implements Serializable {
}
