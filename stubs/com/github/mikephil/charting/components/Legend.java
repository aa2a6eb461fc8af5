// Stand-in for MPAndroidChart's Legend (2.2-style API), written for this project. The stand-in
// chart draws no legend; the callers switch it off.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
