/*
 * Runs a clip query over several devices and hands the matching clips to a callback target in
 * batches grouped by device. The server streams objects, and doCallback treats them as a small
 * protocol: a String names the pod whose clips follow, each Clip joins the current batch, and null
 * marks the end. Batches are passed on through the superclass callback when they reach 100 clips,
 * when the pod changes, and at the end.
 */
package com.obmenix.isxc.surveillance.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerCallbackRequester;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.Query;
import com.netbotz.surveillance.model.SurveillanceClipList;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;
import java.util.Collection;

public class RunQueryRequester extends AbstractXmlServerCallbackRequester {
    private final Collection<SurveillanceDevice> devices;
    private final Query query;
    /**
     * Null until the first String arrives; afterwards always the batch for the current pod.
     */
    private SurveillanceClipList clips;
    
    public RunQueryRequester(Object target, Collection<SurveillanceDevice> devices, Query query, Host host) {
        super(host, "/nbc/surveillance/query/run", target);
        this.devices = devices;
        this.query = query;
    }
    
    public Query getQuery() {
        return query;
    }

    protected HttpHints decorateHttpHints(HttpHints h) throws IOException {
        HttpHints hints = super.decorateHttpHints(h);
        hints.addParameter("devices", objectToXml(devices));
        hints.addParameter("query", objectToXml(query));
        return hints;
    }

    /**
     * Example for 250 clips from one pod: the String opens a batch, batches of 100 are delivered
     * at clip 100 and clip 200, and the remaining 50 are delivered when the next String or the
     * final null arrives.
     */
    protected void doCallback(Object obj) {
        if (obj instanceof Clip) {
            // Assumes a String has already arrived so that a batch exists.
            clips.add((Clip) obj);
            
            if (clips.size() == 100) {
                super.doCallback(clips);
                // A fresh list for the same device replaces the delivered one, so the callback
                // keeps its batch untouched.
                clips = new SurveillanceClipList(clips.getSurveillanceDevice());
            }
            
        } else if (obj instanceof String) {
            if (clips != null && clips.size() > 0) {
                super.doCallback(clips);
                clips = new SurveillanceClipList(clips.getSurveillanceDevice());
            }
            // The device can be null when no device in the collection has a pod with this ID.
            clips = new SurveillanceClipList(getSurveillanceDevice((String) obj));
            
        } else if (obj == null) {
            // Final flush; empty batches are never delivered, so a query with no clips produces no
            // callback here.
            if (clips != null && clips.size() > 0) {
                super.doCallback(clips);
            }
        }
    }
    
    /**
     * Linear search by pod ID; the first matching device wins and no match returns null.
     */
    private SurveillanceDevice getSurveillanceDevice(String id) {
        for (final SurveillanceDevice device : devices) {
            if (device.getPod().getId().equals(id)) {
                return device;
            }
        }
        return null;
    }
}
