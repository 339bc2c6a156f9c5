/*
 * Wires the camera screen's recorder view and two buttons to listeners supplied by the caller,
 * then turns numeric click codes and record-finish codes into recorder calls, button text updates,
 * activity results or exits. initObject must run first, because every other method works through
 * the nullable view fields, and until then those calls do nothing.
 */
package com.lannevia.webviewdemo.json

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.Toast

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.util.BitmapUtil
import com.lannevia.webviewdemo.util.PageViews
import com.lannevia.webviewdemo.util.lisneterUtil.LisnetersBtn
import com.lannevia.webviewdemo.views.CameraRecorderView

class CameraJSON {
    private var camera_recorder_view:CameraRecorderView?=null
    private var camera_btn: Button?=null
    private var camera_send_btn: Button?=null

    fun initObject(context : Activity, lisnetersBtn : LisnetersBtn, onRecordFinishListener : CameraRecorderView.OnRecordFinishListener){
        camera_recorder_view = context.findViewById(R.id.camera_recorder_view)
        camera_btn = context.findViewById(R.id.camera_btn)
        camera_send_btn = context.findViewById(R.id.camera_send_btn)
        camera_btn?.setOnClickListener(lisnetersBtn)
        camera_send_btn?.setOnClickListener(lisnetersBtn)
        camera_recorder_view?.setOnRecordFinishListener(onRecordFinishListener)
        BitmapUtil(context.applicationContext).creadFile()
    }
    /**
     * clickName is not read; only clickType chooses the action, and codes without a branch are
     * ignored.
     */
    fun clickUtil(context : Context, clickName :  String, clickType : Int){
        when(clickType){
            3->{
                PageViews.getInstance().exit("CameraActivity")
            }
            83->{
                //開始或者結束攝像
                camera_recorder_view?.startOrstopUtil(1920,1080,15*1000)
            }
            84->{
                //使用視頻
                camera_recorder_view?.lisneterSend("",1)
                // The recorder is told to send before the screen is closed, so both happen on the
                // same click.
                PageViews.getInstance().exit("CameraActivity")
            }
        }
    }
    /**
     * Type 1 returns the recorded path to the calling activity; types 2 and 3 both put info on the
     * record button; type 4 shows an error and closes the screen.
     */
    fun onRecordFinishUtil(context: Context,info:String?, type:Int){
        when(type){
            1 ->{

                val intent = Intent()
                // An empty info becomes "error", but a null info does not equal "" and is put into
                // the intent as null.
                if (info == ""){
                    intent.putExtra("path","error")
                }else{
                    intent.putExtra("path",info)
                }
                (context as Activity).setResult(101,intent)
                context.finish()
            }
            2 ->{
                camera_btn?.text=info
            }
            3->{
                camera_btn?.text=info
            }
            4->{
                Toast.makeText(context.applicationContext, "出现未知错误，请重试", Toast.LENGTH_SHORT)
                    .show()
                PageViews.getInstance().exit("CameraActivity")
            }
        }
    }
    fun destroyUtil(){
        camera_recorder_view?.finished()
    }
}
