/*
 * Shows the session state and passes the user's choices to the hosting activity through Listener,
 * which onAttach takes from getActivity(). statusId and controlEnabled live in fields, so a
 * re-created view gets both back in onViewCreated. The end button and the agent's end request both
 * go through confirmEnd. Only the OK button of that dialog calls endSession.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.ui.ButtonDialog;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

/**
 * The session screen: its state, the remote-control switch (message 7), the chat and the end of the
 * session (message 6, after the user confirms).
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    public Listener listener;
    /**
     * Shows the plain session text until message 12 switches it to the screen-ready text.
     */
    public int statusId = R.string.screens_main_status_session;
    public boolean controlEnabled = true;
    public ButtonDialog dialog;
    public TextView statusView;

    public interface Listener {
        void navigateTo(MainActivity.FragmentId fragmentId);

        void endSession();

        void setRemoteControlEnabled(boolean enabled);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement Listener makes this cast throw ClassCastException.
        listener = (Listener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusView = view.findViewById(R.id.main_status);
        statusView.setText(statusId);

        Switch controlSwitch = view.findViewById(R.id.main_switch_control);
        // The state is restored before the listener is attached, so restoring it does not send a
        // message 7.
        controlSwitch.setChecked(controlEnabled);
        controlSwitch.setOnCheckedChangeListener((button, checked) -> {
            controlEnabled = checked;
            listener.setRemoteControlEnabled(checked);
        });

        view.findViewById(R.id.main_btn_end).setOnClickListener(this);
        view.findViewById(R.id.main_btn_chat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_btn_end) {
            confirmEnd(R.string.screens_main_confirm_end);
        } else if (v.getId() == R.id.main_btn_chat) {
            listener.navigateTo(MainActivity.FragmentId.FRAGMENT_CHAT);
        }
    }

    /** Message 12: screen capture is ready. */
    public void onMainScreenActivated() {
        statusId = R.string.screens_main_status_screen_ready;
        // The message can arrive while no view exists; the field still holds the new text for the
        // next onViewCreated.
        if (statusView != null) {
            statusView.setText(statusId);
        }
    }

    /** Message 6: the agent asks to end the session. */
    public void onEndRequested() {
        confirmEnd(R.string.screens_main_confirm_agent_end);
    }

    /** The session goes on; the app only leaves the screen. */
    public void handleBack() {
        // Passing true moves the whole task back even when this activity is not the task's root.
        getActivity().moveTaskToBack(true);
    }

    /** One dialog at a time: OK ends the session, cancel keeps it. */
    public final void confirmEnd(int messageId) {
        // A non-null dialog means one is already open. Without an activity there is no fragment
        // manager to show the dialog on.
        if (dialog != null || getActivity() == null) {
            return;
        }
        dialog = new ButtonDialog.ButtonDialogBuilder()
                .setMessage(getString(messageId))
                .setOkButton(getString(R.string.dialog_btn_ok), v -> {
                    // dismissAllowingStateLoss does not throw after the activity's state has been
                    // saved. The field is cleared before endSession, so a later request can open a
                    // new dialog.
                    dialog.dismissAllowingStateLoss();
                    dialog = null;
                    listener.endSession();
                })
                .setCancelButton(getString(R.string.dialog_btn_cancel), v -> {
                    dialog.dismissAllowingStateLoss();
                    dialog = null;
                }).build();
        // Back and outside taps are turned off: they would close the dialog without clearing the
        // field, and every later confirmEnd would then be refused.
        dialog.setCancelable(false);
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }
}
