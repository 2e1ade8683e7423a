// Stand-in for the Pollfish survey SDK (stubs/).
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived();
}
