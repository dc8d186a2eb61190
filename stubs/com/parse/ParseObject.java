package com.parse;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Parse object: it keeps its fields, and a save writes them to logcat instead of
 * the Parse cloud, which can't be reached here.
 */
public class ParseObject {

    private final String className;
    final Map<String, Object> fields = new HashMap<String, Object>();

    public ParseObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public void saveInBackground() {
        Log.i("Parse", "saved " + className + " " + fields);
    }
}
