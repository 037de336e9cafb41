package com.valtebex.bbcenglish.utilities;

import com.parse.ParseObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A Serializable copy of the string fields of a ParseObject, to hand a lesson to another screen.
 */
public class ParseProxyObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private HashMap<String, String> values = new HashMap<>();
    private String objectId;

    public ParseProxyObject(ParseObject object) {
        objectId = object.getObjectId();
        for (String key : object.keySet()) {
            if (object.get(key) instanceof String) {
                values.put(key, object.getString(key));
            }
        }
    }

    public String getString(String key) {
        return values.get(key);
    }

    public String getObjectId() {
        return objectId;
    }
}
