/*
 * Shows a two-button confirmation dialog inflated from dialog_post_toy_confirm. A caller creates
 * it with newInstance, sets an OnConfirmListener and shows it. Confirm only calls the listener and
 * leaves the dialog open. The listener sits in a plain field, not in arguments, so after the
 * system recreates the fragment it is null until setListener runs again.
 */
package com.pridatra.catchtoy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.catchtoy.R;

/**
 * Asks the user to confirm the shipping request. Confirm tells the listener, which closes the
 * dialog once the request succeeds; cancel closes it.
 */
public class PostToyConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    private OnConfirmListener mListener;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public PostToyConfirmDialogFragment() {
    }

    public static PostToyConfirmDialogFragment newInstance() {
        return new PostToyConfirmDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_post_toy_confirm, container);
        v.findViewById(R.id.post_toy_confirm).setOnClickListener(this);
        v.findViewById(R.id.post_toy_cancel).setOnClickListener(this);
        return v;
    }

    public void setListener(OnConfirmListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_toy_confirm:
                // With no listener set, confirm does nothing and the dialog stays open.
                if (mListener != null) {
                    mListener.onConfirm();
                }
                break;
            case R.id.post_toy_cancel:
                // The state-loss variant avoids an IllegalStateException when the tap arrives
                // after the activity has saved its state.
                dismissAllowingStateLoss();
                break;
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
