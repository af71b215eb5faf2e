package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicBoolean;

import net.jallanor.anysupportMobileCustomize.R;

/**
 * The session has ended. Close and back finish the activity. Once visible it wakes
 * SessionController.showEndFragment, which waits on AnySupportProperties.visible.
 */
public class EndFragment extends Fragment {

    // The end screen uses none of MainActivity's methods; MainActivity implements it.
    public interface Listener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_end, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.end_btn_close).setOnClickListener(v -> handleBack());
    }

    @Override
    public void onResume() {
        super.onResume();
        AtomicBoolean visible = AnySupportProperties.getInstance().visible;
        synchronized (visible) {
            visible.notifyAll();
        }
    }

    public void handleBack() {
        getActivity().finish();
    }
}
