/*
 * Receives push SDK callbacks and turns them into things the user sees. Results of operations
 * become short toasts through show. A tapped notification opens WebViewActivity with fields read
 * from the message's custom JSON. A pass-through text message becomes a local notification built
 * in messageInfo. messageInfo and getDefalutIntent both read the same customContent string, so the
 * page a posted notification opens comes from that JSON's "url" key. Callbacks with a null context
 * or null result return early and do nothing.
 */
package com.lannevia.webviewdemo.push

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.widget.Toast

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.activity.WebViewActivity
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

import org.json.JSONException
import org.json.JSONObject

class MessageReceiver : XGPushBaseReceiver() {
    /**
     * 反注册结果
     *
     * @param context
     * @param errorCode 错误码
     */
    override fun onUnregisterResult(context: Context?, errorCode: Int) {

        if (context == null) {
            return
        }

        val text: String

        // Any code other than SUCCESS counts as a failure and is appended to the text, so code 2
        // gives "反注册失败2".
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功"
        } else {
            text = "反注册失败$errorCode"
        }
        show(context, text)
    }

    /**
     * 标签设置结果
     *
     * @param context
     * @param errorCode 错误码
     * @param tagName   标签名
     */
    override fun onSetTagResult(context: Context?, errorCode: Int, tagName: String) {

        if (context == null) {
            return
        }

        var text = ""
        // In both texts the tag name is wrapped in double quotes, and only the failure text
        // carries the error code.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"$tagName\"设置成功"
        } else {
            text = "\"$tagName\"设置失败,错误码：$errorCode"
        }
        show(context, text)
    }


    /**
     * 标签删除结果
     *
     * @param context
     * @param errorCode 错误码
     * @param tagName   标签名
     */
    override fun onDeleteTagResult(context: Context?, errorCode: Int, tagName: String) {

        if (context == null) {
            return
        }

        var text = ""
        // Works the same way as onSetTagResult, but with delete wording.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"$tagName\"删除成功"
        } else {
            text = "\"$tagName\"删除失败,错误码：$errorCode"
        }
        show(context, text)
    }

    /**
     * 通知被点击结果
     *
     * @param context
     * @param message 通知内容
     */
    override fun onNotifactionClickedResult(context: Context?, message: XGPushClickedResult?) {

        // Both are required here: context to start the activity, and message for customContent,
        // content and actionType.
        if (context == null || message == null) {
            return
        }
        //获取自定义key-value
        var key = ""
        var title = ""
        var url=""
        var image = ""
        // Each field is read only when its key exists and is not JSON null, so an absent key keeps
        // the empty default. If customContent is not a JSON object, the constructor throws, all
        // three fields stay empty, and the activity below still starts.
        try {

            val jsonObject = JSONObject(message.customContent)
            if (!jsonObject.isNull("url")){
                // key only records which field is being read, and nothing reads it after the try.
                key = "url"
                url=jsonObject.getString(key)
            }
            if (!jsonObject.isNull("title")){
                key = "title"
                title = jsonObject.getString(key)
            }
            if (!jsonObject.isNull("image")){
                key = "image"
                image = jsonObject.getString(key)
            }



        } catch (e: JSONException) {
            // The error is only logged, and handling continues with whatever fields were read
            // before it.
            e.printStackTrace()
        }

        //通知被点击时打开网页
        if (message.actionType == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            //通知在通知栏被点击啦。。。。。
            //APP自己处理点击的相关动作
            val intent = Intent(context, WebViewActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // type is "2" on this path, while notifications built through getDefalutIntent send
            // "1". desc is the notification's own content, and picUrl and webUrl come from the
            // custom JSON.
            intent.putExtra("type", "2")
            intent.putExtra("title", title)
            intent.putExtra("desc", message.content)
            intent.putExtra("picUrl",image)
            intent.putExtra("webUrl",url)
            // With CLEAR_TOP, if WebViewActivity is already in the task, the activities above it
            // are closed instead of a second copy being stacked on them.
            context.startActivity(intent)
        }

    }

    /**
     * 方法描述：透传消息推送结果的回调方法，直接传入了XGPushTextMessage
     *
     * @param context
     * @param message
     */
    override fun onTextMessage(context: Context, message: XGPushTextMessage) {

        // Every pass-through message goes to messageInfo, which posts a local notification only
        // when the message carries custom content.
        messageInfo(context, message, 1)
    }


    /**
     * 方法描述：通知被展示
     *
     * @param context
     * @param notifiShowedRlt
     */
    override fun onNotifactionShowedResult(context: Context?, notifiShowedRlt: XGPushShowedResult?) {

        if (context == null || notifiShowedRlt == null) {
            return
        }
    }

    /**
     * NewApi is suppressed because the channel APIs and the channel-taking Notification.Builder
     * constructor are reached only in the SDK_INT >= O branch.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun messageInfo(context: Context, message: XGPushTextMessage, status: Int) {
        // A message with null or empty customContent posts nothing, even when it has a title and
        // content.
        if (message.customContent != null) {
            val customContent = message.customContent
            if (customContent != null && customContent.length != 0) {


                val xgNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Below Android O there are no channels, so the compat builder is used without
                // one. From O on, a notification must name a channel, which is why the second
                // branch exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                    val builder=NotificationCompat.Builder(context)

                    builder.run {
                        setContentTitle(message.title)
                        .setContentText(message.content)
                        .setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT, context, message))
                        .setTicker(Contants.appName + "有新消息!")                            //通知首次出现在通知栏，带上升动画效果的
                        .setWhen(System.currentTimeMillis())        //通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                        .setPriority(Notification.PRIORITY_DEFAULT) //设置该通知优先级
                        .setAutoCancel(true)                        //设置这个标志当用户单击面板就可以让通知将自动取消
                        .setOngoing(false)                          //ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.mipmap.ic_launcher)
                    }
                    val notification=builder.build()
                    // The id is the current time in milliseconds truncated to Int, so successive
                    // messages get different ids and stack instead of replacing each other. Two
                    // messages posted in the same millisecond would share an id, and the later one
                    // would replace the earlier.
                    xgNotificationManager.notify(System.currentTimeMillis().toInt(), notification)
                }else{
                    // Channel "1" has low importance. From O on, that importance, not setPriority
                    // or setDefaults, decides how the notification alerts.
                    val xgNotificationChannel= NotificationChannel("1","zsnews",NotificationManager.IMPORTANCE_LOW)
                    val builder= Notification.Builder(context,"1")
                    builder.run {
                        setContentTitle(message.title)
                                .setContentText(message.content)
                                .setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT, context, message))
                                .setTicker(Contants.appName + "有新消息!")                            //通知首次出现在通知栏，带上升动画效果的
                                .setWhen(System.currentTimeMillis())        //通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                                .setPriority(Notification.PRIORITY_DEFAULT) //设置该通知优先级
                                .setAutoCancel(true)                        //设置这个标志当用户单击面板就可以让通知将自动取消
                                .setOngoing(false)                          //ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setSmallIcon(R.mipmap.ic_launcher)
                    }
                    val notification=builder.build()
                    // The channel must exist before notify is called, or the system does not post
                    // the notification. Creating a channel again with the same id does not change
                    // the importance it already has.
                    xgNotificationManager.createNotificationChannel(xgNotificationChannel)
                    xgNotificationManager.notify(System.currentTimeMillis().toInt(),notification)
                }


            }
        }
    }

    /**
     * Builds the tap action for notifications posted by messageInfo: a WebViewActivity intent
     * whose webUrl comes from customContent and whose title is the app name.
     */
    private fun getDefalutIntent(flags: Int, context: Context,message: XGPushTextMessage): PendingIntent {
        var url=""
        try {
            // A missing "url" key or invalid JSON is swallowed, leaving url empty, so the intent
            // carries an empty webUrl.
            url=JSONObject(message.customContent).getString("url")
        }catch (e:JSONException){

        }

        //处理点击事件，例如，启动其他Activity
        val notifyIntent = Intent(context, WebViewActivity::class.java)
        notifyIntent.putExtra("type", "1")
        notifyIntent.putExtra("title", context.getString(R.string.app_name))
        notifyIntent.putExtra("webUrl",url)
        notifyIntent.putExtra("desc", "")
        // Messages with the same url get the same request code, and FLAG_UPDATE_CURRENT then
        // refreshes the existing PendingIntent's extras instead of creating a new one.
        notifyIntent.putExtra("picUrl","")

        // The request code comes from the url, so each message's url gets its own PendingIntent.
        return PendingIntent.getActivity(context, url.hashCode(), notifyIntent, flags)// 设置PendingIntent
    }

    /**
     * 方法描述：注册的回调
     *
     * @param context  上下文
     * @param errorCode 错误码
     * @param message 注册的信息
     */
    override fun onRegisterResult(context: Context?, errorCode: Int, message: XGPushRegisterResult?) {

        if (context == null || message == null) {
            return
        }
    }


    /**
     * 消息提示
     *
     * @param context 上下文
     * @param text    提示文字内容
     */
    private fun show(context: Context, text: String) {
        // The unregister, set-tag and delete-tag results all reach the user only through this
        // short toast.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
