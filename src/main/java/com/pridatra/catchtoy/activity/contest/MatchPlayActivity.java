/*
 * Runs one contest claw-machine room: it shows the machine's live camera stream, the room's
 * members and the user's contest standing. It lets a ticket holder queue for a turn, steer and
 * grab over the shared WebSocket, and then see the result and rank. onCreate reads the room and
 * contest, then sizes and starts the player and sets up the buttons and sounds. onResume joins the
 * room channel. joinQueue either waits in line or, when it is the user's turn, sends gameInit.
 * gameInitOK stores the order whose token every later control pack carries and starts the
 * countdown. A prize or error message fetches the rank, shows it and resets the screen. The fields
 * activeOrder, playing, controlHeld, gameReady and the room stat inside roomInfo hold the shared
 * state between these steps.
 */
package com.pridatra.catchtoy.activity.contest;

import android.content.Context;
import android.content.Intent;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.activity.RechargeActivity;
import com.pridatra.catchtoy.callback.PullDownCallback;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.bean.CatchResult;
import com.pridatra.catchtoy.bean.ControlPack;
import com.pridatra.catchtoy.bean.GameResponseInfo;
import com.pridatra.catchtoy.bean.HeadPack;
import com.pridatra.catchtoy.bean.OrderInfo;
import com.pridatra.catchtoy.bean.QueueInfo;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.RoomArrInfo;
import com.pridatra.catchtoy.bean.RoomInfo;
import com.pridatra.catchtoy.bean.WsPack;
import com.pridatra.catchtoy.bean.contest.MatchesData;
import com.pridatra.catchtoy.bean.contest.RankData;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.fragment.ToyAdditionalImagesFragment;
import com.pridatra.catchtoy.fragment.ToyAdditionalWinnerRecordFragment;
import com.pridatra.catchtoy.fragment.WaitingDialogFragment;
import com.pridatra.catchtoy.fragment.contest.MatchCatchResultDialogFragment;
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
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchPlayActivity extends BaseActivity
        implements View.OnClickListener, PullDownCallback, QueueDialogFragment.QueueCallback,
        WSManager.DataCallback {
    private static final String TAG = MatchPlayActivity.class.getSimpleName();

    /**
     * Values sent in the control field of a gameControl pack. For the right-side camera,
     * controlHandler sends a different direction than the one pressed.
     */
    private static final String MOVE_UP = "up";
    private static final String MOVE_DOWN = "down";
    private static final String MOVE_LEFT = "left";
    private static final String MOVE_RIGHT = "right";
    private static final String MOVE_STOP = "stop";
    /**
     * Action names that handleGameMessage compares against the action field of an incoming
     * WebSocket message.
     */
    private static final String ACTION_GAME_INIT_OK = "gameInitOK";
    private static final String ACTION_GAME_INIT_ERROR = "gameInitError";
    private static final String ACTION_PRIZE_YES = "prizeYes";
    private static final String ACTION_PRIZE_NO = "prizeNo";
    private static final String ACTION_GAME_ERROR = "gameError";
    private static final int SOUND_PREVIEW_ID = 9;

    /**
     * Key into soundIds for the grab sound. The keys for the move, win and lose sounds are written
     * as the literals 11, 13 and 14.
     */
    private static final int SOUND_GO_ID = 12;
    /**
     * Values of the MATCH_FROM_KEY extra. FROM_QUEUE makes the first onResume call joinQueue on
     * its own.
     */
    public static final int FROM_LIST = 1;
    public static final int FROM_QUEUE = 2;
    /**
     * Intent extra keys. The two parcelable ones are also used as AppPrefs keys to keep JSON
     * copies for when the activity is recreated.
     */
    public static final String MATCH_FROM_KEY = "match_from";
    public static final String MATCH_ROOM_INFO_KEY = "match_room_info";
    public static final String ROOM_MATCH_INFO_KEY = "room_match_info";


    /**
     * Minimum gap, in milliseconds, between two accepted direction commands; it is checked by
     * isControlAllowed.
     */
    private static final int CONTROL_DEBOUNCE_MS = 350;

    public static final int MODE_SINGLE = 1;
    public static final int MODE_NONE = 0;

    private static final int STATE_IDLE = 0;
    private static final int STATE_WAITING = 5;

    private static final int STATE_ACTIVE = 4;
    /**
     * Camera locations compared with getLocation(). A location outside these three makes
     * controlHandler send no move at all.
     */
    private static final String LOCATION_FRONT = "front";
    private static final String LOCATION_TOP = "top";
    private static final String LOCATION_RIGHT = "right";
    private static final int RETRY_DELAY_MS = 500;
    /**
     * Filled only from the intent extras. After recreation it keeps its default of 0, which
     * matches neither case in onResume.
     */
    private int matchFrom;
    private SoundPool soundPool;
    @Bind(R.id.back_button)
    ImageButton mBackButton;
    @Bind(R.id.player)
    RelativeLayout mPlayerViewContainer;
    @Bind(R.id.playing)
    LinearLayout mPlaying;
    @Bind(R.id.additional_info)
    RelativeLayout mAdditionalInfo;
    @Bind(R.id.tabs)
    TabLayout mTabs;
    @Bind(R.id.view_pager)
    ViewPager mAdditionalViewPager;
    @Bind(R.id.to_play)
    ImageView mPlayButton;
    @Bind(R.id.go)
    ImageView mGoButton;
    @Bind(R.id.waiting)
    RelativeLayout mWaiting;
    @Bind(R.id.scroll_view)
    NestedScrollView mScrollView;
    @Bind(R.id.player_mask_layout)
    RelativeLayout mPlayerMaskLayout;
    @Bind(R.id.playing_content)
    TextView mPlayingContent;
    @Bind(R.id.video_view)
    TXCloudVideoView mVideoView;
    @Bind(R.id.control_left)
    ImageView mLeftButton;
    @Bind(R.id.control_right)
    ImageView mRightButton;
    @Bind(R.id.control_up)
    ImageView mUpButton;
    @Bind(R.id.control_down)
    ImageView mDownButton;
    @Bind(R.id.change_cam)
    ImageView mChangeButton;
    @Bind(R.id.loading)
    RelativeLayout mLoading;
    @Bind(R.id.playing_member)
    CircleImageView mPlayingMemberIcon;
    @Bind(R.id.playing_member_nick_name)
    TextView mPlayingMemberNickName;
    @Bind(R.id.playing_member_layout)
    RelativeLayout mPlayingLayout;
    @Bind(R.id.counter)
    TextView mPlayCounter;
    @Bind(R.id.queue_info)
    TextView mQueueInfo;
    @Bind(R.id.money_info)
    RelativeLayout mMoneyInfoLayout;
    @Bind(R.id.price)
    TextView mPrice;
    @Bind(R.id.balance)
    TextView mBalance;
    @Bind(R.id.to_charge)
    ImageView mToCharge;
    @Bind(R.id.member_count)
    TextView mMemberCount;
    @Bind(R.id.room_member_1)
    CircleImageView mMember1;
    @Bind(R.id.room_member_2)
    CircleImageView mMember2;
    @Bind(R.id.room_member_3)
    CircleImageView mMember3;

    private ArrayList<String> imageUrls;
    private ToyAdditionalImagesFragment imagesFragment;
    private ToyAdditionalWinnerRecordFragment winnerRecordFragment;
    private RoomInfo.RoomInfoBean.RoomStatBean roomStat;
    TXLivePlayer livePlayer;
    private TabPagerAdapter pagerAdapter;
    private boolean cameraSwitched;
    private View.OnTouchListener controlTouchListener;
    /**
     * The camera now playing. Its location decides how direction buttons are mapped, and
     * switchCamera replaces it.
     */
    private RoomInfo.MachineInfoBean.CameraBean currentCamera;
    private CountDownTimer counterTimer;
    private RoomInfo roomInfo;
    private WaitingDialogFragment waitingDialog;
    /**
     * Holds a QueueInfo while the user waits in line, and an OrderInfo once gameInitOK arrives.
     * updateQueueButton and buildControlPack branch or cast on its type.
     */
    private Object activeOrder;
    /**
     * True while a direction button is held. It is cleared on release so that a move still queued
     * in controlHandler is dropped.
     */
    private boolean controlHeld = true;
    private ScheduledExecutorService controlExecutor;
    /**
     * Index into the machine's camera list, advanced by switchCamera and wrapped back to 0 at the
     * end of the list.
     */
    private int cameraIndex = 0;
    /**
     * Time of the last accepted direction command. Rejected presses leave it unchanged.
     */
    private long lastControlTime;
    /**
     * Null until the HTTP member list arrives. Until then onData ignores userList pushes.
     */
    private RoomArrInfo roomArrInfo = null;
    /**
     * Set by any game message and cleared when a turn is granted. The waiting-dialog timeout reads
     * it to see whether the server has answered.
     */
    private boolean gameReady = false;
    private MediaPlayer bgmPlayer = null;
    private MatchesData.ContestListBean contest;
    /**
     * True once the grab has been sent. After that, direction moves, further grabs and the timer's
     * automatic grab are all ignored.
     */
    private boolean playing;
    private HashMap<Integer, Integer> soundIds = new HashMap<>();

    /**
     * Handles queued direction presses on the main thread, since the handler is built there
     * without an explicit looper. A message is dropped in three cases: the button was already
     * released, the grab has been sent, or it falls inside the debounce window. Otherwise the move
     * sound plays and exactly one move pack is sent.
     */
    private Handler controlHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // controlHeld is false after ACTION_UP, so a press released before this message is
            // handled sends nothing.
            if (!controlHeld) {
                if (controlExecutor != null) {
                    controlExecutor.shutdownNow();
                    controlExecutor = null;
                }
                return true;
            }
            int what = message.what;
            if (playing) {
                if (controlExecutor != null) {
                    controlExecutor.shutdownNow();
                    controlExecutor = null;
                }
                DebugLog.logError(TAG, "Ignored");
            } else {
                if (!isControlAllowed()) {
                    DebugLog.logError(TAG, "ControlDelay ignored!!!!!!");
                } else {
                    // Key 11 holds the move click sound loaded in initSoundPool. It plays before
                    // the camera check, so a press with an unmatched camera location still clicks.
                    playSound(soundIds.get(11));
                    // Directions are remapped when viewing from the right-side camera
                    switch (what) {
                        // From the right camera: left sends down, right sends up, up sends left
                        // and down sends right. The front and top cameras send the pressed
                        // direction unchanged.
                        case R.id.control_left:
                            switch (currentCamera.getLocation()) {
                                case LOCATION_FRONT:
                                case LOCATION_TOP:
                                    WSManager.getInstance().send(new Gson().toJson(buildControlPack(MOVE_LEFT)));
                                    DebugLog.logInfo(TAG, MOVE_LEFT);
                                    break;
                                case LOCATION_RIGHT:
                                    WSManager.getInstance().send(new Gson().toJson(buildControlPack(MOVE_DOWN)));
                                    DebugLog.logInfo(TAG, MOVE_DOWN);
                                    break;

                            }
                            break;
                        case R.id.control_right:
                            switch (currentCamera.getLocation()) {
                                case LOCATION_FRONT:
                                case LOCATION_TOP:
                                    WSManager.getInstance().send(new Gson().toJson(buildControlPack(MOVE_RIGHT)));
                                    DebugLog.logInfo(TAG, MOVE_RIGHT);
                                    break;
                                case LOCATION_RIGHT:
                                    WSManager.getInstance().send(new Gson().toJson(buildControlPack(MOVE_UP)));
                                    DebugLog.logInfo(TAG, MOVE_UP);
                                    break;
                            }
                            break;

                        case R.id.control_up:

                            switch (currentCamera.getLocation()) {
                                case LOCATION_FRONT:
                                case LOCATION_TOP:
                                    WSManager.getInstance().send(new Gson().toJson(buildControlPack(MOVE_UP)));
                                    DebugLog.logInfo(TAG, MOVE_UP);
                                    break;
                                case LOCATION_RIGHT:
                                    WSManager.getInstance().send(new Gson().toJson(buildControlPack(MOVE_LEFT)));
                                    break;
                            }
                            break;


                        case R.id.control_down:
                            switch (currentCamera.getLocation()) {
                                case LOCATION_FRONT:
                                case LOCATION_TOP:
                                    WSManager.getInstance().send(new Gson().toJson(buildControlPack(MOVE_DOWN)));
                                    DebugLog.logInfo(TAG, MOVE_DOWN);
                                    break;
                                case LOCATION_RIGHT:
                                    WSManager.getInstance().send(new Gson().toJson(buildControlPack(MOVE_RIGHT)));
                                    DebugLog.logInfo(TAG, MOVE_RIGHT);
                                    break;
                            }
                            break;
                        // Ids other than the four direction buttons send nothing.
                        default:
                            break;
                    }
                }
            }
            return true;
        }
    });

    /**
     * The order matters here. Views must be bound before loadMatchInfo writes to them, and
     * loadMatchInfo sets roomInfo and contest, which setupButtons and refreshQueueState then read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        ButterKnife.bind(this);
        loadMatchInfo(savedInstanceState);
        setupButtons();
        playBgm();
        initSoundPool();
        refreshQueueState();
    }

    /**
     * Runs on every onResume. It registers this activity for WebSocket data before announcing the
     * user in the room channel "room:" plus the room id, so replies such as userList reach onData.
     * onPause removes the callback again, so pushes that arrive while paused are not handled.
     */
    private void joinRoom() {
        WSManager.getInstance().addCallback(this);
        WsPack wsPack = new WsPack();
        wsPack.setAction("appClientRoom");
        wsPack.setFrom("androidClient");
        wsPack.setTo("appServer");
        wsPack.setSendAt(System.currentTimeMillis());
        wsPack.setSignType("md5");
        wsPack.setSign("");
        WsPack.DataBean dataBean = new WsPack.DataBean();
        dataBean.setUserId(SessionManager.getInstance().getUserInfo().id);
        dataBean.setAvatar(SessionManager.getInstance().getUserInfo().avatar);
        dataBean.setRoomCode("room:" + roomInfo.getRoomInfo().getId());
        dataBean.setNickname(SessionManager.getInstance().getUserInfo().nickname);
        wsPack.setData(dataBean);
        wsPack.setCode(0);
        wsPack.setInfo("");
        WSManager.getInstance().send(new Gson().toJson(wsPack));
    }

    /**
     * Picks one of three background tracks at random each time it runs, including every resume.
     * Any earlier player is released and dropped first so only one track plays.
     */
    private void playBgm() {

        try {
            if (AppPrefs.getInstance().isGameMusicOn()) {
                if (bgmPlayer != null) {
                    bgmPlayer.release();
                    bgmPlayer = null;
                }
                int[] sounds = {R.raw.bg, R.raw.bg1, R.raw.bg2};
                int bgRes = sounds[new Random().nextInt(sounds.length)];
                bgmPlayer = MediaPlayer.create(getApplicationContext(), bgRes);
                bgmPlayer.setLooping(true);
                // Idle volume is half; gameInitOK lowers it to 0.3 and each result message sets it
                // back to 0.5.
                bgmPlayer.setVolume(0.5f, 0.5f);
                bgmPlayer.start();
            }

        } catch (Exception e) {
            DebugLog.logError(TAG, e.getMessage());
        }
    }

    /**
     * Both branches allow 10 streams at once. API 21 and later use the builder with music-stream
     * audio attributes; older devices use the constructor on the system stream. Exceptions are
     * only logged.
     */
    private void initSoundPool() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(10);
                AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
                attributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                builder.setAudioAttributes(attributesBuilder.build());
                soundPool = builder.build();
            } else {
                soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            }
            // soundIds maps fixed keys to the ids that SoundPool returns: 11 is the move sound, 12
            // the grab, 13 a win and 14 a loss. playSound is given the looked-up id.
            soundIds.put(11, soundPool.load(this, R.raw.control, 1));

            soundIds.put(SOUND_GO_ID, soundPool.load(this, R.raw.go, 1));
            soundIds.put(13, soundPool.load(this, R.raw.win, 1));
            soundIds.put(14, soundPool.load(this, R.raw.lose, 1));

        } catch (Exception e) {
            DebugLog.logError(TAG, e.getMessage());
        }
    }

    /**
     * On first creation it reads the source, room and contest from the intent extras and saves
     * their JSON to AppPrefs. On recreation, when saved state is non-null, it rebuilds room and
     * contest from that JSON instead. It then picks the first camera, sizes and starts the player,
     * builds the info tabs, writes the contest summary and requests the member list.
     */
    private void loadMatchInfo(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            matchFrom = extras.getInt(MATCH_FROM_KEY);
            roomInfo = extras.getParcelable(MATCH_ROOM_INFO_KEY);
            contest = extras.getParcelable(ROOM_MATCH_INFO_KEY);

            // Persisting the JSON lets a recreated activity restore its data without the original
            // intent extras.
            AppPrefs.getInstance().putString(MATCH_ROOM_INFO_KEY, roomInfo.toJson());
            AppPrefs.getInstance().putString(ROOM_MATCH_INFO_KEY, contest.toJson());

        } else {
            roomInfo = new Gson().fromJson(AppPrefs.getInstance().getString(MATCH_ROOM_INFO_KEY), RoomInfo.class);
            contest = MatchesData.ContestListBean.fromJsonString(AppPrefs.getInstance().getString(ROOM_MATCH_INFO_KEY));
        }
        DebugLog.logError(TAG, "Match info------->" + contest.toJson());

        // cameraIndex is still 0 here, so playback starts on the first camera in the machine's
        // list.
        currentCamera = roomInfo.getMachineInfo().getCamera().get(cameraIndex);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(display);
        initPlayer(display);
        setupAdditionalInfo(display);
        // A ticket id of "0" marks an unregistered user, as in hasUserTicket. That case shows the
        // contest name with its ticket fee; otherwise the name is shown with a registered status.
        if (contest.getUserTicket().getId().equals("0")) {
            mPrice.setText(contest.getName() + "\n门票:" + contest.getTicket_fee() + "元(未报名)");
        } else {
            mPrice.setText(contest.getName() + "\n状态:已报名");
        }
        // The second panel lists how many games the contest allows and the time limit, in seconds,
        // for each game.
        mBalance.setText("游戏次数:" + contest.getGame_num() + "\n单次限时:" + contest.getGame_time() + "秒");
        loadRoomArrInfo();
        Glide.with(this).load(roomInfo.getGoodsInfo().getPoster());
    }

    /**
     * Fetches the room's member list over HTTP. Success stores it and redraws the members; failure
     * leaves the screen as it is.
     */
    private void loadRoomArrInfo() {

        ServerApi.getRoomUserList(roomInfo.getRoomInfo().getId(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String body) {

                roomArrInfo = new Gson().fromJson(body, RoomArrInfo.class);

                refreshRoomMembers();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });

    }

    /**
     * The guards skip all work while the activity is going away or before any member data has
     * arrived. An in-use user id of 0 means nobody is playing, so the current-player row is
     * hidden. The three avatar slots are hidden first and then refilled in order: with 2 users
     * slots 1 and 2 show, and with 5 users all three show while the rest are ignored.
     */
    private void refreshRoomMembers() {
        if (isDestroyed()) return;
        if (roomArrInfo == null) return;
        if (isFinishing()) return;
        if (roomArrInfo.getInuseUser().getId() != 0) {
            mPlayingLayout.setVisibility(View.VISIBLE);
            Glide.with(this).load(roomArrInfo.getInuseUser().getAvatar()).into(mPlayingMemberIcon);
            mPlayingMemberNickName.setText(roomArrInfo.getInuseUser().getNickname());

        } else {
            mPlayingLayout.setVisibility(View.GONE);
        }
        // The count comes from getUserCount, not from the list size, so it can exceed the three
        // avatars shown.
        mMemberCount.setText(String.format(Locale.getDefault(), getString(R.string.room_member_count),
                String.valueOf(roomArrInfo.getUserCount())));
        mMember1.setVisibility(View.GONE);
        mMember2.setVisibility(View.GONE);
        mMember3.setVisibility(View.GONE);
        for (int i = 0; i < roomArrInfo.getUserList().size(); i++) {
            switch (i) {
                case 0:
                    mMember1.setVisibility(View.VISIBLE);
                    Glide.with(this).load(roomArrInfo.getUserList().get(i).getAvatar())
                            .into(mMember1);
                    break;
                case 1:
                    mMember2.setVisibility(View.VISIBLE);
                    Glide.with(this).load(roomArrInfo.getUserList().get(i).getAvatar())
                            .into(mMember2);
                    break;
                case 2:
                    mMember3.setVisibility(View.VISIBLE);
                    Glide.with(this).load(roomArrInfo.getUserList().get(i).getAvatar())
                            .into(mMember3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The player height is the screen width at a 9:12 ratio less 17dp, with the integer division
     * done first. For example, a 1080 px wide screen gives 1080/9 = 120, times 12 = 1440 px, minus
     * 17dp in pixels. The mask is the screen height minus about 203.6dp.
     */
    private void initPlayer(DisplayMetrics display) {
        ViewGroup.LayoutParams params = mPlayerViewContainer.getLayoutParams();
        params.height = (display.widthPixels / 9 * 12) - ActivityNavigator.dp2px(getApplicationContext(), 17.0f);
        mPlayerViewContainer.setLayoutParams(params);
        RelativeLayout.LayoutParams maskLayoutParams = (RelativeLayout.LayoutParams) mPlayerMaskLayout.getLayoutParams();
        maskLayoutParams.height = display.heightPixels - ActivityNavigator.dp2px(getApplicationContext(), 203.5555f);
        mPlayerMaskLayout.setLayoutParams(maskLayoutParams);

        // The player renders into mVideoView, adjusts its cache between 0 and 2 seconds and
        // retries a failed connection once.
        livePlayer = new TXLivePlayer(this);
        livePlayer.setPlayerView(mVideoView);
        TXLivePlayConfig playConfig = new TXLivePlayConfig();
        playConfig.setAutoAdjustCacheTime(true);
        playConfig.setMinAutoAdjustCacheTime(0f);
        playConfig.setMaxAutoAdjustCacheTime(2f);
        playConfig.setConnectRetryCount(1);
        livePlayer.setConfig(playConfig);
        livePlayer.enableHardwareDecode(true);
        // SDK console logging is enabled only in debug builds.
        if (DebugLog.isDebug()) {
            TXLiveBase.setConsoleEnabled(true);
            TXLiveBase.setLogLevel(0);
        }
        livePlayer.setRenderMode(1);
        livePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                switch (i) {
                    // Event 2004 hides the loading overlay and reports the location of the camera
                    // now showing as an analytics event.
                    case 2004:
                        mLoading.setVisibility(View.GONE);
                        if (currentCamera.getLocation().equals(LOCATION_FRONT))
                            UmengUtil.trackEvent(getApplicationContext(),"FRONT_CAMERA");
                        if (currentCamera.getLocation().equals(LOCATION_TOP))
                            UmengUtil.trackEvent(getApplicationContext(),"TOP_CAMERA");
                        if (currentCamera.getLocation().equals(LOCATION_RIGHT))
                            UmengUtil.trackEvent(getApplicationContext(),"RIGHT_CAMERA");

                        break;
                    // Event 2007 shows the loading overlay again with the loading text.
                    case 2007:
                        mLoading.setVisibility(View.VISIBLE);
                        mPlayingContent.setText(R.string.loading_more);
                        break;
                    // On the read/write failure warning it switches to the next camera once.
                    // cameraSwitched is never reset, so later failures are only logged.
                    case 3005:
                        DebugLog.logError(TAG, "PLAY_WARNING_READ_WRITE_FAIL");
                        if (!cameraSwitched) {
                            cameraSwitched = true;
                            DebugLog.logError(TAG, "Change camera!");
                            switchCamera();
                        }
                        break;
                    // Any other event shows its EVT_MSG text in mPlayingContent.
                    default:
                        mPlayingContent.setText(bundle.getString("EVT_MSG"));
                        break;
                }
                DebugLog.logError(TAG, i + "------>" + bundle.getString("EVT_MSG"));

            }

            @Override
            public void onNetStatus(Bundle bundle) {
            }
        });
        // URLs that start with "rtmp" are played with type 5 and all others with type 1;
        // switchCamera applies the same rule.
        if (currentCamera.getLive().startsWith("rtmp")) {
            livePlayer.startPlay(currentCamera.getLive(), 5);
        } else {
            livePlayer.startPlay(currentCamera.getLive(), 1);
        }
        // Raising the money panel keeps it drawn above the player while no game is running.
        mMoneyInfoLayout.bringToFront();

        mMoneyInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the tab panel the screen height minus about 80.2dp tall, then fills its pager.
     */
    private void setupAdditionalInfo(DisplayMetrics display) {
        ViewGroup.LayoutParams params = mAdditionalInfo.getLayoutParams();
        params.height = display.heightPixels - ActivityNavigator.dp2px(getApplicationContext(), 80.2222f);
        mAdditionalInfo.setLayoutParams(params);
        setupAdditionalPager();
    }

    /**
     * A listener that consumes every touch keeps the page fixed during a game. gameInitOK calls
     * this, and resetGameUi calls enableScrollTouch to remove the listener.
     */
    private void disableScrollTouch() {
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void enableScrollTouch() {
        mScrollView.setOnTouchListener(null);
    }

    /**
     * Builds two tabs: the toy's images and the room's winner records. Both fragments get this
     * activity as their listener. An offscreen limit of 2 keeps both pages alive while the user
     * switches.
     */
    private void setupAdditionalPager() {
        mAdditionalViewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        imageUrls = new ArrayList<>();
        imageUrls.addAll(roomInfo.getGoodsInfo().getImages());
        imagesFragment = ToyAdditionalImagesFragment.newInstance(imageUrls);
        imagesFragment.setListener(this);
        winnerRecordFragment = ToyAdditionalWinnerRecordFragment.newInstance(roomInfo.getRoomInfo().getId());
        winnerRecordFragment.setListener(this);
        pagerAdapter.addFragment(imagesFragment, getResources().getString(R.string.tab_toy_detail_title));
        pagerAdapter.addFragment(winnerRecordFragment, getResources().getString(R.string.tab_winner_record_title));
        mAdditionalViewPager.setAdapter(pagerAdapter);
        mTabs.setupWithViewPager(mAdditionalViewPager);
    }

    /**
     * Without a contest ticket, the play button shows the not-registered image and gets no click
     * listener here. The go and direction buttons use touch listeners so that press and release
     * can be handled apart. Each listener returns true so it keeps the whole gesture.
     */
    private void setupButtons() {

        mBackButton.setOnClickListener(this);
        if (hasUserTicket()) {
            mPlayButton.setOnClickListener(this);
        } else {
            mPlayButton.setImageResource(R.mipmap.btn_un_checked_in);
        }
        mGoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // The grab goes out at most once per turn: setting playing to true blocks
                    // later grabs, direction moves and the countdown's automatic grab. The control
                    // value sent is the grab command read from AppPrefs, the same one onFinish
                    // sends.
                    case MotionEvent.ACTION_DOWN:
                        mGoButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_go_pressed));
                        if (!playing) {
                            stopControlLoop();
                            playSound(soundIds.get(SOUND_GO_ID));
                            // The control value sent for the grab is the string from AppPrefs
                            // getGrabCommand, the same value onFinish sends.
                            WSManager.getInstance().send(new Gson().toJson(buildControlPack(AppPrefs.getInstance().getGrabCommand())));

                           // Cancelling the countdown here keeps onFinish from firing a second
                           // grab.
                           stopCountdown();
                            playing = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mGoButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_go_normal));
                        break;
                }
                return true;
            }
        });
        controlTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // Shows the pressed image, then queues one move. controlHeld becomes true
                    // after sendMessage, but the message only runs after this touch callback
                    // returns, so the handler sees it as true.
                    case MotionEvent.ACTION_DOWN:
                        switch (view.getId()) {
                            case R.id.control_left:
                                mLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_left_pressed));
                                break;
                            case R.id.control_right:
                                mRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_right_pressed));
                                break;
                            case R.id.control_up:
                                mUpButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_up_pressed));
                                break;
                            case R.id.control_down:
                                mDownButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_down_pressed));
                                break;
                        }
                        stopControlLoop();
                        sendControlMessage(view.getId());
                        controlHeld = true;
                        break;

                    // Release marks the control as no longer held. It then sends stop unless the
                    // grab is out or the last message sent already contains "stop", which avoids
                    // repeated stops on quick taps.
                    case MotionEvent.ACTION_UP:
                        switch (view.getId()) {
                            case R.id.control_left:
                                mLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_left_normal));
                                break;
                            case R.id.control_right:
                                mRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_right_normal));
                                break;
                            case R.id.control_up:
                                mUpButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_up_normal));
                                break;
                            case R.id.control_down:
                                mDownButton.setImageDrawable(getResources().getDrawable(R.mipmap.btn_down_normal));
                                break;
                        }
                        controlHeld = false;
                        stopControlLoop();
                        if (!playing) {
                            if (!(WSManager.lastSentMessage.contains(MOVE_STOP))) {
                                WSManager.getInstance().send(new Gson().toJson(buildControlPack(MOVE_STOP)));
                            }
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
        // The camera button is raised above overlapping views and goes through onClick.
        mChangeButton.bringToFront();
        mChangeButton.setOnClickListener(this);

        // The recharge shortcut is hidden on this screen.
        mToCharge.setVisibility(View.GONE);
    }

    /**
     * Debounce check. If a press is accepted at t=1000, one at t=1200 is rejected (200 < 350) and
     * lastControlTime stays 1000. A press at t=1400 is then accepted (400 ms later), and t=1400
     * becomes the new reference.
     */
    private boolean isControlAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastControlTime < CONTROL_DEBOUNCE_MS) {
            return false;
        }
        lastControlTime = now;
        return true;
    }

    /**
     * Posting instead of calling directly makes moves run in order on the handler's thread, after
     * the current touch event is done.
     */
    private void sendControlMessage(int id) {
        Message message = Message.obtain();
        message.what = id;
        controlHandler.sendMessage(message);
    }

    /**
     * Shuts down controlExecutor and clears the field; it does nothing when the field is already
     * null.
     */
    private void stopControlLoop() {
        if (controlExecutor != null) {
            controlExecutor.shutdownNow();
            controlExecutor = null;
        }
    }

    /**
     * The waiting panel shows whenever the playing panel does not. With a ticket and an empty
     * queue on a machine whose status is not 1, the play image and click listener are set.
     * Otherwise the subscribe image shows the queue length, for example 3. A positive own index,
     * such as 2, then overrides both with the cancel image and the user's position. Users without
     * a ticket get only the panel toggle.
     */
    private void refreshQueueState() {
        if (mPlaying.getVisibility() == View.VISIBLE) {
            mWaiting.setVisibility(View.GONE);
        } else {
            mWaiting.setVisibility(View.VISIBLE);
        }
        if (hasUserTicket()) {
            if ((roomInfo.getRoomInfo().getRoomStat().getQueuingNumber() == 0) && (roomInfo.getRoomInfo().getRoomStat().getStatus() != 1)) {
                mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_play_background_selector));
                mQueueInfo.setVisibility(View.GONE);
                mPlayButton.setOnClickListener(this);

            } else {
                mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_subscribe_background_selector));
                mQueueInfo.setText(String.format(getString(R.string.current_queue_info), String.valueOf(roomInfo.getRoomInfo().getRoomStat().getQueuingNumber())));
                mQueueInfo.setVisibility(View.VISIBLE);
            }
            if (roomInfo.getRoomInfo().getRoomStat().getMyQueuingIndex() > 0) {
                mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_un_subscribe_background_selector));
                mQueueInfo.setText(String.format(getString(R.string.my_queue_info), String.valueOf(roomInfo.getRoomInfo().getRoomStat().getMyQueuingIndex())));
                mQueueInfo.setVisibility(View.VISIBLE);
            }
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
            // The activity is started from the application context, which Android allows only with
            // FLAG_ACTIVITY_NEW_TASK.
            case R.id.to_charge:
                Intent intent = new Intent(AppContext.getInstance(), RechargeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", 3);
                AppContext.getInstance().startActivity(intent);
                break;
            case R.id.to_play:
                // An index of -1, the value resetRoomStat sets, means the user is not queued, so
                // the click joins the queue; any other value cancels.
                if (roomInfo.getRoomInfo().getRoomStat().getMyQueuingIndex() == -1) {
                    joinQueue();
                } else {
                    cancelQueue();

                }
                break;
        }
    }

    /**
     * Steps through the cameras in a cycle: with 3 cameras the index goes 0, 1, 2 and back to 0.
     * The same player restarts on the new URL, and loading stays visible until event 2004 hides
     * it.
     */
    private void switchCamera() {
        cameraIndex += 1;
        if (cameraIndex == roomInfo.getMachineInfo().getCamera().size()) cameraIndex = 0;
        currentCamera = roomInfo.getMachineInfo().getCamera().get(cameraIndex);
        DebugLog.logInfo(TAG, "Current camera:" + currentCamera.getLocation() + "--->" + currentCamera.getLive());

        if (currentCamera.getLive().startsWith("rtmp")) {
            livePlayer.startPlay(currentCamera.getLive(), 5);
        } else {
            livePlayer.startPlay(currentCamera.getLive(), 1);
        }

        mLoading.setVisibility(View.VISIBLE);
        DebugLog.logError(TAG, "Camera changed!");
    }

    /**
     * On success the server's room stat is parsed only to check it is non-null. The local stat is
     * reset to not queued, and the play button is pointed back at onClick, replacing the
     * cancel-only listener from updateQueueButton. A failure only shows the server's message.
     */
    private void cancelQueue() {
        ServerApi.cancelGame(roomInfo.getRoomInfo().getId(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String body) {
                roomStat = new Gson().fromJson(body, RoomInfo.RoomInfoBean.RoomStatBean.class);
                if (MatchPlayActivity.this != null && !MatchPlayActivity.this.isDestroyed() && !MatchPlayActivity.this.isFinishing() && roomStat != null) {
                    resetRoomStat();
                    mPlayButton.setOnClickListener(MatchPlayActivity.this);
                    DebugLog.logInfo(TAG, "取消预约成功");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void joinQueue() {
        // Both coin values are parsed with Integer.valueOf, which throws NumberFormatException on
        // text that is not a number. Too few coins opens recharge instead of queueing.
        if (Integer.valueOf(SessionManager.getInstance().getUserInfo().total_coin) < Integer.valueOf(roomInfo.getGoodsInfo().getCoin())) {
            Toast.makeText(AppContext.getInstance().getApplicationContext(), R.string.need_charge, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(AppContext.getInstance(), RechargeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", 3);
            AppContext.getInstance().startActivity(intent);
        } else {
            // A non-cancelable waiting dialog covers the screen while the queue request runs.
            waitingDialog = new WaitingDialogFragment();
            waitingDialog.setCancelable(false);
            waitingDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            if (!waitingDialog.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(waitingDialog, "waiting")
                        .commitAllowingStateLoss();
            }
            ServerApi.queueGame(roomInfo.getRoomInfo().getId(), new ResponseCallback() {
                @Override
                public void onSuccess(int code, String msg, String body) {
                    QueueInfo queueInfo = new Gson().fromJson(body, QueueInfo.class);
                    // An index of 0 means it is this user's turn. gameInit is sent over the
                    // WebSocket, and playing and gameReady are cleared for the new turn. This is
                    // the only place playing returns to false.
                    if (queueInfo.getMyQueuingIndex() == 0) {
                        WSManager.getInstance().send(new Gson().toJson(buildGameInitPack()));
                        updateQueueButton();
                        playing = false;
                        gameReady = false;
                        scheduleDismissWaiting();
                    } else {
                        // A positive index stores the QueueInfo, closes the dialog and shows the
                        // user's place in line.
                        activeOrder = queueInfo;
                        dismissWaitingDialog();
                        mQueueInfo.setText(String.format(Locale.getDefault(), getString(R.string.my_queue_info),
                                String.valueOf(queueInfo.getMyQueuingIndex())));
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
    }

    /**
     * Runs on the main thread 3000 ms later through mAdditionalInfo's queue. If a game message set
     * gameReady in the meantime, the dialog is left for that handler to close; otherwise it is
     * removed here.
     */
    private void scheduleDismissWaiting() {
        mAdditionalInfo.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!gameReady) {
                    if (MatchPlayActivity.this != null && !MatchPlayActivity.this.isDestroyed()
                            && !MatchPlayActivity.this.isFinishing()) {
                        dismissWaitingDialog();
                    }
                }
            }
        }, 3000);
    }

    /**
     * For a QueueInfo the play button becomes cancel-only, with its own listener, and shows the
     * position. For an OrderInfo, meaning a granted game, it shows the play image and hides the
     * queue text. Any other value changes nothing.
     */
    private void updateQueueButton() {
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

    /**
     * Nothing happens if the dialog was never created or is not added. commitAllowingStateLoss
     * lets the removal run even after state is saved.
     */
    private void dismissWaitingDialog() {
        if (waitingDialog != null) {
            if (waitingDialog.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .remove(waitingDialog)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Counts down game_end seconds, ticking every 100 ms. For example, game_end "30" gives 30000
     * ms, and 29950 ms remaining displays 29 because the division truncates.
     */
    private void startCountdown() {
        mPlayCounter.setVisibility(View.VISIBLE);
        counterTimer = new CountDownTimer(Integer.valueOf(roomInfo.getGameInfo().getGame_end()) * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                mPlayCounter.setText(String.format(Locale.getDefault(), getString(R.string.counter),
                        String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                stopControlLoop();
                if (!playing) {
                    playSound(soundIds.get(SOUND_GO_ID));
                    WSManager.getInstance().send(new Gson().toJson(buildControlPack(AppPrefs.getInstance().getGrabCommand())));
                    playing = true;
                    stopCountdown();
                }
            }
        };
        counterTimer.start();
    }

    /**
     * Hides the counter and cancels the timer; counterTimer is null afterwards, so calling it
     * twice does no harm.
     */
    private void stopCountdown() {
        mPlayCounter.setVisibility(View.GONE);
        if (counterTimer != null) {
            counterTimer.cancel();
            counterTimer = null;
        }
    }

    /**
     * Rejoins the room channel on every resume. A FROM_QUEUE start queues once and then switches
     * to FROM_LIST, so later resumes do not queue again. playBgm starts a fresh random track each
     * time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        joinRoom();
        switch (matchFrom) {
            case FROM_LIST:
                break;
            case FROM_QUEUE:
                joinQueue();
                matchFrom = FROM_LIST;
                break;
        }


        playBgm();
        soundPool.autoResume();
    }

    /**
     * The WebSocket callback is removed first, so pushes are not handled while paused; sounds
     * pause, and music pauses if it is playing.
     */
    @Override
    protected void onPause() {
        WSManager.getInstance().removeCallback(this);
        soundPool.autoPause();
        if (bgmPlayer != null) {
            if (bgmPlayer.isPlaying()) bgmPlayer.pause();
        }
        super.onPause();

    }


    /**
     * Stops the stream, destroys the video view, and releases the sound pool, the music player and
     * the countdown before the superclass runs.
     */
    @Override
    protected void onDestroy() {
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
        mScrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Code -1 is a socket error and is only logged. Code 0 carries a JSON message routed by its
     * action field. Other codes are ignored.
     */
    @Override
    public void onData(int code, String message) {
        DebugLog.logError(TAG, "type:" + code + "data:" + message);
        switch (code) {
            case -1:
                DebugLog.logInfo(TAG, "WebSocket exception");
                break;

            case 0:
                JsonElement el = new JsonParser().parse(message);
                String action = el.getAsJsonObject().get("action").getAsString();
                switch (action) {
                    // Applies a pushed member list: the room id inside data is compared with the
                    // one already shown.
                    case "userList":
                        try {
                            JSONObject mainObject = new JSONObject(message);
                            String data = mainObject.optString("data");
                            RoomArrInfo info = new Gson().fromJson(data, RoomArrInfo.class);

                            if (info != null && !TextUtils.isEmpty(info.getRoomId())) {
                                // Pushes that arrive before loadRoomArrInfo succeeds are dropped;
                                // this break leaves the action switch.
                                if (roomArrInfo == null) break;
                                if (info.getRoomId().equals(roomArrInfo.getRoomId())) {
                                    roomArrInfo = info;
                                    // The pushed room stat replaces the one in roomInfo, so the
                                    // queue button and text follow the server.
                                    roomInfo.getRoomInfo().setRoomStat(roomArrInfo.getRoomStat());
                                    refreshQueueState();
                                    refreshRoomMembers();
                                }
                            }
                        } catch (JSONException e) {
                            DebugLog.logError(TAG, e.getMessage());
                        }

                        break;

                    // Shows the queue dialog with the pushed details and resets the local stat to
                    // not queued.
                    case "userWait":
                        showQueueDialog(new Gson().fromJson(message, QueueOkInfo.class));
                        resetRoomStat();
                        break;

                    default:
                        handleGameMessage(message);
                        break;
                }


                break;


            default:
                break;
        }
    }

    /**
     * gameReady is set before the action is read. Any message that reaches here, even an unknown
     * action or one for another room, keeps scheduleDismissWaiting from closing the dialog. Each
     * action is handled only when both the room id and the user id match this room and the session
     * user; all others are logged and dropped.
     */
    private void handleGameMessage(String message) {
        gameReady = true;
        JsonElement el = new JsonParser().parse(message);
        String action = el.getAsJsonObject().get("action").getAsString();
        switch (action) {
            case ACTION_GAME_INIT_OK:
                GameResponseInfo gameResponseInfo = new Gson().fromJson(message, GameResponseInfo.class);
                if (gameResponseInfo.getData().getRoomId().equals(roomInfo.getRoomInfo().getId()) &&
                        gameResponseInfo.getData().getUserId().equals(SessionManager.getInstance().getUserInfo().id)) {
                    if (bgmPlayer != null) bgmPlayer.setVolume(0.3f, 0.3f);
                    DebugLog.logError(TAG, "GAME_INIT_OK");
                    // Storing the OrderInfo lets buildControlPack fill in the room, device code
                    // and token for every later move and grab.
                    activeOrder = new Gson().fromJson(message, OrderInfo.class);
                    mMoneyInfoLayout.setVisibility(View.GONE);
                    mPlayingLayout.setVisibility(View.VISIBLE);
                    dismissWaitingDialog();
                    // Focusing the mask over the video and scrolling to the top keeps the player
                    // and controls in view; scrolling then stays locked until resetGameUi.
                    mPlayerMaskLayout.setFocusable(true);
                    mPlayerMaskLayout.setFocusableInTouchMode(true);
                    mPlayerMaskLayout.requestFocus();
                    mScrollView.fullScroll(View.FOCUS_UP);
                    disableScrollTouch();
                    Glide.with(getApplicationContext()).load(SessionManager.getInstance().getUserInfo().avatar).into(mPlayingMemberIcon);
                    mPlayingMemberNickName.setText(SessionManager.getInstance().getUserInfo().nickname);
                    mPlaying.setVisibility(View.VISIBLE);
                    resetRoomStat();
                    // The countdown starts last, after the screen has switched to the playing
                    // layout.
                    startCountdown();
                } else {
                    DebugLog.logError(TAG, "GAME_INIT_OK---->不是当前房间,不处理!");
                }

                break;

            case ACTION_GAME_INIT_ERROR:
                GameResponseInfo gameInitErrorInfo = new Gson().fromJson(message, GameResponseInfo.class);
                if (gameInitErrorInfo.getData().getRoomId().equals(roomInfo.getRoomInfo().getId()) &&
                        gameInitErrorInfo.getData().getUserId().equals(SessionManager.getInstance().getUserInfo().id)) {
                    DebugLog.logError(TAG, "GAME_INIT_ERROR");
                    dismissWaitingDialog();
                    el.getAsJsonObject().get("info").getAsString();
                    Toast.makeText(getApplicationContext(), "连接错误,请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    DebugLog.logError(TAG, "GAME_INIT_ERROR---->不是当前房间,不处理!");
                }

                break;

            // A win plays sound key 13 and shows the result as 1.
            case ACTION_PRIZE_YES:
                CatchResult catchYesResult = new Gson().fromJson(message, CatchResult.class);
                if (catchYesResult.getData().getRoomId().equals(roomInfo.getRoomInfo().getId()) &&
                        catchYesResult.getData().getUserId().equals(SessionManager.getInstance().getUserInfo().id)) {
                    playSound(soundIds.get(13));
                    DebugLog.logError(TAG, "GAME_WIN");
                    showCatchResult(1);
                   if (bgmPlayer != null) bgmPlayer.setVolume(0.5f, 0.5f);
                } else {
                    DebugLog.logError(TAG, "GAME_WIN---->不是当前房间,不处理!");
                }

                break;

            // A loss plays sound key 14 and shows the result as 0.
            case ACTION_PRIZE_NO:
                CatchResult catchNoResult = new Gson().fromJson(message, CatchResult.class);
                if (catchNoResult.getData().getRoomId().equals(roomInfo.getRoomInfo().getId()) &&
                        catchNoResult.getData().getUserId().equals(SessionManager.getInstance().getUserInfo().id)) {
                    playSound(soundIds.get(14));
                    DebugLog.logError(TAG, "GAME_LOSE");
                    showCatchResult(0);
                    if (bgmPlayer != null) bgmPlayer.setVolume(0.5f, 0.5f);
                } else {
                    DebugLog.logError(TAG, "GAME_LOSE---->不是当前房间,不处理!");
                }

                break;

            // A game error plays no sound and is shown like a loss, with result 0.
            case ACTION_GAME_ERROR:
                CatchResult catchErrorResult = new Gson().fromJson(message, CatchResult.class);
                if (catchErrorResult.getData().getRoomId().equals(roomInfo.getRoomInfo().getId()) &&
                        catchErrorResult.getData().getUserId().equals(SessionManager.getInstance().getUserInfo().id)) {
                    DebugLog.logError(TAG, "GAME_ERROR");
                    showCatchResult(0);
                    if (bgmPlayer != null) bgmPlayer.setVolume(0.5f, 0.5f);
                } else {
                    DebugLog.logError(TAG, "GAME_ERROR---->不是当前房间,不处理!");
                }
                break;
        }
    }

    /**
     * The room stat is reset right away; the contest rank is then fetched. Both success and
     * failure reset the game screen. Total time is split into minutes and seconds: a time_total of
     * "125" gives 2 and 5, shown as "02" and "05". The result dialog is added only while the
     * activity is not destroyed or finishing.
     */
    private void showCatchResult(final int result) {
        resetRoomStat();
        ServerApi.getContestUserRank(contest.getId(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String body) {
                resetGameUi();
                DebugLog.logError(TAG, body);
                RankData rankData = new Gson().fromJson(body, RankData.class);
                int min = Integer.valueOf(rankData.getTime_total()) / 60;
                int second = Integer.valueOf(rankData.getTime_total()) % 60;
                String price = "当前名次:第" + rankData.getContest_rank() + "名\n总用时:" + String.format("%02d", min) + "分" + String.format("%02d", second) + "秒";
                String balance = "抓中:" + rankData.getPrize_yes() + "次\n已使用:" + rankData.getGame_use() + "/" + rankData.getGame_num() + "次";
                mPrice.setText(price);
                mBalance.setText(balance);
                MatchCatchResultDialogFragment matchCatchResultDialogFragment = MatchCatchResultDialogFragment.newInstance(rankData,result);
                matchCatchResultDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                if (!isDestroyed()) {
                    if (!matchCatchResultDialogFragment.isAdded()) {
                        if (!isFinishing()) {
                            getSupportFragmentManager().beginTransaction().add(matchCatchResultDialogFragment, "rankDialog")
                                    .commitAllowingStateLoss();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                resetGameUi();
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the screen to its idle layout. playing is not cleared here: it stays true, blocking
     * moves and grabs, until joinQueue grants the next turn.
     */
    private void resetGameUi() {
        mPlaying.setVisibility(View.GONE);
        mMoneyInfoLayout.bringToFront();
        mMoneyInfoLayout.setVisibility(View.VISIBLE);
        enableScrollTouch();
        refreshQueueState();
        mPlayingLayout.setVisibility(View.GONE);
        stopCountdown();
    }

    /**
     * Plays only when sound effects are on, at half volume, priority 1, with no loop and normal
     * speed.
     */
    private void playSound(int soundId) {
        if (AppPrefs.getInstance().isGameEffectOn()) {

            soundPool.play(soundId, 0.5f, 0.5f, 1, 0, 1);
        }
    }

    /**
     * The "queue" tag check keeps a second dialog from stacking over one already shown.
     */
    private void showQueueDialog(QueueOkInfo queueOkInfo) {
        QueueDialogFragment queueDialogFragment = QueueDialogFragment.newInstance(queueOkInfo);
        queueDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        queueDialogFragment.setCallback(MatchPlayActivity.this);
        if (getSupportFragmentManager().findFragmentByTag("queue") == null) {
            getSupportFragmentManager().beginTransaction().add(queueDialogFragment, "queue")
                    .commitAllowingStateLoss();

        }
    }

    /**
     * activeOrder must hold an OrderInfo, which gameInitOK sets, before this is called, because
     * the cast needs that type. Each pack carries the session user plus the order's room, device
     * code and token.
     */
    private ControlPack buildControlPack(String control) {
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
     * The gameInit request names only the session user and this room. Its sign field is sent
     * empty, like the other packs.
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
     * Writes an idle, not-queued stat (status 0, own index -1, queue length 0) into roomInfo and
     * redraws. With a ticket, this gives the play image with its click listener.
     */
    private void resetRoomStat() {
        RoomInfo.RoomInfoBean.RoomStatBean roomStatBean = new RoomInfo.RoomInfoBean.RoomStatBean();
        roomStatBean.setStatus(0);
        roomStatBean.setMyQueuingIndex(-1);
        roomStatBean.setQueuingNumber(0);
        roomInfo.getRoomInfo().setRoomStat(roomStatBean);
        refreshQueueState();
    }

    @Override
    public void onCancel() {
        resetRoomStat();
    }

    @Override
    public int getRoomId() {
        // The room id is kept as a string and parsed here, so text that is not a number throws
        // NumberFormatException.
        return Integer.valueOf(roomInfo.getRoomInfo().getId());
    }

    @Override
    public void onAlreadyInRoom() {
        joinQueue();
    }

    @Override
    public void onLeaveRoom() {
        finish();
    }
    /**
     * The contest's ticket id "0" is the only value treated as having no ticket.
     */
    private boolean hasUserTicket() {
        return !contest.getUserTicket().getId().equals("0");
    }
}
