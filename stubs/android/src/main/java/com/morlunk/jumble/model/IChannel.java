/* Stand-in for com.morlunk.jumble.model.IChannel (Jumble voice client library, not published). */
package com.morlunk.jumble.model;

import java.util.List;

public interface IChannel {
    String getName();

    List<? extends IChannel> getSubchannels();
}
