// Stand-in for the Pollfish survey SDK (stubs/).
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
    void onPollfishSurveyCompleted();
}
