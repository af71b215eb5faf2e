/*
 * Runs the app's screens as one activity that swaps a single fragment at a time into a container
 * and talks to AnySupportMainService through a pair of Messengers. onCreate copies optional
 * URL-scheme query parameters into the shared properties object, chooses a start screen from an
 * intent extra and the running and connected flags, then starts and binds the service as needed.
 * Once bound, the connection registers clientMessenger; fragments call the listener methods, which
 * send numbered messages through sendToService. Replies arrive on ActivityHandler, and
 * processMessage routes them to whichever fragment is current. currentFragment and
 * previousFragment drive back handling, transition animations and navigateBack.
 */
package net.jallanor.anysupport.ui.customize;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.fragment.InitFragment;
import net.jallanor.anysupport.ui.fragment.IntroFragment;
import net.jallanor.anysupportMobileCustomize.R;

import unnamed.AnySupportProperties;
import unnamed.AppAccessControlFragment;
import unnamed.ChatFragment;
import unnamed.ChatListContentFragment;
import unnamed.ChatListFragment;
import unnamed.ConnectedFragment;
import unnamed.DeviceUtils;
import unnamed.DialerFragment;
import unnamed.EndFragment;
import unnamed.Logger;
import unnamed.MainFragment;
import unnamed.SessionRestoreFragment;
import unnamed.SettingFragment;
import unnamed.SettingInfoFragment;
import unnamed.SplashFragment;

/**
 * Main Activity.
 *  1. control fragment view
 *  2. connect to MainService
 */
public class MainActivity extends AppCompatActivity implements SplashFragment.Listener, InitFragment.Callback, IntroFragment.Navigator, SettingInfoFragment.Listener, SettingFragment.Listener, AppAccessControlFragment.Listener, ChatListFragment.Listener, ChatListContentFragment.Listener, DialerFragment.Listener, MainFragment.Listener, EndFragment.Listener, ChatFragment.Listener, SessionRestoreFragment.Listener {

    /**
     * Ordinals travel as the int "fragmentID" intent extra, so reordering these constants changes
     * which screen a given extra value opens.
     */
    public static enum FragmentId {
        FRAGMENT_SPLASH, FRAGMENT_INIT, FRAGMENT_INTRO, FRAGMENT_SETTING, FRAGMENT_SETTING_INFO, FRAGMENT_APP_ACCESS_CONTROL,
        FRAGMENT_DIALER, FRAGMENT_MAIN, FRAGMENT_CONNECTED, FRAGMENT_CHAT_LIST, FRAGMENT_CHAT_LIST_CONTENT, FRAGMENT_CHAT, FRAGMENT_END, FRAGMENT_SESSION_RESTORE;
    }

    /**
     * One instance per screen, created with the activity and reused on every switch, so a fragment
     * keeps its fields between visits.
     */
    public SplashFragment splashFragment = new SplashFragment();
    public InitFragment initFragment = new InitFragment();
    public IntroFragment introFragment = new IntroFragment();
    public SettingFragment settingFragment = new SettingFragment();
    public SettingInfoFragment settingInfoFragment = new SettingInfoFragment();
    public AppAccessControlFragment appAccessFragment = new AppAccessControlFragment();
    public DialerFragment dialerFragment = new DialerFragment();
    public ConnectedFragment connectedFragment = new ConnectedFragment();
    public MainFragment mainFragment = new MainFragment();
    public ChatListFragment chatListFragment = new ChatListFragment();
    public ChatListContentFragment chatListContentFragment = new ChatListContentFragment();
    public ChatFragment chatFragment = new ChatFragment();
    public EndFragment endFragment = new EndFragment();
    public SessionRestoreFragment sessionRestoreFragment = new SessionRestoreFragment();
    /**
     * Null until onServiceConnected and again after a disconnect; sendToService treats null as a
     * lost service.
     */
    public Messenger serviceMessenger;
    /**
     * Holds the result of bindService and guards unbindService, so the service is unbound at most
     * once.
     */
    public boolean bound;
    /**
     * The Handler is bound to the thread that constructs the activity; clientMessenger wraps it
     * and is sent as replyTo, so service replies reach processMessage there.
     */
    public ActivityHandler handler = new ActivityHandler(this);
    public Messenger clientMessenger = new Messenger(handler);
    public AnySupportServiceConnection serviceConnection = new AnySupportServiceConnection();
    /**
     * Only one step of history is kept; navigateBack returns to this screen.
     */
    public FragmentId previousFragment;
    public FragmentId currentFragment;

