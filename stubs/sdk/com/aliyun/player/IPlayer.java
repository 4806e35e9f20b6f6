// Stand-in for the Aliyun player SDK's IPlayer (not served): its scaling modes.
package com.aliyun.player;

public interface IPlayer {
    enum ScaleMode {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL
    }
}
