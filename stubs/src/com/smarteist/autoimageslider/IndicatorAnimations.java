// Stand-in for AutoImageSlider's IndicatorAnimations: the indicator animation the app picks (kept by SliderView).
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    THIN_WORM
}
