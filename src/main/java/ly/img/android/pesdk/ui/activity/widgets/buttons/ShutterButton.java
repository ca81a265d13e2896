/*
 * An image button whose background is a frame animation, restarted on each handled click after any
 * caller-supplied click listener has run.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import widgetresources.Drawables;

/**
 * Displays a shutter button on the Ui
 */
public class ShutterButton extends AppCompatImageButton implements View.OnClickListener {

    final AnimationDrawable animation;
    View.OnClickListener clickListener;

    public ShutterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShutterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(Drawables.SHUTTER_BACKGROUND);
        // The cast holds only while the background resource is an AnimationDrawable; any other
        // drawable makes construction throw ClassCastException.
        animation = (AnimationDrawable) getBackground();
    }

    /**
     * Posted to the view's queue, so stop and start run after the click returns; stopping a
     * running animation first makes start begin again from the first frame.
     */
    private void restartAnimation() {
        post(new Runnable() {
            @Override
            public void run() {
                if (animation.isRunning()) {
                    animation.stop();
                }
                animation.start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        restartAnimation();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The button registers itself with the view only here, so clicks reach onClick and restart
        // the animation only after this has been called once; passing null still registers it and
        // keeps the animation.
        super.setOnClickListener(this);
        clickListener = listener;
    }
}
