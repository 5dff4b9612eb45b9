/*
 * Fetches a device's audio-in stream over HTTP and plays it on one long-lived pool job that waits
 * until an audio source is set. start schedules the job on first use, or stops playback and wakes
 * the waiting loop with the new source. stop clears the source and halts the player, and dispose
 * ends the loop. The audio field passes work between callers, the worker and the player's error
 * callback.
 */
package com.obmenix.isxc.surveillance.model.streaming;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.Http;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.threadsched.CancellableJob;
import com.netbotz.threadsched.ThreadJob;
import com.netbotz.threadsched.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AudioInStreamer implements ThreadJob {
	
	private final Host host;
	private final AudioAvailabilityListener availabilityListener;
	private final AudioStreamPlayer player;
	private CancellableJob job;
	private boolean isRunning;
	private boolean isDone;		
	private volatile NbAudioIn audio;
	
	
	public AudioInStreamer(Host host, AudioAvailabilityListener availabilityListener) { 
		this.host = host;
		this.player = new AudioStreamPlayer(new StreamUpdateListener());
		this.availabilityListener = availabilityListener;		
	}
		
	
	/**
	 * On a repeat call, isRunning is still true, so no second job is scheduled and notify wakes
	 * the loop waiting in doJob.
	 */
	public synchronized void start(NbAudioIn audio) {
		if (isRunning) {
			stop();
			this.audio = audio;
			notify();
		} else {		
			isRunning = true;
			job = new CancellableJob(this);
			this.audio = audio;
			ThreadPool.getInstance().scheduleJob(job);
		}
	}
	
	public synchronized void stop() {
		audio = null;
		player.stop();
		if (job != null) {
			job.cancel(true);
			job = null;
		}
	}
		
	
	/**
	 * isDone is set before notifyAll so that a woken loop sees it and exits instead of waiting
	 * again.
	 */
	public void dispose() {
		synchronized (this) {
			this.isDone = true;			
			stop();			
			notifyAll(); //to ensure failsafe
		}
	}	
	

	public void doJob() {
		URL url = null;
		HttpHints hints = null;
		HttpResult result = null;
		InputStream input = null;		
		
		// The URL is built under the lock, but the request and playback run outside it.
		// player.start plays on this thread until the stream ends, so if audio is still set
		// afterwards the loop requests the same stream again.
		while (!isDone) {			
			try {				
				synchronized (this) {					
					while (audio == null && !isDone) {
						wait();
					}
					if (isDone) {
						break;
					}
					url = host.createURL(audio.getStreamURL());
				}
				
				hints = new HttpHints(url);				
				result = Http.execute(hints);
				
				// audio is checked again because stop or the error callback may have cleared it
				// while the request was running.
				if (audio != null && result.isSuccess()) {
					input = result.getInputStream();
					player.start(input);
				}
			} catch (java.lang.InterruptedException iex) {
				//ignore
			} catch (IOException ioex) {
				//any error just go back to the wait state and listen for another 
			}  finally { 
				try { if (input != null) input.close(); } catch (IOException ioex) {}
				if (result != null) result.close();
			}
		}	
		
		isRunning = false;
	}
	
	
	public String getKey() {
		return "";
	}
	
	/**
	 * On an ERROR event, audio is cleared so doJob goes back to waiting instead of reconnecting to
	 * a failing stream.
	 */
	private class StreamUpdateListener implements AudioStreamPlayer.Listener {
		public void playAudioEvent(AudioStreamPlayer.Event ev) {
			if (ev.getType() == AudioStreamPlayer.Event.ERROR) {
				availabilityListener.audioAvailabilityChanged(false);
				audio = null;
			}
		}
	}

}
