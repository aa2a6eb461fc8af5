// Stand-in for MPAndroidChart's YAxis (2.2-style API), written for this project: a value axis
// beside the bars; the stand-in chart draws a line for it when it is enabled.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
