/*
 * Feeds accelerometer events to ShakeUtils through Robolectric's shadow SensorManager and counts
 * onShake calls. Building a ShakeUtils registers it as a listener, and stop removes it, as the
 * hasListener checks show. Both events carry timestamp 1, so the time between them comes from the
 * real sleep, which is why each test sleeps 60 ms between its two events.
 */
package com.lannevia.webviewdemo.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.lannevia.webviewdemo.util.webUtil.ShakeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSensorManager

@RunWith(RobolectricTestRunner::class)
class ShakeUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var sensors: ShadowSensorManager
    private lateinit var accelerometer: Sensor
    private var shakes = 0

    /**
     * A fresh accelerometer is added to the shadow manager before each test so events can be sent
     * for it.
     */
    @Before fun accelerometer() {
        sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)
    }

    /**
     * y and z default to 0, so send(x) moves along x only.
     */
    private fun send(x: Float, y: Float = 0f, z: Float = 0f) =
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, z)).setTimestamp(1).build())

    @Test fun fastMovementShakesAndStopUnregisters() {
        val shake = ShakeUtils(app)
        shake.setOnShakeListener(object : ShakeUtils.OnShakeListener { override fun onShake() { shakes++ } })
        assertTrue(sensors.hasListener(shake))

        send(0f)            // first event only records the position
        Thread.sleep(60)
        send(1000f)         // 1000 over the gap: at or above the threshold for any gap up to ~2.2 s
        // One pair of events above the threshold gives exactly one shake.
        assertEquals(1, shakes)

        shake.stop()
        assertFalse(sensors.hasListener(shake))
    }

    @Test fun slowMovementDoesNotShake() {
        val shake = ShakeUtils(app)
        shake.setOnShakeListener(object : ShakeUtils.OnShakeListener { override fun onShake() { shakes++ } })
        send(0f)
        Thread.sleep(60)
        send(1f, 1f, 1f)    // small change over at least 60 ms: below the threshold
        assertEquals(0, shakes)
    }
}
