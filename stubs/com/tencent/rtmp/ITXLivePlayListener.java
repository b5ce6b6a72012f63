// Stand-in for the Tencent LiteAV SDK's ITXLivePlayListener: the player's callback for play events
// (code and an "EVT_MSG" text in the bundle) and network status.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
