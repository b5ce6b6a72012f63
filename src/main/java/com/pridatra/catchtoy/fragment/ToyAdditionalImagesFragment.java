/*
 * Shows a vertical list of image strings handed in through the arguments bundle and reports a
 * pull-down at the top of that list to a PullDownCallback. newInstance stores the list,
 * onCreateView inflates the layout and binds the RecyclerView, and onViewCreated reads the list
 * back and wires the list. The touch listener and the scroll listener share the mPullDown flag:
 * touches write it, and the scroll listener reads it when scrolling stops. With no listener set, a
 * pull-down is ignored.
 */
package com.pridatra.catchtoy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseFragment;
import com.pridatra.catchtoy.callback.PullDownCallback;
import com.pridatra.catchtoy.widget.ToyImagesAdapter;

import java.util.ArrayList;

/**
 * Scrollable list of toy images shown as an extra info page; a pull-down at the top of the list
 * notifies the listener through onPulledDownAtTop.
 */
public class ToyAdditionalImagesFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the image list and onViewCreated reads it back.
     */
    private static final String ARG_IMAGES = "images";

    @Bind(R.id.image_recycler_view)
    RecyclerView mImageRecyclerView;

    private PullDownCallback mListener;
    private LinearLayoutManager mLayoutManager;

    /**
     * Y of the last ACTION_DOWN and ACTION_UP seen on the list; screen Y grows downward, so up
     * minus down is positive for a downward drag.
     */
    private float mDownY;
    private float mUpY;

    private boolean mPullDown;

    /**
     * The arguments bundle is sized for one entry, the image list.
     */
    public static ToyAdditionalImagesFragment newInstance(ArrayList<String> images) {
        ToyAdditionalImagesFragment fragment = new ToyAdditionalImagesFragment();
        Bundle args = new Bundle(1);
        args.putStringArrayList(ARG_IMAGES, images);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_additional_info_images, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    public void setListener(PullDownCallback listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        Bundle args = getArguments();
        ArrayList<String> images = args.getStringArrayList(ARG_IMAGES);

        mLayoutManager = new LinearLayoutManager(getContext());
        mImageRecyclerView.setLayoutManager(mLayoutManager);
        // Fires onPulledDownAtTop only once the list has come to rest at its very top after a downward
        // drag, so a fling that merely passes the top does nothing.
        mImageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Returns -1 when no item is fully visible, for example on an empty list, so
                // position <= 0 accepts both an empty list and a fully shown first item.
                int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (mPullDown && position <= 0 && newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1) && mListener != null) {
                    mListener.onPulledDownAtTop();
                }
            }
        });
        mImageRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        mUpY = event.getY();
                        break;
                }

                // Recomputed on every touch event from the last stored down and up values; for
                // example, a down at y=100 and an up at y=300 give 200 > 0, so the flag becomes
                // true.
                mPullDown = mUpY - mDownY > 0;

                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // as usual.
                return false;
            }
        });
        mImageRecyclerView.setAdapter(new ToyImagesAdapter(images));
    }
}
