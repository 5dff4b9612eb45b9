package com.obmenix.isxc.surveillance.model.streaming;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import com.netbotz.threadsched.ThreadJob;

import java.io.IOException;
import java.io.InputStream;
import java.util.EventListener;
import java.util.EventObject;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Decodes an Ogg Vorbis stream to a SourceDataLine on the calling thread and reports progress,
 * completion and errors to the listener.
 */
public class AudioStreamPlayer implements ThreadJob {
	private static final int BUFSIZE = 2048;

	private SourceDataLine _outputLine;
	private final byte[] _convbuffer;
	private InputStream _bitStream;
	private final Listener _listener;

	private volatile boolean _isDone;

	public AudioStreamPlayer(Listener listener) {
		_listener = listener;
		_convbuffer = new byte[BUFSIZE];
	}

	/**
	 * Plays synchronously: returns only at end of stream, on error, or after stop. Resetting the
	 * flag lets a stopped player be reused.
	 */
	public void start(InputStream input) {
		_bitStream = input;
		_isDone = false;
		doJob();
	}

	/**
	 * Only sets a flag checked between reads and packets; a blocked read on the input is not
	 * interrupted.
	 */
	public void stop() {
		_isDone = true;
	}

	public String getKey() {
		return "";
	}

	/**
	 * Any exception thrown during decoding releases the line and stream and becomes an ERROR
	 * event.
	 */
	public void doJob() {
		try {
			play();
		} catch (Exception e) {
			e.printStackTrace();		
			cleanup();
			notifyListener(new Event(this, "audio.error.exception", e));
		}
	}
	
