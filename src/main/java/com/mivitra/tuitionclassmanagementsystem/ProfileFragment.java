/*
 * Provides a fragment whose view is the user-account layout, inflated without a parent and
 * returned as is.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ProfileFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null root, the inflater does not resolve the layout's root layout parameters
        // against container; the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.activity_user_account, null);

        return v;
    }
}
