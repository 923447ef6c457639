// Stand-in for the ripple library's RippleAnimationListener (com.andexert.library), told when a tap's ripple is over.
package com.andexert.library;

public interface RippleAnimationListener {

    void onRippleAnimationEnd();
}
