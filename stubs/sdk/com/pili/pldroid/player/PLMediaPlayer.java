// Stand-in for the Qiniu PLDroidPlayer SDK's PLMediaPlayer (not served): only named by a field.
package com.pili.pldroid.player;

public class PLMediaPlayer {
}
