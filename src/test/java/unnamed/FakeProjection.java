/*
 * Makes a Binder that answers as an IMediaProjection, so tests can hand over consent result data
 * that carries a granted projection token. grant() puts a new instance under the media projection
 * extra of an otherwise empty Intent. The interface methods report video but not audio or secure
 * video, report a valid projection with no task id or launch cookie, and ignore every callback.
 */
package unnamed;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The system's side of a granted screen capture in tests: the projection token that the consent
 * screen's result carries.
 */
public class FakeProjection extends Binder implements IMediaProjection {

    public FakeProjection() {
        // Registers this object as the local implementation of the interface descriptor, so an
        // in-process queryLocalInterface returns it directly instead of a proxy.
        attachInterface(this, IMediaProjection.class.getName());
    }

    /** The result data of a granted consent. */
    public static Intent grant() {
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new FakeProjection());
        return new Intent().putExtras(extras);
    }

    @Override public IBinder asBinder() { return this; }
    @Override public void start(IMediaProjectionCallback callback) { }
    @Override public void stop() { }
    @Override public boolean canProjectAudio() { return false; }
    @Override public boolean canProjectVideo() { return true; }
    @Override public boolean canProjectSecureVideo() { return false; }
    /**
     * Flags pass through unchanged.
     */
    @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
    @Override public void registerCallback(IMediaProjectionCallback callback) { }
    @Override public void unregisterCallback(IMediaProjectionCallback callback) { }
    @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
    @Override public int getTaskId() { return -1; }
    @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) { }
    @Override public void setTaskId(int taskId) { }
    @Override public boolean isValid() { return true; }
    @Override public void notifyVirtualDisplayCreated(int displayId) { }
}
