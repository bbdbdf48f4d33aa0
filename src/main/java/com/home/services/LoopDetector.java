package com.home.services;

import android.util.Log;
import android.util.SparseIntArray;

/**
 * Counts calls per process id. The third call for the same id reports a loop and resets every
 * count, so a fourth starts again at 1.
 */
public class LoopDetector {

    protected SparseIntArray processes = new SparseIntArray();

    /**
     *
     * @param processId - id of job that is added
     * @return false if found loop by param processId, else return true
     *
     */
    public boolean addProccess(int processId){
        boolean isReturned = false;

        // Found process
        int processInvokes = processes.get(processId);

        // SparseIntArray.get returns 0 for an unknown id, so 0 means this is the first call.
        if(processInvokes == 0){
            processes.append(processId,1);
            isReturned = true;
        }
        else if(processInvokes > 1){

            clean();

            Log.i("loop", "detected");
        }
        else {
            processes.put(processId, processInvokes + 1);
            isReturned = true;
        }

        return isReturned;
    }

    public void clean(){
        processes = new SparseIntArray();
    }

}
