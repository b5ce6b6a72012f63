/*
 * Runs one claw game: it plays the machine's live camera stream, shows the room's members and
 * queue, and drives the game over the WebSocket. onResume joins the socket room and, when the
 * screen was opened to play, joins the queue. A queue reply at index 0 sends gameInit, and the
 * server's gameInitOK fills activeOrder with the OrderInfo that every later control pack is built
 * from. Direction buttons send debounced gameControl packs through controlHandler, and GO or the
 * countdown's end sends the grab once. prizeYes, prizeNo, gameError and gameInitError reset the
 * screen and show a result dialog. The room stat held in roomInfo drives the play button; userList
 * messages replace it and local resets write a "not queued" stat.
 */
package com.pridatra.catchtoy.activity;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.CatchResult;
import com.pridatra.catchtoy.bean.ControlPack;
import com.pridatra.catchtoy.bean.GameResponseInfo;
import com.pridatra.catchtoy.bean.HeadPack;
import com.pridatra.catchtoy.bean.OrderInfo;
import com.pridatra.catchtoy.bean.QueueInfo;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.RoomArrInfo;
import com.pridatra.catchtoy.bean.RoomInfo;
import com.pridatra.catchtoy.bean.UserInfo;
import com.pridatra.catchtoy.bean.WsPack;
import com.pridatra.catchtoy.callback.PullDownCallback;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.fragment.CatchResultDialogFragment;
import com.pridatra.catchtoy.fragment.PlayerShowDialogFragment;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.fragment.ToyAdditionalImagesFragment;
import com.pridatra.catchtoy.fragment.ToyAdditionalWinnerRecordFragment;
import com.pridatra.catchtoy.fragment.WaitingDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.umeng.UmengUtil;
import com.pridatra.catchtoy.util.ActivityNavigator;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.widget.CircleImageView;
import com.pridatra.catchtoy.widget.TabPagerAdapter;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game session at a claw machine of an ordinary room: the room's copy of MatchPlayActivity
 * (same activity_play layout), paid with the room's coin price from the user's balance.
 */
