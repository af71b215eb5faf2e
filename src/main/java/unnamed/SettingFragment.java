/*
 * Shows and edits the app's settings and routes to their sub-screens. When the view is created it
 * fills the server address field and the save-chat switch from AnySupportProperties and makes this
 * fragment the click handler of four buttons. The save button checks the trimmed address with
 * DeviceUtils.isValidUrl before storing it, and the other three ask the hosting activity, through
 * Listener, to navigate to a sub-screen. setPreviousFragment records where the settings were
 * entered from, and handleBack navigates there. The listener is set in onAttach, so clicks and
 * back only work once the fragment is attached.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

/**
 * Settings: the server address (SERVER_URL preference), the save-chat switch and the sub-screens
 * chat history, app access control and version information. Back returns to the screen that
 * opened the settings.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the hosting activity, so a host that does not implement Listener
     * fails there with a ClassCastException.
     */
    public Listener listener;
    /**
     * Defaults to the intro screen, so back goes to the intro if setPreviousFragment has never
     * recorded another screen.
     */
    public MainActivity.FragmentId previousFragment = MainActivity.FragmentId.FRAGMENT_INTRO;
    /**
     * The shared properties object that both reads and writes the settings preferences.
     */
    public AnySupportProperties properties = AnySupportProperties.getInstance();
    /**
     * Assigned in onViewCreated and null before then, so saveServerUrl must not run before the
     * view exists.
     */
    public EditText serverUrlEdit;
    public TextView statusView;

    public interface Listener {
        void navigateTo(MainActivity.FragmentId fragmentId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) getActivity();
    }

    /**
     * MainActivity calls this on every move to the settings. The sub-screens come back here too;
     * they are not where the settings were opened from, so they keep the earlier screen.
     */
    public void setPreviousFragment(MainActivity.FragmentId fragmentId) {
        // For example, settings opened from FRAGMENT_MAIN, then chat list, then back to settings:
        // the second call passes FRAGMENT_CHAT_LIST, which is ignored, so back still goes to
        // FRAGMENT_MAIN. FRAGMENT_SETTING itself is ignored too, so back never leads to the
        // settings screen again.
        switch (fragmentId) {
            case FRAGMENT_SETTING:
            case FRAGMENT_SETTING_INFO:
            case FRAGMENT_APP_ACCESS_CONTROL:
            case FRAGMENT_CHAT_LIST:
            case FRAGMENT_CHAT_LIST_CONTENT:
                break;
            default:
                previousFragment = fragmentId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        serverUrlEdit = view.findViewById(R.id.setting_server_url);
        serverUrlEdit.setText(properties.getServerUrl(context));
        statusView = view.findViewById(R.id.setting_status);

        Switch saveChatSwitch = view.findViewById(R.id.setting_switch_save_chat);
        saveChatSwitch.setChecked(properties.getSaveChat(context));
        // Each toggle writes the preference at once, without the save button, using the context
        // taken in onViewCreated.
        saveChatSwitch.setOnCheckedChangeListener((button, checked) -> properties.setSaveChat(context, checked));

        view.findViewById(R.id.setting_btn_save).setOnClickListener(this);
        view.findViewById(R.id.setting_btn_chat_list).setOnClickListener(this);
        view.findViewById(R.id.setting_btn_access_control).setOnClickListener(this);
        view.findViewById(R.id.setting_btn_version).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_btn_save) {
            saveServerUrl();
        } else if (id == R.id.setting_btn_chat_list) {
            listener.navigateTo(MainActivity.FragmentId.FRAGMENT_CHAT_LIST);
        } else if (id == R.id.setting_btn_access_control) {
            listener.navigateTo(MainActivity.FragmentId.FRAGMENT_APP_ACCESS_CONTROL);
        } else if (id == R.id.setting_btn_version) {
            listener.navigateTo(MainActivity.FragmentId.FRAGMENT_SETTING_INFO);
        }
    }

    /** An invalid address is refused on the screen and nothing is saved. */
    public final void saveServerUrl() {
        // Trimming keeps leading or trailing spaces from failing the check or being stored.
        String url = serverUrlEdit.getText().toString().trim();
        if (!DeviceUtils.isValidUrl(url)) {
            statusView.setText(R.string.screens_setting_status_invalid_url);
            return;
        }
        // requireContext throws if the fragment has been detached by now.
        properties.saveServerUrl(requireContext(), url);
        Logger.d("AnySupport", String.format("[Main] save server url <url : %s>", url));
        statusView.setText(R.string.screens_setting_status_saved);
    }

    public void handleBack() {
        listener.navigateTo(previousFragment);
    }
}
