// Stand-in for the ripple library's RippleView (com.andexert.library) that lollipin's keyboard buttons wrap: no ripple is drawn, a tap only tells the listener that the ripple is over.
package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    private RippleAnimationListener mRippleAnimationListener = null;

    private final Runnable mAnimationEnd = new Runnable() {
        @Override
        public void run() {
            if (mRippleAnimationListener != null)
                mRippleAnimationListener.onRippleAnimationEnd();
        }
    };

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        mRippleAnimationListener = listener;
    }

    /**
     * Takes the whole gesture and ends it as a click when the finger is lifted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP)
            performClick();
        return true;
    }

    /**
     * The end is posted, not called: the button around this view posts its own click on the same
     * touch-up first, and the keyboard must see the key before it is told the ripple is over.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The listener is told at once, on the next pass of the loop. The library first plays the
        // ripple animation.
        post(mAnimationEnd);
        return handled;
    }
}
