/*
 * A CountDownTimer that drives a button label. With mType 1, each tick disables the button and the
 * phone field and shows the seconds left before a resend; on finish it restores the label,
 * re-enables both and resets the background. Any other mType only shows a skip countdown and
 * changes nothing on finish.
 */
package com.lannevia.webviewdemo.util

import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText

import com.lannevia.webviewdemo.R

/**
 * @ClassName MyCount
 * @Description_CN 计时器
 */
class MyCount(millisInFuture: Long, countDownInterval: Long, private val findpwd_gaincode_btn: Button?, private val phone: EditText?, private val mType: Int)
    : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        if (mType == 1) {
            findpwd_gaincode_btn?.isEnabled = false//发送后设置按钮不可以点击
            phone?.isEnabled = false
            // Integer division truncates, so 59,800 ms left shows 59.
            findpwd_gaincode_btn?.text = (millisUntilFinished / 1000).toString() + "秒后重发"
        } else {
            findpwd_gaincode_btn?.text = "跳过(" + millisUntilFinished / 1000 + ")"

        }
    }

    override fun onFinish() {
        if (mType == 1) {
            findpwd_gaincode_btn?.text = "获取验证码"//计时完成发按钮上的文字
            phone?.isEnabled = true
            findpwd_gaincode_btn?.isEnabled = true//设置可以点击
            findpwd_gaincode_btn?.setBackgroundResource(R.color.register_code) //修改按钮背景

        }

    }
}
