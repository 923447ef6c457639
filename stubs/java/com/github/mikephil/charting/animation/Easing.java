// Stand-in for MPAndroidChart 2.1's Easing: only the easing option the app passes to animateXY.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        /**
         * Only one option here; the library's enum has many more.
         */
        EaseInOutCirc
    }
}
