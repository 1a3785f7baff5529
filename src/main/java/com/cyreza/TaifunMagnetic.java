/*
 * Wraps the device's magnetic field sensor as an App Inventor nonvisible component that reports
 * readings as properties and as an event. The constructor gets the SensorManager and default
 * sensor, registers with the form for pause, resume and destroy callbacks, and starts listening.
 * Each sensor callback stores the three axis values in fields and then raises MagneticChanged with
 * them and their magnitude, while the getters return the last stored values. The listening flag
 * tracks actual registration so start and stop never double-register, and enabled holds the user's
 * choice that onResume consults after onPause or onDestroy has unregistered.
 */
package com.cyreza;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.OnDestroyListener;
import com.google.appinventor.components.runtime.OnPauseListener;
import com.google.appinventor.components.runtime.OnResumeListener;

@DesignerComponent(version = TaifunMagnetic.VERSION,
    description = "Magnetic Sensor component. " +
        "Version 1b as of 2016-08-11 for App Inventor version nb150 and Companion version 2.38.",
    category = ComponentCategory.EXTENSION,
    nonVisible = true,
    iconName = "https://www.sensor-apps.example/images/icon16.png")
@SimpleObject(external = true)
public class TaifunMagnetic extends AndroidNonvisibleComponent
                implements Component, SensorEventListener, OnDestroyListener, OnPauseListener, OnResumeListener  {
  public static final int VERSION = 1;
  private ComponentContainer container;
  private Context context;
  private final Activity activity;
  private static final String LOG_TAG = "TaifunMagnetic";
  private final Sensor magneticSensor;
  private final SensorManager sensorManager;
  /**
   * The axis values stay 0 until the first sensor event arrives, so the getters return zeros
   * before then.
   */
  private float magneticX = 0;
  private float magneticY = 0;
  private float magneticZ = 0;
  /**
   * The user's requested state, kept separately from listening so that a pause can unregister
   * without forgetting that the sensor should come back on resume.
   */
  private boolean enabled;
  /**
   * True only between a registerListener call and the matching unregisterListener call.
   */
  private boolean listening;
  public TaifunMagnetic(ComponentContainer container) {
    super(container.$form());
    form.registerForOnPause(this);
    form.registerForOnResume(this);
    form.registerForOnDestroy(this);
    this.container = container;
    context = container.$context();
    activity = container.$context();
    Log.d(LOG_TAG, "TaifunMagnetic Created");
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    // Listening starts here while enabled is still false, so the Enabled(true) call below only
    // flips the flag; its startListening call returns early because listening is already true.
    startListening();
    Enabled(true);
  }

  @SimpleProperty(
      category = PropertyCategory.BEHAVIOR,
      description = "whether sensor is available")
  public boolean Available() {
    // Checks the sensor list rather than magneticSensor, and does not depend on whether the
    // component is enabled or listening.
    return sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0;
  }

  @SimpleProperty(category = PropertyCategory.BEHAVIOR)
  public boolean Enabled() {  return enabled;  }
  @DesignerProperty(
      defaultValue = "True",
      editorType = "boolean")
  @SimpleProperty(
      category = PropertyCategory.BEHAVIOR,
      description = "whether sensor should be enabled")
  public void Enabled(boolean enabled) {
    // Acts only on a real change, so setting the same value again does not register or unregister
    // a second time.
    if (this.enabled != enabled) {
      this.enabled = enabled;
      if (enabled)
        startListening();
      else
        stopListening();
    }
  }

  // Properties
  // magneticX
  @SimpleProperty(description = "Returns the X (northward) component of the magnetic field in nanoteslas. To return meaningful values the sensor must be enabled.",
      category = PropertyCategory.BEHAVIOR
  )
  public float MagneticX() {
    return magneticX;
  }
  // magneticY
  @SimpleProperty(description = "Returns the Y (eastward) component of the magnetic field in nanoteslas. To return meaningful values the sensor must be enabled.",
      category = PropertyCategory.BEHAVIOR
  )
  public float MagneticY() {
    return magneticY;
  }
  // magneticZ
  @SimpleProperty(description = "Returns the Z (downward) component of the magnetic field in nanoteslas. To return meaningful values the sensor must be enabled.",
      category = PropertyCategory.BEHAVIOR
  )
  public float MagneticZ() {
    return magneticZ;
  }
  // AbsoluteFieldStrength
  @SimpleProperty(description = "Returns the absolute field strength using the formula SQRT(X*X+Y*Y+Z*Z). To return meaningful values the sensor must be enabled.",
      category = PropertyCategory.BEHAVIOR
  )
  public double AbsoluteFieldStrength() {
    // Same magnitude formula as the event: for X=3, Y=4, Z=12 it gives sqrt(9+16+144) = sqrt(169)
    // = 13.
    return Math.sqrt(magneticX*magneticX+magneticY*magneticY+magneticZ*magneticZ);
  }

  // Events
  // MagneticChanged
  @SimpleEvent(description = "Event indicating that a sensor change occurred. ")
  public void MagneticChanged(float magneticX, float magneticY, float magneticZ, double absoluteFieldStrength) {
    EventDispatcher.dispatchEvent(this, "MagneticChanged", magneticX, magneticY, magneticZ, absoluteFieldStrength);
  }

  // SensorEventListener
  public void onAccuracyChanged(Sensor sensor, int accuracy) { }

  // SensorEventListener
  public void onSensorChanged(SensorEvent sensorEvent) {
    synchronized (this) {
      // values[0], values[1] and values[2] hold the three axis readings for this sensor type.
      if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
        // We found a magnetic event value
        // We only do this for Sensor.TYPE_MAGNETIC_FIELD
        magneticX = sensorEvent.values[0];
        magneticY = sensorEvent.values[1];
        magneticZ = sensorEvent.values[2];
      }
    }
    // Dispatched after the lock is released, using whatever values the fields hold at this point.
    MagneticChanged(magneticX, magneticY, magneticZ, Math.sqrt(magneticX*magneticX+magneticY*magneticY+magneticZ*magneticZ));
  }

  private void startListening() {
    if (!listening) {
      // SENSOR_DELAY_NORMAL sets how often onSensorChanged is called.
      sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
      listening = true;
    }
  }

  private void stopListening() {
    if (listening) {
      // unregisterListener(this) removes this listener from every sensor it was registered for.
      sensorManager.unregisterListener(this);
      listening = false;
    }
  }

  // OnResumeListener implementation
  public void onResume() {
    Log.d(LOG_TAG, "onResume");
    // onPause stops listening without clearing enabled, so this restores the sensor only if the
    // user left it enabled.
    if (enabled)
      startListening();
  }

  // OnPauseListener implementation
  public void onPause() {
    Log.d(LOG_TAG, "onPause");
    stopListening();
  }

  public void onDestroy() {
    Log.d(LOG_TAG, "onDestroy");
    stopListening();
  }
}
