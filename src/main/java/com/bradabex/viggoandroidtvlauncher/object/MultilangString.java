/*
 * Stores text that is either a single plain value or a map from locale codes to translations, all
 * in one untyped field. Only the exact classes LinkedHashMap, HashMap and Gson's LinkedTreeMap are
 * treated as maps, because the checks compare getClass() rather than using instanceof. Lookups try
 * an exact case-insensitive key, then a two-letter prefix match, then the default locale from
 * MultilangUtils. addLocalizedTextValue turns a plain value into a HashMap before adding entries,
 * so a caller can start with one string and add translations later.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import android.content.Context;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultilangString implements Serializable
{
    private static final long serialVersionUID = -3554385605859666537L;

    /**
     * Null, a plain value (a String, a boxed Integer or any object rendered with toString), or a
     * locale-to-text map; its runtime class decides which path every method takes.
     */
    private Object values;
    
    public MultilangString() {

    }

    public MultilangString(String value) {
        setValues(value);
    }

    /**
     * The int is boxed as an Integer, which every method treats as a plain value and renders with
     * toString.
     */
    public MultilangString(int value) {
        setValues(value);
    }

    public void setValues(Object values)
    {
        this.values = values;
    }
    
    public Object getValues()
    {
        return values;
    }
    
    /**
     * Returns an empty string when values is null or the system locale is empty. A plain value is
     * returned through toString, whatever the locale. For a map, the three-step lookup runs for
     * the system locale; if it yields nothing, it runs again for "en". Example: with
     * {"en":"Hello","de":"Hallo"} and locale "de_DE", the exact key misses, and the prefix "de"
     * matches the key "de", giving "Hallo".
     */
    public String getLocalizedText(Context context)
    {
        String locale;
        if(getValues() != null)
        {
            locale = MultilangUtils.INSTANCE.getSystemLocale(context);
            
            if(StringUtilities.isNullOrEmpty(locale))
            {
                return "";
            }
            else
            {
                // The successful lookup is computed twice, once for the test and once for the
                // return; both calls read the map without changing it.
                if ( getValues().getClass() == LinkedHashMap.class || getValues().getClass() == HashMap.class ||getValues().getClass() == LinkedTreeMap.class )
                {
                    if(StringUtilities.isNullOrEmpty(getLocalizedTextValue(locale, context)))
                    {
                        return getLocalizedTextValue("en", context);
                    }
                    else
                    {
                        return getLocalizedTextValue(locale, context);
                    }
                }
                else
                {
                    return getValues().toString();
                }
            }
        }
        else
        {
            return "";
        }

    }

    /**
     * Returns a two-element array: the text and the locale code it is reported under. Unlike the
     * other methods, only LinkedHashMap counts as a map here, so a HashMap (the kind
     * addLocalizedTextValue creates) or a LinkedTreeMap falls to the else branch. That branch
     * returns its toString with an empty code.
     */
    public String[] getLocalizedTextValueWithLocale(String locale, Context context)
    {
        String value;

        if(getValues().getClass() == LinkedHashMap.class) {
            value = getLocalizedTextValueByLanguageCode(locale);
            if (!StringUtilities.isNullOrEmpty(value)) {
                return new String[]{value , locale};
            }
            value = getLocalizedTextValueByNotFullyDefinedLanguageCode(locale);
            // A prefix match still reports the requested locale, not the key that actually
            // matched.
            if (!StringUtilities.isNullOrEmpty(value)) {
                return new String[]{value , locale};
            }
            // Reports the default locale code even when no key contains its prefix and the text
            // comes back empty.
            return new String[]{getLocalizedTextValueByNotFullyDefinedLanguageCode(MultilangUtils.INSTANCE.getDefaultBradabexLocaleIsoCode(context)), MultilangUtils.INSTANCE.getDefaultBradabexLocaleIsoCode(context)};
        }
        else {
            return new String[]{getValues().toString(), ""};
        }
    }

    /**
     * Runs the three lookups in order and returns the first non-empty result: exact key, then the
     * locale's two-letter prefix, then the prefix of the default locale code. If values is not a
     * map, the first lookup's cast fails and its catch returns values.toString() instead.
     */
    public String getLocalizedTextValue(String locale, Context context) {
        String value = getLocalizedTextValueByLanguageCode(locale);
        if (!StringUtilities.isNullOrEmpty(value)) {
            return value;
        }
        value = getLocalizedTextValueByNotFullyDefinedLanguageCode(locale);
        if (!StringUtilities.isNullOrEmpty(value)) {
            return value;
        }
        // Can still return an empty string when no key contains the default locale's prefix.
        return getLocalizedTextValueByNotFullyDefinedLanguageCode(MultilangUtils.INSTANCE.getDefaultBradabexLocaleIsoCode(context));
    }

    /**
     * Sets one translation. With null values, a new HashMap is created. With a plain value, the
     * old text moves into a new HashMap under "en" before the new entry is added. An existing map
     * is changed in place. Example: "Hi" plus ("de","Hallo") gives {"en":"Hi","de":"Hallo"}. A
     * repeated locale replaces its earlier text, and adding "en" to a plain value overwrites the
     * text that was just moved there.
     */
    public void addLocalizedTextValue(String locale, String value)
    {
        Log.i("MultilangString", "langCode = "+locale+", value = "+value);
        if(getValues() == null)
        {
            values = new HashMap<String, String>();
            ((HashMap<String, String>)values).put(locale, value);
        }
        else if(getValues().getClass() != LinkedHashMap.class && getValues().getClass() != HashMap.class &&getValues().getClass() != LinkedTreeMap.class)
        {
            Log.i("MultilangString", "valuesclass ="+values.getClass().getSimpleName());
            // A plain value is kept as the English text
            String text = getValues().toString();
            values = new HashMap<String, String>();
            ((HashMap<String, String>)values).put("en", text);
            ((HashMap<String, String>)values).put(locale, value);
        }
        else
        {
            Log.i("MultilangString", "valuesclass ="+values.getClass().getSimpleName());
            Map<String, String> valuesMap = (Map<String, String>)getValues();
            // Puts into the same map object, so any other holder of that map sees the change;
            // setValues then reassigns the same reference.
            valuesMap.put(locale, value);
            setValues(valuesMap);
        }
        Log.i("MultilangString", "values = "+values.toString());
    }

    /**
     * Returns true when the map has a key equal to the locale ignoring case. Otherwise, including
     * for plain or null values, the result depends only on whether the locale text contains "en".
     * Example: a plain String with "en_GB" gives true, and with "fr" gives false.
     */
    public boolean isHasValue(String locale)
    {
        Log.i("MultilangString", " values = " + getValues() );
        try {
            if (getValues() != null && (getValues().getClass() == LinkedHashMap.class || getValues().getClass() == LinkedTreeMap.class || getValues().getClass() == HashMap.class)) {
                for (Map.Entry<String, String> item : ((Map<String, String>) getValues()).entrySet()) {
                    if (item.getKey().equalsIgnoreCase(locale)) {
                        return true;
                    }
                }
            }
        }
            catch(Exception e)
            {
                Log.e("TranslationService", "isHasValue error: "+String.valueOf(getValues().getClass()));
                e.printStackTrace();
            }
        // Also reached after an exception in the loop, which is logged and otherwise ignored.
        return locale.contains("en");
    }

    /**
     * Returns the value of the first key equal to the locale ignoring case, even when that value
     * is empty, so callers move on to the prefix lookup. Returns an empty string on a miss. If
     * values is not a map, the failed cast is caught and values.toString() is returned.
     */
    private String getLocalizedTextValueByLanguageCode(String locale){
        try {
            for (Map.Entry<String, String> item : ((Map<String, String>) getValues()).entrySet()) {
                if (item.getKey().equalsIgnoreCase(locale)) {
                    return item.getValue();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Calling toString on a null values here throws from inside the catch, so a null
            // values is not handled by this method.
            return getValues().toString();
        }
        return "";
    }

    // Matches on the two-letter language prefix only
    private String getLocalizedTextValueByNotFullyDefinedLanguageCode(String locale){
        // Example: "pt_BR" is cut to "pt". A two-character or shorter locale is used as it is.
        if (locale.length() > 2) {
            locale = locale.substring(0,2);
        }
        // Uses contains, not startsWith, and takes the first key with a non-empty value. When
        // several keys match, the map's iteration order decides: insertion order for LinkedHashMap
        // and LinkedTreeMap, unspecified for HashMap. There is no try block, so a non-map values
        // throws ClassCastException here.
        for (Map.Entry<String, String> item : ((Map<String, String>) getValues()).entrySet()) {
            if (item.getKey().contains(locale)) {
                if ( !StringUtilities.isNullOrEmpty(item.getValue())) {
                    return item.getValue();
                }
            }
        }
        return "";
    }

    /**
     * Delegates to values, so calling this on an instance whose values is null throws
     * NullPointerException.
     */
    @Override
    public String toString() {
        return values.toString();
    }
}
