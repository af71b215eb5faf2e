/*
 * Drives MainActivity's screens under Robolectric through its own navigation, clicks, key events
 * and processMessage, and records what the screens send to the service. open replaces
 * serviceMessenger with one whose main-looper handler copies each message into sent, so tests can
 * check what, arg1 and order. Each helper idles the main looper after acting, so posted work and
 * message delivery finish before the next assertion. The shared AnySupportProperties singleton is
 * reset around each test, since its values carry over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.ui.customize.MainActivity.FragmentId;
import net.jallanor.anysupportMobileCustomize.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens as MainActivity shows them, driven through its own navigation, key
 * and message handling; the service's side is a Messenger that keeps what the screens send.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    public Application app;
    public AnySupportProperties properties = AnySupportProperties.getInstance();
    public MainActivity activity;
    public final List<Message> sent = new ArrayList<Message>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with no running or connected session, whatever an earlier test left.
        properties.running.set(false);
        properties.connected.set(false);
    }

    @After
    public void tearDown() {
        properties.accessAllowed = true;
        properties.addonRegistry = null;
        properties.urlSchemeAccessCode = "";
    }

    /** MainActivity started on the end screen (no session, so no service bound), then moved to the screen. */
    public void open(FragmentId fragmentId) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("fragmentID", FragmentId.FRAGMENT_END.ordinal());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Replaced after setup, so every message the screens send from here on reaches this
        // handler instead of the service.
        activity.serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles a message once handleMessage returns, which
                // would clear the fields the tests read later.
                sent.add(Message.obtain(msg));
            }
        });
        if (fragmentId != FragmentId.FRAGMENT_END) go(fragmentId);
        idle();
    }

    public void go(FragmentId fragmentId) {
        activity.navigateTo(fragmentId);
        idle();
    }

    public void idle() {
        // Runs every task queued on the main looper, including messages just sent to the recording
        // handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public void back() {
        activity.onBackPressed();
        idle();
    }

    public void service(int what, int arg1) {
        // Calls processMessage directly, as if the service had sent message what with arg1, so no
        // messenger or handler is involved.
        activity.processMessage(Message.obtain(null, what, arg1, 0));
        idle();
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public int count(int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void dialerRefusesBadCodesAndSendsTypedCode() {
        // The URL scheme's access code is placed in the dialer field; with a letter in it, Connect
        // reports it invalid.
        properties.urlSchemeAccessCode = "12x";
        open(FragmentId.FRAGMENT_DIALER);
        assertEquals("12x", text(R.id.dialer_code));
        click(R.id.dialer_btn_connect);
        assertEquals(activity.getString(R.string.screens_dialer_status_invalid), text(R.id.dialer_status));
        // Three deletes empty the three-character field, so the next Connect reports an empty
        // code; neither attempt sends anything.
        for (int i = 0; i < 3; i++) click(R.id.dialer_btn_del);
        click(R.id.dialer_btn_connect);
        assertEquals(activity.getString(R.string.screens_dialer_status_empty), text(R.id.dialer_status));
        assertTrue(sent.isEmpty());

        // Typing 4, 0, 7 and confirming with the centre key sends one message 4 whose arg1 is the
        // code as a number, 407.
        for (int key : new int[] {KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_DPAD_CENTER})
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        idle();
        assertEquals(1, sent.size());
        assertEquals(4, sent.get(0).what);
        assertEquals(407, sent.get(0).arg1);

        // Service message 1 reports a connect result: a non-zero arg1 shows the refused status
        // with that number, 0 the waiting status, and message 2 moves to the main screen.
        service(1, 3);
        assertEquals(activity.getString(R.string.screens_dialer_status_refused, 3), text(R.id.dialer_status));
        service(1, 0);
        assertEquals(activity.getString(R.string.screens_dialer_status_waiting), text(R.id.dialer_status));
        service(2, 0);
        assertEquals(FragmentId.FRAGMENT_MAIN, activity.currentFragment);
    }

    @Test
    public void mainScreenControlsAndEndConfirmation() {
        open(FragmentId.FRAGMENT_MAIN);
        assertEquals(activity.getString(R.string.screens_main_status_session), text(R.id.main_status));
        // Message 12 with arg1 1 turns the status to screen ready.
        service(12, 1);
        assertEquals(activity.getString(R.string.screens_main_status_screen_ready), text(R.id.main_status));

        ((CompoundButton) activity.findViewById(R.id.main_switch_control)).setChecked(false);
        idle();
        // Turning control off sent message 7 with arg1 0.
        assertEquals(7, sent.get(0).what);
        assertEquals(0, sent.get(0).arg1);

        // The user's End: cancel keeps the session.
        click(R.id.main_btn_end);
        // The end confirmation lives in the main fragment's dialog field; cancel clears it and
        // sends nothing, so only the control message is recorded.
        activity.mainFragment.dialog.getDialog().findViewById(R.id.button_cancel).performClick();
        idle();
        assertNull(activity.mainFragment.dialog);
        assertEquals(1, sent.size());

        // The agent asks to end: OK ends the session.
        service(6, 0);
        // Message 6 from the service opens the same dialog; OK then sends message 6 back.
        activity.mainFragment.dialog.getDialog().findViewById(R.id.button_ok).performClick();
        idle();
        assertEquals(6, sent.get(1).what);
    }

    @Test
    public void sessionChatIsSavedAndSearchedInChatHistory() {
        // A registry on the main handler, holding two system messages, becomes the session's chat
        // through properties.addonRegistry.
        AddonRegistry registry = new AddonRegistry(null, app, new Handler(Looper.getMainLooper()));
        registry.showSystemMessage("Please open the Settings app");
        registry.showSystemMessage("Thank you");
        properties.addonRegistry = registry;
        open(FragmentId.FRAGMENT_MAIN);
        click(R.id.main_btn_chat);
        assertEquals(FragmentId.FRAGMENT_CHAT, activity.currentFragment);
        assertEquals(2, count(R.id.chat_list_messages));
        back();
        assertEquals(FragmentId.FRAGMENT_MAIN, activity.currentFragment);

        // Ending the session saves the chat, so the settings' chat list then shows both messages.
        registry.onSessionEnded();
        go(FragmentId.FRAGMENT_SETTING);
        click(R.id.setting_btn_chat_list);
        assertEquals(2, count(R.id.chat_saved_messages));
        ((TextView) activity.findViewById(R.id.chat_keyword)).setText("settings");
        // Searching for "settings" finds only the message containing "Settings", so the match
        // ignores case; the result opens the chat content screen.
        click(R.id.chat_btn_search);
        assertEquals(FragmentId.FRAGMENT_CHAT_LIST_CONTENT, activity.currentFragment);
        ListView found = activity.findViewById(R.id.chat_content_messages);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Please open the Settings app", found.getAdapter().getItem(0));
        back();
        assertEquals(FragmentId.FRAGMENT_CHAT_LIST, activity.currentFragment);
        back();
        assertEquals(FragmentId.FRAGMENT_SETTING, activity.currentFragment);
    }

    @Test
    public void settingsSaveServerUrlAndChatChoiceAndReturnWhereOpened() {
        // Opening settings from the dialer makes the final back return to the dialer.
        open(FragmentId.FRAGMENT_DIALER);
        go(FragmentId.FRAGMENT_SETTING);
        ((TextView) activity.findViewById(R.id.setting_server_url)).setText("http://127.0.0.1:8080");
        click(R.id.setting_btn_save);
        assertEquals(activity.getString(R.string.screens_setting_status_saved), text(R.id.setting_status));
        ((TextView) activity.findViewById(R.id.setting_server_url)).setText("not a server");
        // A value that is not a URL is refused and the saved URL stays as before.
        click(R.id.setting_btn_save);
        assertEquals(activity.getString(R.string.screens_setting_status_invalid_url), text(R.id.setting_status));
        assertEquals("http://127.0.0.1:8080", properties.getServerUrl(activity));

        ((CompoundButton) activity.findViewById(R.id.setting_switch_save_chat)).setChecked(false);
        assertFalse(properties.getSaveChat(activity));

        // Version info, opened from the settings, comes back to them.
        click(R.id.setting_btn_version);
        // Version info shows 1.0 for the app and the not-installed text for the addon.
        assertEquals(activity.getString(R.string.screens_info_app_version, "1.0"), text(R.id.info_app_version));
        assertEquals(activity.getString(R.string.screens_info_addon_version,
                activity.getString(R.string.screens_info_not_installed)), text(R.id.info_addon_version));
        back();
        assertEquals(FragmentId.FRAGMENT_SETTING, activity.currentFragment);
        assertFalse(((CompoundButton) activity.findViewById(R.id.setting_switch_save_chat)).isChecked());
        back();
        assertEquals(FragmentId.FRAGMENT_DIALER, activity.currentFragment);
    }

    @Test
    public void accessControlSwitchSetsAccessAllowed() {
        open(FragmentId.FRAGMENT_SETTING);
        click(R.id.setting_btn_access_control);
        CompoundButton allowed = activity.findViewById(R.id.access_switch_allowed);
        assertTrue(allowed.isChecked());
        // With flags at 0 the indicator state follows the switch alone: off hides it, on shows it.
        properties.flags = 0;
        allowed.setChecked(false);
        assertTrue(properties.isSessionIndicatorHidden());
        allowed.setChecked(true);
        assertFalse(properties.isSessionIndicatorHidden());
        back();
        assertEquals(FragmentId.FRAGMENT_SETTING, activity.currentFragment);
    }

    @Test
    public void endScreenWakesTheWaitingServiceAndCloseFinishes() throws Exception {
        // SessionController.showEndFragment waits on properties.visible until the end screen shows;
        // the stand-in waits far longer, so a load-slowed open still ends its wait by the notify.
        final long[] waited = {-1};
        // Gives the test a thread that waits on properties.visible as the service does, timing how
        // long until it is woken.
        Thread service = new Thread(() -> {
            synchronized (properties.visible) {
                // Tells the test thread this one now holds the lock and is about to wait, so the
                // end screen is opened only after this thread waits.
                properties.visible.notifyAll();
                long start = System.currentTimeMillis();
                try {
                    properties.visible.wait(60000L);
                } catch (InterruptedException e) {
                    // An interrupted wait leaves waited at -1, which fails the check below.
                    return;
                }
                waited[0] = System.currentTimeMillis() - start;
            }
        });
        // The lock is held while starting the thread, so it cannot notify before this thread
        // waits; wait releases the lock and lets it in.
        synchronized (properties.visible) {
            service.start();
            properties.visible.wait();
        }
        open(FragmentId.FRAGMENT_END);
        service.join();
        // A wait under 60 s shows that the end screen's notify woke it, not the timeout.
        assertTrue(waited[0] >= 0 && waited[0] < 60000);
        click(R.id.end_btn_close);
        assertTrue(activity.isFinishing());
    }
}
