/*
 * A lazily created singleton that keeps activities under names. Callers can finish one activity or
 * all of them, and can also end the JVM with status 0. Adding under an existing name replaces the
 * earlier entry without finishing it.
 */
package com.lannevia.webviewdemo.util

import android.app.Activity

import java.util.HashMap

import kotlin.system.exitProcess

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
    fun exit()
    {
        with(pageviews.keys){
            for (item in this)
            {
                pageviews.get(item)?.finish()
            }
        }
        // Runs only after every stored activity has had finish called.
        exitProcess(0)
    }
    fun exitView()
    {
        with(pageviews.keys){
            for (item in this)
            {
                pageviews.get(item)?.finish()
            }
        }
    }
    /**
     * An unknown name does nothing.
     */
    fun exit(name:String)
    {
        pageviews.get(name)?.finish()
    }

}
