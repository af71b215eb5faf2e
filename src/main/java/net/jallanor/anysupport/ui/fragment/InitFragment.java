/*
 * Runs the startup checks behind a splash screen before the app moves on to screen capture or the
 * intro screen. On first start a CheckTask fetches mobile info off the main thread and picks the
 * capture mode. Control then passes through the dedicated-app check, the main app update check and
 * checkScreenCaptureMode; each step ends in finishInit, shows a blocking dialog, or finishes the
 * activity. For the Samsung capture modes it requests a Knox license and arms a two-minute
 * timeout. InitBroadcastReceiver then handles the license status and allows up to two retries.
 * State shared across these steps lives in the AnySupportProperties singleton and in the
 * retryCount, elmRequested and elmActivateFailed fields.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.remotecontrol.RemoteInjection;

import net.jallanor.anysupport.ui.ButtonDialog;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

import unnamed.AnySupportProperties;
import unnamed.AnySupportProperties.ScreenCaptureMode;
import unnamed.DeviceCapabilities;
import unnamed.DeviceUtils;
import unnamed.ListDialogFragment;
import unnamed.Logger;
import unnamed.ScreenCaptureManager;

public class InitFragment extends Fragment implements View.OnClickListener {
    public final String logTag = "AnySupport";

    /**
     * Request codes matched in onActivityResult; requestDeviceAdmin is handed to
     * DeviceUtils.registerDeviceAdmin so its result comes back here.
     */
    public final int requestDeviceAdmin = 1;
    public final int requestPrimary = 2;
    public final int requestSecondary = 3;
    public final int requestOverlay = 4;
    public final int noError = -1;

    /**
     * Used only as the fallback when a license broadcast lacks its error-code extra; it starts at
     * noError (-1), which is non-zero, so such a broadcast takes the failure path.
     */
    public int lastErrorCode = noError;
    /**
     * Modes for checkSamsungElm2: modeElm requests the KLM license and sets elmRequested,
     * modeElmOld the backward ELM license, modeLollipopSamsung the ELM license with false, and
     * modeNone lets the current capture mode choose.
     */
    public final int modeNone = 0;
    public final int modeElm = 1;
    public final int modeElmOld = 2;
    public final int modeLollipopSamsung = 3;

    /**
     * Singleton holding the capture mode and the scaleX, scaleY and usePrescaledCoord values the
     * touch listener adjusts; it is shared with any other code that calls getInstance.
     */
    public AnySupportProperties captureManager = AnySupportProperties.getInstance();
    public Callback callback;
    public ListDialogFragment menu;
    public ButtonDialog dialog;
    public CheckTask checkTask;

    /**
     * Registered in onResume and unregistered in onPause, so license results reach it only while
     * this fragment is resumed.
     */
    public InitBroadcastReceiver licenseReceiver = new InitBroadcastReceiver();
    /**
     * Guards onStart so the checks run once per attach; onAttach resets it to false.
     */
    public boolean checkStarted;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; both the timeout and the license retries go through it.
     */
    public Handler handler = new Handler();
    public TimeoutRunnable timeoutRunnable = new TimeoutRunnable();
    /**
     * License retries left; each failing status decrements it before posting a retry, and once it
     * is 0 the next failure finishes the activity.
     */
    public int retryCount = 2;
    /**
     * Set by TimeoutRunnable.cancelTimeout whenever a status is handled; while true the receiver
     * ignores all status broadcasts.
     */
    public boolean elmActivateFailed;
    /**
     * Set only when modeElm is requested; a later successful KNOX_LICENSE_STATUS then chains to
     * modeElmOld instead of finishing.
     */
    public boolean elmRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // An integer resource value of 0 selects the landscape splash layout; any other value
        // selects the portrait one.
        if (getResources().getInteger(R.integer.screenOrientation) == 0) {
            view = inflater.inflate(R.layout.screen_splash_land, container, false);
        } else {
            view = inflater.inflate(R.layout.screen_splash, container, false);
        }

        Logger.d(logTag, String.format("[Main]setOnTouchListener"));
        // The listener consumes every event by returning true; on ACTION_DOWN in the three Samsung
        // capture modes it derives the control scale from where the tap injected by
        // injectTestTouch lands.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (captureManager.captureMode == ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM ||
                                captureManager.captureMode == ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD ||
                                captureManager.captureMode == ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {

                            float x = event.getX();
                            float y = event.getY();


                            if (captureManager.captureMode == ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
                                // In this mode only a single-pointer event with an unknown tool
                                // type sets the scale; other touches leave the scale values
                                // unchanged.
                                if (event.getPointerCount() == 1 && event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
                                    // An x of exactly 100 means the injected tap arrived at its
                                    // injected offset, so control keeps unscaled coordinates and
                                    // scaleY copies scaleX; for example, with scaleX 0.5 the
                                    // control scale becomes 0.5.
                                    if (x == 100) {
                                        // 원좌표 사용
                                        captureManager.usePrescaledCoord = false;
                                        captureManager.scaleY = captureManager.scaleX;
                                    } else {
                                        // Otherwise ScreenCaptureManager.checkUseRealCoord decides
                                        // from the received x: either stay on real coordinates, or
                                        // switch to prescaled ones with a control scale of 1.
                                        if (ScreenCaptureManager.checkUseRealCoord(getActivity(), (int) x)) {
                                            // 원좌표 사용
                                            captureManager.usePrescaledCoord = false;
                                            captureManager.scaleY = captureManager.scaleX;
                                        } else {
                                            // 축소좌표 사용
                                            captureManager.usePrescaledCoord = true;
                                            captureManager.scaleY = 1;
                                        }
                                    }
                                }
                            }
                            else {
                                // The two ELM modes use only the x == 100 test and never touch
                                // usePrescaledCoord.
                                if (x == 100) {
                                    // 원좌표 사용
                                    captureManager.scaleY = captureManager.scaleX;
                                } else {
                                    // 축소좌표 사용
                                    captureManager.scaleY = 1;
                                }
                            }
                            Logger.d(logTag, String.format("[Main] set control scale <controlScale : %f><x : %f><y : %f><screenScale : %f><mUsePrescaledCoord : %b>", captureManager.scaleY, x, y, captureManager.scaleX, captureManager.usePrescaledCoord));
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // The touch is consumed, so performClick is called on release to keep
                        // click handling and accessibility events working.
                        view.performClick();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DeviceCapabilities.reloadSwitches(getActivity());
        DeviceCapabilities.clearStaleRemoteStatus(getActivity());

        Button menuButton = view.findViewById(R.id.btn_menu);
        // The menu button may be absent from the inflated layout, so it is wired only when found.
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs at most once per attach; onStop cancels the task, and a later onStart does not
        // start it again.
        if (!checkStarted) {
            checkStarted = true;
            // When initBluebird returns false, only the blocking unsupported-OS dialog is shown
            // and no check runs.
            if (AnySupportProperties.initBluebird()) {
                checkTask = new CheckTask();
                checkTask.execute();
            } else {
                showUnsupportedOsDialog();
            }
        }
    }

    @Override
    public void onStop() {
        // Removes a pending license timeout and cancels the check task, so neither can show a
        // dialog on a stopped fragment.
        handler.removeCallbacks(timeoutRunnable);
        if (checkTask != null) {
            checkTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callback; otherwise this cast throws
        // ClassCastException.
        callback = (Callback) activity;
        checkStarted = false;
    }

    @Override
    public void onResume() {
        if(getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");
            filter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
            // From API 33 a receiver registered at runtime must declare whether other apps may
            // send to it; the license status broadcasts do not originate in this app, so it is
            // registered as exported.
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(licenseReceiver, filter, Context.RECEIVER_EXPORTED);
            }
            else {
                getActivity().registerReceiver(licenseReceiver, filter);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so status broadcasts that arrive while paused
        // are missed; the timeout stays armed until onStop.
        getActivity().unregisterReceiver(licenseReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.btn_menu) {
            showMenu();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d(logTag, "[Main] ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(logTag, String.format("[Main] onActivityResult <requestCode : %d><resultCode : %d>", requestCode, resultCode));
        // A granted device admin continues into license activation and a refusal ends the app.
        // requestPrimary and requestSecondary both resume at the update check on success. The
        // overlay result is only logged and does not change the flow.
        switch (requestCode) {
            case requestDeviceAdmin:
                if (resultCode == Activity.RESULT_OK) {
                    Logger.d(this.logTag, "[Main] DEVICE_ADMIN_RESULT_OK");
                    // Coming from checkSamsungElmOld, the capture mode is SAMSUNG_ELM_OLD, so
                    // modeNone activates the ELM license with its flag set to true.
                    checkSamsungElm2(modeNone);
                } else {
                    Logger.d(this.logTag, "[Main] DEVICE_ADMIN_RESULT_FALE");
                    getActivity().finish();
                }
                break;
            case requestPrimary:
                if (resultCode == Activity.RESULT_OK) {
                    checkAppUpdate();
                } else {
                    getActivity().finish();
                }
                break;
            case requestSecondary:
                if (resultCode == Activity.RESULT_OK) {
                    checkAppUpdate();
                } else {
                    getActivity().finish();
                }
                break;
            case requestOverlay:
                if (resultCode != Activity.RESULT_OK) {
                    Logger.d(logTag, "[Main] SYSTEM_ALERT_WINDOW Permission is not allowd");
                } else {
                    Logger.d(logTag, "[Main] SYSTEM_ALERT_WINDOW Permission is allowd");
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes any open dialog, then runs the test-touch injection, which ends by navigating to the
     * intro screen; the success flag is not consulted.
     */
    public void onElmActivated(boolean success) {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        injectTestTouch();
    }

    public final void checkAppUpdate() {
        Logger.d(logTag, "checkMainAppUpdate");
        // An outdated main app gets the update dialog, whose cancel path may still continue to
        // checkScreenCaptureMode; otherwise that check runs directly.
        if (!captureManager.isMainVersionOk(getActivity())) {
            Logger.d(logTag, "checkMainAppUpdate - showUpdateDialog");
            showUpdateDialog();
        } else {
            Logger.d(logTag, "checkMainAppUpdate -> checkAddonAppUpdate");
            checkScreenCaptureMode();
        }
    }

    public final void checkSamsungElmOld() {
        Logger.d(logTag, "checkSamsungElmOld");
        // When registerDeviceAdmin returns false, no admin request is pending and activation
        // starts at once; when it returns true, activation waits for onActivityResult with
        // requestDeviceAdmin.
        if(!DeviceUtils.registerDeviceAdmin(this, requestDeviceAdmin)){
            Logger.d(logTag, "checkSamsungElmOld - direct request Elm");
            checkSamsungElm2(modeNone);
        }
    }


    /**
     * Starts one Knox license activation chosen by mode, then arms the two-minute timeout; the
     * outcome arrives later as a broadcast to InitBroadcastReceiver. With modeNone the capture
     * mode chooses: SAMSUNG_ELM_OLD activates ELM with true, SAMSUNG_ELM and LOLLIPOP_SAMSUNG use
     * KLM when the API level is supported and ELM with false otherwise, and any other mode
     * activates nothing yet still arms the timeout.
     */
    public final void checkSamsungElm2(int mode) {
        Logger.d(logTag, String.format("checkSamsungElm <mode : %d>", mode));
        if (mode == modeElm) {
            this.elmRequested = true;
            DeviceUtils.activateKlmLicense(getActivity());
        } else if ((mode == modeElmOld)) {
            DeviceUtils.activateElmBackwardLicense(getActivity(), false);
        } else if ((mode == modeLollipopSamsung)) {
            DeviceUtils.activateElmLicense(getActivity(), false);
        } else {
            if (captureManager.captureMode == ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
                DeviceUtils.activateElmLicense(getActivity(), true);
            } else if (captureManager.captureMode == ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM || captureManager.captureMode == ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
                if (AnySupportProperties.isSupportedApiLevel())
                    DeviceUtils.activateKlmLicense(getActivity());
                else
                    DeviceUtils.activateElmLicense(getActivity(), false);
            }
        }
        // Each call, including every retry, arms the timeout again; a handled status removes it
        // through cancelTimeout before any retry is posted.
        timeoutRunnable.schedule();
    }


    public final void checkScreenCaptureMode() {
        // Routes by capture mode to the step still needed: the addon check, Knox license
        // activation, the device admin request, or straight to finishInit. A capture mode with no
        // case here does nothing.
        switch (captureManager.captureMode) {
            case SCREEN_CAPTURE_LOLLIPOP:
                Logger.d(logTag, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP");
                // Lollipop capture needs the addon only when needsLollipopControl is true; then
                // the addon must be installed and at an acceptable version, or the addon dialog is
                // shown.
                if (captureManager.needsLollipopControl()) {
                    if (captureManager.isAddonInstalled(getActivity()) && captureManager.isAddonVersionOk(getActivity())) {
                        Logger.d(logTag, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(prepareScreenCaptureRequest)");
                        finishInit();
                    } else {
                        Logger.d(logTag, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(showAddonUpdateDialog)");
                        showAddonUpdateDialog();
                    }
                } else {
                    Logger.d(logTag, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(prepareScreenCaptureRequest)");
                    finishInit();
                }
                break;
            case SCREEN_CAPTURE_ADDON_SERVICE:
                Logger.d(logTag, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_ADDON_SERVICE");
                if (captureManager.isAddonInstalled(getActivity()) && captureManager.isAddonVersionOk(getActivity())) {
                    finishInit();
                } else {
                    showAddonUpdateDialog();
                }
                break;
            case SCREEN_CAPTURE_SAMSUNG_ELM:
            case SCREEN_CAPTURE_LOLLIPOP_SAMSUNG:
                Logger.d(logTag, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_ELM");
                // 0 is modeNone, so checkSamsungElm2 picks the license type from the capture mode.
                checkSamsungElm2(0);
                break;
            case SCREEN_CAPTURE_SAMSUNG_ELM_OLD:
                Logger.d(logTag, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_ELM_OLD");
                checkSamsungElmOld();
                break;
            case SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP:
                Logger.d(logTag, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP");
                finishInit();
                break;
            case SCREEN_CAPTURE_NOT_PERMITTED:
                Logger.d(logTag, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_NOT_PERMITTED");
                finishInit();
                break;
        }
    }

    public final void checkUpdateSetting() {
        // When isSamsungDedicatedApp holds and this package name differs, ignoring case, from
        // getDefaultPackageName, the user is sent to the default package; otherwise the normal
        // update check runs.
        if (captureManager.isSamsungDedicatedApp(getActivity()) && !getActivity().getPackageName().equalsIgnoreCase(captureManager.getDefaultPackageName(getActivity()))) {
            showDedicatedAppDialog();
        } else {
            checkAppUpdate();
        }
    }

    public final void finishInit() {
        // Hands over to the host to set up screen capture; on tablets the orientation is then
        // released to follow all four sensor directions.
        callback.prepareScreenCapture();
        if (DeviceUtils.isTablet(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    // Injects a test tap 100px inside the decor view so the touch listener can pick the control scale.
    public final void injectTestTouch() {
        // Only the three Samsung capture modes inject through Knox RemoteInjection; other modes go
        // straight to navigation.
        if (captureManager.captureMode == ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM || captureManager.captureMode == ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD || captureManager.captureMode == ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
            try {
                final EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(getActivity().getApplicationContext());

                RemoteInjection remoteInjection = enterpriseDeviceManager.getRemoteInjection();
                // The tap is placed 100 px right of and below the decor view's screen origin, so
                // the touch listener sees x == 100 when no scaling applies; for example, a decor
                // at (0, 63) gives an injected point of (100, 163).
                Point point = DeviceUtils.getViewScreenLocation(getActivity().getWindow().getDecorView());

                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis();

                MotionEvent motionEventDown = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, point.x + 100.0F, point.y + 100.0F, 0);
                remoteInjection.injectPointerEvent(motionEventDown, false);

                // The up event carries the same downTime and is stamped 51 ms after the down,
                // which forms a short tap.
                eventTime = SystemClock.uptimeMillis() + 51;

                MotionEvent motionEventUp = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, point.x + 100.0F, point.y + 100.0F, 0);
                remoteInjection.injectPointerEvent(motionEventUp, false);

                Logger.d(logTag, String.format("[Main] test control scale <scale : %f><x : %f><y : %f>", captureManager.scaleY, point.x + 100.0F, point.y + 100.0F));

                // Waits one second after injecting. An interrupt or any injection failure is only
                // logged, and navigation to the intro screen happens in every case.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger.d(logTag, "checkCompleteAndMoveNextPage : error" + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                Logger.d(logTag, "checkCompleteAndMoveNextPage : error" + e.toString());
                e.printStackTrace();
            }
        }

        callback.navigateTo(MainActivity.FragmentId.FRAGMENT_INTRO);
    }

    private void showMenu() {
        // A new menu dialog is built on each call; item ids are IntroFragment.MenuItem ordinals,
        // which MenuListener maps back.
        menu = new ListDialogFragment(getActivity());

        // The help item is omitted when the help menu is hidden, so the ids passed need not be
        // contiguous.
        if (!DeviceCapabilities.isHelpMenuHidden()) {
            menu.addItem(getResources().getString(R.string.intro_menu_help), R.drawable.menu_help, IntroFragment.MenuItem.MENU_ITEM_HELP.ordinal());
        }

        menu.addItem(getResources().getString(R.string.intro_menu_verinfo), R.drawable.menu_help, IntroFragment.MenuItem.MENU_ITEM_VER_INFO.ordinal());
        menu.addItem(getResources().getString(R.string.intro_menu_setting), R.drawable.menu_setting, IntroFragment.MenuItem.MENU_ITEM_SETTING.ordinal());
        menu.setListener(new MenuListener());
        if(getActivity() != null) {
            menu.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * Asks the user to install or update the addon. OK opens the store listing for the addon and
     * closes the dialog without continuing init. Cancel finishes the activity when the addon
     * update is forced and otherwise proceeds with finishInit. Back and outside touches cannot
     * dismiss it.
     */
    public final void showAddonUpdateDialog() {
        dialog = new ButtonDialog.ButtonDialogBuilder().setMessage(getResources().getString(R.string.dialog_msg_addon_install_confirm)).setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.openMarket(getActivity(), captureManager.getAddonPackageName());
                dialog.dismissAllowingStateLoss();
            }
        }).setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (captureManager.isAddonForceUpdate(getActivity())) {
                    getActivity().finish();
                } else {
                    finishInit();
                }
            }
        }).build();
        dialog.setCancelable(false);
        if(getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * Both buttons end the activity; OK first opens the store page of the default package.
     */
    public final void showDedicatedAppDialog() {
        dialog = new ButtonDialog.ButtonDialogBuilder().setMessage(getResources().getString(R.string.dialog_msg_dedicated_app_confirm)).setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissAllowingStateLoss();
                DeviceUtils.openMarket(getActivity(), captureManager.getDefaultPackageName(getActivity()));
                getActivity().finish();
            }
        }).setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissAllowingStateLoss();
                getActivity().finish();
            }
        }).build();
        dialog.setCancelable(false);
        if(getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * Shown when the check task is blocked or fails and when the license timeout fires. OK closes
     * the app; the settings button leaves the dialog for the settings screen.
     */
    public final void showNetworkErrorDialog() {
        dialog = new ButtonDialog.ButtonDialogBuilder().setMessage(getResources().getString(R.string.dialog_network_unavailable)).setOkButton(getResources().getString(R.string.dialog_btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        }).setNeutralButton(getResources().getString(R.string.intro_menu_setting), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss throws once the activity state has been saved, so it falls back to
                // dismissAllowingStateLoss.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismissAllowingStateLoss();
                }
                callback.navigateTo(MainActivity.FragmentId.FRAGMENT_SETTING);
            }
        }).build();
        dialog.setCancelable(false);
        if(getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * A blocking dialog whose only action finishes the activity.
     */
    public final void showUnsupportedOsDialog() {
        dialog = new ButtonDialog.ButtonDialogBuilder().setMessage(getResources().getString(R.string.dialog_msg_unsupported_os_version)).setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        }).build();
        dialog.setCancelable(false);
        if(getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * OK opens this app's store page and finishes the activity. Cancel finishes when the main
     * update is forced, and otherwise skips the update and continues with checkScreenCaptureMode.
     */
    public final void showUpdateDialog() {
        dialog = new ButtonDialog.ButtonDialogBuilder().setMessage(getResources().getString(R.string.dialog_msg_update_confirm)).setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissAllowingStateLoss();
                DeviceUtils.openMarket(getActivity(), getActivity().getPackageName());
                getActivity().finish();
            }
        }).setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissAllowingStateLoss();
                if (captureManager.isMainForceUpdate(getActivity())) {
                    getActivity().finish();
                } else {
                    checkScreenCaptureMode();
                }
            }
        }).build();
        dialog.setCancelable(false);
        if(getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * Maps a selection back to IntroFragment.MenuItem by ordinal; help opens the help URL string
     * in a viewing activity, and the other two items switch to settings screens through the
     * callback.
     */
    public class MenuListener implements ListDialogFragment.ItemListener {
        @Override
        public void select(int index) {
            IntroFragment.MenuItem selectedItem = IntroFragment.MenuItem.values()[index];
            switch (selectedItem) {
                case MENU_ITEM_HELP:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url))));
                    break;
                case MENU_ITEM_SETTING:
                    callback.navigateTo(MainActivity.FragmentId.FRAGMENT_SETTING);
                    break;
                case MENU_ITEM_VER_INFO:
                    callback.navigateTo(MainActivity.FragmentId.FRAGMENT_SETTING_INFO);
                    break;
            }
        }
    }

    /**
     * Checks that access is allowed, fetches mobile info on a background thread, then on the main
     * thread either continues the check chain or shows the network error dialog.
     */
    public class CheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            // A disallowed state cancels the task before the background work and shows the network
            // error dialog at once; the cancel also keeps the rest of the chain from running.
            if (!DeviceUtils.isAllowed(getActivity())) {
                cancel(true);
                showNetworkErrorDialog();
            }
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            if (!isCancelled()) {
                // Only the fetch result decides success; the capture mode is recomputed even when
                // the fetch failed.
                boolean result = captureManager.fetchMobileInfo(getActivity());
                captureManager.updateCaptureMode(getActivity());
                return result;
            } else {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            Logger.d(logTag, String.format("[Main] CheckAsyncTask - onPostExecute"));
            if (!isCancelled()) {
                if (result == false) {
                    showNetworkErrorDialog();
                } else {
                    // When samsungDedicatedAppUse is set, the dedicated-app package check runs
                    // before the update check.
                    if (captureManager.samsungDedicatedAppUse) {
                        checkUpdateSetting();
                    } else {
                        checkAppUpdate();
                    }
                }
            }
        }
    }

    /**
     * Handles the Knox license result broadcasts. KLM and ELM statuses share one retry budget and
     * one ignore flag, so a failure of either kind uses up the same retries.
     */
    public class InitBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(logTag, String.format("[Main] InitFragment <action : %s><mElmActivateFailed : %b>", action, elmActivateFailed));
            if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                if (!elmActivateFailed) {
                    timeoutRunnable.cancelTimeout();

                    int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", lastErrorCode);
                    Logger.d(logTag, String.format("[Main] KnoxEnterpriseLicenseManager.ACTION_LICENSE_STATUS <errorcode : %d>", errorCode));
                    if (errorCode == 0) {
                        // After a successful modeElm step, the backward ELM license is requested
                        // next through the handler instead of finishing.
                        if (elmRequested) {
                            elmActivateFailed = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    checkSamsungElm2(modeElmOld);
                                }
                            });
                        } else {
                            finishInit();
                        }
                    } else {
                        Logger.d(logTag, String.format("[Main] Samsung Klm Result <errorCode : %d>", errorCode));
                        // retryCount starts at 2 and the posted runnable reads it after the
                        // decrement. The first failure therefore retries with modeLollipopSamsung
                        // (count 1), the second with modeNone (count 0), and a third finishes the
                        // activity.
                        if (retryCount > 0) {
                            elmActivateFailed = false;
                            --retryCount;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (retryCount == 1)
                                        checkSamsungElm2(modeLollipopSamsung);
                                    else
                                        checkSamsungElm2(modeNone);
                                }
                            });
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            } else if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {
                if (!elmActivateFailed) {
                    timeoutRunnable.cancelTimeout();

                    int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", lastErrorCode);
                    Logger.d(logTag, String.format("[Main] EnterpriseLicenseManager.ACTION_LICENSE_STATUS <errorcode : %d>", errorCode));
                    if (errorCode == 0) {
                        finishInit();
                    } else {
                        Logger.d(logTag, String.format("[Main] Samsung Elm Result <errorCode : %d>", errorCode));
                        // The first ELM failure retries with modeElm, which switches to the KLM
                        // license and sets elmRequested. The second failure uses modeNone, and a
                        // third finishes the activity.
                        if (retryCount > 0) {
                            elmActivateFailed = false;
                            --retryCount;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (retryCount == 1)
                                        checkSamsungElm2(modeElm);
                                    else
                                        checkSamsungElm2(modeNone);
                                }
                            });
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            }
        }
    }

    // Shows the network error dialog when no license result arrives in time.
    public class TimeoutRunnable implements Runnable {
        /**
         * 120000 ms, two minutes, counted from the latest schedule call.
         */
        public final int timeoutMillis = 1000 * 120;

        public void schedule() {
            handler.postDelayed(this, timeoutMillis);
        }

        /**
         * Besides removing the pending run, it sets elmActivateFailed, so the receiver drops
         * duplicate or late status broadcasts until a branch that posts a retry or chains to
         * modeElmOld clears the flag.
         */
        public void cancelTimeout() {
            elmActivateFailed = true;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            showNetworkErrorDialog();
        }
    }

    /**
     * Implemented by the host activity, which onAttach casts: navigateTo switches screens, and
     * prepareScreenCapture takes over once init has succeeded.
     */
    public interface Callback {
        public void navigateTo(MainActivity.FragmentId fragmentId);

        public void prepareScreenCapture();
    }
}
