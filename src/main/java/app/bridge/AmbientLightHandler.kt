/*
 * Streams ambient light readings to a Flutter event channel. onListen checks consent and sensor
 * presence, then stores the sink and manager and registers this object as listener.
 * onSensorChanged pushes readings through the stored sink, and onCancel unregisters and clears
 * both fields.
 */
package app.bridge

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.core.LocalizedText
import com.vallanex.llq.MainActivity
import io.flutter.plugin.common.EventChannel

/**
 * Event stream handler that forwards ambient light sensor readings to the
 * event sink once privacy consent has been given.
 */
class AmbientLightHandler(
    private val activity: MainActivity,
    private val consent: ActivitySupplier,
) : EventChannel.StreamHandler, SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        // Any result other than exactly true, null included, rejects the subscription with an
        // error and registers nothing.
        if (consent.invoke() != true) {
            events.error(
                "PRIVACY_CONSENT_REQUIRED",
                LocalizedText.translate("请先同意隐私政策", "Please accept the Privacy Policy first"),
                null,
            )
            return
        }
        val manager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = manager.getDefaultSensor(Sensor.TYPE_LIGHT)
        if (sensor == null) {
            events.error(
                "UNAVAILABLE",
                LocalizedText.translate("设备没有环境光传感器", "This device has no ambient light sensor"),
                null,
            )
            return
        }
        // The sink is stored before registering so the first sensor callback already has somewhere
        // to send.
        eventSink = events
        sensorManager = manager
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onCancel(arguments: Any?) {
        sensorManager?.unregisterListener(this)
        sensorManager = null
        eventSink = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Sends the first value as a Double, or null if the values array is empty.
        eventSink?.success(event.values.firstOrNull()?.toDouble())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
