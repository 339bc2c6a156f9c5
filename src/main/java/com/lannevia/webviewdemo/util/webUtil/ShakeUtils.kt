/*
 * Detects a shake from accelerometer readings and tells a single listener. Building the object
 * calls start, which registers it with the sensor service at game rate, so readings arrive at
 * once. Each reading is throttled to at most one per 50 ms and compared with the previous kept
 * reading. The size of that change is scaled into a speed and checked against 4500. stop
 * unregisters the object. Until setOnShakeListener is called, readings are still processed but
 * nothing fires.
 */
package com.lannevia.webviewdemo.util.webUtil

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class ShakeUtils(private val mContext: Context) : SensorEventListener {
    private var onShakeListener: OnShakeListener? = null
    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    /**
     * Starts at 0, so the first reading always passes the throttle. Its interval is then the whole
     * clock value, which makes the speed close to zero. That first reading only seeds lastX, lastY
     * and lastZ.
     */
    private var lastUpdateTime: Long = 0
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var lastZ: Float = 0f

    companion object {
        /**
         * Minimum gap in milliseconds between processed readings. A reading that arrives sooner is
         * dropped without touching the stored time or axes.
         */
        private var UPTATE_INTERVAL_TIME = 50

        //速度阈值，当摇晃速度达到这个值后产生作用
        private var SPEED_SHRESHOLD = 4500
    }


    interface OnShakeListener {
        fun onShake()
    }

    init {
        start()
    }


    /**
     * 开始
     */
    fun start() {
        // 获得传感器管理器
        sensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (sensorManager != null) {
            // 获得加速度传感器
            sensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        }

        // 注册
        if (sensor != null) {
            sensorManager!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
        }

    }


    /**
     * 结束
     */
    fun stop() {
        sensorManager?.unregisterListener(this)
    }


    fun setOnShakeListener(listener: OnShakeListener) {
        onShakeListener = listener
    }


    override fun onSensorChanged(sensorEvent: SensorEvent) {
        val currentUpdateTime = System.currentTimeMillis()
        val timeInterval = currentUpdateTime - lastUpdateTime
        // A dropped reading leaves lastUpdateTime as it was, so the next reading is measured
        // against the last one that was processed.
        if (timeInterval < UPTATE_INTERVAL_TIME) return
        lastUpdateTime = currentUpdateTime

        // 传感器信息
        val x = sensorEvent.values[SensorManager.DATA_X]
        val y = sensorEvent.values[SensorManager.DATA_Y]
        val z = sensorEvent.values[SensorManager.DATA_Z]

        val deltaX = x - lastX
        val deltaY = y - lastY
        val deltaZ = z - lastZ

        // The stored values are replaced before the speed check, so every later delta is taken
        // from this reading.
        lastX = x
        lastY = y
        lastZ = z

        // Length of the change vector divided by the milliseconds elapsed, times 10000. Deltas
        // (18, 24, 0) give a length of 30. Over 60 ms that is 30 / 60 * 10000 = 5000, which
        // reaches the threshold. A length of 20 over 50 ms gives 4000, which does not.
        val speed = Math.sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ).toDouble()) / timeInterval * 10000

        // 达到速度阀值，发出提示
        if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
            onShakeListener!!.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }
}
