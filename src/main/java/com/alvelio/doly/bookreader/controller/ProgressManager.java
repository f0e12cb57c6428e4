/*
 * Tracks weighted progress of named tasks and shows it on an optional ProgressBar. Each instance
 * gets a fixed set of task ids, each starting at 0 with weight 1, and progressNotify stores one
 * task's value and redraws the bar as the weighted average. The shared INIT and SYNC instances
 * both receive every progressNotifyAll call, and each ignores ids it was not built with.
 */
package com.alvelio.doly.bookreader.controller;

import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages progress to show for long processes.
 */
public class ProgressManager {
    public static final boolean IS_PROGRESS_ENABLE = false;
    public static final ProgressManager INIT =
        new ProgressManager("PREPARE", "COPY_FILE", "INIT_BUSINESS_LOGIC", "INIT_SYSTEM");
    public static final ProgressManager SYNC =
        new ProgressManager("PREPARE", "AUTH_SAVE");

    static {
        // A weight below 1 makes a task count for less; INIT's total weight becomes 0.1 + 1 + 0.1
        // + 1 = 2.2.
        INIT.setWeight("PREPARE", 0.1F);
        INIT.setWeight("INIT_BUSINESS_LOGIC", 0.1F);
                
        SYNC.setWeight("PREPARE", 0.1F); 
    }
    
    private static ProgressManager[] MANAGERS = new ProgressManager[] { INIT, SYNC };
    
    private Map<String, Float> progressMap = new HashMap<String, Float>();
    private Map<String, Float> weightMap =new HashMap<String, Float>();
    private ProgressBar progressBar;
    private boolean isFinished = false;
    
    public ProgressManager(String ... args) {
        for (String arg : args) {
            progressMap.put(arg, 0.0f);
            weightMap.put(arg, 1.0f);
        }
    }   
    
    public static void progressNotifyAll(String taskId, float progress) {
        for (ProgressManager manager : MANAGERS) {
            manager.progressNotify(taskId, progress);
        }
    }

    public void finish() {
        this.isFinished = true;
        if (this.progressBar == null) {
            return;
        }
        
        this.progressBar.setProgress(this.progressBar.getMax());
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void progressNotify(String taskId, float progress) {
        // Unknown ids are dropped, so the progress keys stay exactly the constructor's ids, each
        // of which has a weight.
        if (!this.progressMap.containsKey(taskId)) {
            return;
        }

        this.progressMap.put(taskId, progress);
        this.updateProgressBar();
    }
    
    public ProgressManager reset() {
        this.isFinished = false;
        for (String taskId : this.progressMap.keySet()) {
            this.progressMap.put(taskId, 0.0f);
        }
        // After zeroing, PREPARE is marked complete; for SYNC that is 0.1 / 1.1, about 9% of the
        // bar's max.
        this.progressNotify("PREPARE", 1.0f);
        return this;
    }
    
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        
        this.updateProgressBar();
    }

    public void setWeight(String taskId, float weight) {
        this.weightMap.put(taskId, weight);
    }

    public void updateProgressBar() {
        if (this.progressBar == null) {
            return;  // Only progress counting is expected.
        }
        

        float sumValue = 0.0f;
        float sumWeight = 0.0f;
        
        for (String taskId : this.progressMap.keySet()) {
            sumValue += this.progressMap.get(taskId) * this.weightMap.get(taskId);
            sumWeight += this.weightMap.get(taskId);
        }
        
        // Weighted average scaled to the bar's max and truncated: for INIT with only PREPARE done
        // and max 100, 100 * 0.1 / 2.2 = 4.5, shown as 4.
        int target = (int)(this.progressBar.getMax() * sumValue / sumWeight);
        this.progressBar.setProgress(target);
        
        // Becomes true once the weighted sum reaches the total weight, as when every task is at
        // 1.0, and can clear a flag set by finish().
        this.isFinished = (sumValue >= sumWeight);
    }
}
