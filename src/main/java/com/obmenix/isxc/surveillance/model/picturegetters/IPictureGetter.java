/*
 * Defines the lifecycle and registration calls shared by picture getters that fetch camera images
 * for devices and push them to displays.
 */
package com.obmenix.isxc.surveillance.model.picturegetters;

import com.obmenix.isxc.surveillance.model.IDisplayPictures;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.util.Collection;

public interface IPictureGetter
{
  public void start();

  public void stop();

  public boolean isRunning();

  public void registerDisplay(IDisplayPictures display);

  public void registerDevices(Collection<SurveillanceDevice> devices);
}
