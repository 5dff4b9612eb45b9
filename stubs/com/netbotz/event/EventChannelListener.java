/*
 * Stand-in for the NetBotz client library's event channel: marks a subscriber. The channel calls
 * its handleEventChannel(<event type>) methods, which may be private.
 */
package com.netbotz.event;

public interface EventChannelListener {
}
