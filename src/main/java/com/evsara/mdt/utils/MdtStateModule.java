/*
 * Keeps typed values in a String-to-Object map, including entries under the three key constants
 * declared here. Each put overwrites the old value, logs a warning when the key already held a
 * non-null value, and logs a trace of the new one. Each get returns the stored value only if it
 * has exactly the requested boxed type, and otherwise returns the caller's default.
 */
package com.evsara.mdt.utils;

import com.evsara.mdt.logger.Logger;

import java.util.HashMap;

/*
    A barebones, general-use preservation class
 */

public class MdtStateModule {
    /**
     * Package-private; with the map constructor it is the caller's own map, so changes made
     * outside show up here and the reverse.
     */
    HashMap<String, Object> stateDictionary;
    public static final String TestMgr_CurrentTestId_Key = "TestMgr_CurrentTestId_Key";
    public static final String TestMgr_CurrentAccessCode_Key = "TestMgr_CurrentAccessCode_Key";
    public static final String TestMgr_CurrentExecutionQueueIndex_Key =
            "TestMgr_CurrentExecutionQueueIndex_Key";

    public MdtStateModule() {
        stateDictionary = new HashMap<>();
    }

    /**
     * The given map is used as is, not copied; passing null makes every later get or put throw a
     * NullPointerException.
     */
    public MdtStateModule(HashMap<String, Object> stateDictionary) {
        this.stateDictionary = stateDictionary;
    }

    public boolean getBoolean(String key, boolean defaultvalue) {
        boolean returnval = defaultvalue;
        Object obj = stateDictionary.get(key);
        // Types must match exactly: putInt stores an Integer, so getLong on that key returns the
        // default rather than widening.
        if ((obj != null) && (obj instanceof Boolean)) {
            returnval = ((Boolean) obj).booleanValue();
        }
        return returnval;
    }

    public float getFloat(String key, float defaultvalue) {
        float returnval = defaultvalue;
        Object obj = stateDictionary.get(key);
        if ((obj != null) && (obj instanceof Float)) {
            returnval = ((Float) obj).floatValue();
        }
        return returnval;
    }

    public int getInt(String key, int defaultvalue) {
        int returnval = defaultvalue;
        Object obj = stateDictionary.get(key);
        if ((obj != null) && (obj instanceof Integer)) {
            returnval = ((Integer) obj).intValue();
        }
        return returnval;
    }

    public long getLong(String key, long defaultvalue) {
        long returnval = defaultvalue;
        Object obj = stateDictionary.get(key);
        if ((obj != null) && (obj instanceof Long)) {
            returnval = ((Long) obj).longValue();
        }
        return returnval;
    }

    /**
     * Returns the live map, so editing it changes this module's state directly.
     */
    public HashMap<String, Object> getStateDictionary() {
        return stateDictionary;
    }

    public String getString(String key, String defaultvalue) {
        String returnval = defaultvalue;
        Object obj = stateDictionary.get(key);
        if ((obj != null) && (obj instanceof String)) {
            returnval = (String) obj;
        }
        return returnval;
    }

    public void putBoolean(String key, boolean value) {
        // A key mapped to null, as after putString with null, raises no warning and reads back as
        // the default.
        if (stateDictionary.get(key) != null) {
            Logger.log(Logger.warn, "key value pair already exists for key:{}", key);
        }
        stateDictionary.put(key, value);
        Logger.log(Logger.trace, "preserving:{} of value:{}", key, value);
    }

    public void putFloat(String key, float value) {
        if (stateDictionary.get(key) != null) {
            Logger.log(Logger.warn, "key value pair already exists for key:{}", key);
        }
        stateDictionary.put(key, value);
        Logger.log(Logger.trace, "preserving:{} of value:{}", key, value);
    }

    public void putInt(String key, int value) {
        if (stateDictionary.get(key) != null) {
            Logger.log(Logger.warn, "key value pair already exists for key:{}", key);
        }
        stateDictionary.put(key, value);
        Logger.log(Logger.trace, "preserving:{} of value:{}", key, value);
    }

    public void putLong(String key, long value) {
        if (stateDictionary.get(key) != null) {
            Logger.log(Logger.warn, "key value pair already exists for key:{}", key);
        }
        stateDictionary.put(key, value);
        Logger.log(Logger.trace, "preserving:{} of value:{}", key, value);
    }

    public void putString(String key, String value) {
        if (stateDictionary.get(key) != null) {
            Logger.log(Logger.warn, "key value pair already exists for key:{}", key);
        }
        stateDictionary.put(key, value);
        Logger.log(Logger.trace, "preserving:{} of value:{}", key, value);
    }

    @Override
    public String toString() {
        // Relies on HashMap.toString, so entries print as key=value in no fixed order.
        return String.format("stateDictionary:[%s]", stateDictionary);
    }
}
