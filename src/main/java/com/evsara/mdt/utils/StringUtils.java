package com.evsara.mdt.utils;

import com.evsara.mdt.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Static helpers for parsing, field dumps, tag stripping and prefix checks.
 */
public class StringUtils {

    /*---------------------------------------------------------------------------------------------
     * Service APIs
     *--------------------------------------------------------------------------------------------*/
    public static int evaulate2intWithDefaultValue(String str, int defaultValue)
    {
        boolean isResultValid;
        
        // Only a non-empty run of digits parses: "42" gives 42, while null, "", "-5" or "4 2"
        // return defaultValue.
        if((str != null) && (str.length() > 0))
        {
            isResultValid = true;
            for(char c : str.toCharArray())
            {
                if(!Character.isDigit(c)) 
                {
                    isResultValid = false;
                    break;
                }
            }
            if(isResultValid)
            {
                // A digit string above 2147483647 passes the check, and parseInt then throws
                // NumberFormatException, so defaultValue is returned instead.
                try
                {
                    defaultValue = Integer.parseInt(str);
                }
                catch (NumberFormatException e)
                {
                    // out of int range: keep defaultValue
                }
            }
        }
        return defaultValue;
    }
    
    public static String getObjectToString(Class aClass, Object object)
    {
        StringBuilder s = new StringBuilder();
        // Lists only fields declared on aClass itself, not inherited ones, each as "name:value "
        // with a trailing space.
        Field[] cscFields = aClass.getDeclaredFields();
        for (Field f : cscFields) 
        {
            // Made accessible first so private fields can be read. A field that still fails is
            // logged and left out.
            f.setAccessible(true);
            if(!Modifier.isStatic(f.getModifiers()))
            {
                try 
                {
                    s.append(f.getName() + ":" + f.get(object) + " ");
                } 
                catch (IllegalAccessException e) 
                {
                    Logger.log(Logger.error, "exception:{}", e.getMessage());
                }    
            }    	
        }
        return s.toString();
    }
    
    public static String removeHTMLTagsFromString(String tagString)
    {
        // Each tag becomes a space so the text on both sides stays apart: "a<br>b" gives "a b".
        return tagString.replaceAll("<[^>]+>", " ");
    }
    
    /**
     * <p>
     * Check if a String starts with a specified prefix (optionally case insensitive).
     * </p>
     *
     * @see java.lang.String#startsWith(String)
     * @param str The String to check, may be null
     * @param prefix The prefix to find, may be null
     * @param ignoreCase indicates whether the compare should ignore case
     *  (case insensitive) or not.
     * @return <code>true</code> if the String starts with the prefix or
     *  both <code>null</code>
     */
    private static boolean startsWith(String str, String prefix, boolean ignoreCase) {
        // Both null counts as a match. Exactly one null never does.
        if (str == null || prefix == null) {
            return (str == null && prefix == null);
        }
        if (prefix.length() > str.length()) {
            return false;
        }
        return str.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
    
    /**
     * <p>
     * Check if a String starts with a specified prefix (optionally case insensitive).
     * </p>
     *
     * @see java.lang.String#startsWith(String)
     * @param str The String to check, may be null
     * @param prefix The prefix to find, may be null
     * @return <code>true</code> if the String starts, case insensitive, with
     *  the prefix or both <code>null</code>
     */
    public static boolean startsWithIgnoreCase(String str, String prefix) {
        return startsWith(str, prefix, true);
    }
}
