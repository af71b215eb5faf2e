/*
 * Shows a fixed layout confirming the connection; it keeps no state and sets no listeners.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupportMobileCustomize.R;

/**
 * Tells the user the connection is made.
 */
public class ConnectedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_connected, container, false);
    }
}
