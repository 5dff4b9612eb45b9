package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerCallbackRequester;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.Query;
import com.netbotz.surveillance.model.SurveillanceClipList;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;
import java.util.Collection;

/**
 * Requester used to run a clip query on the server.
 *
 */
public class RunQueryRequester extends AbstractXmlServerCallbackRequester {

	private final Collection<SurveillanceDevice> devices;
	private final Query query;
	private SurveillanceClipList clips;
	/**
	 * Only stored here; callers set and read this flag.
	 */
	private boolean updateIndividualTagPhase = false;

	/**
	 * Constructor.
	 *
	 * @param callbackHandler
	 *            the callback handler
	 * @param cams
	 *            the cameras to query for clips
	 * @param query
	 *            the query to use to find clips
	 * @param host
	 *            the server host
	 */
	public RunQueryRequester(final Object callbackHandler, final Collection<SurveillanceDevice> cams, final Query query, Host host) {
		super(host, "/nbc/surveillance/query/run", callbackHandler);
		this.devices = cams;
		this.query = query;
	}

	public Query getQuery() {
		return query;
	}

	/** {@inheritDoc} */
	@Override
	protected HttpHints decorateHttpHints(final HttpHints h) throws IOException {
		final HttpHints hints = super.decorateHttpHints(h);
		hints.addParameter("devices", objectToXml(this.devices));
		hints.addParameter("query", objectToXml(this.query));
		return hints;
	}

	@Override
	protected void doCallback(final Object obj) {
		// The server is expected to send a device id String, then that device's Clip objects, then
		// null at the end.
		if( obj instanceof Clip ) {
			this.clips.add((Clip) obj);
			// Clips are forwarded in batches of 100. After each full batch, a fresh list for the
			// same device is started.
			if( this.clips.size() == 100 ) {
				super.doCallback(this.clips);
				this.clips = new SurveillanceClipList(this.clips.getSurveillanceDevice());
			}
		} else if( obj instanceof String ) {
			if( this.clips != null && this.clips.size() > 0 ) {
				super.doCallback(this.clips);
				this.clips = new SurveillanceClipList(this.clips.getSurveillanceDevice());
			}
			// When no pod id matches, the new list carries a null device.
			this.clips = new SurveillanceClipList(getSurveillanceDevice((String) obj));
		} else if( obj == null && this.clips != null && this.clips.size() > 0 ) {
			super.doCallback(this.clips);
		}
	}

	/**
	 * Gets the surveillance device.
	 *
	 * @param id
	 *            the device id
	 * @return the surveillance device
	 */
	private SurveillanceDevice getSurveillanceDevice(final String id) {
		for (final SurveillanceDevice dev : this.devices) {
			// Matches on the pod id, not the camera id.
			if (dev.getPod().getId().equals(id)) {
				return dev;
			}
		}
		return null;
	}

	public boolean isIndividualTagPhase() {
		return updateIndividualTagPhase;
	}

	public void setIsIndividualTagPhase(boolean flag) {
		updateIndividualTagPhase = flag;
	}

}
