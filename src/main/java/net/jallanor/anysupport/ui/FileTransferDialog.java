/*
 * Shows a file-transfer prompt with a message, OK and cancel buttons and an optional checkbox,
 * built from a Builder whose fields the constructor copies into the fragment. onCreateDialog
 * creates a titleless dialog that keeps the screen on and has a transparent window background,
 * fills it through setupViews, then shows it. After that, isTransferChecked reads the checkbox and
 * clickCancel triggers the cancel listener as if the button were tapped.
 */
package net.jallanor.anysupport.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import net.jallanor.anysupportMobileCustomize.R;

import androidx.fragment.app.DialogFragment;

public class FileTransferDialog extends DialogFragment {
    /**
     * Chained setters each return this same Builder, and build hands it to the constructor;
     * changing the Builder afterwards does not affect an already built dialog, because its fields
     * were copied.
     */
    public static class Builder {
        public String okText;
        public String cancelText;
        public String message;
        public String checkText;
        public View.OnClickListener okListener;
        public View.OnClickListener cancelListener;
        public boolean checkVisible;

        public FileTransferDialog build() { return new FileTransferDialog(this); }
        public Builder setMessage(String text) { message = text; return this; }
        /**
         * The text is used only when visible is true; otherwise setupViews hides the checkbox.
         */
        public Builder setCheckBox(boolean visible, String text) { checkVisible = visible; checkText = text; return this; }
        public Builder setOkListener(View.OnClickListener listener) { okListener = listener; return this; }
        public Builder setCancelListener(View.OnClickListener listener) { cancelListener = listener; return this; }
    }

    public Button okButton;
    public Button cancelButton;
    public String okText;
    public String cancelText;
    public String message;
    public String checkText;

    public View.OnClickListener okListener;
    public View.OnClickListener cancelListener;

    public boolean checkVisible;

    public FileTransferDialog(Builder builder) {
        okText = builder.okText;
        cancelText = builder.cancelText;
        message = builder.message;
        checkText = builder.checkText;
        okListener = builder.okListener;
        cancelListener = builder.cancelListener;
        checkVisible = builder.checkVisible;
    }

    /**
     * Keeps the two buttons in fields so clickCancel can reach them later.
     */
    private void setupViews(Dialog dialog) {
        dialog.setContentView(R.layout.jallanor_dialog_file_transfer);

        TextView messageView = dialog.findViewById(R.id.text_dialog_message);
        messageView.setText(message);

        // set dialog button event listener
        okButton = dialog.findViewById(R.id.button_dialog_ok);
        cancelButton = dialog.findViewById(R.id.button_dialog_cancel);

        // A null label leaves the button text defined in the layout.
        if (okButton != null && okText != null) okButton.setText(okText);
        okButton.setOnClickListener(okListener);

        if (cancelButton != null && cancelText != null) cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(cancelListener);

        CheckBox checkBoxView = dialog.findViewById(R.id.check_transfer);
        // GONE removes the checkbox from the layout so it takes no space, but isTransferChecked
        // still finds and reads it.
        if (checkVisible) {
            checkBoxView.setText(checkText);
        } else {
            checkBoxView.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dialog dialog = new Dialog(getActivity());
        // requestFeature must come before the content view is set, which is why it runs before
        // setupViews.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A transparent window background means only the layout's own drawing is visible, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setupViews(dialog);

        dialog.show();
        return dialog;
    }

    /**
     * requireDialog throws IllegalStateException when no dialog exists, so call this only after
     * onCreateDialog has run.
     */
    public boolean isTransferChecked() {
        Dialog dialog = requireDialog();
        CheckBox checkBox = dialog.findViewById(R.id.check_transfer);
        return checkBox.isChecked();
    }

    public void clickCancel() {
        // Does nothing until setupViews has stored the button; performClick runs cancelListener
        // just as a user tap would.
        if (cancelButton != null) cancelButton.performClick();
    }
}
