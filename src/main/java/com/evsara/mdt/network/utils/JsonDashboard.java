/*
 * Base for models filled from JSON responses: it keeps a map for values whose keys match no field,
 * and its setValues versions do nothing or only log a warning, while JsonDashboardScoringETA
 * overrides setValues(String) to do the parsing. Copying goes through clone, which gives the copy
 * its own map holding the same value objects.
 */
package com.evsara.mdt.network.utils;

import com.evsara.mdt.logger.Logger;

import java.util.HashMap;

public class JsonDashboard implements Cloneable
{

    private HashMap<String, Object> undefinedKeysValues;

    public JsonDashboard()
    {
        setUndefinedKeysValues(new HashMap<String, Object>());
    }

    @Override
    public Object clone()
    {
        Object clone = null;
        try {
            // Object.clone copies fields shallowly, so without the step below both objects would
            // share one map.
            clone = super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }

        // A map set to null stays null in the clone.
        if (undefinedKeysValues != null)
        {
            HashMap<String, Object> newHashMap = new HashMap<String, Object>(undefinedKeysValues.size());
            for (String key : undefinedKeysValues.keySet())
            {
                newHashMap.put(key, undefinedKeysValues.get(key));
            }
            ((JsonDashboard) clone).setUndefinedKeysValues(newHashMap);
        }
        return clone;
    }

    public JsonDashboard copy()
    {
        JsonDashboard instance = (JsonDashboard) clone();
        return instance;
    }

    public HashMap getUndefinedKeysValues()
    {
        return this.undefinedKeysValues;
    }

    public void setUndefinedKeysValues(HashMap undefinedKeysValuesHashMap)
    {
        undefinedKeysValues = undefinedKeysValuesHashMap;
    }

    public void setValueForUndefinedKey(Object value, String key)
    {
        Logger.log(Logger.warn, "undefined key: {} found ... storing in undefinedKeysValues dictionary", key);
        // Writes into the live map returned above, and after setUndefinedKeysValues(null) this
        // throws NullPointerException.
        getUndefinedKeysValues().put(key, value);
    }

    public void setValues(HashMap values)
    {

    }

    public void setValues(String json)
    {
        Logger.log(Logger.warn, "unexpected call to setValues with json string:{}", json);
    }
}
