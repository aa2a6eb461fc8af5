/*
 * Builds and shows the app's modal prompts: a number picker, a time picker, date pickers, confirm
 * and two-button prompts, text input boxes and two list popups. Each method inflates a layout,
 * fills its texts, wires its buttons, makes the dialog cancellable and sizes its window, mostly
 * from the default display's width. The pickers edit a private copy of the starting value, or read
 * the picker when confirm is pressed, and only the confirm path hands a result to the caller's
 * listener. Cancel buttons close without any callback, except in the confirm, rebind and custom
 * dialogs, whose buttons report BUTTON_NEGATIVE or BUTTON_POSITIVE. The step, height and weight
 * methods are presets over showNumberSelectDialog, and both date dialogs use fitDayToMonth to keep
 * the day range matched to the chosen year and month.
 */
package com.meizu.watch.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.watch.R;
import com.meizu.watch.adapter.IconSingleAdapter;
import com.meizu.watch.adapter.TextAdapter;
import com.meizu.watch.health.ActivityStats;
import com.meizu.watch.health.IntTriple;
import com.meizu.watch.health.SelectItem;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.widget.NumberSelector;
import com.meizu.watch.widget.PopupDialog;

import java.util.Calendar;

/**
 * The class has no fields, so nothing is kept between calls. Each dialog owns its views and
 * whatever local copies its anonymous listeners capture.
 */
