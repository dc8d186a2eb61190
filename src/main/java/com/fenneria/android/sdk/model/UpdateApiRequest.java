/*
 * Request body holding friendship update keys and string bounds for a date range plus skip and max
 * paging values.
 */
package com.fenneria.android.sdk.model;

import java.util.List;

public class UpdateApiRequest {

    public List<String> friendshipUpdateKeys;
    public Bounds bounds;

    public static class Bounds {
        public String startDateTime;
        public String endDateTime;
        public String skip;
        public String max;
    }
}
