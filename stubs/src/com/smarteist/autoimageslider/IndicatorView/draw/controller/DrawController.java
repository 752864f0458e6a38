// Stand-in for AutoImageSlider's DrawController: holds the listener type for taps on the page indicator.
package com.smarteist.autoimageslider.IndicatorView.draw.controller;

public class DrawController {
    public interface ClickListener {
        void onIndicatorClicked(int position);
    }
}
