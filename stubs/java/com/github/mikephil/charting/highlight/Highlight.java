// Stand-in for MPAndroidChart 2.1's Highlight: the type of a selected value; the app only passes null to clear it.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
