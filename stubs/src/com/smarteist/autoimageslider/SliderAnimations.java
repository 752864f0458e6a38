// Stand-in for AutoImageSlider's SliderAnimations: the page transformation the app picks (kept by SliderView).
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
