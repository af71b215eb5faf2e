package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupportMobileCustomize.R;

/**
 * Shown while a lost connection is being restored. Back keeps the session and leaves the screen.
 */
public class SessionRestoreFragment extends Fragment {

    // This screen uses none of MainActivity's methods; MainActivity implements it.
    public interface Listener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_session_restore, container, false);
    }

    public void handleBack() {
        getActivity().moveTaskToBack(true);
    }
}
