/*
 * Streams thumbnails for all registered cameras over one long-lived HTTP connection and passes
 * each decoded frame to every registered display. The run loop opens the stream with a fresh
 * session id and reads framed records until the stream fails or the getter stops, then reconnects
 * after a backoff wait. Image records are decoded either by SWT or by a JpegDecoder cached per
 * width, and camera-user records are published as a CameraUserEvent. stop logs the session out,
 * interrupts the thread and closes the stream to end a blocked read. Registering devices stops a
 * running getter, and start must then be called again.
 */
package com.obmenix.isxc.surveillance.model.picturegetters;

import com.obmenix.isxc.jpeg.JpegDecoder;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.surveillance.model.IDisplayPictures;
import com.obmenix.isxc.surveillance.model.SessionUtils;
import com.obmenix.isxc.surveillance.model.internal.requesters.CameraUserEvent;
import com.obmenix.isxc.surveillance.model.internal.requesters.LogoutUserRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.RefreshLiveViewRequester;
import com.obmenix.isxc.util.Host;
import com.netbotz.event.EventChannel;
import com.netbotz.net.url.Http;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.ServerDataTokens;
import com.netbotz.surveillance.model.CameraUser;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;

public final class ThumbnailPictureGetter
  implements Runnable, IPictureGetter
{
  /**
   * Preference key that selects the JpegDecoder path in decodeJpeg.
   */
  private static final String USE_NATIVE_IMAGE_PROC = "USE_NATIVE_IMAGE_PROCESSOR";
  /**
   * Images of exactly this width get decoders built with the third constructor argument set to
   * false.
   */
  private static final int BW_WIDTH = 356;
  /**
   * Static, so thread names stay distinct across all instances.
   */
  private static final AtomicInteger nextThreadId = new AtomicInteger();
  /**
   * Written in connect on the getter thread and read by stop on the caller's thread.
   */
  private volatile String sessionId;

  /**
   * Guards isRunning on its own monitor, so flag checks are not held up while start or stop holds
   * this.
   */
  private final Object runLock = new Object();
  private boolean isRunning;
  /**
   * Keyed by camera id, so registering the same camera again replaces its entry.
   */
  private final Map<String, SurveillanceDevice> devices;
  /**
   * A copy-on-write list lets displays register or unregister while the reader is iterating over
   * them.
   */
  private final List<IDisplayPictures> pictureDisplays;
  /**
   * Kept so that stop can close the current stream.
   */
  private DataInputStream input;
  private Thread thread;
  private Map<Integer, JpegDecoder> jpegDecoders;
  private final BlockingQueue<DataWrapper> queue;
  private Thread decoderThread;

  private boolean useNativeImageProcessor = false;

  public ThumbnailPictureGetter()
  {
    this.pictureDisplays = new CopyOnWriteArrayList<>();
    this.devices = new ConcurrentHashMap<>();
    setupDecoders();
    this.queue = new LinkedBlockingQueue<>();
    // Read once, so a later change to the preference only affects new instances.
    this.useNativeImageProcessor = PlatformUI.getPreferenceStore().getBoolean(
      USE_NATIVE_IMAGE_PROC);
  }

  private void setupDecoders() {
    this.jpegDecoders = new HashMap<>();
  }

  public void registerDisplay(IDisplayPictures pictureDisplay) {
    this.pictureDisplays.add(pictureDisplay);
  }

  public void unregsiterPictureDisplay(IDisplayPictures pictureDisplay) {
    this.pictureDisplays.remove(pictureDisplay);
  }

  public void start() {
    synchronized (this) {
      // While a thread exists, start does nothing more; stop clears the field so a later start
      // creates a new thread. The running flag is set by run itself, so isRunning can briefly read
      // false after start.
      if (this.thread == null) {
        this.thread = new Thread(this, "Surveillance Live Picture Getter - " + nextThreadId.getAndIncrement());
        this.thread.setDaemon(true);
        this.thread.start();
      }
      if (this.decoderThread == null) {
        this.decoderThread = new Thread(new ImageDecoder(), "Image Decoder Thread");
        this.decoderThread.setDaemon(true);
      }
    }
  }

  public void stop() {
    // The flag is cleared first so the loops exit at their next check and connect skips the
    // request.
    setRunning(false);
    if (this.sessionId != null) {
      LogoutUserRequester req = new LogoutUserRequester(ServerConnectionData.getInstance().getHost(), this.sessionId);
      // The logout request runs synchronously on the caller's thread.
      req.run();
    }

    synchronized (this) {
      if (this.thread != null) {
        this.thread.interrupt();
        this.thread = null;
      }
      if (this.decoderThread != null) {
        this.decoderThread.interrupt();
        this.decoderThread = null;
      }
      try {
        // A read blocked on the stream does not react to interrupt, so closing the stream is what
        // ends readPictures.
        if (this.input != null)
          this.input.close();
      }
      catch (Exception e) {
      }
    }
  }

  public boolean isRunning() {
    synchronized (this.runLock) {
      return this.isRunning;
    }
  }

  public void refreshThumbnails()
  {
    // Runs synchronously on the caller's thread with the devices registered at that moment.
    RefreshLiveViewRequester req = new RefreshLiveViewRequester(this.devices.values(), ServerConnectionData.getInstance().getHost());
    req.run();
  }

  private void setRunning(boolean v)
  {
    synchronized (this.runLock) {
      this.isRunning = v;
      this.runLock.notifyAll();
    }
  }

  public void run()
  {
    // Retry waits are in milliseconds. Consecutive failed connects wait 5 s, 5 s, 10 s, 10 s, 20 s
    // and 30 s, then 45 s for every later failure.
    long[] retryInterval = { 5000L, 5000L, 10000L, 10000L, 20000L, 30000L };

    int retries = 0;
    setRunning(true);
    while (isRunning()) {
      DataInputStream reader = connect();

      synchronized (this) {
        this.input = reader;
      }

      if (reader != null) {
        // A successful connect resets the backoff, so after a stream ends the first reconnect wait
        // is 5 s.
        retries = 0;
        readPictures(reader);
      }
      if (isRunning()) {
        long wait = 45000L;
        if (retries < retryInterval.length) {
          wait = retryInterval[retries];
        }
        if (wait > 0L) {
          try {
            synchronized (this) {
              // An interrupt from stop ends the wait early, and the loop condition then sees the
              // cleared flag.
              wait(wait);
            }
          } catch (InterruptedException e) {
          }
        }
        retries++;
      }
    }
  }

  public synchronized String getSessionId()
  {
    return this.sessionId;
  }

  public Map<String, SurveillanceDevice> getDevices() {
    return this.devices;
  }

  /**
   * Returns null when the URL is malformed, the getter has stopped, the request fails or no stream
   * comes back. Each attempt sends one nbDeviceID parameter per device, one nbCameraID parameter
   * per device and a new session id.
   */
  private DataInputStream connect() {
    URL imageStreamURL;
    Host server = ServerConnectionData.getInstance().getHost();
    try
    {
      imageStreamURL = server.createURL("/nbc/surveillance/thumbnail/login");
    }
    catch (MalformedURLException exc) {
      return null;
    }

    Collection<String> cameras = new ArrayList<>();
    for (SurveillanceDevice device : this.devices.values()) {
      cameras.add(device.getCameraId());
    }
    HttpHints hints = new HttpHints(imageStreamURL);

    for (SurveillanceDevice device : this.devices.values()) {
      hints.addParameter("nbDeviceID", device.getPod().getId());
    }
    for (String cameraId : cameras) {
      hints.addParameter("nbCameraID", cameraId);
    }

    // The session id is stored before the request is made, so stop can log out even while the
    // connect is still pending.
    this.sessionId = SessionUtils.newSessionId();
    hints.addParameter("sessionId", this.sessionId);
    hints.setMode(HttpHints.MODE_STREAM);

    if (isRunning()) {
      HttpResult results = Http.execute(hints);
      InputStream input = null;
      if (results.isSuccess()) {
        input = results.getInputStream();
        if (input != null) {
          return new DataInputStream(input);
        }
      }
    }

    return null;
  }

  /**
   * An image record holds a begin token, a long epoch, the guid length and guid bytes, an int
   * boundaryWidth, the data length and data, a delta-image boolean and a trailer. The epoch,
   * boundaryWidth and delta flag are read only to move the stream forward. A user record holds a
   * count, then per user four UTF strings, an int window id and a lock flag, then a trailer. A
   * header matching neither token is skipped. Any exception ends the method and the stream is
   * closed.
   */
  private void readPictures(DataInputStream reader) {
    try {
      byte[] header = new byte[ServerDataTokens.TOKEN_BEGIN_IMAGE.length];
      byte[] trailer = new byte[ServerDataTokens.TOKEN_END_IMAGE.length];

      while (isRunning()) {
        reader.readFully(header);
        if (Arrays.equals(ServerDataTokens.TOKEN_BEGIN_IMAGE, header)) {
          long epoch = reader.readLong();
          int guidLen = reader.readInt();
          byte[] data = readBytes(reader, guidLen);
          // Decoded with the platform default charset.
          String guid = new String(data);
          int boundaryWidth = reader.readInt();
          int dataLen = reader.readInt();
          if ((dataLen > 0) && (isRunning())) {
            data = readBytes(reader, dataLen);
            boolean hasDeltaImage = reader.readBoolean();
            reader.readFully(trailer);

            if (isRunning()) {
              try
              {
                ImageData imgd = decodeJpeg(data);
                ImageData imageData = null;
                if (imgd != null) {
                  // Displays receive a clone rather than the object decodeJpeg returned.
                  imageData = (ImageData)imgd.clone();
                }
                if (imageData != null)
                  for (IDisplayPictures d : this.pictureDisplays)
                    d.updateImageData(guid, null, imageData);
              }
              catch (Exception e)
              {
              }
            }
          }
          else {
            reader.readFully(trailer);
          }
        }
        else if (Arrays.equals(ServerDataTokens.TOKEN_BEGIN_USERS, header)) {
          int count = reader.readInt();
          List<CameraUser> cameraUserList = new ArrayList<>();
          for (int i = 0; i < count; ++i) {
            String camId = reader.readUTF();
            String sessionId = reader.readUTF();
            String user = reader.readUTF();
            String clientHost = reader.readUTF();
            int windowId = reader.readInt();
            boolean isLocked = reader.readBoolean();
            CameraUser cameraUser = new CameraUser(camId, sessionId, user, clientHost, windowId, isLocked);

            cameraUserList.add(cameraUser);
          }
          reader.readFully(trailer);
          // Published only after the trailer is consumed, so a truncated record never produces an
          // event.
          EventChannel.getInstance().publish(new CameraUserEvent(cameraUserList));
        }
      }
    }
    catch (Exception e)
    {
    }
    finally
    {
      if (reader != null)
        try {
          reader.close();
        }
        catch (Exception e)
        {
        }
    }
  }

  /**
   * Reads in chunks of up to 8192 bytes. For example, length 20000 is read as 8192, 8192 and 3616
   * bytes, or in more pieces on short reads. A length of zero returns an empty array, and a
   * negative length throws. The initial buffer is capped so a bad length does not preallocate
   * memory, and a stream that ends early throws EOFException.
   */
  private static byte[] readBytes(DataInputStream reader, int length) throws IOException
  {
    if (length < 0) {
      throw new IOException("Invalid length: " + length);
    }
    byte[] buffer = new byte[8192];
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
    int remaining = length;
    while (remaining > 0) {
      int n = reader.read(buffer, 0, Math.min(buffer.length, remaining));
      if (n < 0) {
        throw new EOFException();
      }
      out.write(buffer, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * The SWT path decodes straight from the bytes. The native path reads the size from the data,
   * creates a decoder per width using the height of the first image seen at that width, and
   * returns null when decoding fails.
   */
  private ImageData decodeJpeg(byte[] data)
  {
    if (!this.useNativeImageProcessor) {
      return new ImageData(new ByteArrayInputStream(data));
    }
    JpegDecoder jpegDecoder = null;
    int[] sizeAndColor = JpegDecoder.getSizeAndColor(data);
    int width = sizeAndColor[0];
    int height = sizeAndColor[1];
    jpegDecoder = this.jpegDecoders.get(Integer.valueOf(width));
    if (jpegDecoder == null) {
      jpegDecoder = new JpegDecoder(width, height, width != BW_WIDTH);

      this.jpegDecoders.put(Integer.valueOf(width), jpegDecoder);
    }

    boolean result = jpegDecoder.decode(data, 0, data.length);
    if (result) {
      return jpegDecoder.getImage();
    }

    return null;
  }

  public void registerDevice(SurveillanceDevice device)
  {
    registerDevices(Arrays.asList(new SurveillanceDevice[] { device }));
  }

  public void registerDevices(Collection<SurveillanceDevice> devices)
  {
    // Existing devices stay in the map and the getter is not restarted here, so start must be
    // called again.
    if (isRunning())
      stop();
    addSurveillanceDevices(devices);
  }

  private void addSurveillanceDevices(Collection<SurveillanceDevice> devices) {
    for (SurveillanceDevice device : devices)
      this.devices.put(device.getCameraId(), device);
  }

  /**
   * Pairs encoded image bytes with the guid of the camera they belong to.
   */
  private static class DataWrapper
  {
    byte[] bytes;
    String guid;

    public byte[] getBytes()
    {
      return this.bytes;
    }

    public String getGuid() {
      return this.guid;
    }

    public DataWrapper(byte[] bytes, String guid)
    {
      this.bytes = bytes;
      this.guid = guid;
    }
  }

  private class ImageDecoder
    implements Runnable
  {
    /**
     * Blocks for one item when the queue is empty and otherwise drains everything queued, then
     * decodes each item and sends it to all displays. An interrupt is ignored, and the loop
     * rechecks the running flag.
     */
    public void run()
    {
      while (isRunning)
      {
        List<DataWrapper> dws = new ArrayList<>();
        try {
          dws.clear();
          if (queue.isEmpty()) {
            DataWrapper dw = queue.take();
            dws.add(dw);
          }
          else {
            queue.drainTo(dws);
          }

          for (DataWrapper dataWrapper : dws) {
            ImageData imageData = decodeJpeg(dataWrapper.getBytes());
            for (IDisplayPictures d : pictureDisplays)
              d.updateImageData(dataWrapper.getGuid(), null, imageData);
          }
        }
        catch (InterruptedException e)
        {
        }
      }
    }
  }
}
