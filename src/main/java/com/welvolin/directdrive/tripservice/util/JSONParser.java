/*
 * Maps one trip JSON object from the server onto a ContentValues row with Z-prefixed columns. It
 * returns null, discarding everything gathered, when the score object is absent or its score field
 * cannot be read as a long. Speed and distance come from the analyzerOutputs nested in
 * analyzerExecutions, selected by analyzerOutputTypeId.
 */
package com.welvolin.directdrive.tripservice.util;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    public static ContentValues createZTripDetail(JSONObject jsonObject) {
        ContentValues contentValues = new ContentValues();

        // optLong yields 0 for a missing or unparsable field, so absent ids and times are stored
        // as 0.
        contentValues.put("ZTRIPID", jsonObject.optLong("id"));
        contentValues.put("ZSTARTTIME", jsonObject.optLong("startDateTime"));
        contentValues.put("ZENDTIME", jsonObject.optLong("endDateTime"));

        // Process the score object
        JSONObject scoreObject = jsonObject.optJSONObject("score");
        if (scoreObject != null) {

            JSONObject detailsObject = scoreObject.optJSONObject("details");
            if (detailsObject != null) {
                // These detail keys contain spaces and must match the server field names exactly;
                // missing ones are stored as 0.
                contentValues.put("ZHARDBRAKE", detailsObject.optLong("Hard Brake"));
                contentValues.put("ZTURNS", detailsObject.optLong("Turns"));
                contentValues.put("ZIMPACTHOURS", detailsObject.optLong("Impact Hours"));
            }

            try {
                // getLong throws when score is missing or not numeric, which the catch treats as a
                // trip not yet scored.
                contentValues.put("ZSCORE", scoreObject.getLong("score"));
            } catch (JSONException jex) {
                Log.w(JSONParser.class.getSimpleName(), "Score Not Ready - Dropping JSON");
                return null;
            }
            //this JSON field may be missing
            JSONArray analyzerExecutionsJsonArray = jsonObject.optJSONArray("analyzerExecutions");
            if (analyzerExecutionsJsonArray != null) {
                // Process the speed & distance objects
                for (int index = 0; index < analyzerExecutionsJsonArray.length(); index++) {
                    JSONObject analyzerExecutionsJsonObject = analyzerExecutionsJsonArray.optJSONObject(index);
                    if (analyzerExecutionsJsonObject != null) {
                        JSONArray analyzerOutputsJsonArray = analyzerExecutionsJsonObject.optJSONArray("analyzerOutputs");
                        for (int aoIndex = 0; analyzerOutputsJsonArray != null && aoIndex < analyzerOutputsJsonArray.length(); aoIndex++) {
                            JSONObject analyzerOutputsJsonObject = analyzerOutputsJsonArray.optJSONObject(aoIndex);

                            // optInt returns 0 when the type id is absent, a case that only logs;
                            // unknown ids are ignored.
                            final int analyzerOutputTypeId = analyzerOutputsJsonObject.optInt("analyzerOutputTypeId");

                            switch (analyzerOutputTypeId) {

                            case 0:
                            	Log.i(JSONParser.class.getSimpleName(), "No analyzerOutputTypeId in received JSON");
                            	break;
                            case 1:
                                // A missing value is stored as 1.0; if several outputs share type
                                // 1, the last one processed wins.
                                contentValues.put("ZSPEED", analyzerOutputsJsonObject.optDouble("value", 1.0f));
                                break;
                            case 2:
                                contentValues.put("ZDISTANCE", analyzerOutputsJsonObject.optDouble("value", 1.0f));
                                break;
                            }

                        }
                    }
                }
            }
        } else {
        	contentValues = null;
        }
        
        return contentValues;

    }
}
