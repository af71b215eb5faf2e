/*
 * Loads the saved chat history from AddonRegistry's preferences when the view is built. The search
 * button passes that same list and the trimmed keyword to the host, which opens the filtered view.
 * Back goes to the settings screen.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

/**
 * Saved chat history, with a keyword search that opens the matching messages.
 */
public class ChatListFragment extends Fragment {

    public Listener listener;

    public interface Listener {
        void navigateTo(MainActivity.FragmentId fragmentId);

        void showChatListContent(ArrayList messages, String keyword);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, or this cast fails on attach.
        listener = (Listener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_chat_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<String> messages = AddonRegistry.loadSavedMessages(requireContext());
        ListView listView = view.findViewById(R.id.chat_saved_messages);
        listView.setAdapter(new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, messages));

        EditText keywordEdit = view.findViewById(R.id.chat_keyword);
        // The keyword is trimmed, so a search of only spaces becomes an empty keyword and matches
        // every message.
        view.findViewById(R.id.chat_btn_search).setOnClickListener(
                v -> listener.showChatListContent(messages, keywordEdit.getText().toString().trim()));
    }

    public void handleBack() {
        listener.navigateTo(MainActivity.FragmentId.FRAGMENT_SETTING);
    }
}
