/*
 * Shows the intro screen, a side drawer menu and an OK button that leads to the dialer screen,
 * first asking for an accessibility add-on when the properties require it. Button and drawer
 * clicks all go to onClick, which either navigates through the host activity's Navigator or starts
 * the add-on. The add-on's outcome comes back two ways: the activity-result launcher registered in
 * onCreate rechecks the accessibility service, and a broadcast receiver registered just before
 * launch restarts MainActivity when the add-on reports that its service connected. onDestroy
 * unregisters both, and a failure dialog offers going on to the dialer or retrying the add-on.
 */
package net.jallanor.anysupport.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import net.jallanor.anysupport.ui.ButtonDialog;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

import unnamed.AnySupportProperties;
import unnamed.DeviceUtils;

public class IntroFragment extends Fragment implements View.OnClickListener {

    /**
     * Action the add-on broadcasts when its accessibility service connects; the receiver filters
     * on it and checks it again in onReceive.
     */
    public static final String ACCESSIBILITY_SERVICE_CONNECTED_ACTION = "net.jallanor.anysupport.addon.ACCESSIBILITY_SERVICE_CONNECTED";

    /**
     * Host activity, cast in onAttach; every navigation from clicks, the result callback and the
     * failure dialog goes through it.
     */
    public Navigator navigator;
    /**
     * Registered once in onCreate and reused for every add-on launch; releaseAddOnLauncher
     * unregisters it and resets it to null, so initAddOnLauncher could register it again.
     */
    public ActivityResultLauncher<Intent> addOnLauncher = null;
    /**
     * Non-null while registered; the null check in registerAccessibilityReceiver means repeated OK
     * clicks register it only once.
     */
    public BroadcastReceiver accessibilityReceiver = null;

    /**
     * Null when the layout has no drawer_layout; each drawer use checks for that.
     */
    public DrawerLayout drawerLayout;

    /**
     * Non-null while the failure dialog exists, so a second failure while it is up adds no new
     * dialog; each dialog button handler clears it.
     */
    public ButtonDialog dialog;

    public enum MenuItem {
        MENU_ITEM_HELP,
        MENU_ITEM_SETTING,
        MENU_ITEM_VER_INFO;

        /**
         * Builds a new array on each call, so a caller can change it without affecting other
         * callers.
         */
        public static MenuItem[] all() {
            return new MenuItem[] {
                    MENU_ITEM_HELP,
                    MENU_ITEM_SETTING,
                    MENU_ITEM_VER_INFO
            };
        }

    }

    public interface Navigator {
        /**
         * Receives the id of the screen this fragment asks to show next.
         */
        void navigateTo(MainActivity.FragmentId fragmentId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The object returned by getActivity() must implement Navigator, otherwise this cast throws
        // ClassCastException.
        navigator = (Navigator)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.screen_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btn_ok = view.findViewById(R.id.intro_btn_ok);
        Button btn_menu = view.findViewById(R.id.btn_menu);
        // Both buttons and the three drawer items share this fragment as their listener; onClick
        // tells them apart by view id.
        btn_ok.setOnClickListener(this);
        btn_menu.setOnClickListener(this);

        NavigationView navigationView = view.findViewById(R.id.nav_view);
        // The drawer views are looked up and null-checked one by one, so a layout that lacks some
        // of them still wires up the rest.
        if(navigationView != null) {
            navigationView.setVisibility(View.VISIBLE);
        }
        drawerLayout = view.findViewById(R.id.drawer_layout);

        LinearLayout menuHelp = view.findViewById(R.id.menu_item_help);
        if(menuHelp != null) {
            menuHelp.setOnClickListener(this);
        }
        LinearLayout menuVersion = view.findViewById(R.id.menu_item_version);
        if(menuVersion != null){
            menuVersion.setOnClickListener(this);
        }
        LinearLayout menuSetting = view.findViewById(R.id.menu_item_settings);
        if(menuSetting != null){
            menuSetting.setOnClickListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult has to run before the fragment is created, which is why the
        // launcher is set up here rather than on click.
        initAddOnLauncher();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes onCreate's registration, plus any receiver still registered from an add-on launch
        // that never reported back.
        releaseAddOnLauncher();
        unregisterAccessibilityReceiver();
    }

    private void showMessageDialog(String msg) {
        // Only one dialog at a time: while one exists, a new message is dropped.
        if(dialog == null) {
            dialog = new ButtonDialog.ButtonDialogBuilder()
                    .setMessage(msg)
                    .setOkButton(getResources().getString(R.string.dialog_btn_ok),
                            v -> {
                                // Dismissing with state loss allowed keeps the click from throwing
                                // if the activity state was already saved.
                                dialog.dismissAllowingStateLoss();
                                navigator.navigateTo(MainActivity.FragmentId.FRAGMENT_DIALER);
                                // Cleared last, so the next failure can build a fresh dialog.
                                dialog = null;
                            })
                    .setCancelButton(getResources().getString(R.string.dialog_single_retry_permissions),
                            v -> {
                                dialog.dismissAllowingStateLoss();
                                // Retry goes through the same launcher, so its result again lands
                                // in the callback from initAddOnLauncher and may reopen this
                                // dialog.
                                launchAddOn();
                                dialog = null;
                            }
                    ).build();
            // Not cancelable, so the user has to pick one of the two buttons.
            dialog.setCancelable(false);
            if(getActivity() != null) {
                dialog.show(getActivity().getSupportFragmentManager(), "");
            }
        }
    }

    public final void initAddOnLauncher() {
        // The null check keeps a second call from registering a second launcher.
        if(addOnLauncher == null) {
            addOnLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // The result code is ignored; success is judged only by whether the accessibility
                // service is now enabled.
                if(DeviceUtils.isAccessibilityServiceEnabled(getActivity())) {
                    navigator.navigateTo(MainActivity.FragmentId.FRAGMENT_DIALER);
                } else {
                    showMessageDialog(getResources().getString(R.string.dialog_single_fail_accessibility_permissions));
                }
            });
        }
    }

