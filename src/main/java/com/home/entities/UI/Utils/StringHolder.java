/*
 * A lazily created singleton that caches every app string resource, keyed by its resource entry
 * name. On first use it reads the id values from the public fields of R.string by reflection, then
 * resolves each id to its text through the application context. The cache is filled once, so later
 * lookups return the text as it was on first access. getString returns the cached text, or a fixed
 * fallback for unknown names.
 */
package com.home.entities.UI.Utils;

import android.content.Context;

import com.home.Utils.MindoLifeApplication;
import com.home.smarthome.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringHolder {

    private static StringHolder instance;
    private Map<String, String> strings;

    private StringHolder() {
        strings = new HashMap<>();
        reloadResource();
    }

    /**
     * Created on the first call, not in a static initializer.
     */
    public static StringHolder getInstance() {
        if (instance == null) {
            instance = new StringHolder();
        }
        return instance;
    }

    private void reloadResource() {

        Context ctx = MindoLifeApplication.getAppContext();
        int[] theResIds;
        List<Field> theRcFields = new ArrayList<>();
        // Each public static field of R.string holds one string's resource id.
        Field[] theFields = R.string.class.getFields();
        //ignores system variables
        for (Field aField : theFields) {
            if (!aField.getName().startsWith("$") && !aField.getName().equals("serialVersionUID")) {
                theRcFields.add(aField);
            }
        }
        theResIds = new int[theRcFields.size()];
        for (int i = 0; i < theRcFields.size(); i++) {
            try {
                // If reading a field fails, its slot keeps the default 0.
                theResIds[i] = theRcFields.get(i).getInt(null);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        try {
            // One failing lookup, such as a slot left at 0, ends this loop, and strings after it
            // are not cached.
            for (int i : theResIds) {
                strings.put(ctx.getResources().getResourceEntryName(i), ctx.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key){
        if(strings.containsKey(key)){
            return strings.get(key);
        }
        else{
            // Unknown keys return this fixed text rather than null.
            return "Unfound Resource";
        }
    }
}
