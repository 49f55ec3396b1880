/*
 * Streams ambient light readings to Flutter over an event channel, and only once privacy consent
 * is granted. When Flutter subscribes, onListen checks consent and the light sensor, stores the
 * sink and manager, and registers this object for sensor callbacks. onSensorChanged then forwards
 * each reading, and onCancel unregisters and clears both fields so that later callbacks send
 * nothing.
 */
package app.net

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.vallanex.llq.MainActivity
import io.flutter.plugin.common.EventChannel

class AmbientLightListener(
    private val activity: MainActivity,
    private val consentStore: ConsentStore,
) : EventChannel.StreamHandler, SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        // Consent is checked before the sensor service is touched, so no reading is taken without
        // it.
        if (!consentStore.isGranted()) {
            events.error("PRIVACY_CONSENT_REQUIRED", "请先同意隐私政策", null)
            return
        }
        val manager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = manager.getDefaultSensor(Sensor.TYPE_LIGHT)
        if (sensor == null) {
            events.error("UNAVAILABLE", "设备没有环境光传感器", null)
            return
        }
        // The sink and manager are kept only on success, so onCancel after a failed listen does
        // nothing.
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
        // An empty values array gives firstOrNull null, which is sent as a null event.
        eventSink?.success(event.values.firstOrNull()?.toDouble())
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
}
