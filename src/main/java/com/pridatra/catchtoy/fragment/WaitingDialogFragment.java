/*
 * A dialog that only shows the dialog_waiting layout, with no arguments, state or callbacks.
 */
package com.pridatra.catchtoy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.catchtoy.R;

public class WaitingDialogFragment extends DialogFragment {

    /**
     * Fragments are recreated by the framework through a public no-argument constructor.
     */
    public WaitingDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The two-argument inflate attaches the view to container when container is not null.
        return inflater.inflate(R.layout.dialog_waiting, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
