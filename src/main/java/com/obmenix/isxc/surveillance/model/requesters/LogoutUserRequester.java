/*
 * Sends a session ID to the thumbnail logout endpoint to end that session. The server's reply is
 * received but not processed.
 */
package com.obmenix.isxc.surveillance.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractServerRequester;

import java.io.IOException;

public class LogoutUserRequester extends AbstractServerRequester {
    private final String _sessionId;
    
    public LogoutUserRequester(Host host, String sessionId) {
        super(host, "/nbc/compress/surveillance/thumbnail/logout");
        _sessionId = sessionId;
    }
    
    protected HttpHints decorateHttpHints(HttpHints h) throws IOException {
        HttpHints hints = super.decorateHttpHints(h);
        hints.addParameter("sessionId", _sessionId);
        return hints;
    }
    
    /**
     * Left empty on purpose in effect: the logout happens by sending the request, and nothing in
     * the response is read or kept.
     */
    protected void handleHttpResult(HttpResult result) throws IOException {
        
    }
}
