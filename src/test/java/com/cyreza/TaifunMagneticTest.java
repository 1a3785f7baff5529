/*
 * Drives TaifunMagnetic on a Robolectric phone whose sensor manager can gain a magnetic field
 * sensor and push readings to its listeners. Each test adds the sensor, makes the component on a
 * resumed Screen, sends x, y, z values, and then checks properties or the collected events. The
 * controller's pause, resume and destroy show when the component holds or drops its listener.
 */
package com.cyreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class TaifunMagneticTest {
  /** A screen whose blocks keep each event they get, with its name first. */
  public static class Screen extends Form {
    /**
     * Each event's name is followed by its arguments in one flat list.
     */
    final List<Object> events = new ArrayList<>();

    @Override
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
      events.add(eventName);
      events.addAll(List.of(args));
      return true;
    }
  }

  private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
  /**
   * setup() runs the screen through create, start and resume, so every test begins on a resumed
   * screen.
   */
  private final ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
  private final Screen screen = controller.get();
  private final ShadowSensorManager sensors =
      shadowOf((SensorManager) screen.getSystemService(Context.SENSOR_SERVICE));

  private TaifunMagnetic magneticOnDevice() {
    // The sensor goes in before the component is made; the reading tests rely on this order.
    sensors.addSensor(sensor);
    return new TaifunMagnetic(screen);
  }

  private void send(float x, float y, float z) {
    // The timestamp is fixed at 1, and no test here checks it.
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z})
        .setTimestamp(1).build());
  }

  @Test
  public void availableFollowsTheDevice() {
    TaifunMagnetic magnetic = new TaifunMagnetic(screen);
    assertFalse(magnetic.Available());
    sensors.addSensor(sensor);
    assertTrue(magnetic.Available());
  }

  @Test
  public void readingSetsFieldAndStrength() {
    TaifunMagnetic magnetic = magneticOnDevice();
    send(30, 40, 0);
    assertEquals(30, magnetic.MagneticX(), 0);
    assertEquals(40, magnetic.MagneticY(), 0);
    assertEquals(0, magnetic.MagneticZ(), 0);
    // Strength is the vector's length: sqrt(30² + 40² + 0²) = sqrt(2500) = 50.
    assertEquals(50, magnetic.AbsoluteFieldStrength(), 1e-9);
  }

  @Test
  public void magneticChangedReachesTheScreen() {
    magneticOnDevice();
    send(1, 2, 2);
    // x, y and z arrive as floats and the strength as a double: sqrt(1 + 4 + 4) = 3.0.
    assertEquals(List.of("MagneticChanged", 1f, 2f, 2f, 3.0), screen.events);
  }

  @Test
  public void enabledStopsAndRestartsUpdates() {
    TaifunMagnetic magnetic = magneticOnDevice();
    magnetic.Enabled(false);
    send(30, 40, 0);
    assertFalse(magnetic.Enabled());
    // While disabled, the reading never reaches the component, so X keeps its initial 0.
    assertEquals(0, magnetic.MagneticX(), 0);
    magnetic.Enabled(true);
    send(30, 40, 0);
    assertTrue(magnetic.Enabled());
    assertEquals(30, magnetic.MagneticX(), 0);
  }

  @Test
  public void screenLifecycleReleasesAndTakesBackTheSensor() {
    TaifunMagnetic magnetic = magneticOnDevice();
    controller.pause();
    send(30, 40, 0);
    assertTrue(magnetic.Enabled());
    // The reading is lost during the pause, yet Enabled stays true, so the pause drops the
    // listener without changing the property.
    assertEquals(0, magnetic.MagneticX(), 0);
    controller.resume();
    send(30, 40, 0);
    assertEquals(30, magnetic.MagneticX(), 0);

    controller.pause();
    magnetic.Enabled(false);
    controller.resume();
    // A component disabled during the pause is not registered again on resume.
    assertFalse(sensors.hasListener(magnetic));

    magnetic.Enabled(true);
    controller.destroy();
    // Destroying the screen unregisters even an enabled component.
    assertFalse(sensors.hasListener(magnetic));
  }
}
