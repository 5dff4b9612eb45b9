/*
 * Collects clip tags and posts their IDs to the server's tag-delete endpoint. Callers add tags
 * before the request is sent; only each tag's ID is kept.
 */
package com.obmenix.isxc.surveillance.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.ClipTag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class DeleteTagRequester extends AbstractXmlServerRequester {
	private final List<Integer> _tags = new LinkedList<Integer>();
	
	public DeleteTagRequester(Host host) {
		super(host, "/nbc/compress/surveillance/tag/delete", false);
	}

	public void add(ClipTag tag) {
		// Only the numeric ID is stored, and adding the same tag twice sends its ID twice.
		_tags.add(Integer.valueOf(tag.getId()));
	}
	
	protected HttpHints decorateHttpHints(HttpHints h) throws IOException {
		HttpHints hints = super.decorateHttpHints(h);
        // One "tag" parameter per stored ID, in the order the tags were added.
        for(int i=0;i<_tags.size();i++) {
            hints.addParameter("tag", (_tags.get(i)).intValue());
        }
		return hints;
	}

	/**
	 * Returns the live internal list, so changes made through it alter what is sent.
	 */
	public List getTags() {
		return _tags;
	}
}