    public final void registerAccessibilityReceiver() {
        try {
            if(accessibilityReceiver == null) {
                accessibilityReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Both the action and the service state are checked, so the broadcast
                        // alone is not enough; the service must also show as enabled.
                        if(intent.getAction().equals(ACCESSIBILITY_SERVICE_CONNECTED_ACTION)) {
                            if(DeviceUtils.isAccessibilityServiceEnabled(getActivity())) {
                                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                                // CLEAR_TOP with SINGLE_TOP brings the existing MainActivity back
                                // to the front and closes the activities above it in the task,
                                // instead of stacking a new instance.
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mainIntent);
                            }
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACCESSIBILITY_SERVICE_CONNECTED_ACTION);
                // The add-on is a separate app, so the receiver must accept broadcasts from other packages
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getActivity().registerReceiver(accessibilityReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                } else {
                    getActivity().registerReceiver(accessibilityReceiver, intentFilter);
                }
            }
        } catch (Exception e) {
            // Registration errors are printed and swallowed, so the OK click still goes on to
            // launch the add-on.
            e.printStackTrace();
        }
    }

    public final void unregisterAccessibilityReceiver() {
        if(accessibilityReceiver != null) {
            try {
                getActivity().unregisterReceiver(accessibilityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when unregistering throws, so a later register call starts with a new
            // receiver.
            accessibilityReceiver = null;
        }
    }

    public final void launchAddOn() {
        try {
            try {
                Intent intent = new Intent();
                // Explicit component in the add-on package; launch throws
                // ActivityNotFoundException when that app is not installed, which leads to the
                // store fallback.
                intent.setClassName("net.jallanor.anysupport.addon.universal", "net.jallanor.anysupport.AddOnActivity");
                addOnLauncher.launch(intent);
            } catch (ActivityNotFoundException e) {
                // Add-on not installed: open its store page, falling back to the web store
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=net.jallanor.anysupport.addon.universal")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=net.jallanor.anysupport.addon.universal")));
                }
            }
        } catch (Exception e) {
            // Any other failure, including the web fallback not resolving, is printed and
            // swallowed, so callers such as onClick and the dialog never see an exception.
            e.printStackTrace();
        }
    }

    public final void releaseAddOnLauncher() {
        if(addOnLauncher != null) {
            addOnLauncher.unregister();
            // Reset so that repeated calls do nothing.
            addOnLauncher = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        int id = v.getId();
        if(id == R.id.btn_menu) {
            openDrawer();
        } else if (id == R.id.intro_btn_ok) {
            // Example: with the add-on required and the service off, OK starts the add-on; when it
            // is not required, or the service is already on, OK goes straight to the dialer.
            if (AnySupportProperties.getInstance().isAddOnRequired() && !DeviceUtils.isAccessibilityServiceEnabled(getActivity())) {
                // The receiver is registered before the launch so that a connection broadcast sent
                // while the add-on is open is caught.
                registerAccessibilityReceiver();
                launchAddOn();
            } else {
                navigator.navigateTo(MainActivity.FragmentId.FRAGMENT_DIALER);
            }
        } else if (id == R.id.menu_item_help) {
            // Help opens the URL from resources in an external viewer, then the drawer is closed
            // like it is for the other menu items.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.help_url))));
            if(drawerLayout != null) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        } else if (id == R.id.menu_item_version) {
            navigator.navigateTo(MainActivity.FragmentId.FRAGMENT_SETTING_INFO);
            if(drawerLayout != null) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        } else if (id == R.id.menu_item_settings) {
            navigator.navigateTo(MainActivity.FragmentId.FRAGMENT_SETTING);
            if(drawerLayout != null) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    private void openDrawer() {
        // Does nothing when the drawer is missing or already open.
        if(drawerLayout != null && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Back closes an open drawer first. Only with the drawer closed or absent does it call finish
     * on getActivity().
     */
    public void handleBack() {
        if(drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            getActivity().finish();
        }
    }
}
