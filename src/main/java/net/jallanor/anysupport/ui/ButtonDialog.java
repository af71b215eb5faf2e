/*
 * Shows a borderless, title-less dialog fragment with a message and one, two or three buttons,
 * whose labels and click listeners are gathered by the nested builder. The builder's button
 * counter picks the layout, and bindDialogContent wires the labels and listeners into it. When the
 * count is one or two, the role of each slot is worked out from which texts and listeners are
 * null. The bound buttons stay in fields so clickCancel can later fire the cancel listener as if
 * it were tapped.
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
import android.widget.TextView;

import net.jallanor.anysupportMobileCustomize.R;

import androidx.fragment.app.DialogFragment;

public class ButtonDialog extends DialogFragment {

	public int buttonCount;
	public String okText;
	public String neutralText;
	public String cancelText;
	public String message;
	public View.OnClickListener okListener, neutralListener, cancelListener;
	/**
	 * Filled by bindDialogContent; a field stays null when its role has no slot in the chosen
	 * layout, which is what clickCancel checks.
	 */
	public Button okButton, neutralButton, cancelButton;

	/**
	 * Every setter returns the builder for chaining, and each button setter adds one to
	 * buttonCount per call, so setting the same role twice counts it twice.
	 */
	public static class ButtonDialogBuilder {
		public String okText = null, neutralText = null, cancelText = null, message = null;
		public View.OnClickListener okListener = null, neutralListener = null, cancelListener = null;
		// counts the buttons added, which selects the layout
		public int buttonCount = 0;

		/**
		 * Static accessors the dialog's constructor uses to copy each builder field.
		 */
		public static int getButtonCount(ButtonDialogBuilder builder) {
			return builder.buttonCount;
		}

		public static String getOkText(ButtonDialogBuilder builder) {
			return builder.okText;
		}

		public static String getNeutralText(ButtonDialogBuilder builder) {
			return builder.neutralText;
		}

		public static String getCancelText(ButtonDialogBuilder builder) {
			return builder.cancelText;
		}

		public static String getMessage(ButtonDialogBuilder builder) {
			return builder.message;
		}

		public static View.OnClickListener getOkListener(ButtonDialogBuilder builder) {
			return builder.okListener;
		}

		public static View.OnClickListener getNeutralListener(ButtonDialogBuilder builder) {
			return builder.neutralListener;
		}

		public static View.OnClickListener getCancelListener(ButtonDialogBuilder builder) {
			return builder.cancelListener;
		}
		
		public ButtonDialogBuilder setMessage (String message) {
			this.message = message;
			return this;
		}
		
		public ButtonDialogBuilder setOkButton (String okText, View.OnClickListener listener) {
			this.okText = okText;
			this.okListener = listener;
			
			++buttonCount;
			
			return this;
		}
		
		public ButtonDialogBuilder setNeutralButton (String neutralText, View.OnClickListener listener) {
			this.neutralText = neutralText;
			this.neutralListener = listener;
			
			++buttonCount;
			
			return this;
		}

		/**
		 * This text is the cancel button's label, and getCancelText() returns the same field.
		 */
		public ButtonDialogBuilder setCancelButton (String cancelText, View.OnClickListener listener) {
			this.cancelText = cancelText;
			this.cancelListener = listener;
			
			++buttonCount;
			
			return this;
		}
		
		/**
		 * Sets only the listener and leaves okText null, so the layout's own label stays on the
		 * button, but it still counts as a button. Example: setOkListener plus setCancelListener
		 * gives count 2 and the two-button layout with its default labels.
		 */
		public ButtonDialogBuilder setOkListener (View.OnClickListener listener) {
			this.okListener = listener;
			
			++buttonCount;
			
			return this;
		}
		
		public ButtonDialogBuilder setCancelListener (View.OnClickListener listener) {
			this.cancelListener = listener;
			
			++buttonCount;
			
			return this;
		}

		public ButtonDialog build () {
			return new ButtonDialog(this);
		}
	}

	/**
	 * Values are copied once here, so changes made to the builder afterwards do not reach this
	 * dialog.
	 */
	public ButtonDialog(ButtonDialogBuilder builder) {
		this.buttonCount  = ButtonDialogBuilder.getButtonCount(builder);
		this.okText 	  = ButtonDialogBuilder.getOkText(builder);
		this.neutralText  = ButtonDialogBuilder.getNeutralText(builder);
		this.cancelText   = ButtonDialogBuilder.getCancelText(builder);
		this.message 	  = ButtonDialogBuilder.getMessage(builder);
		this.okListener   = ButtonDialogBuilder.getOkListener(builder);
		this.neutralListener = ButtonDialogBuilder.getNeutralListener(builder);
		this.cancelListener  = ButtonDialogBuilder.getCancelListener(builder);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before bindDialogContent sets a content view,
		// because Android rejects requestFeature once content is added.
		Dialog dialog = new Dialog(this.getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		bindDialogContent(dialog);

		dialog.show();
		return dialog;
	}

	
	/**
	 * Must run after the window features are set; it overwrites okButton, neutralButton and
	 * cancelButton for the chosen layout.
	 */
	public final void bindDialogContent (Dialog dialog) {
		// 1 binds the single-button layout, 2 binds OK plus cancel or neutral, and 3 binds OK,
		// neutral and cancel. Other counts set no content view.
		switch (buttonCount) {
		case 1: {
			dialog.setContentView(R.layout.jallanor_dialog_single_button);
			TextView messageView = dialog.findViewById(R.id.dialog_single_button_message);
			messageView.setText(message);
			okButton = dialog.findViewById(R.id.dialog_single_button);
			// A lone cancel button takes the single button.
			if (okText == null && okListener == null) {
				// Example: only setCancelButton was called, so the count is 1 and okText and
				// okListener are null. The slot moves to cancelButton and okButton is cleared so
				// clickCancel finds it.
				cancelButton = okButton;
				okButton = null;
				// A null text leaves the layout's default label in place; the same null checks
				// guard every setText below.
				if (cancelText != null)
					cancelButton.setText(cancelText);
				cancelButton.setOnClickListener(cancelListener);
				break;
			}
			if (okButton != null && okText != null) {
				okButton.setText(okText);
			}
			okButton.setOnClickListener(okListener);
			break;
		}
			
		case 2: {
			dialog.setContentView(R.layout.jallanor_dialog_double_button);
			TextView messageView = dialog.findViewById(R.id.dialog_double_button_message);
			messageView.setText(message);
			okButton = dialog.findViewById(R.id.button_ok);
			cancelButton = dialog.findViewById(R.id.button_cancel);
			if (okButton != null && okText != null) {
				okButton.setText(okText);
			}
			okButton.setOnClickListener(okListener);
			// With OK and neutral, the second button is the neutral one.
			if (cancelText == null && cancelListener == null) {
				// Example: setOkButton plus setNeutralButton gives count 2 with both cancel fields
				// null, so the second slot becomes the neutral button and cancelButton stays null.
				neutralButton = cancelButton;
				cancelButton = null;
				if (neutralText != null)
					neutralButton.setText(neutralText);
				neutralButton.setOnClickListener(neutralListener);
				break;
			}
			
			if (cancelButton != null && cancelText != null) {
				cancelButton.setText(cancelText);
			}
			cancelButton.setOnClickListener(cancelListener);
			break;
		}
			
		case 3:
			dialog.setContentView(R.layout.jallanor_dialog_three_button);
			TextView messageView = dialog.findViewById(R.id.dialog_double_button_message);
			messageView.setText(message);
			okButton = dialog.findViewById(R.id.button_ok);
			neutralButton = dialog.findViewById(R.id.button_neutral);
			cancelButton = dialog.findViewById(R.id.button_cancel);
			
			if (okButton != null && okText != null) {
				okButton.setText(okText);
			}
			okButton.setOnClickListener(okListener);
			
			if (neutralButton != null && neutralText != null) {
				neutralButton.setText(neutralText);
			}
			neutralButton.setOnClickListener(neutralListener);
			
			if (cancelButton != null && cancelText != null)
				cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(cancelListener);
			break;
		}
	}
	
	/**
	 * Replays a tap on the cancel slot so its listener runs. It does nothing when no cancel button
	 * was bound, as with a lone OK button or with OK plus neutral.
	 */
	public void clickCancel() {
		if (cancelButton != null) 
			cancelButton.performClick();
	}
}
