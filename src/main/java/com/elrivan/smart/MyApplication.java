/*
 * Holds app-wide state in static fields so any screen can read or change it without holding a
 * reference: the current page name, a tag string, a cached list, a balance and the current
 * transaction session. onCreate stores the running Application as both the shared context and the
 * singleton, then starts JPush in debug mode. The getters hand back the stored references
 * themselves, so every caller shares the same list and session objects.
 */
package com.elrivan.smart;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.elrivan.smart.data.model.TransInfo;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application
{
	private static Context  context;
	private static MyApplication instance;
	private static Object lock = new Object();
	public static String currentActivityName ="HomePageActivity";
	
	public static String tag ="";
	
	private static List cachedItems = new ArrayList();
    public static double balance = 0.00;//余额
    private static TransInfo session = new TransInfo();

	/**
	 * Returns the object stored by onCreate; if called before that, it constructs a plain
	 * MyApplication with new and keeps that one instead.
	 */
	public static MyApplication getInstance() {
	    if(instance == null) {
	    	instance = new MyApplication();
	    }
	    return instance;
	}
	
   
    /**
     * @param balance the balance to set
     */
    public static void setBalance(double balance) {
        MyApplication.balance = balance;
    }

    /**
     * set session(交易session). <br/>
     */
    public static void setSession(TransInfo session) {
        MyApplication.session = session;
    }

    /**
     * set currentActivityName(当前页面名称). <br/>
     */
    public static void setCurrentActivityName(String currentActivityName) {
        MyApplication.currentActivityName = currentActivityName;
    }

    /**
     * set cachedItems. <br/>
     */
    public static void setCachedItems(List cachedItems) {
        MyApplication.cachedItems = cachedItems;
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
		return context;  
	}
	
    /**
     * set tag. <br/>
     */
    public static void setTag(String tag) {
        MyApplication.tag = tag;
    }

    /**
     * get currentActivityName(当前页面名称). <br/>
     */
    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    /**
     * get tag. <br/>
     */
    public static String getTag() {
        return tag;
    }

    /**
     * get cachedItems. <br/>
     */
    public static List getCachedItems() {
        return cachedItems;
    }

    /**
     * get balance. <br/>
     */
    public static double getBalance() {
        return balance;
    }

    /**
     * get session(交易session). <br/>
     */
    public static TransInfo getSession() {
        return session;
    }

     @Override
     public void onCreate() {
         super.onCreate();
         // Setting both before JPush init means getContext and getInstance already return this
         // object for anything that runs from here on, JPush setup included.
         context =this;
         instance =this;
          JPushInterface.setDebugMode(true); 
          JPushInterface.init(this);     		
     }
	
    
}
