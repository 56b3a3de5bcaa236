/*
 * Keeps one process-wide list of open activities. Screens register themselves with addActivity,
 * and the finish and remove methods call finish on matching entries and drop them from the list.
 * exitApp finishes everything before it ends the process.
 */
package com.pribedex.superline.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.pribedex.superline.android.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static ActivityStack instance;
	/**
	 * Resolved when the class loads, so MyApplication's instance must already exist.
	 */
	public static final String packageName = MyApplication.getInstance().getPackageName();
	/**
	 * Stays null until the first addActivity call. finishActivity, finishActivities and
	 * removeActivity all use it without a null check.
	 */
	private ArrayList<Activity> activities;
	private Context appContext = null;
	/**
	 * An empty array that serves only as a monitor object for the iterator loops.
	 */
	private static final byte[] lock = new byte[0];
	
	private ActivityStack() {
		appContext = MyApplication.getInstance();
	}
	
	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}
	
	/** 
     * 添加指定的Activity到堆栈 
     */  
    public void addActivity(Activity activity) { 
    	if (activities == null) {
            activities = new ArrayList<>(); 
        } 
    	activities.add(activity);
    }  
    
    /** 
     * 关闭指定类的的Activity 
     */  
    public void finishActivity(Class<?> cls) {
        Activity activity;
        // Matching is by exact runtime class, so subclasses of cls are not finished. Removing
        // through the iterator avoids a ConcurrentModificationException during the loop.
        Iterator<Activity> iterator = activities.iterator();
        synchronized (lock) {
            while (iterator.hasNext()) {
                activity = iterator.next();
                if (cls.equals(activity.getClass())) {
                    activity.finish();
                    iterator.remove();
                }
            }
        }
    }  
    
    /** 
     * 关闭指定类数据 的Activity 
     */  
    public void finishActivities(List<Class<?>> cls) {
        Activity activity;
        Iterator<Activity> iterator = activities.iterator();
        synchronized (lock) {
            while (iterator.hasNext()) {
                activity = iterator.next();
                for (int i = 0; i < cls.size(); i++) {
                    if (cls.get(i).equals(activity.getClass())) {
                        activity.finish();
                        iterator.remove();
                    }
                }
            }
        }
    }  
    
    /** 
     * 关闭所有Activity 
     */  
    public void finishAll() {  
        if (activities != null) {
            int size = activities.size();
            for (int i = 0; i < size; i++) {
                if (null != activities.get(i)) {  
                	activities.get(i).finish();
                }
            }  
            activities.clear();  
        }  
    }

    /** 
     * 从堆栈中删除指定的Activity 
     */  
    public void removeActivity(Activity activity) {  
    	if (activity != null && activities.contains(activity)) {
    		activities.remove(activity);
    		activity.finish();
        }  
    }

    /**
     * An activity whose local class name contains "MainActivityNew" is not finished, but the list
     * is still emptied, so it is no longer tracked afterward.
     */
    public void finishAllExceptMain(){
        if(activities != null){
            int size = activities.size();
            Activity activity;
            for(int i=0; i<size; i++){
            	activity = activities.get(i);
                if(activity != null){
                	if(!activity.getLocalClassName().contains("MainActivityNew"))
                		activity.finish();
                }
            }
            activities.clear();
        }
    }

	/**
	 * 退出应用程序
	 */
	public void exitApp() {
		// Activities are finished before the process is ended. System.exit(0) then ends this
		// process, whatever killBackgroundProcesses did.
		finishAll();
		ActivityManager activityMgr = (ActivityManager) appContext.getSystemService(Activity.ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(appContext.getPackageName());
		System.exit(0);
	}
}