public class DialogUtils {
    /**
     * Shows one NumberSelector bounded by minAge..maxAge, moving by step and starting at defAge.
     * The value is read from the picker only when confirm is pressed, so scrolling alone reports
     * nothing. defAge is passed on as given, so callers clamp it first where that matters, as
     * showWeightDialog does. The listener must be non-null because confirm calls it without a
     * check. Returns the dialog, already shown.
     */
    public static Dialog showNumberSelectDialog(Context context, int titleId, int unitId, int defAge
            , int maxAge, int minAge, int step, final OnIntValueConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        View mContentView = LayoutInflater.from(context).
                inflate(R.layout.dialog_single_num_select_layout, null);

        ((TextView) mContentView.findViewById(R.id.title)).setText(titleId);
        ((TextView) mContentView.findViewById(R.id.unit)).setText(unitId);
        final NumberSelector picker = (NumberSelector) mContentView.findViewById(R.id.picker);
        picker.setMaxValue(maxAge);
        picker.setMinValue(minAge);
        picker.setStep(step);
        picker.setValue(defAge);
        picker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                // The change is only logged. The chosen value is taken from picker.getValue() when
                // confirm is pressed, not from this callback.
                Logger.DEFAULT.warn("DialogUtils", "onValueChange oldVal = " + oldVal + ", newVal = " + newVal);
            }
        });

        Button cancelBtn = (Button) mContentView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button confirmBtn = (Button) mContentView.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the picker's current value and then closes. The cancel button, the back
                // key and a touch outside all close the dialog without calling the listener.
                listener.onIntValueConfirmed(picker.getValue());
                dialog.dismiss();
            }
        });

        // The MATCH_PARENT/WRAP_CONTENT params only place the content inside the window. The
        // window's own width and height are set explicitly below.
        dialog.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Fills dm from the default display, so the width is based on the whole screen rather than
        // on the parent view.
        systemService.getDefaultDisplay().getMetrics(dm);
        // The width is the screen width in pixels less whatever CommonUtils.dpToPx returns for 60.
        // If that is 180 on a screen 1080 pixels wide, the dialog is 900 pixels wide.
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 60.0F);
        // The height is fixed at the pixel value for 300 and does not follow the layout's content.
        lp.height = CommonUtils.dpToPx(context, 300.0F);
        // The edited attributes take effect only once they are written back to the window.
        window.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Two-button prompt. The unbind button reports BUTTON_NEGATIVE and the retry button reports
     * BUTTON_POSITIVE to an optional listener, which receives this dialog, and then the dialog
     * closes. A contentId of 0 leaves the layout's own detail text, since 0 is never a valid
     * resource id. No height is set here, so the window height is not forced as it is in the
     * picker dialogs.
     */
    public static Dialog showRebindDialog(Context context, int contentId
            , final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        View mContentView = LayoutInflater.from(context).
                inflate(R.layout.dialog_rebind_watch_layout, null);
        if (contentId != 0) ((TextView) mContentView.findViewById(R.id.detail)).setText(contentId);

        // The variable is named cancelBtn but holds the unbind button.
        Button cancelBtn = (Button) mContentView.findViewById(R.id.unbindBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it gets a dialog that is still showing.
                if (listener != null) listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                dialog.dismiss();
            }
        });
        Button confirmBtn = (Button) mContentView.findViewById(R.id.retryBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        dialog.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);
        // The margin is 40 here, against 60 in the picker dialogs, so this prompt is slightly
        // wider.
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 40.0F);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Hour and minute pickers start from start's first and second values and write straight into a
     * private IntTriple, so nothing here writes to the caller's start. Confirm is refused while
     * the edited time equals end. The listener must be non-null, because confirm calls it
     * unchecked.
     */
    public static Dialog showTimeSelectDialog(final Context context, int titleId, final IntTriple start, final IntTriple end
            , final OnTimeConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        // This copy is built from only the first two values of start. The hour and minute
        // callbacks then update it in place.
        final IntTriple time = new IntTriple(start.getFirst(), start.getSecond());
        View mContentView = LayoutInflater.from(context).
                inflate(R.layout.dialog_time_select_layout, null);

        ((TextView) mContentView.findViewById(R.id.title)).setText(titleId);
        final NumberSelector hourPicker = (NumberSelector) mContentView.findViewById(R.id.hourPicker);
        // Bounds of 0..23 give a 24-hour clock. Minutes below run 0..59.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setStep(1);
        hourPicker.setValue(start.getFirst());
        hourPicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        hourPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                Logger.DEFAULT.warn("DialogUtils", "onValueChange oldVal = " + oldVal + ", newVal = " + newVal);
                // Keeps the copy in step with the wheel, because confirm reads time and not the
                // pickers.
                time.setFirst(newVal);
            }
        });
        final NumberSelector minutePicker = (NumberSelector) mContentView.findViewById(R.id.minutePicker);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setStep(1);
        minutePicker.setValue(start.getSecond());
        minutePicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        minutePicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                Logger.DEFAULT.warn("DialogUtils", "onValueChange oldVal = " + oldVal + ", newVal = " + newVal);
                // The minute picker updates the copy's second value, in the same way the hour
                // picker updates its first.
                time.setSecond(newVal);
            }
        });

        Button cancelBtn = (Button) mContentView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button confirmBtn = (Button) mContentView.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the copy with end through IntTriple.equals. When they match, an error
                // toast is shown and the dialog stays open, so the user can turn either wheel and
                // try again.
                if (time.equals(end)) {
                    ToastUtils.showError(context, R.string.set_remind_dndst_start_and_end_time_cant_same);
                } else {
                    // The listener receives the copy itself. The dialog closes only on this
                    // branch.
                    listener.onTimeConfirmed(time);
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 60.0F);
        lp.height = CommonUtils.dpToPx(context, 300.0F);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Preset for a step target, with a range of 1000..50000 that moves in steps of 1000. A target
     * of 0 opens at 1000; any other target is passed on unclamped, so 8000 opens at 8000.
     */
    public static Dialog showStepDialog(Context context, int target, final OnIntValueConfirmListener listener) {
        return showNumberSelectDialog(context, R.string.my_watch_set_target, R.string.str_step
                , target == 0 ? 1000 : target, 50000, 1000, 1000, listener);
    }

    /**
     * Shows an update notice. The size text comes from CommonUtils.formatFileSize, and desc is
     * placed on a new line under a fixed heading line. OK passes its own button view to an
     * optional listener and then closes; cancel closes without a callback. The dialog uses the
     * white style and sets the content without explicit layout params.
     */
    public static Dialog showRomUpdateDialog(Context context, long size, String version
            , String desc, int titleId, final OnViewConfirmListener listener) {
        View mContentView = LayoutInflater.from(context).
                inflate(R.layout.dialog_rom_ota_update, null);

        ((TextView) mContentView.findViewById(R.id.titleTextView)).setText(titleId);
        ((TextView) mContentView.findViewById(R.id.romSize)).setText(context.getString(R.string.update_version_size
                , CommonUtils.formatFileSize(size)));
        ((TextView) mContentView.findViewById(R.id.updateVersion)).setText(context.getString(R.string.update_version_name
                , version));
        ((TextView)mContentView.findViewById(R.id.updateDetail)).setText(context.getString(R.string.update_new_version_feature)
                + "\n" + desc);

        // Created only after the texts are filled. It must be final so that the click listeners
        // attached below can capture it.
        final Dialog dialog = new Dialog(context, R.style.WhiteDialogStyle);
        dialog.setContentView(mContentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 60.0F);
        lp.height = CommonUtils.dpToPx(context, 300.0F);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        // Listeners are attached after the window is sized, which is fine because they run only on
        // a click, after show().
        mContentView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mContentView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the clicked button view, not the dialog. A null listener just
                // closes the dialog.
                if(listener != null) listener.onViewConfirmed(v);
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Year, month and day picker for a birthday. Judging by the getters read and setters called
     * here, the ActivityStats holds the year in steps, the month 1..12 in minutes and the day in
     * meters. A copy is edited and handed to the listener only on confirm, so cancelling leaves
     * date as it was. The listener must be non-null.
     */
    public static Dialog showDateSelectDialog(Context context, final ActivityStats date
            , final OnDateConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        final ActivityStats birthday = new ActivityStats(date.getSteps(), date.getMinutes(), date.getMeters());
        View mContentView = LayoutInflater.from(context).
                inflate(R.layout.dialog_date_select_layout, null);

        ((TextView) mContentView.findViewById(R.id.title)).setText(R.string.personal_setting_birthday);
        final NumberSelector yearPicker = (NumberSelector) mContentView.findViewById(R.id.yearPicker);
        final NumberSelector monthPicker = (NumberSelector) mContentView.findViewById(R.id.monthPicker);
        final NumberSelector dayPicker = (NumberSelector) mContentView.findViewById(R.id.dayPicker);
        Calendar calendar = Calendar.getInstance();
        // Read before calendar is reused below for the day-range lookup, because calendar.set
        // overwrites its fields.
        int currentYear = calendar.get(Calendar.YEAR);
        yearPicker.setMaxValue(currentYear);
        // If the current year is Y, the year wheel covers Y-100 through Y.
        yearPicker.setMinValue(currentYear - 100);
        yearPicker.setStep(1);
        yearPicker.setValue(date.getSteps());
        yearPicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        yearPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                birthday.setSteps(newVal);
                // A year change can change February's length, so the day range is fitted again
                // straight away.
                fitDayToMonth(birthday, dayPicker);
            }
        });
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setStep(1);
        monthPicker.setValue(date.getMinutes());
        monthPicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        monthPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                birthday.setMinutes(newVal);
                // A month change can shorten or lengthen the day range, so it is fitted again
                // before the user reaches the day wheel.
                fitDayToMonth(birthday, dayPicker);
            }
        });
        // Points the calendar at the first day of the starting month, with the month made
        // zero-based. getActualMaximum then gives that month's length: month 4, passed as 3, gives
        // 30.
        calendar.set(birthday.getSteps(), birthday.getMinutes() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DATE));// 天数
        dayPicker.setMinValue(1);
        dayPicker.setStep(1);
        dayPicker.setValue(date.getMeters());
        dayPicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        dayPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                Logger.DEFAULT.warn("DialogUtils", "onValueChange oldVal = " + oldVal + ", newVal = " + newVal);
                // Day edits are only stored. They never change the range, which depends only on
                // year and month.
                birthday.setMeters(newVal);
            }
        });

        Button cancelBtn = (Button) mContentView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button confirmBtn = (Button) mContentView.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the edited copy. The caller's date object is not updated here.
                listener.onDateConfirmed(birthday);
                dialog.dismiss();
            }
        });

        dialog.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 40.0F);
        lp.height = CommonUtils.dpToPx(context, 300.0F);
        window.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Fits the day picker to the month of the date (year in steps, month 1..12 in minutes, day in
     * meters). Calendar months are zero-based, so month 2 is passed as 1, and the day is fixed at
     * 1 so that getActualMaximum reports the month's length: February of a leap year gives 29 and
     * of other years 28. A day past the month's end is pulled back to its last day, so 31 becomes
     * 30 when April is picked, and Feb 29 becomes Feb 28 when a year that is not a leap year is.
     * Otherwise the last chosen day is restored, since setMaxValue may have changed the picker.
     */
    private static void fitDayToMonth(ActivityStats date, NumberSelector dayPicker) {
        Calendar c = Calendar.getInstance();
        c.set(date.getSteps(), date.getMinutes() - 1, 1);
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DATE)); // 更新当月天数
        if (date.getMeters() > c.getActualMaximum(Calendar.DATE)) {
            date.setMeters(c.getActualMaximum(Calendar.DATE));
            dayPicker.setValue(c.getActualMaximum(Calendar.DATE));
        } else {
            dayPicker.setValue(date.getMeters());
        }
    }

    /**
     * Title and detail of null keep the layout's default texts. Both buttons notify an optional
     * listener, with BUTTON_NEGATIVE for cancel and BUTTON_POSITIVE for OK, and then close. The
     * back key or a touch outside closes the dialog without any callback.
     */
    public static Dialog showConfirmDialog(Context context, CharSequence title
            , CharSequence detail, final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        View mContentView = LayoutInflater.from(context).
                inflate(R.layout.dialog_operation_confirm_layout, null);

        if (title != null) ((TextView) mContentView.findViewById(R.id.title)).setText(title);
        if (detail != null) ((TextView) mContentView.findViewById(R.id.detail)).setText(detail);

        Button cancelBtn = (Button) mContentView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                dialog.dismiss();
            }
        });
        Button confirmBtn = (Button) mContentView.findViewById(R.id.okBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        dialog.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 40.0F);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Like showConfirmDialog, but the caller supplies the button captions. A null caption hides
     * that button and the divider. With both captions null the dialog has no buttons and closes
     * only by the back key or a touch outside.
     */
    public static Dialog showCustomDialog(Context context, CharSequence message
            , CharSequence detail, CharSequence negativeBtnText, CharSequence positiveBtnText
            , final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        View mContentView = LayoutInflater.from(context).
                inflate(R.layout.dialog_custom_layout, null);

        if (message != null) ((TextView) mContentView.findViewById(R.id.title)).setText(message);
        if (detail != null) ((TextView) mContentView.findViewById(R.id.detail)).setText(detail);
        if (negativeBtnText == null) ((TextView) mContentView.findViewById(R.id.leftBtn)).setText(detail);

        View divider = mContentView.findViewById(R.id.divider);
        Button leftBtn = (Button) mContentView.findViewById(R.id.leftBtn);
        Button rightBtn = (Button) mContentView.findViewById(R.id.rightBtn);
        // Hiding either button also hides the divider, since one button leaves nothing to
        // separate.
        if (negativeBtnText == null) {
            leftBtn.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            // The click handler is attached only when the button is shown.
            leftBtn.setText(negativeBtnText);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });
        }
        if (positiveBtnText == null) {
            rightBtn.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            rightBtn.setText(positiveBtnText);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });
        }

        dialog.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 40.0F);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Does nothing for null or for a dialog that is not showing, so callers can pass the stored
     * return value of any show method without checking it first.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Full-width list of text rows built from items, placed at the bottom of the screen with an
     * animation. A touch outside does not close it; the back key and the cancel button do. The
     * listener receives the clicked row's position, which is a list index and not a key of the
     * SparseArray, and it must be non-null.
     */
    public static void showListPopup(Context context, SparseArray<Integer> items
            , final OnIndexSelectListener listener) {
        View contentView = LayoutInflater.from(context).
                inflate(R.layout.listview_text_popup_layout, null);
        final Dialog dialog = new Dialog(context, R.style.WhiteDialogStyle);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Uses MATCH_PARENT for the width instead of a value measured from the display, so the
        // list spans the screen.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle); // 添加动画

        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new TextAdapter(context, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the position before closing, so the popup is still open while the
                // listener runs.
                listener.onIndexSelected(position);
                dialog.dismiss();
            }
        });
        Button cancelBtn = (Button) contentView.findViewById(R.id.btnCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Text prompt with a title. The hint is applied only when non-empty. A non-empty content is
     * placed in the field with the cursor after its last character. OK passes the field's current
     * text to the listener, which must be non-null, and closes; cancel closes silently.
     */
    public static void showInputDialog(Context context, CharSequence title, CharSequence content
            , CharSequence hint, final OnTextConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.WhiteDialogStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_input_alarm_name, null);
        TextView titleTV = (TextView) contentView.findViewById(R.id.title);
        final EditText nameET = (EditText) contentView.findViewById(R.id.name);
        titleTV.setText(title);
        if (!TextUtils.isEmpty(hint)) nameET.setHint(hint);
        if (!TextUtils.isEmpty(content)) {
            nameET.setText(content);
            // Puts the cursor after the last character of the text just set, so typing appends to
            // it.
            nameET.setSelection(content.length());
        }

        Button confirmBtn = (Button) contentView.findViewById(R.id.okBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed even when empty, since no validation is done here.
                listener.onTextConfirmed(nameET.getText());
                dialog.dismiss();
            }
        });
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Only the width is set. The height keeps whatever the window attributes already hold.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 60.0F);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Centered single-choice list built by IconSingleAdapter, with index as the row selected at
     * first. A click reports the position, then marks that row in the adapter, and closes through
     * PopupDialog.dismissDelayed(300L) rather than at once. The listener must be non-null.
     */
    public static void showSingleSelectPopup(Context context, SelectItem[] items, int index
            , final OnIndexSelectListener listener) {
        View mContentView = LayoutInflater.from(context).
                inflate(R.layout.list_single_select_popup_layout, null);
        final PopupDialog dialog = new PopupDialog(context, R.style.WhiteDialogStyle);
        dialog.setContentView(mContentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);
        layoutParams.width = dm.widthPixels - CommonUtils.dpToPx(context, 60.0F);
        // Height follows the content, so a short list gives a short popup.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);

        ListView listView = (ListView) mContentView.findViewById(R.id.listView);
        final IconSingleAdapter adapter = new IconSingleAdapter(context, items, index, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onIndexSelected(position);
                // The selection is set after the listener has run, and the listener receives only
                // the row position.
                adapter.setSelected(position);
                dialog.dismissDelayed(300L);
            }
        });

        dialog.show();
    }

    /**
     * Preset for body height, ranging from 50 to 300 in steps of 1. A height of 0 opens at 175;
     * other values are passed on unclamped.
     */
    public static Dialog showHeightDialog(Context context, int height, final OnIntValueConfirmListener listener) {
        return showNumberSelectDialog(context, R.string.personal_setting_body_height
                , R.string.personal_setting_cm
                , height == 0 ? 175 : height, 300, 50, 1, listener);
    }

    /**
     * Same flow as showDateSelectDialog, using the dialog_english_date_select_layout layout
     * instead. The year range, the refitting through fitDayToMonth, the private copy and the
     * confirm contract all match. The listener must be non-null.
     */
    public static Dialog showEnglishDateSelectDialog(Context context, final ActivityStats date
            , final OnDateConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        final ActivityStats birthday = new ActivityStats(date.getSteps(), date.getMinutes(), date.getMeters());
        View mContentView = LayoutInflater.from(context).
                inflate(R.layout.dialog_english_date_select_layout, null);

        ((TextView) mContentView.findViewById(R.id.title)).setText(R.string.personal_setting_birthday);

        final NumberSelector yearPicker = (NumberSelector) mContentView.findViewById(R.id.yearPicker);
        final NumberSelector monthPicker = (NumberSelector) mContentView.findViewById(R.id.monthPicker);
        final NumberSelector dayPicker = (NumberSelector) mContentView.findViewById(R.id.dayPicker);
        Calendar calendar = Calendar.getInstance();
        // Read before calendar is reused for the day range below, exactly as in
        // showDateSelectDialog.
        final int currentYear = calendar.get(Calendar.YEAR);
        yearPicker.setMaxValue(currentYear);
        yearPicker.setMinValue(currentYear - 100);
        yearPicker.setStep(1);
        yearPicker.setValue(date.getSteps());
        yearPicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        yearPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                birthday.setSteps(newVal);
                fitDayToMonth(birthday, dayPicker);
            }
        });

        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setStep(1);
        monthPicker.setValue(date.getMinutes());
        monthPicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        monthPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                birthday.setMinutes(newVal);
                // Refits the day wheel after each month change, so a day the new month lacks is
                // pulled back to its last day.
                fitDayToMonth(birthday, dayPicker);
            }
        });

        // 更新当月天数
        calendar.set(birthday.getSteps(), birthday.getMinutes() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DATE));
        dayPicker.setMinValue(1);
        dayPicker.setStep(1);
        dayPicker.setValue(date.getMeters());
        dayPicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        dayPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                Logger.DEFAULT.warn("DialogUtils", "onValueChange oldVal = " + oldVal + ", newVal = " + newVal);
                birthday.setMeters(newVal);
            }
        });

        Button cancelBtn = (Button) mContentView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button confirmBtn = (Button) mContentView.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only confirm delivers the edited copy. The caller's date is not written to.
                listener.onDateConfirmed(birthday);
                dialog.dismiss();
            }
        });

        dialog.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 40.0F);
        lp.height = CommonUtils.dpToPx(context, 300.0F);
        window.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Behaves like showInputDialog, showing its texts and hint and confirming the same way, but
     * inflates the dialog_input layout.
     */
    public static void showSimpleInputDialog(Context context, CharSequence title, CharSequence content
            , CharSequence hint, final OnTextConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.WhiteDialogStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        TextView titleTV = (TextView) contentView.findViewById(R.id.title);
        final EditText nameET = (EditText) contentView.findViewById(R.id.name);
        titleTV.setText(title);
        if (!TextUtils.isEmpty(hint)) nameET.setHint(hint);
        if (!TextUtils.isEmpty(content)) {
            nameET.setText(content);
            nameET.setSelection(content.length());
        }

        Button confirmBtn = (Button) contentView.findViewById(R.id.okBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTextConfirmed(nameET.getText());
                dialog.dismiss();
            }
        });
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 60.0F);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * A weight of 0 opens at 130. Any other value is clamped into the picker range 10..800: 5
     * opens at 10, 950 at 800 and 70 stays at 70.
     */
    public static Dialog showWeightDialog(Context context, int weight
            , final OnIntValueConfirmListener listener) {
        return showNumberSelectDialog(context, R.string.personal_setting_body_weight
                , R.string.personal_setting_kg
                , weight == 0 ? 130 : (weight < 10 ? 10 : weight > 800 ? 800 : weight), 800, 10, 1, listener);
    }

    /**
     * The listener receives the picked, scaled value directly. No inverse scaling is applied in
     * this method.
     */
    public static Dialog showScaledWeightDialog(Context context, int weight
            , final OnIntValueConfirmListener listener) {
        // The stored weight is scaled by 1.1 and rounded before clamping, as the profile row shows
        // it. For example 70 becomes 77, and 8 becomes 9 (8.8 rounded), which the clamp then raises
        // to 10. A weight of 0 gives 0 and falls back to 150. Anything above 900 is held at 900, the
        // picker maximum.
        int w = Math.round(weight * 1.1f);
        return showNumberSelectDialog(context, R.string.personal_setting_body_weight
                , R.string.personal_setting_kg
                , w == 0 ? 150 : (w < 10 ? 10 : w > 900 ? 900 : w), 900, 10, 1, listener);
    }

    /**
     * Receives a zero-based row position from the list popups.
     */
    public interface OnIndexSelectListener {
        void onIndexSelected(int index);
    }

    /**
     * Receives the edited copy, with year, month and day held in steps, minutes and meters.
     */
    public interface OnDateConfirmListener {
        void onDateConfirmed(ActivityStats date);
    }

    /**
     * Receives the edited time copy, with the hour as its first value and the minute as its
     * second.
     */
    public interface OnTimeConfirmListener {
        void onTimeConfirmed(IntTriple time);
    }

    /**
     * Receives the picker's value at the moment confirm is pressed.
     */
    public interface OnIntValueConfirmListener {
        void onIntValueConfirmed(int value);
    }

    /**
     * Receives the OK button view from the update dialog.
     */
    public interface OnViewConfirmListener {
        void onViewConfirmed(View btn);
    }

    /**
     * Receives the input field's text as it stands when OK is pressed. It may be empty.
     */
    public interface OnTextConfirmListener {
        void onTextConfirmed(CharSequence content);
    }
}
