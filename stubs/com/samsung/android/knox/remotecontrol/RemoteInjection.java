// Stand-in for the Samsung Knox SDK's RemoteInjection, which is not available here. Without Knox no
// event can be injected.
package com.samsung.android.knox.remotecontrol;

import android.view.MotionEvent;

public class RemoteInjection {

    /**
     * No Knox: the event is not injected, so this returns false.
     */
    public boolean injectPointerEvent(MotionEvent event, boolean sync) {
        return false;
    }
}
