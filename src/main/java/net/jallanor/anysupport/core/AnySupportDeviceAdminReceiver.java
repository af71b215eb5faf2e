package net.jallanor.anysupport.core;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin component (res/xml/device_admin.xml) that DeviceUtils registers and removes.
 * Its activation is what the older Samsung licence path asks for; it needs no callbacks of its own.
 */
public class AnySupportDeviceAdminReceiver extends DeviceAdminReceiver {
}
