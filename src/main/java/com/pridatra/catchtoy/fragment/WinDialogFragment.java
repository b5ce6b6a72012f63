/*
 * A win dialog that shows the image of a won item and waits for the user to tap it. newInstance
 * packs a parcelable LotteryInfo.DataBean into the arguments, and onViewCreated loads its first
 * image into the win_bg view with Glide. Tapping that view dismisses the dialog and then calls
 * OnWinConfirmListener.onConfirm, if a listener was set.
 */
package com.pridatra.catchtoy.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.LotteryInfo;

public class WinDialogFragment extends DialogFragment implements View.OnClickListener {

    @Bind(R.id.win_bg)
    ImageView mWinIcon;

    /**
     * Optional; when null, a tap only dismisses the dialog.
     */
    private WinDialogFragment.OnWinConfirmListener mListener;

    public WinDialogFragment() {
    }

    /**
     * The "item_info" key must match the one read in onViewCreated.
     */
    public static WinDialogFragment newInstance(LotteryInfo.DataBean info) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("item_info", info);
        WinDialogFragment winDialog = new WinDialogFragment();
        winDialog.setArguments(bundle);

        return winDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_win, container);
        ButterKnife.bind(this, v);

        // Back presses and outside taps do not close the dialog, so tapping the image is the way
        // to dismiss it.
        setCancelable(false);
        // A transparent window background lets only the layout itself show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    public void setListener(WinDialogFragment.OnWinConfirmListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        LotteryInfo.DataBean info = bundle.getParcelable("item_info");
        // When no info was passed, no image is loaded, but the tap still dismisses the dialog.
        if (info != null) {
            Glide.with(getActivity()).load(info.getImage1()).into(mWinIcon);
        }
        mWinIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.win_bg:
                // Dismissing while allowing state loss avoids failing if the state was already
                // saved; the listener runs afterwards.
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.onConfirm();
                }
                break;
        }
    }

    /**
     * Implemented by the caller to react after the user acknowledges the win.
     */
    public interface OnWinConfirmListener {
        void onConfirm();
    }
}