public class PlayActivity extends BaseActivity
        implements View.OnClickListener, PullDownCallback, QueueDialogFragment.QueueCallback,
        WSManager.DataCallback, CatchResultDialogFragment.ResultListener, SessionManager.SessionListener {
    private static final String TAG = PlayActivity.class.getSimpleName();

    /**
     * Values of the "control" field in a gameControl pack. "stop" is sent when a direction button
     * is released.
     */
    private static final String MOVE_UP = "up";
    private static final String MOVE_DOWN = "down";
    private static final String MOVE_LEFT = "left";
    private static final String MOVE_RIGHT = "right";
    private static final String MOVE_STOP = "stop";
    /**
     * Socket actions handled in handleGameMessage, each only when the room and user ids match this
     * player.
     */
    private static final String ACTION_GAME_INIT_OK = "gameInitOK";
    private static final String ACTION_GAME_INIT_ERROR = "gameInitError";
    private static final String ACTION_PRIZE_YES = "prizeYes";
    private static final String ACTION_PRIZE_NO = "prizeNo";
    private static final String ACTION_GAME_ERROR = "gameError";
    /**
     * Key of the GO sound in soundIds; the other keys are 11 for control, 13 for win and 14 for
     * lose.
     */
    private static final int SOUND_GO_ID = 12;
    /**
     * How the room was entered: 1 watching (toy list or machine row), 2 queue turn dialog,
     * 3 start from the machine list, 4 subscribe turn. 2, 3 and 4 join the queue once.
     */
    public static final int FROM_LIST = 1;
    /**
     * Extras key for the entry mode. Only FROM_LIST is compared, so any other value makes the
     * first onResume join the queue.
     */
    public static final String FROM_KEY = "from";
    /**
     * Key of the room in the intent extras and also in AppPrefs, where loadRoomInfo reads it back
     * after recreation.
     */
    public static final String ROOM_INFO_KEY = "room_info";
    /**
     * Minimum gap between two accepted direction commands. Presses at 0 ms and 200 ms send one
     * command; a press at 400 ms sends a second.
     */
    private static final int CONTROL_DEBOUNCE_MS = 350;
    /**
     * Camera positions from the room data. Only these three allow direction input, and "right"
     * swaps the axes.
     */
    private static final String LOCATION_FRONT = "front";
    private static final String LOCATION_TOP = "top";
    private static final String LOCATION_RIGHT = "right";

    /**
     * Entry mode. It is set to FROM_LIST after the first automatic queue join, so later resumes do
     * not join again.
     */
    private int from;
    private SoundPool soundPool;
    ImageButton mBackButton;
    RelativeLayout mPlayerViewContainer;
    LinearLayout mPlaying;
    RelativeLayout mAdditionalInfo;
    TabLayout mTabs;
    ViewPager mAdditionalViewPager;
    ImageView mPlayButton;
    ImageView mGoButton;
    RelativeLayout mWaiting;
    NestedScrollView mScrollView;
    RelativeLayout mPlayerMaskLayout;
    TextView mPlayingContent;
    TXCloudVideoView mVideoView;
    ImageView mLeftButton;
    ImageView mRightButton;
    ImageView mUpButton;
    ImageView mDownButton;
    ImageView mChangeButton;
    RelativeLayout mLoading;
    CircleImageView mPlayingMemberIcon;
    TextView mPlayingMemberNickName;
    RelativeLayout mPlayingLayout;
    TextView mPlayCounter;
    TextView mQueueInfo;
    RelativeLayout mMoneyInfoLayout;
    TextView mPrice;
    TextView mBalance;
    ImageView mToCharge;
    TextView mMemberCount;
    CircleImageView mMember1;
    CircleImageView mMember2;
    CircleImageView mMember3;

    /**
     * Tabs below the video; both report pull-downs at their top to onPulledDownAtTop.
     */
    private ToyAdditionalImagesFragment imagesFragment;
    private ToyAdditionalWinnerRecordFragment winnerRecordFragment;
    TXLivePlayer livePlayer;
    /**
     * Set by the first 3005 play event, so only that event changes the camera by itself; the
     * change button still works afterwards.
     */
    private boolean cameraSwitched;
    /**
     * Camera being played. It starts at index 0 and moves on with switchCamera.
     */
    private RoomInfo.MachineInfoBean.CameraBean currentCamera;
    private CountDownTimer counterTimer;
    private RoomInfo roomInfo;
    private WaitingDialogFragment waitingDialog;
    /**
     * A QueueInfo while waiting in line, an OrderInfo (device code and game token) after gameInitOK.
     */
    private Object activeOrder;
    /**
     * Whether a direction button is held. controlHandler drops queued messages while it is false.
     */
    private boolean controlHeld = true;
    private int cameraIndex = 0;
    /**
     * Time in ms of the last direction command that passed the debounce.
     */
    private long lastControlTime;
    private RoomArrInfo roomArrInfo = null;
    /**
     * Set by any game message; while it is false, the 3 s timer may close the waiting dialog.
     */
    private boolean gameReady = false;
    private MediaPlayer bgmPlayer = null;
    /**
     * Set when the grab is sent and cleared only when a new queue request returns index 0. While
     * it is true, directions, stop and grab are not sent.
     */
    private boolean playing;
    /**
     * Maps the fixed keys 11 to 14 to the ids SoundPool.load returned.
     */
    private HashMap<Integer, Integer> soundIds = new HashMap<>();

    /**
     * Turns a direction button id into one gameControl command, remapped for the right-side
     * camera; nothing is sent after the grab or inside the debounce window.
     */
    private Handler controlHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Also drops a press that was released before the handler ran, and any input after the
            // grab.
            if (!controlHeld || playing) {
                return true;
            }
            if (!isControlAllowed()) {
                DebugLog.logError(TAG, "ControlDelay ignored!!!!!!");
                return true;
            }
            // The control sound plays once the debounce has passed, even when the camera check
            // below then sends nothing.
            playSound(soundIds.get(11));
            String location = currentCamera.getLocation();
            boolean side = LOCATION_RIGHT.equals(location);
            // A camera with any other location sends no command.
            if (!side && !LOCATION_FRONT.equals(location) && !LOCATION_TOP.equals(location)) {
                return true;
            }
            // For the side camera the axes turn a quarter: left sends down, right sends up, up
            // sends left and down sends right. For front and top each button sends its own
            // direction.
            String move = null;
            switch (message.what) {
                case R.id.control_left:
                    move = side ? MOVE_DOWN : MOVE_LEFT;
                    break;
                case R.id.control_right:
                    move = side ? MOVE_UP : MOVE_RIGHT;
                    break;
                case R.id.control_up:
                    move = side ? MOVE_LEFT : MOVE_UP;
                    break;
                case R.id.control_down:
                    move = side ? MOVE_RIGHT : MOVE_DOWN;
                    break;
            }
            if (move != null) {
                // buildControlPack needs activeOrder to hold the OrderInfo from gameInitOK, so
                // input only makes sense once the game has started.
                WSManager.getInstance().send(new Gson().toJson(buildControlPack(move)));
                DebugLog.logInfo(TAG, move);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // Views must exist before loadRoomInfo sizes them and fills in the price and balance.
        findViews();
        loadRoomInfo(savedInstanceState);
        setupButtons();
        initSoundPool();
        // Draws the play button from the room stat that came with the room.
        refreshQueueState();
        SessionManager.getInstance().addListener(this);
    }

    private void findViews() {
        mBackButton = (ImageButton) findViewById(R.id.back_button);
        mPlayerViewContainer = (RelativeLayout) findViewById(R.id.player);
        mPlaying = (LinearLayout) findViewById(R.id.playing);
        mAdditionalInfo = (RelativeLayout) findViewById(R.id.additional_info);
        mTabs = (TabLayout) findViewById(R.id.tabs);
        mAdditionalViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPlayButton = (ImageView) findViewById(R.id.to_play);
        mGoButton = (ImageView) findViewById(R.id.go);
        mWaiting = (RelativeLayout) findViewById(R.id.waiting);
        mScrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        mPlayerMaskLayout = (RelativeLayout) findViewById(R.id.player_mask_layout);
        mPlayingContent = (TextView) findViewById(R.id.playing_content);
        mVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        mLeftButton = (ImageView) findViewById(R.id.control_left);
        mRightButton = (ImageView) findViewById(R.id.control_right);
        mUpButton = (ImageView) findViewById(R.id.control_up);
        mDownButton = (ImageView) findViewById(R.id.control_down);
        mChangeButton = (ImageView) findViewById(R.id.change_cam);
        mLoading = (RelativeLayout) findViewById(R.id.loading);
        mPlayingMemberIcon = (CircleImageView) findViewById(R.id.playing_member);
        mPlayingMemberNickName = (TextView) findViewById(R.id.playing_member_nick_name);
        mPlayingLayout = (RelativeLayout) findViewById(R.id.playing_member_layout);
        mPlayCounter = (TextView) findViewById(R.id.counter);
        mQueueInfo = (TextView) findViewById(R.id.queue_info);
        mMoneyInfoLayout = (RelativeLayout) findViewById(R.id.money_info);
        mPrice = (TextView) findViewById(R.id.price);
        mBalance = (TextView) findViewById(R.id.balance);
        mToCharge = (ImageView) findViewById(R.id.to_charge);
        mMemberCount = (TextView) findViewById(R.id.member_count);
        mMember1 = (CircleImageView) findViewById(R.id.room_member_1);
        mMember2 = (CircleImageView) findViewById(R.id.room_member_2);
        mMember3 = (CircleImageView) findViewById(R.id.room_member_3);
    }

    /**
     * Registers for socket callbacks and announces this user in the room "room:<roomId>".
     */
    private void joinRoom() {
        // The callback is registered before the pack is sent, so the room's replies reach onData.
        WSManager.getInstance().addCallback(this);
        WsPack wsPack = new WsPack();
        wsPack.setAction("appClientRoom");
        wsPack.setFrom("androidClient");
        wsPack.setTo("appServer");
        wsPack.setSendAt(System.currentTimeMillis());
        wsPack.setSignType("md5");
        wsPack.setSign("");
        WsPack.DataBean dataBean = new WsPack.DataBean();
        // Needs a logged-in user; the id, avatar and nickname come from the session.
        dataBean.setUserId(SessionManager.getInstance().getUserInfo().id);
        dataBean.setAvatar(SessionManager.getInstance().getUserInfo().avatar);
        // For example, room id "15" gives room code "room:15".
        dataBean.setRoomCode("room:" + roomInfo.getRoomInfo().getId());
        dataBean.setNickname(SessionManager.getInstance().getUserInfo().nickname);
        wsPack.setData(dataBean);
        wsPack.setCode(0);
        wsPack.setInfo("");
        WSManager.getInstance().send(new Gson().toJson(wsPack));
    }

    /**
     * Plays one of three background tracks at random when the music switch is on.
     */
    private void playBgm() {
        try {
            if (AppPrefs.getInstance().isGameMusicOn()) {
                // playBgm runs on every resume, so the earlier player is released to keep two
                // tracks from playing at once.
                if (bgmPlayer != null) {
                    bgmPlayer.release();
                    bgmPlayer = null;
                }
                int[] sounds = {R.raw.bg, R.raw.bg1, R.raw.bg2};
                // Picks one of the three tracks at random, index 0 to 2.
                bgmPlayer = MediaPlayer.create(getApplicationContext(), sounds[new Random().nextInt(sounds.length)]);
                bgmPlayer.setLooping(true);
                bgmPlayer.setVolume(0.5f, 0.5f);
                bgmPlayer.start();
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getMessage());
        }
    }

    private void initSoundPool() {
        try {
            // SoundPool.Builder exists from API 21. Older devices use the deprecated constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(10);
                AudioAttributes.Builder attributes = new AudioAttributes.Builder();
                attributes.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                builder.setAudioAttributes(attributes.build());
                soundPool = builder.build();
            } else {
                soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            }
            // Loading is asynchronous; the returned ids are kept under keys 11 to 14 for
            // playSound.
            soundIds.put(11, soundPool.load(this, R.raw.control, 1));
            soundIds.put(SOUND_GO_ID, soundPool.load(this, R.raw.go, 1));
            soundIds.put(13, soundPool.load(this, R.raw.win, 1));
            soundIds.put(14, soundPool.load(this, R.raw.lose, 1));
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getMessage());
        }
    }

    /**
     * A fresh start reads the extras and mirrors the room into AppPrefs; a recreated activity
     * reads it back from there.
     */
    private void loadRoomInfo(Bundle savedInstanceState) {
        // A null bundle means a fresh start with the intent extras; otherwise the activity is
        // being recreated.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            from = extras.getInt(FROM_KEY);
            roomInfo = extras.getParcelable(ROOM_INFO_KEY);
            // Kept so that a recreated activity can rebuild roomInfo without the parcel.
            AppPrefs.getInstance().putString(ROOM_INFO_KEY, roomInfo.toJson());
        } else {
            // A recreated activity is treated as watching, so resuming it does not join the queue
            // a second time.
            from = FROM_LIST;
            roomInfo = new Gson().fromJson(AppPrefs.getInstance().getString(ROOM_INFO_KEY), RoomInfo.class);
        }
        // The room must list at least one camera; the first one is played.
        currentCamera = roomInfo.getMachineInfo().getCamera().get(cameraIndex);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(display);
        initPlayer(display);
        setupAdditionalInfo(display);
        mPrice.setText(String.format(getString(R.string.item_price), String.valueOf(roomInfo.getGoodsInfo().getCoin())));
        showBalance(SessionManager.getInstance().getTotalCoin());
        // Member data comes later from the server and from socket userList messages.
        loadRoomArrInfo();
        Glide.with(this).load(roomInfo.getGoodsInfo().getPoster());
    }

    private void showBalance(String totalCoin) {
        mBalance.setText(String.format(getString(R.string.recharge_count), totalCoin));
    }

    private void loadRoomArrInfo() {
        ServerApi.getRoomUserList(roomInfo.getRoomInfo().getId(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String body) {
                // Stored before the redraw. Its roomId also filters later userList messages, which
                // are ignored until this reply has arrived.
                roomArrInfo = new Gson().fromJson(body, RoomArrInfo.class);
                refreshRoomMembers();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void refreshRoomMembers() {
        if (isDestroyed() || roomArrInfo == null || isFinishing()) return;
        // A user id of 0 means nobody is playing, and the player badge is hidden.
        if (roomArrInfo.getInuseUser().getId() != 0) {
            mPlayingLayout.setVisibility(View.VISIBLE);
            Glide.with(this).load(roomArrInfo.getInuseUser().getAvatar()).into(mPlayingMemberIcon);
            mPlayingMemberNickName.setText(roomArrInfo.getInuseUser().getNickname());
        } else {
            mPlayingLayout.setVisibility(View.GONE);
        }
        mMemberCount.setText(String.format(Locale.getDefault(), getString(R.string.room_member_count),
                String.valueOf(roomArrInfo.getUserCount())));
        // Shows up to three avatars. With 5 users the first three are shown; with 1 user the other
        // two are hidden.
        CircleImageView[] members = {mMember1, mMember2, mMember3};
        for (int i = 0; i < members.length; i++) {
            if (i < roomArrInfo.getUserList().size()) {
                members[i].setVisibility(View.VISIBLE);
                Glide.with(this).load(roomArrInfo.getUserList().get(i).getAvatar()).into(members[i]);
            } else {
                members[i].setVisibility(View.GONE);
            }
        }
    }

    private void initPlayer(DisplayMetrics display) {
        ViewGroup.LayoutParams params = mPlayerViewContainer.getLayoutParams();
        // Integer division first: for a 1080 px wide display, 1080 / 9 * 12 = 1440 px, minus 17 dp
        // in pixels. For 1081 px it is still 120 * 12.
        params.height = (display.widthPixels / 9 * 12) - ActivityNavigator.dp2px(getApplicationContext(), 17.0f);
        mPlayerViewContainer.setLayoutParams(params);
        RelativeLayout.LayoutParams maskLayoutParams = (RelativeLayout.LayoutParams) mPlayerMaskLayout.getLayoutParams();
        // The mask covers the screen height minus 203.5555 dp.
        maskLayoutParams.height = display.heightPixels - ActivityNavigator.dp2px(getApplicationContext(), 203.5555f);
        mPlayerMaskLayout.setLayoutParams(maskLayoutParams);

        livePlayer = new TXLivePlayer(this);
        livePlayer.setPlayerView(mVideoView);
        TXLivePlayConfig playConfig = new TXLivePlayConfig();
        // Lets the player adjust its buffer between 0 and 2 seconds; a failed connection is
        // retried once.
        playConfig.setAutoAdjustCacheTime(true);
        playConfig.setMinAutoAdjustCacheTime(0f);
        playConfig.setMaxAutoAdjustCacheTime(2f);
        playConfig.setConnectRetryCount(1);
        livePlayer.setConfig(playConfig);
        livePlayer.enableHardwareDecode(true);
        // SDK console logging is turned on only in debug builds.
        if (DebugLog.isDebug()) {
            TXLiveBase.setConsoleEnabled(true);
            TXLiveBase.setLogLevel(0);
        }
        livePlayer.setRenderMode(1);
        livePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                switch (event) {
                    // 2004: play begin.
                    case 2004:
                        mLoading.setVisibility(View.GONE);
                        // Records which camera position is being watched when playback begins.
                        if (currentCamera.getLocation().equals(LOCATION_FRONT))
                            UmengUtil.trackEvent(getApplicationContext(), "FRONT_CAMERA");
                        if (currentCamera.getLocation().equals(LOCATION_TOP))
                            UmengUtil.trackEvent(getApplicationContext(), "TOP_CAMERA");
                        if (currentCamera.getLocation().equals(LOCATION_RIGHT))
                            UmengUtil.trackEvent(getApplicationContext(), "RIGHT_CAMERA");
                        break;
                    case 2007:
                        // Shows the loading overlay again with the "loading more" text.
                        mLoading.setVisibility(View.VISIBLE);
                        mPlayingContent.setText(R.string.loading_more);
                        break;
                    // The first read/write failure switches to the next camera.
                    case 3005:
                        if (!cameraSwitched) {
                            cameraSwitched = true;
                            switchCamera();
                        }
                        break;
                    default:
                        // Any other event shows the SDK's own message text.
                        mPlayingContent.setText(bundle.getString("EVT_MSG"));
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
            }
        });
        startCameraPlay();
        mMoneyInfoLayout.bringToFront();
        mMoneyInfoLayout.setVisibility(View.VISIBLE);
    }

    private void startCameraPlay() {
        // rtmp URLs and other URLs are started with different play types.
        if (currentCamera.getLive().startsWith("rtmp")) {
            livePlayer.startPlay(currentCamera.getLive(), 5);
        } else {
            livePlayer.startPlay(currentCamera.getLive(), 1);
        }
    }

    private void setupAdditionalInfo(DisplayMetrics display) {
        ViewGroup.LayoutParams params = mAdditionalInfo.getLayoutParams();
        // The tab area takes the screen height minus 80.2222 dp.
        params.height = display.heightPixels - ActivityNavigator.dp2px(getApplicationContext(), 80.2222f);
        mAdditionalInfo.setLayoutParams(params);
        // A limit of 2 keeps both tab pages alive when switching.
        mAdditionalViewPager.setOffscreenPageLimit(2);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        ArrayList<String> imageUrls = new ArrayList<>(roomInfo.getGoodsInfo().getImages());
        imagesFragment = ToyAdditionalImagesFragment.newInstance(imageUrls);
        imagesFragment.setListener(this);
        winnerRecordFragment = ToyAdditionalWinnerRecordFragment.newInstance(roomInfo.getRoomInfo().getId());
        winnerRecordFragment.setListener(this);
        pagerAdapter.addFragment(imagesFragment, getResources().getString(R.string.tab_toy_detail_title));
        pagerAdapter.addFragment(winnerRecordFragment, getResources().getString(R.string.tab_winner_record_title));
        mAdditionalViewPager.setAdapter(pagerAdapter);
        mTabs.setupWithViewPager(mAdditionalViewPager);
    }

    private void setupButtons() {
        mBackButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        // GO sends the grab once; direction input and a second GO are ignored afterwards.
        mGoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The grab is sent on touch down, not on release.
                        mGoButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_go_pressed));
                        sendGrab();
                        break;
                    case MotionEvent.ACTION_UP:
                        mGoButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_go_normal));
                        break;
                }
                // Consuming the event is what delivers ACTION_UP to this listener.
                return true;
            }
        });
        // Direction buttons: ACTION_DOWN sends one command, ACTION_UP sends "stop".
        View.OnTouchListener controlTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setControlImage(view.getId(), true);
                        // The message is queued and handled after this method returns, so
                        // controlHeld is already true when the handler reads it.
                        sendControlMessage(view.getId());
                        controlHeld = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        setControlImage(view.getId(), false);
                        controlHeld = false;
                        // No stop is sent after the grab, or when the socket's last sent text
                        // already contains "stop".
                        if (!playing && !WSManager.lastSentMessage.contains(MOVE_STOP)) {
                            // The stop goes straight to the socket and skips the handler's
                            // debounce and camera mapping.
                            WSManager.getInstance().send(new Gson().toJson(buildControlPack(MOVE_STOP)));
                        }
                        break;
                }
                return true;
            }
        };
        mUpButton.setOnTouchListener(controlTouchListener);
        mDownButton.setOnTouchListener(controlTouchListener);
        mLeftButton.setOnTouchListener(controlTouchListener);
        mRightButton.setOnTouchListener(controlTouchListener);
        // Keeps the camera button drawn above the video.
        mChangeButton.bringToFront();
        mChangeButton.setOnClickListener(this);
        mToCharge.setOnClickListener(this);
        findViewById(R.id.player_show).setOnClickListener(this);
    }

    private void setControlImage(int id, boolean pressed) {
        switch (id) {
            case R.id.control_left:
                mLeftButton.setImageResource(pressed ? R.mipmap.btn_left_pressed : R.mipmap.btn_left_normal);
                break;
            case R.id.control_right:
                mRightButton.setImageResource(pressed ? R.mipmap.btn_right_pressed : R.mipmap.btn_right_normal);
                break;
            case R.id.control_up:
                mUpButton.setImageResource(pressed ? R.mipmap.btn_up_pressed : R.mipmap.btn_up_normal);
                break;
            case R.id.control_down:
                mDownButton.setImageResource(pressed ? R.mipmap.btn_down_pressed : R.mipmap.btn_down_normal);
                break;
        }
    }

    /**
     * Sends the grab (the control value from AppPrefs getGrabCommand) once per game.
     */
    private void sendGrab() {
        // The flag makes the grab one-shot, whether it comes from GO or the countdown.
        if (!playing) {
            playSound(soundIds.get(SOUND_GO_ID));
            WSManager.getInstance().send(new Gson().toJson(buildControlPack(AppPrefs.getInstance().getGrabCommand())));
            playing = true;
            // Cancelling the timer stops its onFinish from calling sendGrab again.
            stopCountdown();
        }
    }

    private boolean isControlAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastControlTime < CONTROL_DEBOUNCE_MS) {
            return false;
        }
        // Only accepted commands move the window; dropped presses do not extend it.
        lastControlTime = now;
        return true;
    }

    private void sendControlMessage(int id) {
        // The message's what field carries the button id that handleMessage maps to a direction.
        Message message = Message.obtain();
        message.what = id;
        controlHandler.sendMessage(message);
    }

    /**
     * Redraws the play button and queue text from the room's current room stat.
     */
    private void refreshQueueState() {
        // The waiting panel is shown only while the playing panel is not visible.
        mWaiting.setVisibility(mPlaying.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        RoomInfo.RoomInfoBean.RoomStatBean stat = roomInfo.getRoomInfo().getRoomStat();
        // Status 1 or a non-empty queue shows the subscribe image and the queue length. Only the
        // free case puts this activity back as the click handler, replacing the cancel-only
        // listener that updateQueueButton may have set.
        if (stat.getQueuingNumber() == 0 && stat.getStatus() != 1) {
            mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_play_background_selector));
            mQueueInfo.setVisibility(View.GONE);
            mPlayButton.setOnClickListener(this);
        } else {
            mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_subscribe_background_selector));
            mQueueInfo.setText(String.format(getString(R.string.current_queue_info), String.valueOf(stat.getQueuingNumber())));
            mQueueInfo.setVisibility(View.VISIBLE);
        }
        // Your own position overrides the above; for example, a queue of 3 with index 2 shows the
        // unsubscribe image and "2".
        if (stat.getMyQueuingIndex() > 0) {
            mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_un_subscribe_background_selector));
            mQueueInfo.setText(String.format(getString(R.string.my_queue_info), String.valueOf(stat.getMyQueuingIndex())));
            mQueueInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.change_cam:
                switchCamera();
                break;
            case R.id.to_charge:
                // Opens recharge with 3, the same value joinQueue uses.
                RechargeActivity.start(this, 3);
                break;
            case R.id.player_show:
                PlayerShowDialogFragment.newInstance(roomInfo.getGoodsInfo().getId())
                        .show(getSupportFragmentManager(), "playerShow");
                break;
            case R.id.to_play:
                // -1: not queued, so the click joins; any other index cancels.
                if (roomInfo.getRoomInfo().getRoomStat().getMyQueuingIndex() == -1) {
                    joinQueue();
                } else {
                    cancelQueue();
                }
                break;
        }
    }

    private void switchCamera() {
        // Wraps around: with 3 cameras, index 2 moves to 0.
        cameraIndex += 1;
        if (cameraIndex == roomInfo.getMachineInfo().getCamera().size()) cameraIndex = 0;
        currentCamera = roomInfo.getMachineInfo().getCamera().get(cameraIndex);
        startCameraPlay();
        mLoading.setVisibility(View.VISIBLE);
    }

    private void cancelQueue() {
        ServerApi.cancelGame(roomInfo.getRoomInfo().getId(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String body) {
                // A successful cancel puts back the "not queued" stat and the normal play click
                // handler.
                if (!isDestroyed() && !isFinishing()) {
                    resetRoomStat();
                    mPlayButton.setOnClickListener(PlayActivity.this);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Too few coins for the room's price opens the recharge page; otherwise queues, and index 0
     * starts the game with gameInit.
     */
    private void joinQueue() {
        // Both values are parsed as integers, so they must be numeric strings. For example, 50
        // coins against a price of 60 opens recharge instead of queueing.
        if (Integer.valueOf(SessionManager.getInstance().getUserInfo().total_coin) < Integer.valueOf(roomInfo.getGoodsInfo().getCoin())) {
            Toast.makeText(AppContext.getInstance().getApplicationContext(), R.string.need_charge, Toast.LENGTH_SHORT).show();
            RechargeActivity.start(this, 3);
            return;
        }
        waitingDialog = new WaitingDialogFragment();
        // Cannot be dismissed by the user; the reply, a failure or the 3 s timer closes it.
        waitingDialog.setCancelable(false);
        waitingDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (!waitingDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(waitingDialog, "waiting").commitAllowingStateLoss();
        }
        ServerApi.queueGame(roomInfo.getRoomInfo().getId(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String body) {
                QueueInfo queueInfo = new Gson().fromJson(body, QueueInfo.class);
                // Index 0 means it is this player's turn now, so the game is started over the
                // socket.
                if (queueInfo.getMyQueuingIndex() == 0) {
                    WSManager.getInstance().send(new Gson().toJson(buildGameInitPack()));
                    updateQueueButton();
                    // Clears the previous game's grab flag so controls work again; gameReady false
                    // lets the timer close the dialog if no game message comes.
                    playing = false;
                    gameReady = false;
                    scheduleDismissWaiting();
                } else {
                    // Still waiting: the QueueInfo is kept so updateQueueButton shows the position
                    // and a cancel action.
                    activeOrder = queueInfo;
                    dismissWaitingDialog();
                    updateQueueButton();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissWaitingDialog();
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the waiting dialog after 3 s unless a game message has arrived.
     */
    private void scheduleDismissWaiting() {
        // Posted on a view, so it runs on the main thread after 3000 ms.
        mAdditionalInfo.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!gameReady && !isDestroyed() && !isFinishing()) {
                    dismissWaitingDialog();
                }
            }
        }, 3000);
    }

    private void updateQueueButton() {
        // QueueInfo shows the unsubscribe image with a cancel-only click; OrderInfo shows the play
        // image; null changes nothing.
        if (activeOrder instanceof QueueInfo) {
            mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_un_subscribe_background_selector));
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelQueue();
                }
            });
            mQueueInfo.setText(String.format(Locale.getDefault(), getString(R.string.my_queue_info),
                    String.valueOf(((QueueInfo) activeOrder).getMyQueuingIndex())));
            mQueueInfo.setVisibility(View.VISIBLE);
        } else if (activeOrder instanceof OrderInfo) {
            mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_play_background_selector));
            mQueueInfo.setVisibility(View.GONE);
        }
    }

    private void dismissWaitingDialog() {
        // Removing only when added, so a dialog that was never shown or is already gone is left
        // alone.
        if (waitingDialog != null && waitingDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(waitingDialog).commitAllowingStateLoss();
        }
    }

    /**
     * Counts down game_end seconds; at the end the grab is sent if GO was not pressed.
     */
    private void startCountdown() {
        mPlayCounter.setVisibility(View.VISIBLE);
        // game_end is a number of seconds as a string; "30" gives 30000 ms, ticking every 100 ms.
        counterTimer = new CountDownTimer(Integer.valueOf(roomInfo.getGameInfo().getGame_end()) * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down: 29999 ms shows 29.
                mPlayCounter.setText(String.format(Locale.getDefault(), getString(R.string.counter),
                        String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // Sends the grab only if GO has not, as sendGrab checks playing.
                sendGrab();
            }
        };
        counterTimer.start();
    }

    private void stopCountdown() {
        mPlayCounter.setVisibility(View.GONE);
        // Nulling the timer makes a second call harmless.
        if (counterTimer != null) {
            counterTimer.cancel();
            counterTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume because onPause removes the socket callback.
        joinRoom();
        if (from != FROM_LIST) {
            joinQueue();
            from = FROM_LIST;
        }
        playBgm();
        // Resumes the sound streams that onPause paused.
        soundPool.autoResume();
    }

    @Override
    protected void onPause() {
        WSManager.getInstance().removeCallback(this);
        soundPool.autoPause();
        if (bgmPlayer != null && bgmPlayer.isPlaying()) bgmPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SessionManager.getInstance().removeListener(this);
        // Stops the stream before the video view is destroyed.
        livePlayer.stopPlay(true);
        mVideoView.onDestroy();
        soundPool.release();
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
        }
        if (counterTimer != null) {
            counterTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPulledDownAtTop() {
        // Scrolls back to the top when a tab is pulled down at its top.
        mScrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Code 0 carries JSON whose "action" chooses the handler; other codes are ignored.
     */
    @Override
    public void onData(int code, String data) {
        if (code != WSManager.CODE_SUCCESS) return;
        String action = new JsonParser().parse(data).getAsJsonObject().get("action").getAsString();
        switch (action) {
            case "userList":
                try {
                    // The member list sits under "data" and is read out as a string, then parsed
                    // by Gson.
                    RoomArrInfo info = new Gson().fromJson(new JSONObject(data).optString("data"), RoomArrInfo.class);
                    // Only accepted for the room fetched in loadRoomArrInfo; before that reply,
                    // roomArrInfo is null and these messages are dropped.
                    if (info != null && !TextUtils.isEmpty(info.getRoomId()) && roomArrInfo != null
                            && info.getRoomId().equals(roomArrInfo.getRoomId())) {
                        roomArrInfo = info;
                        // The socket's stat becomes the room stat that drives the play button.
                        roomInfo.getRoomInfo().setRoomStat(roomArrInfo.getRoomStat());
                        refreshQueueState();
                        refreshRoomMembers();
                    }
                } catch (JSONException e) {
                    DebugLog.logError(TAG, e.getMessage());
                }
                break;
            case "userWait":
                showQueueDialog(new Gson().fromJson(data, QueueOkInfo.class));
                // After the turn dialog opens, the local stat goes back to "not queued".
                resetRoomStat();
                break;
            default:
                handleGameMessage(action, data);
                break;
        }
    }

    private boolean isMine(String roomId, String userId) {
        // Both ids are compared as strings, so messages for another user or room are ignored.
        return roomId.equals(roomInfo.getRoomInfo().getId())
                && userId.equals(SessionManager.getInstance().getUserInfo().id);
    }

    /**
     * Any action reaching here sets gameReady; each one acts only for this room and user.
     */
    private void handleGameMessage(String action, String message) {
        // Set even for messages meant for another player.
        gameReady = true;
        switch (action) {
            case ACTION_GAME_INIT_OK:
                GameResponseInfo initOk = new Gson().fromJson(message, GameResponseInfo.class);
                if (isMine(initOk.getData().getRoomId(), initOk.getData().getUserId())) {
                    // Music is lowered during play and set back to 0.5 when a result arrives.
                    if (bgmPlayer != null) bgmPlayer.setVolume(0.3f, 0.3f);
                    // Supplies roomId, deviceCode and token for every later control pack.
                    activeOrder = new Gson().fromJson(message, OrderInfo.class);
                    mMoneyInfoLayout.setVisibility(View.GONE);
                    mPlayingLayout.setVisibility(View.VISIBLE);
                    dismissWaitingDialog();
                    // Moves focus onto the mask over the video.
                    mPlayerMaskLayout.setFocusable(true);
                    mPlayerMaskLayout.setFocusableInTouchMode(true);
                    mPlayerMaskLayout.requestFocus();
                    mScrollView.fullScroll(View.FOCUS_UP);
                    // Locks scrolling so the video and controls stay in place during play.
                    mScrollView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    Glide.with(getApplicationContext()).load(SessionManager.getInstance().getUserInfo().avatar).into(mPlayingMemberIcon);
                    mPlayingMemberNickName.setText(SessionManager.getInstance().getUserInfo().nickname);
                    mPlaying.setVisibility(View.VISIBLE);
                    // Clears the queue state, as this player is no longer waiting.
                    resetRoomStat();
                    // Starts the timer that sends the grab if GO is not pressed in time.
                    startCountdown();
                }
                break;
            case ACTION_GAME_INIT_ERROR:
                GameResponseInfo initError = new Gson().fromJson(message, GameResponseInfo.class);
                if (isMine(initError.getData().getRoomId(), initError.getData().getUserId())) {
                    dismissWaitingDialog();
                    // A failed game start shows the machine-busy result.
                    showCatchResult(CatchResultDialogFragment.TYPE_MACHINE_BUSY);
                }
                break;
            case ACTION_PRIZE_YES:
                CatchResult win = new Gson().fromJson(message, CatchResult.class);
                if (isMine(win.getData().getRoomId(), win.getData().getUserId())) {
                    playSound(soundIds.get(13));
                    // Read by ServerApi.getLotteryInfo and reportLottery in WinActivity.
                    AppPrefs.getInstance().setLastSuccessGameToken(((OrderInfo) activeOrder).getData().getToken());
                    showCatchResult(CatchResultDialogFragment.TYPE_WIN);
                    if (bgmPlayer != null) bgmPlayer.setVolume(0.5f, 0.5f);
                    // WinActivity opens with the prize poster after the result dialog is added.
                    WinActivity.start(this, win.getData().getPoster());
                }
                break;
            case ACTION_PRIZE_NO:
                CatchResult lose = new Gson().fromJson(message, CatchResult.class);
                if (isMine(lose.getData().getRoomId(), lose.getData().getUserId())) {
                    playSound(soundIds.get(14));
                    showCatchResult(CatchResultDialogFragment.TYPE_FAIL);
                    if (bgmPlayer != null) bgmPlayer.setVolume(0.5f, 0.5f);
                }
                break;
            case ACTION_GAME_ERROR:
                CatchResult error = new Gson().fromJson(message, CatchResult.class);
                if (isMine(error.getData().getRoomId(), error.getData().getUserId())) {
                    showCatchResult(CatchResultDialogFragment.TYPE_ERROR);
                    if (bgmPlayer != null) bgmPlayer.setVolume(0.5f, 0.5f);
                }
                break;
        }
    }

    /**
     * Puts the screen back to idle, refreshes the balance and shows the result dialog.
     */
    private void showCatchResult(int type) {
        resetRoomStat();
        resetGameUi();
        // Asks for fresh user data so the spent coins show; the balance is redrawn in
        // onUserInfoChanged.
        SessionManager.getInstance().refreshUserData();
        CatchResultDialogFragment dialog = CatchResultDialogFragment.newInstance(type, roomInfo);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialog.setResultListener(this);
        // The dialog is built anyway but added only while the activity is alive.
        if (!isDestroyed() && !isFinishing()) {
            getSupportFragmentManager().beginTransaction().add(dialog, "resultDialog").commitAllowingStateLoss();
        }
    }

    private void resetGameUi() {
        mPlaying.setVisibility(View.GONE);
        mMoneyInfoLayout.bringToFront();
        mMoneyInfoLayout.setVisibility(View.VISIBLE);
        // Removes the listener that locked scrolling during play.
        mScrollView.setOnTouchListener(null);
        refreshQueueState();
        mPlayingLayout.setVisibility(View.GONE);
        stopCountdown();
    }

    private void playSound(int soundId) {
        // Effects play only when the switch is on: volume 0.5, priority 1, no loop, normal rate.
        if (AppPrefs.getInstance().isGameEffectOn()) {
            soundPool.play(soundId, 0.5f, 0.5f, 1, 0, 1);
        }
    }

    private void showQueueDialog(QueueOkInfo queueOkInfo) {
        QueueDialogFragment queueDialogFragment = QueueDialogFragment.newInstance(queueOkInfo);
        queueDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        queueDialogFragment.setCallback(this);
        // If a "queue" dialog already exists, the new one is not added.
        if (getSupportFragmentManager().findFragmentByTag("queue") == null)
            getSupportFragmentManager().beginTransaction().add(queueDialogFragment, "queue").commitAllowingStateLoss();
    }

    private ControlPack buildControlPack(String control) {
        // activeOrder must hold the OrderInfo from gameInitOK; it supplies the room, device code
        // and token.
        OrderInfo orderInfo = (OrderInfo) activeOrder;
        ControlPack controlPack = new ControlPack();
        controlPack.setAction("gameControl");
        controlPack.setFrom("androidClient");
        controlPack.setTo("appServer");
        controlPack.setSendAt(System.currentTimeMillis());
        controlPack.setSignType("md5");
        controlPack.setSign("");
        ControlPack.DataBean dataBean = new ControlPack.DataBean();
        dataBean.setUserId(SessionManager.getInstance().getUserInfo().id);
        dataBean.setRoomId(orderInfo.getData().getRoomId());
        dataBean.setDeviceCode(orderInfo.getData().getDeviceCode());
        dataBean.setToken(orderInfo.getData().getToken());
        dataBean.setControl(control);
        controlPack.setData(dataBean);
        controlPack.setCode(0);
        controlPack.setInfo("");
        return controlPack;
    }

    /**
     * The gameInit pack carries only the user id and room id; the server's gameInitOK answer
     * supplies the rest.
     */
    private HeadPack buildGameInitPack() {
        HeadPack headPack = new HeadPack();
        headPack.setAction("gameInit");
        headPack.setFrom("androidClient");
        headPack.setTo("appServer");
        headPack.setSendAt(System.currentTimeMillis());
        headPack.setSignType("md5");
        headPack.setSign("");
        HeadPack.DataBean dataBean = new HeadPack.DataBean();
        dataBean.setUserId(SessionManager.getInstance().getUserInfo().id);
        dataBean.setRoomId(roomInfo.getRoomInfo().getId());
        headPack.setData(dataBean);
        headPack.setCode(0);
        headPack.setInfo("");
        return headPack;
    }

    /**
     * Puts a "not queued" stat in place: status 0, position -1, queue 0.
     */
    private void resetRoomStat() {
        // A fresh stat object, so the next refreshQueueState shows the free play button.
        RoomInfo.RoomInfoBean.RoomStatBean roomStatBean = new RoomInfo.RoomInfoBean.RoomStatBean();
        roomStatBean.setStatus(0);
        roomStatBean.setMyQueuingIndex(-1);
        roomStatBean.setQueuingNumber(0);
        roomInfo.getRoomInfo().setRoomStat(roomStatBean);
        refreshQueueState();
    }

    /**
     * QueueCallback (turn given up) and ResultListener: back to "not queued".
     */
    @Override
    public void onCancel() {
        resetRoomStat();
    }

    /**
     * Retry from the result dialog joins the queue again, with the same coin check.
     */
    @Override
    public void onRetry() {
        joinQueue();
    }

    @Override
    public int getRoomId() {
        // The room id must be a numeric string.
        return Integer.valueOf(roomInfo.getRoomInfo().getId());
    }

    @Override
    public void onAlreadyInRoom() {
        // Joins the queue again.
        joinQueue();
    }

    @Override
    public void onLeaveRoom() {
        finish();
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        // Only a non-null user updates the balance; logout is not handled here.
        if (userInfo != null && !isDestroyed()) {
            showBalance(userInfo.total_coin);
        }
    }
}
