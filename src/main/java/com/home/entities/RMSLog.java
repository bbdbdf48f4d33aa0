/*
 * List of RMSData parsed from a JSON array. The copy constructor copies the list but shares the
 * entries.
 */
package com.home.entities;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * RMS entries List
 */
public class RMSLog {
    ArrayList<RMSData> rmsDataList = new ArrayList<>();

    public RMSLog(){
    }
    public RMSLog(RMSLog log) {
        rmsDataList = new ArrayList<>(log.rmsDataList);
    }

    public RMSLog(JSONArray jArray) {
        // A non-object element stops the loop and the error is swallowed, so entries read before
        // it are kept.
        try {
            //getting list of results
            for (int i = 0; i < jArray.length(); i++)
                this.rmsDataList.add(new RMSData(jArray.getJSONObject(i)));
        } catch (Exception ex) {

        }
    }

    public ArrayList<RMSData> getRmsDataList() {
        return rmsDataList;
    }

    /**
     * Also true when parsing failed at the first element.
     */
    public boolean isEmpty() {
        return rmsDataList.size() == 0;
    }
}
