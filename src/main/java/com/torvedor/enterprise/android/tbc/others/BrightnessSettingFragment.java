/*
 * Presents a reader settings panel. A slider reads and writes the system screen brightness, and
 * the font-size button and the auto-play toggle hand their clicks to callbacks set by the owner.
 * bindViews must run before setupListeners, which copies the current system brightness into
 * originalBrightness and currentBrightness and then wires every view. Slider moves write
 * brightness only in manual brightness mode, and they first ask for the write-settings grant
 * through one reused WriteSettingPermissionDialog; declining moves the slider back to
 * originalBrightness. onResume rechecks the mode and the grant, so coming back from the system
 * grant screen either applies the pending value or discards it.
 */
package com.torvedor.enterprise.android.tbc.others;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.base.ui.widget.AutoPlayButton;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.common.utils.permission.PermissionUtils;
import com.torvedor.enterprise.android.tbc.common.utils.permission.SpecialPermission;
import com.torvedor.enterprise.android.tbc.permission.dialog.WriteSettingPermissionDialog;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BrightnessSettingFragment extends BaseFragment {
    public static final Companion Companion = new Companion(null);
    private TextView tvTitle;
    private ImageView ivClose;
    private SeekBar sbLightSetting;
    private TBCRoundCornerButton rcbFontSize;
    private AutoPlayButton rcbAutoPlay;
    /**
     * System brightness read in setupListeners; the slider returns to it whenever writing is
     * refused or the grant dialog is exited.
     */
    private int originalBrightness;
    /**
     * Last value chosen on the slider, kept even when it could not be written, so onResume can
     * apply it once writing is allowed.
     */
    private int currentBrightness;
    private Function1<? super BrightnessSettingFragment, Unit> onFontSizeClick;
    private Function1<? super AutoPlayButton.PlayStatus, Unit> onAutoPlayChanged;
    private boolean autoPlaying;
    /**
     * Created lazily by showPermissionDialog and kept afterwards, so every prompt reuses one
     * dialog instance.
     */
    private WriteSettingPermissionDialog permissionFragment;
    private HashMap viewCache;

    @Override
    public int getLayoutId() {
        return com.tbcstory.app.android.R.layout.fragment_toolbar_setting;
    }

    @Override
    public void bindViews(View rootView) {
        // Each checkExpressionValueIsNotNull throws if an id is missing from the layout, so later
        // code can rely on every view field being bound.
        Intrinsics.checkParameterIsNotNull(rootView, "rootView");
        View findViewById = rootView.findViewById(com.tbcstory.app.android.R.id.tvTitle);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "rootView.findViewById(R.id.tvTitle)");
        tvTitle = (TextView) findViewById;
        View findViewById2 = rootView.findViewById(com.tbcstory.app.android.R.id.ivClose);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "rootView.findViewById(R.id.ivClose)");
        ivClose = (ImageView) findViewById2;
        View findViewById3 = rootView.findViewById(com.tbcstory.app.android.R.id.sbLightSetting);
        Intrinsics.checkExpressionValueIsNotNull(findViewById3, "rootView.findViewById(R.id.sbLightSetting)");
        sbLightSetting = (SeekBar) findViewById3;
        View findViewById4 = rootView.findViewById(com.tbcstory.app.android.R.id.rcbFontSize);
        Intrinsics.checkExpressionValueIsNotNull(findViewById4, "rootView.findViewById(R.id.rcbFontSize)");
        rcbFontSize = (TBCRoundCornerButton) findViewById4;
        View findViewById5 = rootView.findViewById(com.tbcstory.app.android.R.id.rcbAutoPlay);
        Intrinsics.checkExpressionValueIsNotNull(findViewById5, "rootView.findViewById(R.id.rcbAutoPlay)");
        rcbAutoPlay = (AutoPlayButton) findViewById5;
    }

    @Override
    public void setupListeners() {
        // Reads the system value before any listener exists, so both fields start equal and the
        // slider opens at the real brightness.
        originalBrightness = readScreenBrightness();
        currentBrightness = originalBrightness;
        ImageView imageView = ivClose;
        if (imageView == null) {
            // These checks throw when bindViews has not run yet, so setupListeners depends on
            // bindViews being called first.
            Intrinsics.throwUninitializedPropertyAccessException("ivClose");
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                closeFragment();
            }
        });
        SeekBar seekBar = sbLightSetting;
        if (seekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sbLightSetting");
        }
        // Set before the change listener is attached, so this initial position does not trigger a
        // write.
        seekBar.setProgress(currentBrightness);
        SeekBar seekBar2 = sbLightSetting;
        if (seekBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sbLightSetting");
        }
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic setProgress calls, such as the restore
                // to originalBrightness, also come through here. In automatic mode every move is
                // ignored, and onResume also disables the slider then.
                if (getContext() != null && isManualBrightnessMode()) {
                    // Opens the grant dialog only when writing is not allowed. The write below
                    // then skips itself through canWriteSettings, while currentBrightness still
                    // records the value for onResume.
                    ensureWriteSettingsPermission();
                    currentBrightness = progress;
                    writeScreenBrightness(currentBrightness);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        TBCRoundCornerButton tBCRoundCornerButton = rcbFontSize;
        if (tBCRoundCornerButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rcbFontSize");
        }
        tBCRoundCornerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Nothing happens if the owner never set a listener.
                Function1<BrightnessSettingFragment, Unit> listener = getOnFontSizeClick();
                if (listener != null) {
                    listener.invoke(BrightnessSettingFragment.this);
                }
            }
        });
        AutoPlayButton autoPlayButton = rcbAutoPlay;
        if (autoPlayButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rcbAutoPlay");
        }
        // The button starts from the reader's state, given by the owner when it opens this.
        autoPlayButton.setMStatus(autoPlaying ? AutoPlayButton.PlayStatus.PLAY : AutoPlayButton.PlayStatus.STOP);
        autoPlayButton.setMOnClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Function1<AutoPlayButton.PlayStatus, Unit> listener = getOnAutoPlayChanged();
                if (listener != null) {
                    // Reports the button's status, read at the time of the click, to the owner's
                    // listener if one is set.
                    listener.invoke(rcbAutoPlay.getMStatus());
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Returns true only when the system brightness mode equals 0, which is manual mode. A null
     * context or a failed read gives false, and the failure is only logged at debug level.
     */
    private final boolean isManualBrightnessMode() {
        boolean manual = false;
        Context ctx = getContext();
        if (ctx != null) {
            try {
                if (Settings.System.getInt(ctx.getContentResolver(), "screen_brightness_mode") == 0) {
                    manual = true;
                }
            } catch (Exception ex) {
                StringBuilder sb = new StringBuilder();
                sb.append("Cannot parse story scene media, ");
                sb.append(ex);
                getLogger().debug(sb.toString());
            }
        }
        return manual;
    }

    /**
     * Needs a context; without one the result is false. The version test short-circuits, so
     * Settings.System.canWrite is only reached on API 23 and up.
     */
    private final boolean canWriteSettings() {
        Context ctx = getContext();
        boolean result = true;
        if (ctx != null) {
            // Below API 23, or without the system grant, fall back to the permission check
            if (Build.VERSION.SDK_INT < 23 || !Settings.System.canWrite(ctx)) {
                if (!PermissionUtils.Companion.hasPermission(ctx, "android.permission.WRITE_SETTINGS")) {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the system brightness, or 128 when no context is attached. A missing setting raises
     * the checked Settings.SettingNotFoundException, and sneakyThrow rethrows it unchanged.
     */
    private final int readScreenBrightness() {
        try {
            int i = 128;
            Context ctx = getContext();
            if (ctx != null) {
                i = Settings.System.getInt(ctx.getContentResolver(), "screen_brightness");
            }
            return i;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Does nothing without the grant or a context, so callers can call it without checking first.
     */
    private final void writeScreenBrightness(int i) {
        Context ctx = getContext();
        if (canWriteSettings() && ctx != null) {
            Settings.System.putInt(ctx.getContentResolver(), "screen_brightness", i);
        }
    }

    /**
     * Does nothing when writing is already allowed. On API 23 and up, allowing opens the system
     * screen where this app can be granted write access, and onResume picks up the result. Below
     * 23 it makes a runtime permission request whose request code is the WRITE_SETTING ordinal.
     * Exiting either dialog moves the slider back to originalBrightness.
     */
    private final void ensureWriteSettingsPermission() {
        if (!canWriteSettings()) {
            if (Build.VERSION.SDK_INT >= 23) {
                showPermissionDialog(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        FragmentActivity activity = getHostActivity();
                        if (activity != null) {
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            // The package URI points the settings screen at this app's own entry.
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        return Unit.INSTANCE;
                    }
                }, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        sbLightSetting.setProgress(originalBrightness);
                        return Unit.INSTANCE;
                    }
                });
            } else {
                showPermissionDialog(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        requestPermissions(new String[]{"android.permission.WRITE_SETTINGS"},
                                SpecialPermission.WRITE_SETTING.ordinal());
                        return Unit.INSTANCE;
                    }
                }, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        sbLightSetting.setProgress(originalBrightness);
                        return Unit.INSTANCE;
                    }
                });
            }
        }
    }

    /**
     * The callbacks are attached only when the dialog is first created, so later calls reuse the
     * first onAllow and onExit. The two API branches of ensureWriteSettingsPermission never both
     * occur on one device, so the kept callbacks still match.
     */
    private final void showPermissionDialog(Function0<Unit> onAllow, Function0<Unit> onExit) {
        if (this.permissionFragment == null) {
            this.permissionFragment = new WriteSettingPermissionDialog();
            WriteSettingPermissionDialog writeSettingPermissionDialog = this.permissionFragment;
            if (writeSettingPermissionDialog != null) {
                writeSettingPermissionDialog.setListener(new PermissionCallback(onAllow, onExit));
            }
        }
        // Hands the dialog and this fragment's manager to PermissionFragmentShower, which shows
        // the dialog unless it is already added.
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(this.permissionFragment, getFragmentManager(), PermissionFragmentShower.INSTANCE);
    }

    /**
     * The host adds this fragment on its back stack, so closing pops it.
     */
    private void closeFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SeekBar seekBar = sbLightSetting;
        if (seekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sbLightSetting");
        }
        // The mode is rechecked on every resume because it can change outside the app.
        seekBar.setEnabled(isManualBrightnessMode());
        // When coming back from the system grant screen, the slider reverts to originalBrightness
        // if the grant is still missing. If the grant is present, the value chosen while waiting
        // is written now.
        if (!canWriteSettings()) {
            SeekBar seekBar2 = sbLightSetting;
            if (seekBar2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sbLightSetting");
            }
            seekBar2.setProgress(originalBrightness);
        } else {
            writeScreenBrightness(currentBrightness);
        }
    }

    @Override
    public String getPageTitle() {
        // Falls back to an empty title when the config has no entry for the key.
        String str = (String) AppConfig.getScreenNames().get(ConfigKeys.getSettingTitleKey());
        return str == null ? "" : str;
    }

    public final void setOnFontSizeClick(Function1<? super BrightnessSettingFragment, Unit> listener) {
        this.onFontSizeClick = listener;
    }

    public final Function1<BrightnessSettingFragment, Unit> getOnFontSizeClick() {
        return (Function1<BrightnessSettingFragment, Unit>) this.onFontSizeClick;
    }

    public final void setOnAutoPlayChanged(Function1<? super AutoPlayButton.PlayStatus, Unit> listener) {
        this.onAutoPlayChanged = listener;
    }

    public final Function1<AutoPlayButton.PlayStatus, Unit> getOnAutoPlayChanged() {
        return (Function1<AutoPlayButton.PlayStatus, Unit>) this.onAutoPlayChanged;
    }

    /**
     * Only affects the button if called before setupListeners, because that is the only place the
     * value is read.
     */
    public final void setAutoPlaying(boolean autoPlaying) {
        this.autoPlaying = autoPlaying;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds no members; the marker constructor only forwards to the private one.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
