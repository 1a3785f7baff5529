/*
 * Loops microphone audio to the speaker as an App Inventor nonvisible component. Start creates a
 * 32000 Hz, 16-bit stereo AudioRecord and a streaming AudioTrack with the same buffer size, then a
 * background thread repeatedly reads one buffer from the microphone and writes it to the track
 * when echo is enabled. The two flags are volatile because the copy thread reads them while
 * component calls change them. SetVolume and SetPlaybackRate act only once Start has created the
 * track, and Stop clears the loop flag and releases both audio objects.
 */
package com.dalnoto;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;

import java.nio.ByteBuffer;

@DesignerComponent(version = dalnoto.VERSION,
        description = "A simple Mic Loop Echo",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "http://www.echo-icons.example/icon.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.RECORD_AUDIO")
public class dalnoto extends AndroidNonvisibleComponent
		implements Component {
	public static final int VERSION = 1;
	private ComponentContainer container;
	private Context context;
	private Activity Activ;
	private static final String LOG_TAG = "";
	private volatile boolean mIsMicON;
	private AudioRecord mRecorder;
	private int bufferSize;
	private AudioTrack mSpeaker;
	private volatile boolean mIsMicToSpeakerEnabled;
	public dalnoto(ComponentContainer container) {
		super(container.$form());
		this.container = container;
		this.context = container.$context();
		mIsMicToSpeakerEnabled = false;
		mIsMicON = false;


		Log.d(LOG_TAG, "dalnoto");

	}


	@SimpleFunction(description = "Enables Echo Extension, On Off")
	public void SetStateEcho(boolean state)
	{
		// This flag only gates the speaker write, so while it is false the thread keeps reading
		// microphone data and discards it.
		mIsMicToSpeakerEnabled = state;
	}

	@SimpleFunction(description = "Sets Output Speaker, Volume")
	public void SetVolume(float value)
	{

		if (mSpeaker != null)
		{

			float maxVolume = AudioTrack.getMaxVolume();
			// value is treated as a percentage of the maximum: 50 with a maximum of 1.0 gives 0.5
			// for both channels.
			float desiredVolume = ((value * maxVolume) / 100);


			mSpeaker.setStereoVolume(desiredVolume, desiredVolume);

		}
	}


	@SimpleFunction(description = "Sets Pitch Value")
	public void SetPlaybackRate(float playbackvalue)
	{

		if (mSpeaker != null)
		{

			int sampleRate = 32000;
			float desiredRate = ((playbackvalue * sampleRate) / sampleRate);

			// setPlaybackRate takes a rate in Hz, so with audio recorded at 32000 Hz a value of
			// 16000 plays at half speed and lower pitch; fractions are truncated by the int cast.
			mSpeaker.setPlaybackRate((int)desiredRate);
		}
	}

	@SimpleFunction(description = "NOT USED CODE REMOVED(Sets pitch, on off)")
	public void SetStatePitch(boolean state)
	{
	}

	@SimpleFunction(description = "Causes Error If Not Already Started")
	public void Stop()
	{

		stopRecord();
	}
	private void stopRecord ()
	{
		// Clearing the flag first lets the copy thread leave its loop at the next check.
		mIsMicON = false;
		mRecorder.stop();
		mRecorder.release();
		mSpeaker.stop();
		mSpeaker.release();
	}

	@SimpleFunction(description = "Starts Echo")
	public void Start()
	{

		startEcho();
	}

	private void startEcho() {


		// A Start while the echo runs keeps the running recorder, track and copy thread.
		if (mIsMicON)
		{
			return;
		}

		// The minimum buffer size in bytes for these recording settings, reused for the track and
		// for both buffers in the copy thread.
		bufferSize = AudioRecord.getMinBufferSize(32000,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 32000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		mSpeaker = new AudioTrack(AudioManager.STREAM_MUSIC, 32000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		// The track plays before recording starts, so the first buffers written by the thread are
		// output at once.
		mSpeaker.play();

		mRecorder.startRecording();
		mIsMicON = true;

		// Copies microphone input to the speaker while echo is enabled
		new Thread(new Runnable() {
			public void run() {

				// AudioRecord.read with a ByteBuffer requires a direct buffer.
				ByteBuffer bytes = ByteBuffer.allocateDirect(bufferSize);
				byte[] b = new byte[bufferSize];
				// The copy thread runs until Stop sets mIsMicON to false.
				while (mIsMicON) {

					int bytesRead;

					bytesRead = mRecorder.read(bytes, bufferSize);
					// Copies the buffer into the byte array that AudioTrack.write accepts, and the
					// rewind resets the position so the next read fills the buffer from the start.
					bytes.get(b);
					bytes.rewind();

					if (mIsMicToSpeakerEnabled) {
						// Only the bytesRead bytes returned by the last read are sent to the
						// speaker.
						mSpeaker.write(b, 0, bytesRead);
					}
				}
			}
		}).start();

	}
}
