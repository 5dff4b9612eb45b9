package com.obmenix.isxc.surveillance.model.picturegetters;

import com.obmenix.isxc.surveillance.model.IDisplayPictures;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.util.Collection;

public abstract interface IPictureGetter
{
  public abstract void start();

  public abstract void stop();

  public abstract boolean isRunning();

  public abstract void registerDisplay(IDisplayPictures display);

  public abstract void registerDevices(Collection<SurveillanceDevice> devices);
}
