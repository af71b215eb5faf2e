// Stand-in for the Samsung Knox SDK's EnterpriseDeviceManager, which is not available here. It
// reports a device without Knox (API level -1).
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.remotecontrol.RemoteInjection;

public class EnterpriseDeviceManager {

    private static EnterpriseDeviceManager instance;

    private final RemoteInjection remoteInjection = new RemoteInjection();

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        if (instance == null)
            instance = new EnterpriseDeviceManager();
        return instance;
    }

    /**
     * -1: no Knox on this device.
     */
    public static int getAPILevel() {
        return -1;
    }

    public RemoteInjection getRemoteInjection() {
        return remoteInjection;
    }
}
