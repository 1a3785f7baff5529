/*
 * Tests dalnoto, which copies microphone bytes to a speaker, with a scripted microphone and a
 * speaker whose output is collected. The microphone gives MICROPHONE on its first read. Every
 * later read parks and releases a permit, so a test that gets a permit knows the copy thread has
 * handled the first chunk and come back for more. The private fields mRecorder and mSpeaker are
 * read by reflection to check what Start creates and Stop stops.
 */
package com.dalnoto;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.media.AudioTrack;
import com.google.appinventor.components.runtime.Form;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.LockSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every AudioTrack in these tests gets ShadowSpeaker, so gain and rate calls are recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = dalnotoTest.ShadowSpeaker.class)
public class dalnotoTest {
  /** Robolectric's speaker, which also keeps the gain and the playback rate set on it. */
  @Implements(AudioTrack.class)
  public static class ShadowSpeaker extends ShadowAudioTrack {
    float left;
    float right;
    int rate;

    @Implementation
    protected void native_setVolume(float left, float right) {
      this.left = left;
      this.right = right;
    }

    /**
     * It keeps the rate and reports success, so getPlaybackRate later returns that rate through
     * native_get_playback_rate.
     */
    @Implementation
    protected int native_set_playback_rate(int rate) {
      this.rate = rate;
      return AudioTrack.SUCCESS;
    }

    @Implementation
    protected int native_get_playback_rate() {
      return rate;
    }
  }

  private static final byte[] MICROPHONE = {3, 1, 4, 1, 5, 9, 2, 6};
  private final Semaphore waitingReads = new Semaphore(0);
  /**
   * The copy thread writes it and the test thread reads it, hence volatile.
   */
  private volatile Thread reader;
  private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
  private dalnoto echo;

  @Before
  public void setUp() {
    // The microphone hears MICROPHONE once; each later read waits until its thread is unparked.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      boolean heard;

      @Override
      public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
        if (!heard) {
          heard = true;
          buffer.put(MICROPHONE);
          return MICROPHONE.length;
        }
        // The thread is stored before the permit is released, so a test holding a permit finds
        // reader already set.
        reader = Thread.currentThread();
        waitingReads.release();
        LockSupport.park();
        // Once the thread is unparked, the read reports 0 bytes.
        return 0;
      }
    });
    ShadowAudioTrack.addAudioDataListener((track, data, format) -> speaker.write(data, 0, data.length));
    echo = new dalnoto(Robolectric.buildActivity(Form.class).setup().get());
  }

  private <T> T field(String name) {
    return ReflectionHelpers.getField(echo, name);
  }

  @Test
  public void echoCopiesTheMicrophoneToTheSpeaker() throws InterruptedException {
    echo.SetStateEcho(true);
    echo.Start();
    assertTrue(waitingReads.tryAcquire(5, SECONDS));
    // Exactly the eight microphone bytes reached the speaker, in order.
    assertArrayEquals(MICROPHONE, speaker.toByteArray());
  }

  @Test
  public void echoOffWritesNothing() throws InterruptedException {
    echo.Start();
    assertTrue(waitingReads.tryAcquire(5, SECONDS));
    // Reads still happen with echo off, but nothing is written.
    assertEquals(0, speaker.size());
  }

  @Test
  public void startAgainKeepsTheRunningEcho() {
    echo.Start();
    AudioRecord recorder = field("mRecorder");
    echo.Start();
    assertSame(recorder, field("mRecorder"));
  }

  @Test
  public void setVolumeIsAPercentOfTheMaximumGain() {
    // This call comes before Start and must not throw; only the later call reaches the track.
    echo.SetVolume(50);
    echo.Start();
    echo.SetVolume(50);
    ShadowSpeaker shadow = Shadow.extract(field("mSpeaker"));
    // 50 percent of getMaxVolume(), which is 1.0, gives 0.5 on each channel.
    assertEquals(AudioTrack.getMaxVolume() / 2, shadow.left, 0);
    assertEquals(AudioTrack.getMaxVolume() / 2, shadow.right, 0);
  }

  @Test
  public void setPlaybackRateSetsTheTrackRate() {
    echo.Start();
    echo.SetPlaybackRate(16000);
    assertEquals(16000, this.<AudioTrack>field("mSpeaker").getPlaybackRate());
  }

  @Test
  public void stopNeedsStartAndStopsBoth() throws InterruptedException {
    // Stop before Start throws, because nothing has been created yet.
    assertThrows(NullPointerException.class, echo::Stop);
    echo.Start();
    assertTrue(waitingReads.tryAcquire(5, SECONDS));
    echo.Stop();
    assertEquals(AudioRecord.RECORDSTATE_STOPPED, this.<AudioRecord>field("mRecorder").getRecordingState());
    assertEquals(AudioTrack.PLAYSTATE_STOPPED, this.<AudioTrack>field("mSpeaker").getPlayState());
    // The read that was waiting returns, and the copy thread ends; Start runs a new one.
    Thread stopped = reader;
    // Unparking frees the waiting read, and the stopped copy thread must then end within five
    // seconds.
    LockSupport.unpark(stopped);
    stopped.join(5000);
    assertFalse(stopped.isAlive());
    echo.Start();
    // MICROPHONE was already heard, so the new thread's first read parks and releases a permit at
    // once.
    assertTrue(waitingReads.tryAcquire(5, SECONDS));
  }
}
