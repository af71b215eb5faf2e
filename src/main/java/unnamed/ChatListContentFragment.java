/*
 * Shows the messages, set by the caller before the view is built, whose text contains the keyword,
 * ignoring case. setMessages and setKeyword only store values. Filtering happens once in
 * onViewCreated, so later changes show only when the view is built again. Back returns to the chat
 * list screen.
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
import java.util.Locale;

import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

/**
 * The saved messages holding the keyword (all of them when the keyword is empty).
 */
public class ChatListContentFragment extends Fragment {

    public Listener listener;
    /**
     * A raw list: each element is turned to text with String.valueOf, so a null element is matched
     * and shown as the text "null".
     */
    public ArrayList messages = new ArrayList();
    public String keyword = "";

    public interface Listener {
        void navigateTo(MainActivity.FragmentId fragmentId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) getActivity();
    }

    public void setMessages(ArrayList messages) {
        this.messages = messages;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_chat_list_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.chat_content_messages);
        listView.setAdapter(new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, getMatchingMessages()));
    }

    public final ArrayList<String> getMatchingMessages() {
        // Both sides are lowered with Locale.ROOT, so matching does not change with the device
        // language. For example, keyword "Err" matches "network error". An empty keyword is
        // contained in every string, so all messages pass.
        String lowerKeyword = keyword.toLowerCase(Locale.ROOT);
        ArrayList<String> result = new ArrayList<String>();
        for (Object message : messages) {
            String text = String.valueOf(message);
            if (text.toLowerCase(Locale.ROOT).contains(lowerKeyword)) {
                result.add(text);
            }
        }
        return result;
    }

    public void handleBack() {
        listener.navigateTo(MainActivity.FragmentId.FRAGMENT_CHAT_LIST);
    }
}
