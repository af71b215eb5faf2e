package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

/**
 * Access-code entry. The code is sent to the service (message 4) and the server's answer (message 1)
 * is shown; once the session starts (message 2) the main screen follows.
 */
public class DialerFragment extends Fragment implements View.OnClickListener {

    public static final int[] digitButtonIds = {
            R.id.dialer_btn_0, R.id.dialer_btn_1, R.id.dialer_btn_2, R.id.dialer_btn_3, R.id.dialer_btn_4,
            R.id.dialer_btn_5, R.id.dialer_btn_6, R.id.dialer_btn_7, R.id.dialer_btn_8, R.id.dialer_btn_9
    };

    public Listener listener;
    // Kept in the fragment, so the entered code and status survive the view being re-created.
    public StringBuilder code = new StringBuilder();
    public String status = "";
    public TextView codeView;
    public TextView statusView;

    public interface Listener {
        void navigateTo(MainActivity.FragmentId fragmentId);

        void sendAccessCode(int accessCode);

        void cancelConnection();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL scheme's accessCode
        if (code.length() == 0) {
            code.append(AnySupportProperties.getInstance().urlSchemeAccessCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_dialer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        codeView = view.findViewById(R.id.dialer_code);
        statusView = view.findViewById(R.id.dialer_status);
        for (int id : digitButtonIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.dialer_btn_del).setOnClickListener(this);
        view.findViewById(R.id.dialer_btn_connect).setOnClickListener(this);
        codeView.setText(code);
        statusView.setText(status);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialer_btn_connect) {
            sendCode();
        } else if (id == R.id.dialer_btn_del) {
            if (code.length() > 0) {
                code.setLength(code.length() - 1);
                codeView.setText(code);
            }
        } else {
            for (int i = 0; i < digitButtonIds.length; i++) {
                if (digitButtonIds[i] == id) {
                    appendDigit(i);
                }
            }
        }
    }

    /** Hardware keys from MainActivity.dispatchKeyEvent: digits are entered, DPAD_CENTER sends. */
    public void onKeyInput(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            sendCode();
        } else if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9) {
            appendDigit(keyCode - KeyEvent.KEYCODE_0);
        }
    }

    public final void appendDigit(int digit) {
        code.append(digit);
        if (codeView != null) {
            codeView.setText(code);
        }
    }

    /** An empty code, or one that is not a number fitting arg1, is refused here and nothing is sent. */
    public final void sendCode() {
        String text = code.toString();
        if (text.isEmpty()) {
            setStatus(getString(R.string.screens_dialer_status_empty));
            return;
        }
        if (!text.matches("[0-9]{1,9}")) {
            setStatus(getString(R.string.screens_dialer_status_invalid));
            return;
        }
        Logger.d("AnySupport", String.format("[Main -> Service] send access code <length : %d>", text.length()));
        setStatus(getString(R.string.screens_dialer_status_connecting));
        listener.sendAccessCode(Integer.parseInt(text));
    }

    /** Message 1: the server's answer to the code, 0 accepted. */
    public void onAccessCodeResult(int result) {
        if (result == 0) {
            setStatus(getString(R.string.screens_dialer_status_waiting));
        } else {
            setStatus(getString(R.string.screens_dialer_status_refused, result));
        }
    }

    /** Message 2: the session started. */
    public void onSessionStarted(int arg) {
        status = "";
        listener.navigateTo(MainActivity.FragmentId.FRAGMENT_MAIN);
    }

    /** Cancels a pending connection (message 5) and goes back to the intro. */
    public void handleBack() {
        status = "";
        listener.cancelConnection();
        listener.navigateTo(MainActivity.FragmentId.FRAGMENT_INTRO);
    }

    public final void setStatus(String text) {
        status = text;
        if (statusView != null) {
            statusView.setText(text);
        }
    }
}
