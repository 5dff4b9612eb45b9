package com.obmenix.isxc.surveillance.model.streaming;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

import org.xiph.speex.AudioFileWriter;
import org.xiph.speex.OggCrc;

/**
 * Writes Speex packets as an Ogg Speex stream to an output stream, like
 * {@link org.xiph.speex.OggSpeexWriter} does to a file: a page with the Speex
 * header, a page with the comment, then the audio. Each audio packet is written
 * at once on its own page, so a live stream gets out without waiting for a page
 * to fill.
 */
public class OggSpeexStreamWriter {
	/** Ogg page header type of the first page of a stream. */
	private static final int BOS = 2;

	/** The largest packet that fits on one page. */
	private static final int MAX_PACKET_SIZE = 255 * 255 - 1;

	private final int mode;
	private final int sampleRate;
	private final int channels;
	private final int nframes;
	private final boolean vbr;
	private final int serialNumber = new Random().nextInt();

	private OutputStream out;
	private int pageCount;
	private long granulepos;

	/**
	 * @param mode
	 *            the Speex mode: 0 narrowband, 1 wideband, 2 ultra-wideband
	 * @param sampleRate
	 *            the sample rate in Hz
	 * @param channels
	 *            the number of channels
	 * @param nframes
	 *            the number of frames per packet
	 * @param vbr
	 *            true for variable bit rate
	 */
	public OggSpeexStreamWriter(int mode, int sampleRate, int channels, int nframes, boolean vbr) {
		this.mode = mode;
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.nframes = nframes;
		this.vbr = vbr;
	}

	/**
	 * Starts a new stream on the given output stream.
	 */
	public void open(OutputStream out) {
		this.out = out;
		pageCount = 0;
		granulepos = 0;
	}

	/**
	 * Writes the Speex header page and the comment page.
	 */
	public void writeHeader(String comment) throws IOException {
		byte[] header = AudioFileWriter.buildSpeexHeader(sampleRate, mode, channels, vbr, nframes);
		writePage(BOS, 0, header, 0, header.length);
		byte[] comments = AudioFileWriter.buildSpeexComment(comment);
		writePage(0, 0, comments, 0, comments.length);
		out.flush();
	}

	/**
	 * Writes one encoded Speex packet on a page of its own.
	 */
	public void writePacket(byte[] data, int offset, int len) throws IOException {
		if (len <= 0) {
			return;
		}
		granulepos += (long) nframes * getFrameSize();
		writePage(0, granulepos, data, offset, len);
	}

	/**
	 * @return the samples per frame of the mode
	 */
	private int getFrameSize() {
		return mode == 2 ? 640 : (mode == 1 ? 320 : 160);
	}

	/**
	 * Writes one page holding one whole packet.
	 */
	private void writePage(int headerType, long granule, byte[] data, int offset, int len) throws IOException {
		if (len > MAX_PACKET_SIZE) {
			throw new IOException("Speex packet too large for an Ogg page: " + len); //$NON-NLS-1$
		}
		int segments = len / 255 + 1;
		byte[] lacing = new byte[segments];
		Arrays.fill(lacing, 0, segments - 1, (byte) 255);
		lacing[segments - 1] = (byte) (len % 255);
		byte[] header = AudioFileWriter.buildOggPageHeader(headerType, granule, serialNumber, pageCount++, segments,
				lacing);
		int checksum = OggCrc.checksum(0, header, 0, header.length);
		checksum = OggCrc.checksum(checksum, data, offset, len);
		AudioFileWriter.writeInt(header, 22, checksum);
		out.write(header);
		out.write(data, offset, len);
	}
}
