package com.lannevia.webviewdemo.util

import android.app.Activity

import java.util.HashMap

import kotlin.system.exitProcess

/**
 * Holds live activities by name. Adding under an existing name replaces the earlier entry.
 */
class PageViews {
    private val pageviews:HashMap<String,Activity> = HashMap<String,Activity>()
    companion object
    {
        private var instance: PageViews? = null
        fun getInstance(): PageViews {
            if (instance == null) {
                instance = PageViews()
            }
            return instance as PageViews
        }
    }
    fun addActivity(name:String, activity:Activity)
    {
        pageviews.put(name,activity)
    }
    /**
     * Finishes every registered activity, then ends the process with status 0.
     */
    fun exit()
    {
        var act:Activity?  =null
        with(pageviews.keys){
            for (item in this)
            {
                act = pageviews.get(item)
                act?.finish()
            }
        }
        exitProcess(0)
    }
    /**
     * Same as exit() but leaves the process running. Entries stay in the map afterwards.
     */
    fun exitView()
    {
        var act:Activity?  =null
        with(pageviews.keys){
            for (item in this)
            {
                act = pageviews.get(item)
                act?.finish()
            }
        }
    }
    /**
     * An unknown name does nothing.
     */
    fun exit(name:String)
    {
        var act:Activity?  =null
            act = pageviews.get(name)
            act?.finish()
    }

}
