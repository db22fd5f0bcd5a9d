/*
 * Stand-in for the SmartFox 2X client listener (sfs2x.client.core.IEventListener). The client calls
 * it on its own event thread.
 */
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener {
    void dispatch(BaseEvent event) throws SFSException;
}