    public AnySupportProperties properties;

    public MainActivity() {
        // Shares state with other code through the single object that
        // AnySupportProperties.getInstance returns.
        properties = AnySupportProperties.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView runs on the next lines.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.screen_base);

        // The cutout mode field exists only from API 28 (P), hence the SDK check; on One UI
        // devices the default cutout mode is kept.
        if (!DeviceUtils.isOneUiOrLater(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }

        // Undone in onDestroy only on its else branch; the other branch stops the service instead.
        properties.registerActivity(this);

        Logger.d("AnySupport", "[Main] maxMemory:" + Long.toString(Runtime.getRuntime().maxMemory()));

        Intent intent = getIntent();

        //UrlScheme
        if (intent != null)
        {
            Uri receiveData = intent.getData();

            if (receiveData != null)
            {
                // A missing parameter comes back as null and is turned into an empty string below,
                // so the isEmpty checks skip it and keep the current value.
                String AccessCode = receiveData.getQueryParameter("accessCode");
                String KmsAddr = receiveData.getQueryParameter("kmsAddr");
                String KmsPort = receiveData.getQueryParameter("kmsPort");
                String Ap2pAddr = receiveData.getQueryParameter("ap2pAddr");
                String Ap2pPort = receiveData.getQueryParameter("ap2pPort");
                String UrlAddr = receiveData.getQueryParameter("urlAddr");

                AccessCode = AccessCode == null ? "" : AccessCode;
                KmsAddr = KmsAddr == null ? "" : KmsAddr;
                KmsPort = KmsPort == null ? "" : KmsPort;
                Ap2pAddr = Ap2pAddr == null ? "" : Ap2pAddr;
                Ap2pPort = Ap2pPort == null ? "" : Ap2pPort;
                UrlAddr = UrlAddr == null ? "" : UrlAddr;

                Logger.d("AnySupport", String.format("[Main] MainActivity onCreate <UrlScheme receivedata : %s>", receiveData.toString()));
                Logger.d("AnySupport", String.format("[Main] MainActivity onCreate <UrlScheme AccessCode : %s><kmsAddr : %s><kmsPort : %s><ap2pAddr : %s><ap2pPort : %s><urlAddr : %s>", AccessCode,KmsAddr,KmsPort,Ap2pAddr,Ap2pPort,UrlAddr));

                // Addresses are taken only on the configured server's host, so a link can't point
                // the session at another server; a port that is not a number is ignored.
                if (!AccessCode.isEmpty()) properties.urlSchemeAccessCode = AccessCode;
                if (!KmsAddr.isEmpty() && properties.isServerAddress(this, KmsAddr)) properties.urlSchemeDomain = KmsAddr;
                // For example, kmsPort=abc leaves properties.kmsPort unchanged, while kmsPort=9000
                // sets it to 9000.
                if (!KmsPort.isEmpty()) properties.kmsPort = parsePort(KmsPort, properties.kmsPort);
                if (!Ap2pAddr.isEmpty() && properties.isServerAddress(this, Ap2pAddr)) properties.ap2pIp = Ap2pAddr;
                if (!Ap2pPort.isEmpty()) properties.ap2pPort = parsePort(Ap2pPort, properties.ap2pPort);
                if (!UrlAddr.isEmpty() && properties.isServerAddress(this, UrlAddr)) properties.serverUrlOverride = UrlAddr;
            }
        }


        //Pick the start fragment
        int id = intent.getIntExtra("fragmentID",
                (properties.running.get() ? FragmentId.FRAGMENT_MAIN : FragmentId.FRAGMENT_SPLASH).ordinal());
        // The extra must be an ordinal from 0 to 13, or values()[id] throws. Without the extra,
        // the default is MAIN when a session is running and SPLASH otherwise.
        FragmentId fragmentId = FragmentId.values()[id];
        Logger.d("AnySupport", String.format("[Main] MainActivity onCreate <connected : %b><fragmentID : %d>", properties.running.get(), fragmentId.ordinal()));

        // Trace: an extra asking for MAIN while nothing is running becomes SPLASH; when connected
        // is set, the result is MAIN whatever the extra asked for.
        if (fragmentId == FragmentId.FRAGMENT_MAIN && !properties.running.get()) {
            fragmentId = FragmentId.FRAGMENT_SPLASH;
        }

        if (properties.connected.get()) {
            fragmentId = FragmentId.FRAGMENT_MAIN;
        }

        // Both fields are set to the start screen, so changeFragment treats it as its own
        // predecessor when picking an animation.
        previousFragment = fragmentId;
        currentFragment = fragmentId;

        changeFragment(fragmentId);

        // The chosen fragment stays on screen, but the id becomes END. This skips binding below,
        // sends the back key to endFragment, and makes onDestroy take its unregister branch.
        if (!properties.running.get() && !properties.connected.get() && currentFragment != FragmentId.FRAGMENT_SPLASH) {
            currentFragment = FragmentId.FRAGMENT_END;
        } else {
            // The service is started only from the splash screen when no session is running;
            // otherwise it is only bound below.
            if (!properties.running.get() && (currentFragment == FragmentId.FRAGMENT_SPLASH)) {
                startAnySupportService();
            }
        }

        if (currentFragment != FragmentId.FRAGMENT_END) bindAnySupportService();
    }

