/*
 * Fetches the stored queries and their keywords from the query endpoint with no parameters beyond
 * those the superclass adds, reading two collections in that order from the response.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.Query;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class GetQueriesRequester extends AbstractXmlServerRequester
{
    /**
     * Both result collections stay null until a response has been handled.
     */
    private Collection<Query> _queries;

    private Collection<String> _keywords;

    public GetQueriesRequester(Host host)
    {
        super(host, "/nbc/compress/surveillance/query/get");
    }

    public Collection<Query> getQueries()
    {
        return _queries;
    }

    public Collection<String> getKeywords()
    {
        return _keywords;
    }

    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException,
            IOException
    {
        // Unchecked casts: the element types are only checked where the elements are used.
        _queries = (Collection) input.readObject();
        _keywords = (Collection) input.readObject();
    }
}