	private void cleanup() {		
		if (_outputLine != null && _outputLine.isOpen()) {
			_outputLine.stop();
			_outputLine.close();
		}			
		
		try {
			if (_bitStream != null) {
				_bitStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		// Nulling the line keeps startOutputLine from draining a closed line next time.
		_outputLine = null;
		_bitStream = null;
		
	}
		
	private void play() {
		SyncState oy;
		StreamState os;

		Page og; // one Ogg bitstream page.  Vorbis packets are inside
		Packet op; // one raw packet of data for decode

		Info vi; // struct that stores all the static vorbis bitstream
					// settings

		Comment vc; // struct that stores all the bitstream user comments
		DspState vd; // central working state for the packet->PCM decoder
		Block vb; // local working space for packet->PCM decode

		oy = new SyncState();
		os = new StreamState();
		og = new Page();
		op = new Packet();
		vd = new DspState();
		vb = new Block(vd);
		vc = new Comment();
		vi = new Info();

		int eos = 0;
		int convsize = 0;
		int bytes = 0;
		int i;
		int result;

		int numRead = 0;
		int numSamples = 0;
		
		// Runs once per logical bitstream, so chained streams play one after another.
		while (!_isDone) { // we repeat if the bitstream is chained
			eos = 0;
			numRead = read(oy); // grab some data at the head of the stream.  We want the

			// first page (which is guaranteed to be small and only
			// contain the Vorbis
			// stream initial header)

			result = oy.pageout(og);

			// A full 2048-byte read with no complete page is rejected as not Ogg. A partial read
			// keeps reading. 0 or -1 (end, or an I/O error already reported) ends the stream.
			if (result != 1) {
				if (numRead >= BUFSIZE) {
					notifyListener(new Event(this, "audio.error.notAnOgg"));
					return;
				}
				if (numRead > 0) {
					continue; // the first page is not all in yet
				}
				break;
			}

			// Get the single page and attempt to detect the header
			os.init(og.serialno());
			os.reset();

			if (os.pagein(og) < 0) {
				// error; stream version mismatch perhaps
				notifyListener(new Event(this, "audio.error.firstPage"));
				return;
			}

			if (os.packetout(op) != 1) {
				// no page? must not be vorbis
				notifyListener(new Event(this, "audio.error.badHeader"));
				break;
			}

			if (vi.synthesis_headerin(vc, op) < 0) {
				// error case; not a vorbis header
				notifyListener(new Event(this, "audio.error.noVorbis"));
				return;
			}

			// At this point, we're sure we're Vorbis.
			
			// we're expecting more header packets.
			i = 0;
			// Two more header packets, the comment and setup headers, must follow the
			// identification header; i counts them.
			while (i < 2) {
				while (i < 2) {
					result = oy.pageout(og);
					if (result == 0) {
						break; // Need more data
					}
					if (result == 1) {
						os.pagein(og);

						// Find next packet
						for (; i < 2; i++) {
							result = os.packetout(op);
							if (result == 0) {
								break;
							}
							if (result == -1) {
								notifyComplete(oy);
								return;
							}
							vi.synthesis_headerin(vc, op);
						}
					}
				}

				bytes = read(oy);

				if (bytes <= 0 && i < 2) {
					return; // End of file before finding all Vorbis headers!
				}
			}

			// Samples per channel that fit in _convbuffer at 2 bytes each: stereo gives 2048/2/2 =
			// 512, filling all 2048 bytes.
			convsize = BUFSIZE / 2 / vi.channels;

			// OK, got and parsed all three headers. Initialize the Vorbis
			// packet->PCM decoder.
			vd.synthesis_init(vi); // central decode state
			vb.init(vd); // local state for most of the decode
			// One-element holder and offset array through which synthesis_pcmout returns the PCM
			// arrays and each channel's start index.
			float[][][] currentPcmf = new float[1][][]; 
			int[] currentIndex = new int[vi.channels];

			// A new line is opened per logical stream because rate and channel count may differ.
			if (!startOutputLine(vi.rate, vi.channels)) {				
				return;
			}
			

			while (eos == 0 && !_isDone) {
				while (eos == 0) {
					result = oy.pageout(og);
					if (result == 0) {
						break; // need more data
					}
					if (result == -1) { // missing or corrupt data
					} else {
						// scanning a valid page.
						os.pagein(og);
						while (!_isDone) {
							result = os.packetout(op);
							if (result == 0) {
								break;
							}							
							if (_isDone) {
								break;
							}
							if (result == -1) {
								// corrupt packet; skip it
							} else {
								// we have a packet. Decode it
								int samples;

								if (vb.synthesis(op) == 0) { // test for success!
									vd.synthesis_blockin(vb);
								}

								// **pcm is a multichannel float vector. In stereo, for example, pcm[0] is left, and pcm[1] is right. samples is the size of
								// each channel. Convert the float values (-1.<=range<=1.) to
								// whatever PCM format and write it out

								while ((samples = vd.synthesis_pcmout(currentPcmf,
										currentIndex)) > 0) {
									float[][] pcmf = currentPcmf[0];
									// Only bout samples are consumed below; the rest come back
									// from the next synthesis_pcmout call.
									int bout = (samples < convsize ? samples
											: convsize);

									// convert floats to 16 bit signed ints (host order) and
									// interleave
									for (i = 0; i < vi.channels; i++) {
										// Interleaves channels: channel i starts at byte 2*i with
										// a stride of 2*channels, so in stereo left goes to 0, 4,
										// 8 and right to 2, 6, 10.
										int ptr = i * 2;										
										int mono = currentIndex[i];
										for (int j = 0; j < bout; j++) {
											// Scales -1..1 to 16-bit and clamps overshoot. For
											// example 0.5 gives 16383, stored low byte first as
											// 0xFF then 0x3F, matching the little-endian line
											// format.
											int val = (int) (pcmf[i][mono + j] * 32767.);											
											if (val > 32767) {
												val = 32767;
											}
											if (val < -32768) {
												val = -32768;
											}
											if (val < 0)
												val = val | 0x8000;
											
											_convbuffer[ptr] = (byte) (val);
											_convbuffer[ptr + 1] = (byte) (val >>> 8);
											ptr += 2 * (vi.channels);
										}
									}
									
									if (_isDone) {
										break;
									}
									
									_outputLine.write(_convbuffer, 0, 2 * vi.channels * bout);									
									vd.synthesis_read(bout); // tell libvorbis how many samples we actually consumed
									numSamples += bout;
									// The count is cumulative samples per channel across all
									// chained streams.
									notifyListener(new Event(this, numSamples));									
								}								
							}
						}
						// An end-of-stream page ends this logical stream; the outer loop then
						// looks for a chained one.
						if (og.eos() != 0)
							eos = 1;
					}
				}
				if (eos == 0 && !_isDone) {					
					/** read more audio data */
					numRead = read(oy);					
					// -1 means end of input or a reported I/O error.
					if (numRead == -1) {
						break;
					}
					if (numRead == 0) {
						eos = 1;
					}
				}
			}

			/** clean up this logical bitstream; before exit we see if we're followed by another [chained] */
			os.clear();

			vb.clear();
			vd.clear();
			vi.clear(); 
		}								
				
		// Reached after stop as well, so COMPLETE follows a stop; early returns after an error
		// event skip this.
		notifyComplete(oy);
	}
	
	
	private void notifyComplete(SyncState oy) {
		oy.clear(); 		
		cleanup();
		
		notifyListener(new Event(this));
	}
	
	private boolean startOutputLine(int rate, int channels) {
		// Draining lets the previous stream's buffered audio finish before the format changes.
		if (_outputLine != null) { // the line of the last bitstream of a chained stream
			_outputLine.drain();
			_outputLine.close();
		}
		try {
			AudioFormat fm = new AudioFormat(rate, 16, channels, true, false);
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, fm, AudioSystem.NOT_SPECIFIED);
		
			if (AudioSystem.isLineSupported(info)) {				
				try {					
					_outputLine = (SourceDataLine) AudioSystem.getLine(info);
				} catch (IllegalStateException ill) { ill.printStackTrace();}
			}
			// No matching line was found; the caller then returns without a COMPLETE event.
			if (_outputLine == null) {						
				return false;			
			}
			
			_outputLine.open(fm);
			_outputLine.start();
			return true;
		} catch (LineUnavailableException lux) { lux.printStackTrace();}		
		return false;
	}
	
	private int read(SyncState oy) {
		try {
			// Reserves room for 2048 bytes; wrote is called only for a positive count.
			int offset = oy.buffer(BUFSIZE);
			int num = _bitStream.read(oy.data, offset, BUFSIZE);			
			if (num > 0) {
				oy.wrote(num);
			}			
			return num;
		} catch (IOException ioe) {
			notifyListener(new Event(this, "audio.error.ioException", ioe));
			return -1;
		}
	}
	
	private void notifyListener(Event ev) {
		if (_listener != null) {
			_listener.playAudioEvent(ev);
		}
	}

	public interface Listener extends EventListener {
		public void playAudioEvent(Event ev);
	}
	
	/**
	 * The constructor fixes the type: no arguments gives COMPLETE, an int gives PROGRESS, and a
	 * String gives ERROR.
	 */
	public static final class Event extends EventObject {

		private static final long serialVersionUID = -4334238123331549567L;

		public static final int ERROR = 0;
		public static final int PROGRESS = 1;
		public static final int COMPLETE = 2;

		private int _type;
		private int _progress;
		private String _error;
		private Throwable _exception;

		private Event(Object src) {
			super(src);
			_type = COMPLETE;
		}

		private Event(Object src, int progress) {
			super(src);
			_type = PROGRESS;
			_progress = progress;
		}

		private Event(Object src, String error) {
			this(src, error, null);
		}

		private Event(Object src, String error, Throwable exception) {
			super(src);
			_type = ERROR;
			_error = error;
			_exception = exception;
		}

		public int getType() {
			return _type;
		}

		public int getProgress() {
			return _progress;
		}

		public String getError() {
			return _error;
		}

		public Throwable getException() {
			return _exception;
		}
	}		
}
