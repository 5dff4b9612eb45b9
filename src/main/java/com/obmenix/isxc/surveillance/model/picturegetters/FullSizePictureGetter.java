/*
 * Fetches full-size images for a single camera on a background thread and hands each decoded image
 * to one registered display. The object is also the IProcessCameraImage callback given to the
 * device service, so each load request comes back through processCameraImage. registerDevices
 * keeps one device, and addCamera must be called before start because start reads the camera
 * label. The loop retries with a delay that doubles on each failure and returns to 100 ms on
 * success. setCameraMode restarts the loop in the new mode.
 */
package com.obmenix.isxc.surveillance.model.picturegetters;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.device.camera.IProcessCameraImage;
import com.obmenix.isxc.surveillance.model.IDisplayPictures;
import com.obmenix.isxc.util.Host;
import com.netbotz.camera.CameraMode;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.model.SurveillanceRestDevice;

import java.io.ByteArrayInputStream;
import java.util.Collection;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public final class FullSizePictureGetter implements IPictureGetter, IProcessCameraImage
{
  IDisplayPictures display = null;
  SurveillanceDevice device = null;
  
  boolean isRunning;
  
  private static final int DEFAULT_DELAY = 100;
  /**
   * Milliseconds to wait before the next load attempt; the run loop changes it after each attempt.
   */
  private int delay = DEFAULT_DELAY;
  Thread loopThread;

  private CameraMode cameraMode = ICameraService.MODE_VGA;

  private SurveillanceCamera surveillanceCamera;

  /**
   * Looked up when the object is built, so the workbench must already be running at construction.
   */
  private final IDeviceService deviceService = (IDeviceService)PlatformUI.getWorkbench().getService(IDeviceService.class);

  public void registerDevices(Collection<SurveillanceDevice> devices)
  {
    // An empty collection keeps the previous device, and only the first device in iteration order
    // is kept.
    if (!devices.isEmpty()) {
      device = devices.iterator().next();
    }
  }

  public void registerDisplay(IDisplayPictures display)
  {
    this.display = display;
  }

  public void start()
  {
    isRunning = true;
    loopThread = new Thread(new RunLoop(), "Camera View thread: " + surveillanceCamera.getLabel());
    loopThread.start();
  }

  public void stop()
  {
    isRunning = false;
    if (loopThread != null) {
      // Ends a wait in the run loop early: the InterruptedException leaves run, and the cleared
      // flag also stops the loop at its next check.
      loopThread.interrupt();
    }
  }

  public void setCameraMode(CameraMode cameraMode)
  {
    stop();
    // The mode is swapped between stop and start, so the new thread requests images in the new
    // mode.
    this.cameraMode = cameraMode;
    start();
  }
  
  public CameraMode getCameraMode() {
    return cameraMode;
  }

  /**
   * Returns false when no device or camera is set. REST devices are asked by camera uid only, so
   * the mode is not used for them, while other devices go through the bot host with the mode id.
   */
  private boolean loadImage(CameraMode cameraMode)
  {
    boolean result = false;
    if ((device != null) && (surveillanceCamera != null)) {
      if (device instanceof SurveillanceRestDevice) {
        result = deviceService.loadImageFromRestCamera(surveillanceCamera.getUid(), this);
      } else
      {
        final Host botHost = device.getBot().getHost();
        result = deviceService.loadImageFromCamera(botHost, surveillanceCamera.getUid(), cameraMode.getId(), this);
      }
    }
    return result;
  }

  public void processCameraImage(long time, byte[] bytes) {
    try {
      // Decoding runs on the calling thread and only the display update goes to the SWT UI thread;
      // bytes that fail to decode are dropped.
      final ImageData imageData = new ImageData(new ByteArrayInputStream(bytes));
      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          if (PlatformUI.isWorkbenchRunning())
            display.updateImageData(device.getCameraId(), device, imageData);
        }
      });
    }
    catch (Exception e) {
    }
  }

  public boolean isRunning() {
    return isRunning;
  }

  private class RunLoop implements Runnable
  {
    public void run() {
      try {
        while (isRunning()) {
          boolean success = loadImage(cameraMode);
          if (success)
            delay = DEFAULT_DELAY;
          else if (delay < Integer.MAX_VALUE / 2) {
            delay *= 2;
          }
          synchronized (FullSizePictureGetter.this) {
            // wait(0) would block until notified, so a zero delay skips the wait.
            if (delay > 0)
              FullSizePictureGetter.this.wait(delay);
          }
        }
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  public void addCamera(SurveillanceCamera surveillanceCamera) {
    this.surveillanceCamera = surveillanceCamera;
  }
}
