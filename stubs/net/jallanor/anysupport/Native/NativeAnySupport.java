package net.jallanor.anysupport.Native;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.NativeEventHandler;
import unnamed.ServerMessage;
import unnamed.SessionSettings;

/**
 * Stand-in for the product's native engine: a JNI library that is not here, and behind it the relay
 * server and the agent (the supporter). It does no networking: it keeps what it is told in public
 * fields and lists, for a run or a test to read. setSessionSettings starts the engine (running),
 * which is the connection the agent then joins.
 *
 * The agent's side of a run is played by calling the callbacks of the NativeEventHandler that was set
 * (getEventHandler()), as the engine would, e.g. getEventHandler().onConnected((short) 0).
 *
 * Replies are kept in {@link #replies} as one string each: the NativeSession method name and its
 * arguments, space-separated, e.g. "replyScreenFreeze true 7".
 */
public class NativeAnySupport {

    public Context context;
    public NativeEventHandler eventHandler;

    /** The last settings handed over; setting them starts the engine. */
    public volatile SessionSettings settings;
    public volatile boolean running = false;
    public volatile boolean released = false;
    /** The Java session's state (NativeSession start/stop). */
    public volatile boolean sessionStarted = false;

    public volatile int rotation = 0;
    public volatile int scalePercent = 100;
    /** Orientation code: 1/3 portrait, 2/4 landscape, -1 none sent yet. */
    public volatile int orientation = -1;
    public volatile int screenWidth;
    public volatile int screenHeight;
    public volatile boolean screenSizeRequested;
    public volatile boolean controlEnabled = true;
    public volatile int inputState = -1;
    public volatile int audioState = -1;

    public volatile byte[] screenData;
    public volatile int screenDataSize;
    public volatile int frameWidth;
    public volatile int frameHeight;

    public final List<String> replies = Collections.synchronizedList(new ArrayList<String>());
    public final List<ServerMessage> messages = Collections.synchronizedList(new ArrayList<ServerMessage>());
    public final List<byte[]> packageData = Collections.synchronizedList(new ArrayList<byte[]>());
    public final List<String> removedPackages = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> clipboard = Collections.synchronizedList(new ArrayList<String>());
    public final List<Integer> invitePorts = Collections.synchronizedList(new ArrayList<Integer>());
    public final List<Integer> dummyPorts = Collections.synchronizedList(new ArrayList<Integer>());

    public NativeAnySupport(Context context) {
        this.context = context;
    }

    public void setEventHandler(NativeEventHandler handler) {
        this.eventHandler = handler;
    }

    public NativeEventHandler getEventHandler() {
        return this.eventHandler;
    }

    public void setSessionSettings(SessionSettings settings) {
        this.settings = settings;
        this.released = false;
        this.running = true;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void stopAnySupport() {
        this.running = false;
    }

    public void release() {
        this.released = true;
    }

    public void startDummyConnection(int port) {
        this.dummyPorts.add(port);
    }

    public void startInvite(int port) {
        this.invitePorts.add(port);
    }

    public void setScalePercent(int percent) {
        this.scalePercent = percent;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void SetScreenData(byte[] data, int size, int width, int height) {
        this.screenData = data;
        this.screenDataSize = size;
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public void startSession() {
        this.sessionStarted = true;
    }

    public void stopSession() {
        this.sessionStarted = false;
    }

    public void setControlEnabled(boolean enabled) {
        this.controlEnabled = enabled;
    }

    public void setInputState(byte state) {
        this.inputState = state;
    }

    public void setAudioState(byte state) {
        this.audioState = state;
    }

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public void sendScreenSize(int width, int height, boolean requested) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.screenSizeRequested = requested;
    }

    public void sendMessage(ServerMessage message) {
        this.messages.add(message);
    }

    public void sendPackageData(byte[] data) {
        this.packageData.add(data);
    }

    public void packageRemoved(String packageName) {
        this.removedPackages.add(packageName);
    }

    public void sendClipboard(String text) {
        this.clipboard.add(text);
    }

    public void sendReply(String reply) {
        this.replies.add(reply);
    }
}
