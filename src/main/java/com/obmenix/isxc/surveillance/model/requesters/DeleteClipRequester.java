/*
 * Posts one or more clips to the server's clip-delete endpoint and keeps the list of tag IDs the
 * server reports back. The clips go out as request parameters in decorateHttpHints, and
 * handleXmlResult reads the reply as a single serialized IntList.
 */
package com.obmenix.isxc.surveillance.model.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.util.IntList;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.Clip;

import java.io.IOException;
import java.io.ObjectInputStream;

public class DeleteClipRequester extends AbstractXmlServerRequester { 
	private final Clip[] _clips;
	private IntList _tags;
	
	public DeleteClipRequester(Clip[] clips, Host host) {
		super(host, "/nbc/compress/surveillance/clip/delete");
		_clips = clips;
	}

	public IntList getDeletedTags() {
		return _tags;
	}

	protected HttpHints decorateHttpHints(HttpHints h) throws IOException {
		HttpHints hints = super.decorateHttpHints(h);
		// Each clip adds a pair of parameters, its XML form and its camera ID, so three clips
		// produce six parameters in clip order.
		for(int i=0;i<_clips.length;i++) {
			hints.addParameter("clip", objectToXml(_clips[i]));
			hints.addParameter("nbCameraID", _clips[i].getCameraId());
		}
		return hints;
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		// Stays null until the server reply has been read; the reply is expected to be exactly one
		// IntList object.
		_tags = (IntList) input.readObject();
	}
}
