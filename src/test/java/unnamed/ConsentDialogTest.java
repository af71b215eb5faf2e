/*
 * Injects requests through the NativeEventHandler of a freshly created service's controller and
 * opens the DialogActivity each request starts. It then clicks or leaves the dialog and checks the
 * string the engine records as its last reply. The tests cover screen requests, file requests with
 * and without the include-all checkbox, and rename. They also cover which dialogs the file and
 * screen managers close, and the capture consent result preparing or refusing the core. openDialog
 * must directly follow the request that started the activity, because it takes the next started
 * intent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupportMobileCustomize.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agent's requests, through DialogActivity's dialogs, back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class ConsentDialogTest {

    public Application app;
    public SessionController controller;
    public NativeEventHandler events;
    public NativeAnySupport engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(AnySupportMainService.class).create().get().controller;
        // Requests are injected through eventRouter, and nativeSupport keeps the replies going
        // back as strings in replies.
        events = controller.eventRouter;
        engine = controller.nativeSupport;
    }

    /** The DialogActivity the last request started, created with its dialog shown. */
    public DialogActivity openDialog(int dialogType) {
        // Consumes the next started activity, so each call matches the single request made just
        // before it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(dialogType, intent.getIntExtra("dialogType", -1));
        // The request is started from a service context, where starting an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // setup runs the activity through create, start and resume, and the idle that follows lets
        // its dialog fragment show.
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public String lastReply() {
        // Replies accumulate across a test, so only the latest one is checked.
        return engine.replies.get(engine.replies.size() - 1);
    }

    @Test
    public void screenRequestsAskTheUserAndReplyToTheEngine() {
        // The id passed with a request comes back as the last field of the reply, for example 7 in
        // replyScreenFreeze true 7.
        events.requestScreenFreezeOff(7);
        DialogActivity freeze = openDialog(0);
        Dialog dialog = freeze.dialog.getDialog();
        assertEquals(app.getString(R.string.dailog_ask_screenfreezeoff), text(dialog, R.id.dialog_double_button_message));
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("replyScreenFreeze true 7", lastReply());
        assertTrue(freeze.isFinishing());

        // three buttons: continue 1, once 2, reject 0
        events.requestScreenCapture(8);
        DialogActivity capture = openDialog(1);
        dialog = capture.dialog.getDialog();
        assertEquals(app.getString(R.string.dialog_request_capture_once), text(dialog, R.id.button_neutral));
        assertEquals(app.getString(R.string.dialog_reject), text(dialog, R.id.button_cancel));
        dialog.findViewById(R.id.button_neutral).performClick();
        assertEquals("replyScreenCapture 2 8", lastReply());
        assertTrue(capture.isFinishing());

        // leaving the dialog answers with its cancel button
        events.requestScreenInvite(9);
        DialogActivity invite = openDialog(11);
        assertEquals(app.getString(R.string.screen_invite_message), text(invite.dialog.getDialog(), R.id.dialog_double_button_message));
        invite.onUserLeaveHint();
        // Leaving the invite dialog answers false, the same as its cancel button would.
        assertEquals("replyScreenInvite false 9", lastReply());
        assertTrue(invite.isFinishing());

        events.requestScreenRecord(10, 1);
        DialogActivity record = openDialog(12);
        dialog = record.dialog.getDialog();
        assertEquals(app.getString(R.string.dailog_ask_screenrecoding), text(dialog, R.id.dialog_double_button_message));
        dialog.findViewById(R.id.button_cancel).performClick();
        // For requestScreenRecord(10, 1), cancelling gives replyScreenRecord 10 1 2, so cancel
        // answers 2 here.
        assertEquals("replyScreenRecord 10 1 2", lastReply());

        // Registered only at this point, so the kind-6 message that follows onEndRequested is the
        // one being checked.
        ClientRecorder client = ClientRecorder.register(controller);
        events.onEndRequested();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.last(6) != null);
    }

    @Test
    public void fileRequestOfSeveralFilesOffersIncludeAll() {
        // The arguments are an id, the first name and the file count; a count of 5 makes the
        // checkbox offer to include all five files.
        events.requestReceiveFile(3, "a.txt", 5);
        DialogActivity activity = openDialog(5);
        Dialog dialog = activity.transferDialog.getDialog();
        assertEquals("Receive the file a.txt from the supporter?", text(dialog, R.id.text_dialog_message));
        CheckBox all = dialog.findViewById(R.id.check_transfer);
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(app.getString(R.string.dailog_transfer_text_include1, 5), all.getText().toString());
        // starts checked: accepting takes all five
        assertTrue(all.isChecked());
        dialog.findViewById(R.id.button_dialog_ok).performClick();
        // Accepting with the box checked replies true, true and the full count of 5.
        assertEquals("replyReceiveFile true true 5", lastReply());
        assertTrue(activity.isFinishing());

        events.requestSendFolder(3, "docs", 4);
        activity = openDialog(4);
        dialog = activity.transferDialog.getDialog();
        ((CheckBox) dialog.findViewById(R.id.check_transfer)).setChecked(false);
        dialog.findViewById(R.id.button_dialog_ok).performClick();
        assertEquals("replySendFolder true false 1", lastReply());
    }

    @Test
    public void fileRequestOfOneFileHasNoCheckbox() {
        events.requestSendFile(3, "b.txt", 1);
        DialogActivity activity = openDialog(3);
        Dialog dialog = activity.transferDialog.getDialog();
        assertEquals("Send the file b.txt to the supporter?", text(dialog, R.id.text_dialog_message));
        assertEquals(View.GONE, dialog.findViewById(R.id.check_transfer).getVisibility());
        dialog.findViewById(R.id.button_dialog_ok).performClick();
        // The include flag is not fixed for a single file, so either value is accepted, with a
        // count of 1.
        assertTrue(lastReply().matches("replySendFile true (true|false) 1"));

        events.requestDeleteFile(3, "c.txt");
        activity = openDialog(8);
        // Leaving the delete dialog refuses the request and replies with the file name.
        activity.onUserLeaveHint();
        assertEquals("replyDeleteFile false c.txt", lastReply());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renameShowsBothNamesAndRepliesWithTheOldOne() {
        events.requestRenameFile(3, "old.txt", "new.txt");
        DialogActivity activity = openDialog(10);
        // Each name is followed by its label string, and the joined text is formatted into the
        // rename message.
        String names = "old.txt" + app.getString(R.string.dialog_transfer_rename_old) + "new.txt"
                + app.getString(R.string.dialog_transfer_rename_new);
        assertEquals(app.getString(R.string.dailog_transfer_rename_file_message, names),
                text(activity.transferDialog.getDialog(), R.id.text_dialog_message));
        activity.transferDialog.getDialog().findViewById(R.id.button_dialog_ok).performClick();
        // OK replies with the old name, not the new one.
        assertEquals("replyRenameFile true old.txt", lastReply());
    }

    @Test
    public void stopClosesOnlyTheFileDialogs() {
        events.requestCreateFolder(3, "new");
        DialogActivity file = openDialog(7);
        events.requestScreenFreezeOff(7);
        DialogActivity screen = openDialog(0);

        // Stopping file transfer finishes the file dialog but leaves the screen dialog open;
        // releasing the screen manager then closes that one.
        controller.fileTransferManager.stop();
        assertTrue(file.isFinishing());
        assertFalse(screen.isFinishing());

        controller.screenManager.release();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void captureConsentResultPreparesTheCore() {
        ClientRecorder client = ClientRecorder.register(controller);
        // LOLLIPOP mode needs the user's projection consent, so the request opens dialog type 2
        // instead of replying at once.
        AnySupportProperties.getInstance().captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP;
        client.send(controller, 3);

        DialogActivity activity = openDialog(2);
        // SDK 35: a confirmation first, whose OK asks the system for the projection
        activity.dialog.getDialog().findViewById(R.id.dialog_single_button).performClick();
        // 100 is the request code the activity then expects back in onActivityResult.
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Passing the granted result straight to the activity finishes it and prepares the core,
        // which is reported with arg1 1.
        activity.onActivityResult(100, Activity.RESULT_OK, FakeProjection.grant());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(1, client.last(4).arg1);
        assertTrue(controller.coreManager instanceof ScreenCaptureManager);
        assertTrue(controller.coreManager.isPrepared());
        // Released so the prepared core does not outlive the test.
        controller.coreManager.release();
    }

    @Test
    public void refusedCaptureConsentLeavesNoCapture() {
        ClientRecorder client = ClientRecorder.register(controller);
        AnySupportProperties.getInstance().captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP;
        client.send(controller, 3);

        DialogActivity activity = openDialog(2);
        // A cancelled result with no data, even without the confirmation click, falls back to
        // NOT_PERMITTED and a NoCaptureCoreManager, reported with arg1 0.
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, client.last(4).arg1);
        assertEquals(AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED, AnySupportProperties.getInstance().captureMode);
        assertTrue(controller.coreManager instanceof NoCaptureCoreManager);
    }
}
