/*
 * Supplies a support-library fragment whose view callback returns null, so it adds no view of its
 * own to the hosting layout.
 */
package com.lanridex.example.netease;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ContentFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return null;

    }
}
