/*
 * Lists the running session's messages, read once when the view is created from the AddonRegistry
 * held in AnySupportProperties. Messages that arrive later appear only when the view is rebuilt.
 * With no registry the list is empty. Back returns to the main screen.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

/**
 * The running session's messages.
 */
public class ChatFragment extends Fragment {

    public Listener listener;

    public interface Listener {
        void navigateTo(MainActivity.FragmentId fragmentId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, or this cast fails on attach.
        listener = (Listener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AddonRegistry registry = AnySupportProperties.getInstance().addonRegistry;
        ArrayList<String> messages = new ArrayList<String>();
        if (registry != null) {
            // getMessages returns a copy taken under the registry's lock, so the adapter never
            // shares the live list.
            messages.addAll(registry.getMessages());
        }
        ListView listView = view.findViewById(R.id.chat_list_messages);
        listView.setAdapter(new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, messages));
    }

    public void handleBack() {
        listener.navigateTo(MainActivity.FragmentId.FRAGMENT_MAIN);
    }
}
