/*
 * Shows this app's version name and the add-on's, each formatted into its text view when the view
 * is created, and hands back to the hosting activity's navigateBack. The listener is the activity
 * cast in onAttach.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupportMobileCustomize.R;

/**
 * Version information: this app's version name and the add-on's.
 */
public class SettingInfoFragment extends Fragment {

    public Listener listener;

    public interface Listener {
        void navigateBack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A hosting activity that does not implement Listener fails here with a
        // ClassCastException.
        listener = (Listener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_setting_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        AnySupportProperties properties = AnySupportProperties.getInstance();
        String addonVersion = properties.getAddonVersionName(context);
        // A null version name is read as the add-on not being installed, and the not-installed
        // text is formatted in its place instead of null.
        if (addonVersion == null) {
            addonVersion = getString(R.string.screens_info_not_installed);
        }
        ((TextView) view.findViewById(R.id.info_app_version)).setText(
                getString(R.string.screens_info_app_version, properties.getAppVersionName(context)));
        ((TextView) view.findViewById(R.id.info_addon_version)).setText(
                getString(R.string.screens_info_addon_version, addonVersion));
    }

    public void handleBack() {
        listener.navigateBack();
    }
}
