/*
 * Shows the outcome of a game round in a non-cancelable dialog whose look depends on a result type
 * passed in with the room info through arguments. For a win or a fail it starts a countdown on the
 * retry button; when it ends, the game is cancelled on the server and the dialog closes. Error and
 * busy types hide retry and show only an OK button. onClick forwards retry to the ResultListener,
 * cancels the game on the server for the cancel button, and always stops the timer and dismisses.
 */
package com.pridatra.catchtoy.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.RoomInfo;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.network.ServerApi;

/**
 * Catch toy result
 */


public class CatchResultDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Result types read from the "type" argument; any other value leaves the layout as inflated
     * and attaches no click listeners.
     */
    public static final int TYPE_WIN = 1;
    public static final int TYPE_FAIL = 2;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_MACHINE_BUSY = 4;

    @Bind(R.id.retry)
    Button mRetry;
    @Bind(R.id.cancel)
    Button mCancel;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.result)
    RelativeLayout mResultLayout;
    @Bind(R.id.win_bg)
    ImageView mWin;

    /**
     * Optional; retry clicks do nothing beyond closing the dialog when it is null.
     */
    private ResultListener resultListener;

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * listener event
     */
    public interface ResultListener {

        void onRetry();

        void onCancel();
    }

    private int resultType;//result type, eg,win,fail
    private RoomInfo roomInfo;//this room info

    /**
     * Created in onViewCreated and started only for TYPE_WIN and TYPE_FAIL; onClick cancels it on
     * every click.
     */
    private CountDownTimer countDownTimer;

    /**
     * create new instance
     */
    public static CatchResultDialogFragment newInstance(int type, RoomInfo info){
        // Both arguments are needed later: onViewCreated reads "type" and dereferences "room_info"
        // without a null check.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putParcelable("room_info", info);
        CatchResultDialogFragment fragment = new CatchResultDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_result, container);
        ButterKnife.bind(this, v);
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        resultType = getArguments().getInt("type");
        roomInfo = getArguments().getParcelable("room_info");
        // wait_user is a string of seconds turned into milliseconds, ticking every 100 ms; e.g.
        // "10" gives 10000 ms, and integer division makes the label read 9 at 9950 ms left.
        // Integer.valueOf throws NumberFormatException if the string is not a whole number.
        countDownTimer = new CountDownTimer(Integer.valueOf(roomInfo.getGameInfo()
                .getWait_user()) * 1000, 100) {
            @Override
            public void onTick(long l) {
                // The timer is not tied to the host's lifecycle, so each tick stops it once the
                // activity is gone or finishing instead of touching dead views.
                if (getActivity()== null || getActivity().isFinishing() || ((BaseActivity)getActivity
                        ()).isDestroyed()) {
                    countDownTimer.cancel();
                } else {
                    String retry = getString(R.string.retry) + "(" + l / 1000 + ")";
                    mRetry.setText(Html.fromHtml(retry));
                }

            }

            @Override
            public void onFinish() {
                // When time runs out the game is cancelled on the server; both callbacks are
                // empty, so the dialog closes whatever the outcome.
                ServerApi.cancelGame(roomInfo.getRoomInfo().getId(), new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String data) {

                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
                dismissAllowingStateLoss();
            }
        };

        switch (resultType) {
            case TYPE_WIN:
                mTitle.setText(getString(R.string.win));
                mTitle.setTextColor(Color.WHITE);
                mResultLayout.setBackground(getResources().getDrawable(R.drawable
                        .dialog_result_win_background_shape));
                mWin.setImageDrawable(getResources().getDrawable(R.mipmap.win));
                mWin.setVisibility(View.VISIBLE);

                mRetry.setOnClickListener(this);
                mCancel.setOnClickListener(this);
                countDownTimer.start();

                break;
            case TYPE_FAIL:
                mTitle.setText(getString(R.string.fail));
                mTitle.setTextColor(getResources().getColor(R.color.fail_text_color));
                mResultLayout.setBackground(getResources().getDrawable(R.drawable
                        .dialog_result_fail_background_shape));
                mWin.setImageDrawable(getResources().getDrawable(R.mipmap.fail_bg));
                mWin.setVisibility(View.VISIBLE);

                mRetry.setOnClickListener(this);
                mCancel.setOnClickListener(this);
                countDownTimer.start();

                break;
            // No countdown starts for this type or the busy one, so the dialog stays until the
            // button is pressed; that button still has id cancel, so onClick also calls
            // cancelGame.
            case TYPE_ERROR:
                mTitle.setText(getString(R.string.error));
                mRetry.setVisibility(View.GONE);
                mWin.setVisibility(View.GONE);

                mCancel.setText(getString(R.string.error_ok));
                mCancel.setOnClickListener(this);
                break;
            case TYPE_MACHINE_BUSY:
                mTitle.setText(getString(R.string.machine_busy));
                mRetry.setVisibility(View.GONE);
                mWin.setVisibility(View.GONE);

                mCancel.setText(getString(R.string.error_ok));
                mCancel.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry:
                if (resultListener != null) {
                    resultListener.onRetry();
                }
                break;
            case R.id.cancel:
                // Tells the server the game is cancelled; the dialog does not wait for the
                // response.
                ServerApi.cancelGame(roomInfo.getRoomInfo().getId(), new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String data) {

                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
                break;
        }
        // Runs for both buttons after the switch, so after a retry the countdown can no longer
        // reach onFinish and cancel the game later.
        countDownTimer.cancel();
        dismissAllowingStateLoss();
    }
}
