package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

/**
 * Shown while the service starts and binds. When MainActivity reports the service connection the
 * screen goes on to the init screen.
 */
public class SplashFragment extends Fragment {

    public Listener listener;
    // MainActivity may report the connection before this screen is resumed; the move waits for onResume.
    public boolean serviceConnected = false;

    public interface Listener {
        void navigateTo(MainActivity.FragmentId fragmentId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_splash_wait, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (serviceConnected) {
            serviceConnected = false;
            listener.navigateTo(MainActivity.FragmentId.FRAGMENT_INIT);
        }
    }

    public void onServiceConnected() {
        Logger.d("AnySupport", String.format("[Main] Splash onServiceConnected <resumed : %b>", isResumed()));
        if (isResumed()) {
            listener.navigateTo(MainActivity.FragmentId.FRAGMENT_INIT);
        } else {
            serviceConnected = true;
        }
    }
}
