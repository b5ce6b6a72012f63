/*
 * Shows a promotional image in a dialog built from an ActivityInfo passed in through arguments.
 * newInstance stores the info in a Bundle, onViewCreated reads it back and loads its image with
 * Glide, and onClick either opens the promotion through ActivityNavigator or just closes the
 * dialog.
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
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.ActivityInfo;
import com.pridatra.catchtoy.util.ActivityNavigator;

public class ActivityDialogFragment extends DialogFragment implements View.OnClickListener {

    @Bind(R.id.activity_img)
    ImageView mActivityImg;
    @Bind(R.id.close_activity)
    ImageView mCloseActivity;

    private ActivityInfo activityInfo;

    /**
     * Use this factory rather than the constructor: onViewCreated expects the "info" parcelable in
     * the arguments.
     */
    public static ActivityDialogFragment newInstance(ActivityInfo activityInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("info", activityInfo);
        ActivityDialogFragment dialogFragment = new ActivityDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_activity, container);
        ButterKnife.bind(this, v);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside or pressing back does not dismiss; only the two views handled in
        // onClick close it.
        setCancelable(false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activityInfo = getArguments().getParcelable("info");
        Glide.with(getActivity()).load(activityInfo.getImage()).into(mActivityImg);
        mActivityImg.setOnClickListener(this);
        mCloseActivity.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_img:
                ActivityNavigator.navigate(((BaseActivity) getActivity()), activityInfo);
                // dismissAllowingStateLoss avoids an IllegalStateException if the host has already
                // saved its state, for example after the navigation just started.
                dismissAllowingStateLoss();
                break;
            case R.id.close_activity:
                dismissAllowingStateLoss();
                break;
        }
    }
}
