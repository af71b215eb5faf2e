/*
 * A settings screen with one switch bound to AnySupportProperties.accessAllowed. The switch starts
 * at the current value, and each toggle writes the new value straight back. Back goes to the
 * settings screen.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

/**
 * App access control: shows and sets AnySupportProperties.accessAllowed.
 */
public class AppAccessControlFragment extends Fragment {

    public Listener listener;

    public interface Listener {
        void navigateTo(MainActivity.FragmentId fragmentId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, or this cast throws ClassCastException on
        // attach.
        listener = (Listener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_app_access_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnySupportProperties properties = AnySupportProperties.getInstance();
        Switch allowedSwitch = view.findViewById(R.id.access_switch_allowed);
        allowedSwitch.setChecked(properties.accessAllowed);
        // The value is written on every toggle, with no confirm step and nothing saved beyond the
        // shared properties object.
        allowedSwitch.setOnCheckedChangeListener((button, checked) -> properties.accessAllowed = checked);
    }

    public void handleBack() {
        listener.navigateTo(MainActivity.FragmentId.FRAGMENT_SETTING);
    }
}
