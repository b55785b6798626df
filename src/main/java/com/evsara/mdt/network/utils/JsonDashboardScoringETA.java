/*
 * Holds a scoring ETA dashboard response: visibility, a TIN, a queue state and three time values.
 * setValues parses the JSON text with Gson and writes each key into the declared field of the same
 * name through reflection, so JSON keys must match the snake_case field names exactly. Copies come
 * from the inherited clone, which duplicates these primitives and the state reference and gives
 * the copy its own undefined-keys map.
 */
package com.evsara.mdt.network.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evsara.mdt.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

public class JsonDashboardScoringETA extends JsonDashboard
{
    // status values
    public static final String CURRENT_STATE_not_queued = "not_queued";
    public static final String CURRENT_STATE_queued = "queued";
    public static final String CURRENT_STATE_grading = "grading";
    public static final String CURRENT_STATE_complete = "complete";

    private boolean is_visible;
    private long tin;
    /**
     * Public and unchecked: setValues stores whatever string the JSON holds, not only the
     * CURRENT_STATE values above.
     */
    public String current_state;
    private int queueing_time;
    private int grading_time;
    private int total_time;


    /**
     * The three times start at -1 and tin at 0 until a response sets them, and is_visible keeps
     * Java's default of false.
     */
    public JsonDashboardScoringETA()
    {
        super();
        setTin(0);
        setCurrentState("");
        setQueueingTime(-1);
        setGradingTime(-1);
        setTotalTime(-1);
    }

    @Override
    public Object clone()
    {
        return super.clone();
    }

    public String getCurrentState()
    {
        return this.current_state;
    }

    public int getGradingTime()
    {
        return this.grading_time;
    }

    public boolean getIsVisible()
    {
        return this.is_visible;
    }

    public int getQueueingTime()
    {
        return this.queueing_time;
    }

    public long getTin()
    {
        return this.tin;
    }

    public int getTotalTime()
    {
        return this.total_time;
    }

    public void setCurrentState(String currentState)
    {
        this.current_state = currentState;
    }

    public void setGradingTime(int gradingTime)
    {
        this.grading_time = gradingTime;
    }

    public void setIsVisible(boolean isVibile)
    {
        this.is_visible = isVibile;
    }

    public void setQueueingTime(int queueingTime)
    {
        this.queueing_time = queueingTime;
    }

    public void setTin(long tinVal)
    {
        this.tin = tinVal;
    }

    public void setTotalTime(int testTimeInSecond)
    {
        this.total_time = testTimeInSecond;
    }

    // fills the declared fields named by the json keys via reflection
    @Override
    public void setValues(String json)
    {
        Logger.log(Logger.debug, "parsing response:{}", json);
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        // An empty body parses to null, and then every field keeps its current value.
        if (jsonObject == null) return;

        for (Map.Entry<String, JsonElement> el: jsonObject.entrySet())
        {
            String key = el.getKey();

            try
            {
                Logger.log(Logger.trace, "de-serializing field:{}", key);
                // Looks only at fields declared by the runtime class itself, so the inherited
                // undefinedKeysValues is not reachable. A key with no matching field lands in the
                // NoSuchFieldException branch and is dropped, not added to the undefined-keys map.
                Field field = getClass().getDeclaredField(key);
                field.setAccessible(true);
                Type type = field.getGenericType();
                // Gson converts the element to the field's type, e.g. "queueing_time": 30 becomes
                // Integer 30, which field.set unboxes into the int. A value Gson cannot convert,
                // such as "abc" for an int, throws an unchecked exception that leaves setValues
                // with the earlier keys already applied.
                Object obj = gson.fromJson(el.getValue(), type);

                // A JSON null cannot go into a primitive field, so that field keeps its current value.
                if (obj != null || !field.getType().isPrimitive())
                {
                    field.set(this, obj);
                }
            }
            catch (NoSuchFieldException nsfExc)
            {
                Logger.log(Logger.warn, "nsfExc exception, field:{} not found ... ignoring", nsfExc.getMessage());
            }
            catch (IllegalAccessException iaExc)
            {
                Logger.log(Logger.warn, "iaExc exception {}, ignoring", iaExc.getMessage());
            }
        }

        Logger.log(Logger.debug, "parsing completed");
    }

    @Override
    public String toString()
    {
        String retval = String.format(Locale.US, " tin:%d is_visible:%b current_state:%s queueing_time:%d grading_time:%d total_time:%d",
                getTin(), getIsVisible(), getCurrentState(), getQueueingTime(), getGradingTime(), getTotalTime());
        return retval;
    }

    @Override
    public JsonDashboardScoringETA copy()
    {
        // The cast holds because Object.clone returns an object of the runtime class.
        JsonDashboardScoringETA instance = (JsonDashboardScoringETA) super.copy();
        return instance;
    }
}
