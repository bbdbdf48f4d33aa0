package com.home.entities;

import com.home.Utils.enums.DeviceType;
import com.home.entities.Features.Feature;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//класс для хранения действий устройства
public class ActionLog {
    //поток действий
    protected ArrayList<ActionData> dataLog;
    private boolean _isAnalyzed = false;

    //JSON массив из данных с сервера
    protected JSONArray action;

    public ActionLog() {
        dataLog = new ArrayList<>();
        action = new JSONArray();
    }

    public ActionLog(ActionLog log) {
        dataLog = new ArrayList<>(log.dataLog);
        action = log.action;
        _isAnalyzed = log._isAnalyzed;
    }

    /**
     * @param jAction  массив действий в формате JSON
     * @param isCommit флаг, передаваемый в каждое действие
     * @param devType  тип устройства
     */
    public ActionLog(JSONArray jAction, DeviceType devType, boolean isCommit) {
        // An element that ActionData cannot parse is printed and skipped.
        dataLog = new ArrayList<>();
        action = jAction;
        //проходим в цикле по всем действиям
        for (int i = 0; i < jAction.length(); i++) {
            try {
                JSONObject o = (JSONObject) jAction.get(i);
                this.dataLog.add(new ActionData(o, devType, isCommit));
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    public Boolean isAnalyzed() {
        return _isAnalyzed;
    }

    /**
     * Method for finding feature changes in dataLog (current and previous feature comparison). Marks changed ones with isChanged flag
     */
    public void analyzeFeatureChanges() {
        //Analyzing feature changes
        ActionData prevState = null;

        //going from last state to first (useless for the first one)
        for (int i = dataLog.size() - 1; i >= 0; i--) {
            // The log is walked from the last entry to the first, and each entry is compared with
            // the entry after it in the list.
            ActionData curState = dataLog.get(i);
            // The last entry is skipped because prevState is still null there, so its features are
            // never marked.
            if (i != dataLog.size() - 1)
                for (Feature eq : curState.state.getFeatures()) {
                    for (Feature pr : prevState.getState().getFeatures())
                        if (eq.getId() == pr.getId()) {
                            // Features are matched by id. A feature with no counterpart keeps
                            // whatever isChanged value it had before.
                            eq.isChanged = !eq.isEqualFeature(pr);
                            break;
                        }
                }

            prevState = curState;
        }

        // The flag is set even when the log is empty.
        _isAnalyzed = true;

    }


    public ArrayList<ActionData> getAction() {
        return dataLog;
    }
}
