// Stand-in for the ArcSeekBar library, which no registry here serves (see ArcSeekBar.java).
package com.marcinmoskala.arcseekbar;

public interface ProgressListener {
    void invoke(int progress);
}