    @Override
    public void onDestroy() {
        Logger.d("AnySupport", "[Main] onDestroy");
        // The device admin is removed only in this capture mode.
        if (properties.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
            DeviceUtils.unregisterDeviceAdmin(this);
        }

        // Runs first so the unregister message (what 2) goes out while serviceMessenger is still
        // set.
        unbindAndStop();

        // Stops the service only when no session is running and the end state is not set;
        // otherwise the service is left alone and the activity just deregisters from properties.
        if (!properties.running.get() && currentFragment != FragmentId.FRAGMENT_END) {
            Logger.d("AnySupport", "[Main] Stop");
            stopAnySupportService();
        } else {
            Logger.d("AnySupport", "[Main] End");
            properties.unregisterActivity(this);
        }

        super.onDestroy();
    }

    public final void startAnySupportService() {
        Logger.d("AnySupport", "[Main] startAnySupportService");
        // A started service keeps running after this activity unbinds, until stopService is
        // called.
        startService(new Intent(this, AnySupportMainService.class));
    }

    public final void stopAnySupportService() {
        try {
            stopService(new Intent(this, AnySupportMainService.class));
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Main<->Web] stopService <error : %s>", e.toString()));
        }
    }

    /**
     * Returns current for text that is not an integer. For example, parsePort("abc", 5) gives 5,
     * while parsePort("9000", 5) gives 9000.
     */
    public static int parsePort(String port, int current) {
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            Logger.d("AnySupport", String.format("[Main] UrlScheme <port : %s><error : %s>", port, e.toString()));
            return current;
        }
    }

    public final void bindAnySupportService() {
        // Flags of 0 omit BIND_AUTO_CREATE, so binding never creates the service;
        // onServiceConnected fires only once it has been started.
        bound = bindService(new Intent(this, AnySupportMainService.class), serviceConnection, 0);
    }

    /**
     * Returns true only when the message was handed to the service. With no messenger, it stops
     * the service and shows the end screen. A RemoteException stops the service but leaves the
     * current screen; prepareScreenCapture finishes the activity on false.
     */
    public final boolean sendToService(Message msg) {
        if (serviceMessenger == null) {
            stopAnySupportService();
            changeFragment(FragmentId.FRAGMENT_END);
            return false;
        }

        try {
            serviceMessenger.send(msg);
            return true;
        } catch (RemoteException e) {
            stopAnySupportService();
            Logger.d("AnySupport", String.format("[Main -> Service] Send to Service <error : %s>", e.toString()));
        }
        return false;
    }

    public final void unbindAndStop() {
        if (serviceMessenger != null) {
            // 2: unregister this client
            Message msg = Message.obtain(null, 2);
            // replyTo identifies which client the service should remove, so it must be the same
            // Messenger used when registering.
            msg.replyTo = clientMessenger;
            sendToService(msg);
        }
        // Bound until unbound here, also before the service connects or after it disconnects.
        if (bound) {
            // bound is cleared before unbindService because that call throws
            // IllegalArgumentException for a connection that is not bound, so a second call here
            // is harmless.
            bound = false;
            unbindService(serviceConnection);
        }
    }

    @Override
    public void prepareScreenCapture() {
        // Message 3 asks the service to prepare capture; if it cannot be delivered, the activity
        // closes.
        if (!sendToService(Message.obtain(null, 3))) finish();
    }

    @Override
    public void navigateTo(FragmentId targetFragment) {
        changeFragment(targetFragment);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the current fragment's handleBack; INIT closes the activity, and SPLASH and
        // CONNECTED fall through to the default behaviour.
        switch (currentFragment) {
            case FRAGMENT_INIT: {
                finish();
            }
            break;
            case FRAGMENT_INTRO: {
                introFragment.handleBack();
            }
            break;

            case FRAGMENT_DIALER: {
                dialerFragment.handleBack();
            }
            break;
            case FRAGMENT_SETTING: {
                settingFragment.handleBack();
            }
            break;
            case FRAGMENT_SETTING_INFO: {
                settingInfoFragment.handleBack();
            }
            break;
            case FRAGMENT_APP_ACCESS_CONTROL: {
                appAccessFragment.handleBack();
            }
            break;
            case FRAGMENT_CHAT_LIST: {
                chatListFragment.handleBack();
            }
            break;
            case FRAGMENT_CHAT_LIST_CONTENT: {
                chatListContentFragment.handleBack();
            }
            break;
            case FRAGMENT_MAIN: {
                mainFragment.handleBack();
            }
            break;
            case FRAGMENT_CHAT: {
                chatFragment.handleBack();
            }
            break;
            case FRAGMENT_END: {
                endFragment.handleBack();
            }
            break;
            case FRAGMENT_SESSION_RESTORE: {
                sessionRestoreFragment.handleBack();
            }
            break;
            default:
                super.onBackPressed();
        }

    }

    /**
     * Returns early, changing no state, if no fragment matches the id. Leaving chat, setting info,
     * chat list content or app access control, or going from dialer to intro, slides in from the
     * left. Entering intro, dialer, setting, setting info or chat from any other screen slides in
     * from the right. Example: MAIN to CHAT matches no current-screen branch but hits the last
     * list, so it slides right; CHAT back to MAIN slides left.
     */
    public final void changeFragment(FragmentId nextFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getFragment(nextFragment);

        if (fragment == null) return;

        if (currentFragment == FragmentId.FRAGMENT_DIALER && nextFragment == FragmentId.FRAGMENT_INTRO) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); // intro
        } else if (currentFragment == FragmentId.FRAGMENT_CHAT) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (currentFragment == FragmentId.FRAGMENT_SETTING_INFO) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (currentFragment == FragmentId.FRAGMENT_CHAT_LIST_CONTENT) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (currentFragment == FragmentId.FRAGMENT_APP_ACCESS_CONTROL) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (currentFragment == FragmentId.FRAGMENT_SETTING) {
            if (nextFragment == FragmentId.FRAGMENT_CHAT_LIST || nextFragment == FragmentId.FRAGMENT_APP_ACCESS_CONTROL) //chatlist
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            else
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (currentFragment == FragmentId.FRAGMENT_CHAT_LIST) {
            if (nextFragment == FragmentId.FRAGMENT_CHAT_LIST_CONTENT) //chatlistcontent
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            else
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (nextFragment == FragmentId.FRAGMENT_INTRO || nextFragment == FragmentId.FRAGMENT_DIALER || nextFragment == FragmentId.FRAGMENT_SETTING || nextFragment == FragmentId.FRAGMENT_SETTING_INFO || nextFragment == FragmentId.FRAGMENT_CHAT) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // replace swaps out whatever sits in layout_parent; commit only schedules the swap and
        // throws IllegalStateException if the activity has already saved its state.
        transaction.replace(R.id.layout_parent, getFragment(nextFragment));
        transaction.commit();

        if (nextFragment == FragmentId.FRAGMENT_SETTING) {
            // This must run before currentFragment is overwritten so the settings screen learns
            // where it was opened from.
            settingFragment.setPreviousFragment(currentFragment);
        }

        // Example: MAIN to SETTING, then navigateBack, returns to MAIN; a second navigateBack goes
        // to SETTING, because previous is now SETTING.
        previousFragment = currentFragment;

        currentFragment = nextFragment;
    }

    /**
     * Each of the 14 constants maps to its single held instance, so repeated calls return the same
     * fragment; the default branch logs and returns null.
     */
    public final Fragment getFragment(FragmentId fragmentId) {
        Fragment fragment;
        switch (fragmentId) {
            case FRAGMENT_INIT: {
                Logger.d("AnySupport", "[Main] changeFragment FRAGMENT_INIT");
                fragment = initFragment;
            }
            break;
            case FRAGMENT_INTRO: {
                Logger.d("AnySupport", "[Main] changeFragment FRAGMENT_INTRO");
                fragment = introFragment;
            }
            break;

            case FRAGMENT_DIALER: {
                fragment = dialerFragment;
            }
            break;
            case FRAGMENT_SETTING: {
                fragment = settingFragment;
            }
            break;
            case FRAGMENT_SETTING_INFO: {
                fragment = settingInfoFragment;
            }
            break;
            case FRAGMENT_APP_ACCESS_CONTROL: {
                fragment = appAccessFragment;
            }
            break;
            case FRAGMENT_CHAT_LIST: {
                fragment = chatListFragment;
            }
            break;
            case FRAGMENT_CHAT_LIST_CONTENT: {
                fragment = chatListContentFragment;
            }
            break;
            case FRAGMENT_MAIN: {
                fragment = mainFragment;
            }
            break;
            case FRAGMENT_CHAT: {
                fragment = chatFragment;
            }
            break;
            case FRAGMENT_END: {
                fragment = endFragment;
            }
            break;
            case FRAGMENT_SESSION_RESTORE: {
                fragment = sessionRestoreFragment;
            }
            break;
            case FRAGMENT_SPLASH: {
                Logger.d("AnySupport", "[Main] changeFragment FRAGMENT_SPLASH");
                fragment = splashFragment;
            }
            break;
            case FRAGMENT_CONNECTED: {
                fragment = connectedFragment;
            }
            break;
            default: {
                Logger.d("AnySupport", "[Main] get fragment error");
                fragment = null;
            }
        }
        return fragment;
    }

    //=====================================================================//
    // process message from/to AnySupportMainService.
    //  - receive message from service
    //  - send message to service

    @Override
    public void showChatListContent(ArrayList messages, String keyword)
    {
        // The data is set before the switch so the reused fragment holds the new list and keyword
        // when it is shown.
        chatListContentFragment.setMessages(messages);
        chatListContentFragment.setKeyword(keyword);
        changeFragment(FragmentId.FRAGMENT_CHAT_LIST_CONTENT);
    }

    @Override
    public void sendAccessCode(int accessCode)
    {
        // Message 4 carries the access code in arg1; the service's replies are handled in
        // processMessage.
        Message msg = Message.obtain(null, 4);
        msg.arg1 = accessCode;
        sendToService(msg);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        try {
            // On the dialer, key release of the center key or a digit goes to the fragment and is
            // consumed. Key-down events, other keys, other screens and any exception thrown here
            // fall through to normal dispatch.
            if (event.getAction() == KeyEvent.ACTION_UP && currentFragment == FragmentId.FRAGMENT_DIALER) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9)) {
                    dialerFragment.onKeyInput(keyCode);
                    return true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void endSession()
    {
        Message msg = Message.obtain(null, 6);
        // Message 6 asks the service to end the session.
        sendToService(msg);
    }

    /**
     * Android calls these methods on the main thread.
     */
    public class AnySupportServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The messenger is set before the register message (what 1) because sendToService
            // would otherwise see null and show the end screen.
            serviceMessenger = new Messenger(service);
            // 1: register this client
            Message msg = Message.obtain(null, 1);
            msg.replyTo = clientMessenger;
            sendToService(msg);
            // The splash screen is told only while it is current; other screens are not notified.
            if (currentFragment == FragmentId.FRAGMENT_SPLASH) {
                splashFragment.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Later sends then stop the service and show the end screen; bound stays true so
            // unbindAndStop still unbinds.
            serviceMessenger = null;
        }
    }

    @Override
    public void setRemoteControlEnabled(boolean enabled)
    {
        Message msg = Message.obtain(null, 7);
        // The flag travels as arg1: 1 for enabled, 0 for disabled.
        msg.arg1 = (enabled) ? 1 : 0;
        sendToService(msg);
    }

    @Override
    public void cancelConnection()
    {
        // Message 5 asks the service to cancel the connection.
        sendToService(Message.obtain(null, 5));
    }

    @Override
    public void navigateBack()
    {
        changeFragment(previousFragment);
    }

    /**
     * Dispatches on what. Most cases act only when the matching fragment is current and drop the
     * message otherwise; code 5 always switches to the end screen, and unknown codes are ignored.
     */
    public final void processMessage(Message msg) {
        switch (msg.what) {
            case 3: {
                // addon installed
                prepareScreenCapture();
                if (DeviceUtils.isTablet(this)) {
                    // On tablets, the screen may rotate to all four orientations once capture is
                    // prepared.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
                DeviceUtils.bringAppToFront(this, getPackageName());
                Logger.d("AnySupport", String.format("[Service -> Main] Addon Installed"));
            }
            break;
            case 12: {
                if (currentFragment == FragmentId.FRAGMENT_MAIN) {
                    // Only arg1 equal to 1 is forwarded; any other value is dropped.
                    if (msg.arg1 == 1)
                    {
                        mainFragment.onMainScreenActivated();
                    }
                }
            }
            break;
            case 6: {
                if (currentFragment == FragmentId.FRAGMENT_MAIN) {
                    mainFragment.onEndRequested();
                }
            }
            break;
            case 5: {
                changeFragment(FragmentId.FRAGMENT_END);
            }
            break;
            case 2: {
                if (currentFragment == FragmentId.FRAGMENT_DIALER) {
                    dialerFragment.onSessionStarted(msg.arg1);
                }
            }
            break;
            case 1: {
                if (currentFragment == FragmentId.FRAGMENT_DIALER) {
                    dialerFragment.onAccessCodeResult(msg.arg1);
                }
            }
            break;
            case 4: {
                if (currentFragment == FragmentId.FRAGMENT_INIT) {
                    // Any non-zero arg1 counts as success, for example 1 or -1; only 0 is failure.
                    boolean success = (msg.arg1 != 0);
                    initFragment.onElmActivated(success);
                }
            }
            break;
        }
    }

    /**
     * The activity is held through a WeakReference, so queued messages do not keep it alive.
     * Messages that arrive after it is collected are dropped, while messages that arrive after
     * onDestroy but before collection still reach processMessage.
     */
    public static class ActivityHandler extends Handler {
        public final WeakReference activityRef;

        public ActivityHandler(MainActivity activity) {
            this.activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = (MainActivity)activityRef.get();
            if (activity != null) {
                activity.processMessage(msg);
            }
        }
    };

    //=====================================================================//

}
