/*
 * Captures microphone audio, encodes it as Speex in an Ogg stream and uploads it as the body of an
 * HTTP request to the device. start resets the stop flag, sets up the encoder, opens the capture
 * line and schedules doJob on the thread pool. doJob checks the base path first and then posts to
 * the per-device path, where AudioHttpRequest.write reads, encodes and sends packets until stop
 * sets stopCapture. The opened line is shared through tgt: startCapture sets it, and the job
 * clears it when it ends, which is what isRecording reports.
 */
package com.obmenix.isxc.surveillance.model.streaming;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.Http;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpRequest;
import com.netbotz.net.url.HttpResult;
import com.netbotz.parser.variable.NbAudioOut;
import com.netbotz.threadsched.CancellableJob;
import com.netbotz.threadsched.ThreadJob;
import com.netbotz.threadsched.ThreadPool;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.eclipse.core.runtime.Assert;
import org.xiph.speex.SpeexEncoder;
import org.xiph.speex.spi.SpeexEncoding;

public class AudioOutStreamer implements ThreadJob {
	
	private CancellableJob _job;
	/**
	 * Written by the thread calling stop and read by the upload loop on the pool thread.
	 */
	private final AtomicBoolean stopCapture = new AtomicBoolean();  
	private AudioFormat fmt;
	private final AtomicReference<TargetDataLine> tgt = new AtomicReference<TargetDataLine>();
	private final Host host;
	private final SpeexEncoder encoder = new SpeexEncoder(); 
	private NbAudioOut audio;
	
	public AudioOutStreamer(Host host) {
		Assert.isNotNull(host);
		this.host = host;
	}
	
	private void startCapture() throws IOException, LineUnavailableException {
		// Mono 16-bit signed little-endian PCM at 16000 frames/s with 2-byte frames, which is
		// 32000 bytes per second and matches the encoder's 16000 Hz, one-channel setup.
		fmt = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 16000, 16, 1, 2*1, 16000, false);		
		DataLine.Info dli = new DataLine.Info(TargetDataLine.class, fmt);		
		TargetDataLine targetDataLine = (TargetDataLine) AudioSystem.getLine(dli);
		// The 8192-byte buffer holds 4096 frames, about 256 ms of audio at 16000 frames/s.
		targetDataLine.open(fmt, 8192);
		tgt.set(targetDataLine);
		
		_job = new CancellableJob(this);
		ThreadPool.getInstance().scheduleJob(_job);
	}
	
	/**
	 * Returns null on success, or the localized message of the IOException or
	 * LineUnavailableException that stopped capture from opening.
	 */
	public String start(NbAudioOut audio) {
		synchronized(this) {	
			String errMsg = null;
			try {				
				this.audio = audio;
				stopCapture.set(false);
				encoder.init(1, SpeexEncoding.SPEEX_Q8.getQuality(), 16000, 1);
				// DTX lets the Speex encoder emit minimal frames during silence.
				encoder.getEncoder().setDtx(true);
				startCapture();				
			} catch (IOException iox) {
				errMsg = iox.getLocalizedMessage();
			} catch (LineUnavailableException lux) {
				errMsg = lux.getLocalizedMessage();
			}
			return errMsg;
		}
	}
	
	/**
	 * The write loop only checks the flag between reads, so it ends after the read that is in
	 * progress returns.
	 */
	public void stop() {
		synchronized(this) {			
			stopCapture.set(true);	
			if (_job != null) {
				_job.cancel(true);
				_job = null;				
			}
		}
	}
		
	/**
	 * If the check fails, the method returns early, and the finally block still stops and closes
	 * the opened line.
	 */
	public void doJob() {
		try {
			if (!doAuthentication()) {
				return;
			}
			// For an audio id of 3 this requests "/audiooutspx/3.spx"; Http.execute blocks while
			// AudioHttpRequest.write streams the body.
			HttpHints hints = new HttpHints(host.createURL("/audiooutspx/" + audio.getId() + ".spx"));  
			hints.setHttpRequest(new AudioHttpRequest());
			Http.execute(hints);			
		} catch (IOException ex) {
			ex.printStackTrace();			
		} finally {
			// Always empty the target.
			TargetDataLine targetDataLine = tgt.getAndSet(null);
			// getAndSet clears tgt first, so isRecording reports false once the job has ended.
			if (targetDataLine != null) {
				targetDataLine.stop();
				targetDataLine.close();
			}
		}		
	}
		
	private class AudioHttpRequest implements HttpRequest {
		@Override
		public String getContentType() {
			return "application/octet-stream";
		}

		@Override
		public int getContentLength() {
			// -1 is returned because the stream length is unknown: audio keeps coming until stop.
			return -1;
		}

		@Override
		public void write(OutputStream out) throws IOException {
			// The job empties the target when it ends.
			TargetDataLine targetDataLine = tgt.get();
			try {										
				OggSpeexStreamWriter writer = new OggSpeexStreamWriter(1, 16000, 1, 1, false);												
				writer.open(out);							
				
				// Two bytes per 16-bit sample times the encoder's frame size in samples; for
				// example, a 320-sample frame gives a 640-byte read, 20 ms at 16 kHz.
				int pcmPacketSize = 2 * encoder.getFrameSize();				
				writer.writeHeader("Encoded with AudioOutTest");
				
				byte[] buf = new byte[pcmPacketSize];
				byte[] ebuf = new byte[8192]; // great big thing to encode into
				int cnt;
				int ecnt;
				
				// If the job has already cleared the line, only the Ogg header is written.
				if (targetDataLine != null) {
					targetDataLine.start();					
					while (!stopCapture.get()) {
						cnt = targetDataLine.read(buf, 0, buf.length);
						// Each full read is encoded, and an Ogg packet is written and flushed only
						// when the encoder yields bytes, so the device receives audio as it is
						// captured.
						if (cnt > 0) {
							encoder.processData(buf, 0, cnt);
							ecnt = encoder.getProcessedData(ebuf, 0);
							if (ecnt > 0) {
								writer.writePacket(ebuf, 0, ecnt);								
								out.flush();
							}								
						}
					}					
				}
			} finally { 
				// Closing the output stream here ends the request body on every exit path,
				// including an encoding error.
				if (targetDataLine != null) {
					targetDataLine.stop();
					targetDataLine.close();
				}
				
				if (out != null) {					
					try {
						out.close();
					} catch (IOException ioex) {
						ioex.printStackTrace();					
					}
				}
			}
		}
	}
	
	/**
	 * Sends a plain request to the base path; a success status allows the upload, and the result
	 * is closed whatever the outcome.
	 */
	private boolean doAuthentication() throws IOException {
		HttpHints hints = new HttpHints(host.createURL("/audiooutspx"));
		HttpResult result = Http.execute(hints);		
		try {
			return result.isSuccess();
		} finally {
			result.close();
		}
	}
	
	public boolean isRecording() {
		return tgt.get() != null;
	}
	
	@Override
	public String getKey() {
		return "";
	}
}
