// Stand-in for the Pollfish survey SDK (stubs/).
package com.pollfish.interfaces;

public interface PollfishClosedListener {
    void onPollfishClosed();
}
