/*
 * A toggle button with blank labels whose background turns to 0 degrees when checked and to 180
 * when unchecked, animating with a half-second bounce each time the checked state changes. It
 * registers itself as its own click and checked-change listener. The overridden setters only store
 * the caller's listeners in fields, so the caller is told first and the rotation still runs
 * afterwards.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatToggleButton;

import widgetresources.Drawables;

/**
 * Displays a ExpandToggleButton button on the Ui
 */
public class ExpandToggleButton extends AppCompatToggleButton implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    CompoundButton.OnCheckedChangeListener checkedListener;
    View.OnClickListener clickListener;

    public ExpandToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundResource(Drawables.EXPAND_TOGGLE_BACKGROUND);

        // These go to super because the overrides below only store a field; routing through them
        // would leave the widget unregistered and stop the rotation.
        super.setOnClickListener(this);
        super.setOnCheckedChangeListener(this);

        setTextOn("");
        setTextOff("");

        // Sets the unchecked starting angle without animation, while a button already checked
        // after construction keeps rotation 0.
        if (!isChecked()) {
            setRotation(180);
        }
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    private AnimatorSet createRotationAnimator(boolean in) {
        AnimatorSet set = new AnimatorSet();
        // Starts from the current angle rather than a fixed one, so a change during a running
        // animation carries on from mid-turn; e.g. unchecking at 0 runs 0 to 180 over 500 ms.
        set.play(ObjectAnimator.ofFloat(this, "rotation", getRotation(), in ? 0 : 180));
        set.setDuration(500);
        set.setInterpolator(new BounceInterpolator());
        return set;
    }

    /**
     * Posting defers the isChecked read until the queued run, so the target angle matches the
     * state at that moment.
     */
    private void animateRotation() {
        post(new Runnable() {
            @Override
            public void run() {
                createRotationAnimator(isChecked()).start();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The caller's listener is told before the animation is queued; with no listener set, only
        // the rotation happens.
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(buttonView, isChecked);
        }

        animateRotation();
    }

    @Override
    public void onClick(View v) {
        // Clicking a compound button toggles it, which reaches onCheckedChanged; this method only
        // forwards the click.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
