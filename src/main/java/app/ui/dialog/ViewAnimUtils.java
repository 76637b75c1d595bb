/*
 * Static view helpers: show and hide transitions built from view animations, spring and shake
 * feedback, number and money formatting, NumberPicker theming, and a confirm dialog that checks a
 * typed random number. Most show and hide helpers return early when the view is already in the
 * target state. They then set visibility and start the animation through startViewAnimation, which
 * first cancels whatever the view was running. Money text is built on formatNumber; getMoneyStr
 * adds the yuan sign when UserSwitch.showRmb allows it and leaves the minus sign to its callers.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import app.net.callback.ResultCallback;

import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.config.UserSwitch;

import app.device.vendor.DimenUtils;
import app.device.vendor.ToastUtils;
import app.ui.decoration.SpaceItemDecoration;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Random;

public class ViewAnimUtils {
    /**
     * Each call creates its own SpringSystem and spring. The listener copies the spring's current
     * value into both scale axes, so the view grows from 0.8 of its size toward full size as the
     * spring moves to 1.0.
     */
    public static void bounceView(final View view) {
        Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(60.0, 4.0));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring updatedSpring) {
                super.onSpringUpdate(updatedSpring);
                float scale = (float) updatedSpring.getCurrentValue();
                view.setScaleY(scale);
                view.setScaleX(scale);
            }
        });
        // The start value has to be set before the end value: setting the current value also puts
        // the spring at rest there, so in the reverse order the spring would stop at 0.8 and never
        // move.
        spring.setCurrentValue(0.800000011920929);
        spring.setEndValue(1.0);
    }

    /**
     * Pads one-digit values, e.g. 7 gives "07" while 12 stays "12".
     */
    public static CharSequence formatDate(int value) {
        return (value < 10 ? "0" : "") + value;
    }

    /**
     * Keeps two fraction digits even when they are zeros, e.g. 3.5 gives "3.50".
     */
    public static String formatNumber(double value) {
        return formatNumber(value, 2, false);
    }

    public static void goneView(View view) {
        hideView(view, true);
    }

    public static void hideView(View view) {
        hideView(view, false);
    }

    public static void hideViewByScale(View view) {
        animateScaleAlpha(view, 300L, false);
    }

    public static void hideViewToBottom(View view) {
        if (view == null) {
            return;
        }
        goneView(view, AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_bottom_down));
    }

    public static void hideViewToBottomFast(View view) {
        hideViewToBottomFast(view, true);
    }

    /**
     * The parent only supplies layout params; attachToRoot is false, as RecyclerView requires for
     * item views it adds itself.
     */
    public static View inflateForHolder(ViewGroup viewGroup, int layoutRes) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
    }

    /**
     * Drops the fraction only when the value is exactly whole: 3.0 gives "3", while 3.25 keeps
     * String.valueOf's "3.25".
     */
    public static String intForDouble(double value) {
        long round = Math.round(value);
        if (value == round) {
            return round + "";
        }
        return String.valueOf(value);
    }

    public static RecyclerView.ItemDecoration newSpaceDecoration() {
        return new SpaceItemDecoration(DimenUtils.getDimen(R.dimen.height_stand_1), DimenUtils.getDimen(R.dimen.height_stand_5));
    }

    /**
     * Turns 359 degrees per 700 ms cycle and passes -1 as the repeat count.
     */
    public static void rotateView(View view) {
        rotateView(view, -1, 359.0f, 700L);
    }

    /**
     * Only an Activity can override its pending transition; for any other Context the call does
     * nothing.
     */
    public static void setStartAnim(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.dialog_top_in, R.anim.view_no_anim);
        }
    }

    public static void setupNumberPicker(NumberPicker numberPicker) {
        if (numberPicker == null) {
            return;
        }
        Context context = numberPicker.getContext();
        numberPicker.setDescendantFocusability(393216);
        int colorAccent = ThemeColors.getColorAccent(numberPicker.getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            numberPicker.setTextColor(colorAccent);
        } else {
            // Older platforms have no public API for the wheel text color, so the private paint is tinted instead
            try {
                // A missing field or a wrong type only skips this step, because every Throwable is
                // swallowed.
                Field declaredField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                declaredField.setAccessible(true);
                ((Paint) declaredField.get(numberPicker)).setColor(colorAccent);
            } catch (Throwable ignored) {
            }
            // The selector paint only draws the scrolling values; the current value sits in an
            // EditText child, so it is coloured separately.
            int childCount = numberPicker.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = numberPicker.getChildAt(i);
                if (childAt instanceof EditText) {
                    ((EditText) childAt).setTextColor(colorAccent);
                }
            }
        }
        // Recolor the selection divider and make it 1dp high
        try {
            Field dividerField = numberPicker.getClass().getDeclaredField("mSelectionDivider");
            dividerField.setAccessible(true);
            dividerField.set(numberPicker, new ColorDrawable(ThemeColors.getColorAccent(context)));
            // Converts 1 dp to whole pixels, e.g. 3 px at density 3.0; the cast truncates any
            // fraction.
            int applyDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());
            Field dividerHeightField = numberPicker.getClass().getDeclaredField("mSelectionDividerHeight");
            dividerHeightField.setAccessible(true);
            dividerHeightField.set(numberPicker, Integer.valueOf(applyDimension));
        } catch (Throwable ignored) {
        }
    }

    public static void setupTransparentToolbar(Toolbar toolbar) {
        ViewUtils.changeToolbarIconColor(toolbar, -1);
        // The elevation is cleared below as well, so no shadow shows under the see-through
        // background.
        toolbar.setBackgroundColor(0);
        toolbar.setTitleTextColor(-1);
        ViewCompat.setElevation(toolbar, 0.0f);
    }

    public static void shakeView(View view) {
        shakeView(view, null);
    }

    /**
     * Splits off the sign, so -12.5 becomes prefix "-" and value 12.5, shown as "-¥12.50" when the
     * yuan switch is on.
     */
    public static void showMoney(TextView textView, double value) {
        showMoney(textView, Math.abs(value), value < 0.0d ? "-" : "");
    }

    public static void showView(View view) {
        if (view == null) {
            return;
        }
        // A view that is already visible keeps its state and gets no fade-in.
        if (view.getVisibility() == 0) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300L);
        if (view.getVisibility() != 0) {
            view.setVisibility(View.VISIBLE);
        }
        startViewAnimation(view, alphaAnimation);
    }

    public static void showViewByScale(View view) {
        animateScaleAlpha(view, 300L, true);
    }

    /**
     * With trimInteger, a non-zero whole value such as 5.0 returns "5", while zero still goes
     * through the formatter and gives "0.00". The "0.00" pattern sets two minimum fraction digits,
     * so a maximum of 2 turns 3.5 into "3.50". A smaller maximum also lowers that minimum, e.g. 1
     * gives "3.5". Rounding uses DecimalFormat's default half-even mode.
     */
    public static String formatNumber(double value, int maxFractionDigits, boolean trimInteger) {
        if (trimInteger && value != 0.0d) {
            long round = Math.round(value);
            if (value == round) {
                return round + "";
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setMaximumFractionDigits(maxFractionDigits);
        return decimalFormat.format(value);
    }

    /**
     * The listener set here replaces any listener the caller put on the animation, and GONE is
     * applied only when the animation ends. A null animation hides the view at once, and a view
     * that is not visible is left alone.
     */
    public static void goneView(final View view, Animation animation) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() != 0) {
            return;
        }
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            startViewAnimation(view, animation);
            return;
        }
        view.setVisibility(View.GONE);
    }

    public static void hideView(View view, boolean gone) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() != 0) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300L);
        // Visibility changes before the fade starts, so layout sees the new state at once; gone
        // chooses GONE over INVISIBLE.
        view.setVisibility(gone ? View.GONE : View.INVISIBLE);
        startViewAnimation(view, alphaAnimation);
    }

    /**
     * Plays the slide-down resource faster, in 120 ms with an accelerating curve. With gone it
     * hands off to goneView; otherwise a visible view becomes INVISIBLE, keeping its space, when
     * the slide ends.
     */
    public static void hideViewToBottomFast(final View view, boolean gone) {
        Animation loadAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_bottom_down);
        loadAnimation.setInterpolator(new AccelerateInterpolator());
        loadAnimation.setDuration(120L);
        if (gone) {
            goneView(view, loadAnimation);
            return;
        }
        if (view.getVisibility() != 0) {
            return;
        }
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        startViewAnimation(view, loadAnimation);
    }

    public static void rotateView(View view, int repeatCount, float degrees, long duration) {
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, degrees, 1, 0.5f, 1, 0.5f);
        // Fill-after keeps the end angle once the animation stops, and the linear interpolator
        // keeps the speed even; clearAnimation below stops any rotation already running.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(duration);
        rotateAnimation.setRepeatCount(repeatCount);
        rotateAnimation.setRepeatMode(1);
        view.clearAnimation();
        view.startAnimation(rotateAnimation);
    }

    /**
     * The default moves the view between -10 and 10 pixels along x, 150 ms per pass; a repeat
     * count of 2 gives three passes, 450 ms in all. An animation passed in by the caller is played
     * unchanged.
     */
    public static void shakeView(View view, TranslateAnimation translateAnimation) {
        if (translateAnimation == null) {
            TranslateAnimation defaultAnimation = new TranslateAnimation(-10.0f, 10.0f, 0.0f, 0.0f);
            defaultAnimation.setDuration(150L);
            defaultAnimation.setInterpolator(new AccelerateInterpolator());
            defaultAnimation.setRepeatMode(2);
            defaultAnimation.setRepeatCount(2);
            translateAnimation = defaultAnimation;
        }
        startViewAnimation(view, translateAnimation);
    }

    /**
     * Shared by the scale show and hide helpers. Alpha and scale run together from 0 to 1 when
     * showing and from 1 to 0 when hiding, both over the same duration. The set does not share an
     * interpolator, so each animation keeps its own. Returns early if the view is already in the
     * requested state.
     */
    private static void animateScaleAlpha(View view, long duration, boolean show) {
        if (show && view.getVisibility() == 0) {
            return;
        }
        if (!show && view.getVisibility() != 0) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(show ? 0.0f : 1.0f, show ? 1.0f : 0.0f);
        alphaAnimation.setDuration(duration);
        Animation animation = new ScaleAnimation(show ? 0.0f : 1.0f, show ? 1.0f : 0.0f, show ? 0.0f : 1.0f, show ? 1.0f : 0.0f, 1, 0.5f, 1, 0.5f);
        animation.setDuration(duration);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(animation);
        if (show) {
            if (view.getVisibility() != 0) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (view.getVisibility() == 0) {
            view.setVisibility(View.INVISIBLE);
        }
        startViewAnimation(view, animationSet);
    }

    public static void showMoney(TextView textView, double value, String prefix) {
        if (!TextUtils.isEmpty(prefix)) {
            textView.setText(prefix + getMoneyStr(value));
            return;
        }
        textView.setText(getMoneyStr(value));
    }

    public static void showViewByScale(View view, long duration) {
        animateScaleAlpha(view, duration, true);
    }

    /**
     * A null animation still makes the view visible, because startViewAnimation simply skips it.
     */
    public static void showView(View view, Animation animation) {
        if (view.getVisibility() == 0) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        startViewAnimation(view, animation);
    }

    /**
     * Clearing first cancels any running animation, so a quick show right after a hide plays only
     * the newest one.
     */
    private static void startViewAnimation(View view, Animation animation) {
        if (animation == null) {
            return;
        }
        view.clearAnimation();
        view.startAnimation(animation);
    }

    public static void showViewFromBottom(View view) {
        if (view == null) {
            return;
        }
        showView(view, AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_bottom_up));
    }

    public static void showViewFromBottomFast(View view) {
        if (view == null) {
            return;
        }
        Animation loadAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_bottom_up);
        loadAnimation.setInterpolator(new AccelerateInterpolator());
        loadAnimation.setDuration(120L);
        showView(view, loadAnimation);
    }

    public static Dialog buildConfirmDialog(final Context context, final ResultCallback<Boolean> resultCallback) {
        return buildConfirmDialog(context, null, resultCallback);
    }

    // The user confirms by typing back the random number shown in the dialog; tips, when given,
    // replaces the default text before it
    public static Dialog buildConfirmDialog(final Context context, final CharSequence tips, final ResultCallback<Boolean> resultCallback) {
        // nextInt(9999) returns 0 to 9998, so the code ranges from 1000 to 10998 and can have five
        // digits.
        final int nextInt = new Random().nextInt(9999) + 1000;
        return DialogHelper.INSTANCE.buildSimpleInputDialog(context, context.getString(R.string.system_auth_title), (tips != null ? tips : context.getString(R.string.system_auth_tips)) + " " + nextInt, null, null, (dialog, charSequence) -> {
            // The dialog closes before the input is checked. Empty input gives false without a
            // toast, while a wrong or unparsable number shows the wrong-input toast first. Each
            // path through this handler calls resultCallback exactly once.
            dialog.dismiss();
            if (TextUtils.isEmpty(charSequence)) {
                resultCallback.apply(false);
                return;
            } else {
                try {
                    // Integer.parseInt throws on non-digits or out-of-range input, and the catch
                    // treats that the same as a mismatch.
                    if (Integer.parseInt(charSequence.toString()) != nextInt) {
                        ToastUtils.getInstance().showToast(R.string.system_auth_input_wrong);
                        resultCallback.apply(false);
                        return;
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    ToastUtils.getInstance().showToast(R.string.system_auth_input_wrong);
                    resultCallback.apply(false);
                    return;
                }
            }
            resultCallback.apply(true);
        });
    }

    public static String getMoneyStr(double value) {
        // The minus is dropped here, so -8 and 8 both give "8.00"; callers such as showMoney and
        // formatMoneyInBase add it back.
        String formatNumber = formatNumber(value < 0.0d ? Math.abs(value) : value);
        if (UserSwitch.showRmb()) {
            return "¥" + formatNumber;
        }
        return formatNumber;
    }

    public static String twoNumber(int value) {
        // Negative values are left unpadded, e.g. -5 stays "-5", while 5 gives "05".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    /**
     * Styles each NumberPicker inside a spinner-mode DatePicker like setupNumberPicker.
     */
    public static void setupDatePicker(ViewGroup datePicker) {
        if (datePicker == null) {
            return;
        }
        // Recurses into child ViewGroups, so pickers nested at any depth are styled.
        for (int i = 0; i < datePicker.getChildCount(); i++) {
            View child = datePicker.getChildAt(i);
            if (child instanceof NumberPicker) {
                setupNumberPicker((NumberPicker) child);
            } else if (child instanceof ViewGroup) {
                setupDatePicker((ViewGroup) child);
            }
        }
    }

    /**
     * The sign of a currency code ("CNY" gives "¥", "USD" "$"); the code itself when unknown, and
     * "¥" for none.
     */
    public static String getMoneySign(String currency) {
        if (TextUtils.isEmpty(currency)) {
            return "¥";
        }
        try {
            // Currency.getInstance throws IllegalArgumentException for unrecognised codes, and the
            // symbol is looked up for the China locale.
            return java.util.Currency.getInstance(currency).getSymbol(java.util.Locale.CHINA);
        } catch (Exception e) {
            return currency;
        }
    }

    /**
     * Sign first, then the number; a negative value keeps its "-" before the sign.
     */
    public static String formatMoney(double value, String sign) {
        // e.g. -3.5 with sign "$" gives "-$3.50"; a null sign is left out.
        return (value < 0 ? "-" : "") + (sign == null ? "" : sign) + formatNumber(Math.abs(value));
    }

    public static String formatMoneyWithCurrencySymbol(double value, String currency) {
        return formatMoney(value, getMoneySign(currency));
    }

    /**
     * An amount in the base currency, with its "-" kept.
     */
    public static String formatMoneyInBase(double value) {
        // getMoneyStr drops the minus, so it is added back here: -8 gives "-¥8.00" with the yuan
        // switch on and "-8.00" otherwise.
        return (value < 0 ? "-" : "") + getMoneyStr(value);
    }

    /**
     * Never adds the yuan sign, and unlike getMoneyStr keeps the value's own minus, e.g. -2 gives
     * "-2.00".
     */
    public static String getMoneyStrForCommon(double value) {
        return formatNumber(value);
    }
}
