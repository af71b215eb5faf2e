/*
 * Shows a list of text rows, each with an optional left-hand icon, in an AlertDialog and reports
 * the id of the tapped row. A caller builds it with a context, adds rows with addItem, sets an
 * ItemListener, then shows it. The rows live in an adapter that the dialog's list draws, and a tap
 * maps the list position back to the row's own id. Cancelling dismisses the fragment.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import net.jallanor.anysupportMobileCustomize.R;

public class ListDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener {

    public interface ItemListener {
        void select(int id);
    }

    public class Item {
        public final CharSequence text;
        public final Drawable icon;
        public final int id;

        /**
         * An imageRes of -1 means no icon; any other value is loaded through the outer fragment's
         * context, which the constructor sets before any row can be added.
         */
        public Item(CharSequence text, int imageRes, int id) {
            this.text = text;
            if(imageRes != -1) {
                this.icon = ResourcesCompat.getDrawable(context.getResources(), imageRes, null);
            } else {
                this.icon = null;
            }
            this.id = id;
        }
    }

    public class ItemAdapter extends BaseAdapter {
        public ArrayList items = new ArrayList<Item>();

        public void add(Item item) {
            items.add(item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the id the caller supplied, not the position, so two rows added with the
            // same id share it.
            return ((Item) getItem(position)).id;
        }

        public final float dipToPx(Resources resources, int dip) {
            // Converts density-independent pixels to pixels: at density 2.0, 15 dip gives 30.0,
            // which callers cast to 30.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView textView;
            Item item = (Item) getItem(position);
            Resources resources = context.getResources();
            // A null view means no recycled row is available, so the one-time styling happens only
            // here and a recycled TextView keeps it.
            if (view == null) {
                textView = new TextView(context);
                view = textView;
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                // Horizontal padding is given in dip, vertical padding as a fixed 20 pixels.
                textView.setPadding((int) dipToPx(resources, 15), 20, (int) dipToPx(resources, 15), 20);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                view.setBackgroundResource(R.color.main_blue);
                Resources.Theme theme = context.getTheme();
                TypedValue typedValue = new TypedValue();
                // The text appearance is applied only if the theme defines this attribute.
                if (theme.resolveAttribute(android.R.attr.textAppearanceLargeInverse, typedValue, true)) {
                    textView.setTextAppearance(context, typedValue.resourceId);
                }
                textView.setMinHeight(65);
                textView.setCompoundDrawablePadding((int) dipToPx(resources, 14));
            } else {
                textView = (TextView) view;
            }
            // Per-row content is set on every call because a recycled view may still show another
            // row's text and icon; color and size (20 sp) are set after the appearance, so they
            // override it.
            textView.setTag(item);
            textView.setText(item.text);
            textView.setTextColor(context.getResources().getColor(R.color.font_white));
            textView.setTextSize(20);
            textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            return view;
        }
    }

    public ItemAdapter adapter = null;
    public ItemListener listener = null;

    public Context context;

    public ListDialogFragment(Context context) {
        this.context = context;
        adapter = new ItemAdapter();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the list position; it is mapped to the row so the listener receives the
                // row's id, and with no listener set a tap does nothing further.
                Item item = (Item) adapter.getItem(which);
                if (listener != null) {
                    listener.select(item.id);
                }
            }
        });
        builder.setInverseBackgroundForced(true);
        AlertDialog dialog = builder.create();
        // Outside taps do not cancel, but Back still does, and that reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        // The title feature is removed on the built dialog before it is shown, since window
        // features have to be requested before content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public void addItem(CharSequence text, int imageRes, int id) {
        adapter.add(new Item(text, imageRes, id));
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling also dismisses the fragment, not just its dialog.
        dismiss();
    }
}
