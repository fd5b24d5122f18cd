/*
 * Process-wide registry of open activities, kept in push order, that lets callers finish them all
 * at once or end the process; entries change only through push and remove.
 */
package com.veltato.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
    private static ActivityStack instance = new ActivityStack();
    private List<Activity> activities;
    private ActivityStack() {
        activities = new LinkedList<>();
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        this.activities.add(activity);
    }

    public void remove(Activity activity) {
        this.activities.remove(activity);
    }

    /**
     * Returns the backing list itself, so changes the caller makes alter the registry.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    public int size() {
        return activities.size();
    }

    public void finishAll(){
        for(Activity activity : activities){
            activity.finish();
        }
    }
    /**
     * Calls finish on each registered activity, then ends the JVM with status 0; finishAll does
     * the same without exiting, and neither clears the list.
     */
    public void exitApp(){
        for(Activity activity : activities){
            activity.finish();
        }
        System.exit(0);
    }


}
