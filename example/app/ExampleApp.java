// The example app: a screen that hosts both extensions, on a phone that Robolectric plays.
// Run it with: mvn -B -q test -Dtest=ExampleApp -Dreadings="30,40,0;1,2,2"
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import com.cyreza.TaifunMagnetic;
import com.dalnoto.dalnoto;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
  /**
   * getBytes() uses the default charset, but this text is plain ASCII, so the speaker's bytes can
   * be compared with it under any common charset.
   */
  private static final byte[] MICROPHONE = "hello, echo".getBytes();

  /** The app's screen: its components, and blocks that show each event they get. */
  public static class Screen1 extends Form {
    TaifunMagnetic magnetic;
    dalnoto echo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      magnetic = new TaifunMagnetic(this);
      echo = new dalnoto(this);
    }

    @Override
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
      StringBuilder line = new StringBuilder(eventName);
      for (Object arg : args) {
        line.append(' ').append(arg);
      }
      System.out.println(line);
      // Every event counts as handled once it is printed.
      return true;
    }
  }

  @Test
  public void run() throws InterruptedException {
    // The phone: a magnetic field sensor, a microphone that hears MICROPHONE once a short while
    // after it starts and then nothing more, and a speaker whose bytes are kept.
    Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    SensorManager sensors =
        (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(sensor);
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      boolean heard;

      @Override
      public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
        // After the one read that hears, every read blocks for good, so the speaker gets the
        // microphone's bytes exactly once.
        if (heard) {
          for (;;) {
            LockSupport.park();
          }
        }
        // Waiting about 100 ms lets SetStateEcho(true), called right after Start, take effect
        // before these bytes come back. It is also well inside the 500 ms sleep below.
        LockSupport.parkNanos(100_000_000);
        heard = true;
        buffer.put(MICROPHONE);
        return MICROPHONE.length;
      }
    });
    ByteArrayOutputStream speaker = new ByteArrayOutputStream();
    // ByteArrayOutputStream's write and toByteArray are synchronized, so the audio thread's writes
    // and the read below don't interleave.
    ShadowAudioTrack.addAudioDataListener((track, data, format) -> speaker.write(data, 0, data.length));

    Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
    // Readings are separated by ";" and x,y,z by ",". A reading with fewer than three numbers
    // throws ArrayIndexOutOfBoundsException, and extra numbers are ignored. "30,40,0;1,2,2" sends
    // two events.
    for (String reading : System.getProperty("readings", "30,40,0").split(";")) {
      String[] xyz = reading.split(",");
      float[] values = new float[3];
      for (int i = 0; i < 3; i++) {
        values[i] = Float.parseFloat(xyz[i].trim());
      }
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values)
          .setTimestamp(System.nanoTime()).build());
    }
    // This is after all readings, so it shows the last one. For "1,2,2" that is sqrt(1+4+4) = 3.0.
    System.out.println("AbsoluteFieldStrength " + screen.magnetic.AbsoluteFieldStrength());

    // The blocks: start the echo, let it run briefly, and see what reached the speaker.
    screen.echo.Start();
    screen.echo.SetStateEcho(true);
    Thread.sleep(500);
    byte[] heard = speaker.toByteArray();
    System.out.println("Speaker got " + heard.length + " bytes, the microphone's: "
        + Arrays.equals(heard, MICROPHONE));
    // Stop throws NullPointerException unless Start ran first.
    screen.echo.Stop();
  }
}
