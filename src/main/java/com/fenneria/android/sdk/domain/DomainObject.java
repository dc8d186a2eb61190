package com.fenneria.android.sdk.domain;

/**
 * Base class for data objects.
 */
public class DomainObject {
}
