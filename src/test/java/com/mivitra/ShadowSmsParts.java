package com.mivitra;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;

/** The phone's SMS service, which Robolectric lacks for divideMessage: a short text stays one part (all tests). */
@Implements(SmsManager.class)
public class ShadowSmsParts extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        return new ArrayList<>(Collections.singletonList(text));
    }
}
