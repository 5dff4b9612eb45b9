/*
 * Event that carries a list of camera users and passes it unchanged to the event channel event.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.netbotz.event.EventChannelEvent;

import java.util.List;

public class CameraUserEvent extends EventChannelEvent
{
    public CameraUserEvent(List cameraUsers)
    {
        super(cameraUsers);
    }
}
