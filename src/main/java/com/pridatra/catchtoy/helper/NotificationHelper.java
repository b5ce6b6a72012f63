/*
 * Builds and posts the app's status-bar notifications and shows in-activity message bubbles. A
 * single instance keeps the Context from its first creation. showNotification sends TYPE_APP to a
 * fixed in-app notification posted with id 1. It sends TYPE_PUSH to showPushNotification, which
 * builds a notification from a UMessage at once or only after Glide has loaded its image, and
 * posts it with id 0. Every notification uses the same custom layout with an HH:mm time stamp. On
 * Android O and later each build first registers the PUSH or APP channel. showMessageBubbles works
 * separately, filling a left or right bar with views and hiding it again after four seconds.
 */
package com.pridatra.catchtoy.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.MainActivity2;
import com.pridatra.catchtoy.activity.StartActivity;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.NotificationData;
import com.pridatra.catchtoy.util.ActivityNavigator;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.widget.CircleImageView;
import com.umeng.message.entity.UMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * description 自定义通知栏
 */
public class NotificationHelper {

    /**
     * Created lazily by getInstance under the class lock and kept for the life of the process.
     */
    private static NotificationHelper instance;
    /**
     * The context from the first getInstance call. It is used for system services, resources,
     * layouts and intents in every later call.
     */
    private Context context;
    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Used as both the id and the user-visible name of the push channel on Android O and later.
     */
    public static final String PUSH_CHANNEL_ID = "PANDAPUSHCHANNEL";
    /**
     * Id and visible name of the channel for the in-app notification.
     */
    public static final String APP_CHANNEL_ID = "PANDAAPPCHANNEL";

    /**
     * Values accepted by showNotification. Anything else is only logged.
     */
    public static final int TYPE_PUSH = 0;
    public static final int TYPE_APP = 1;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Locking on the class makes concurrent first calls create only one instance. Once it exists,
     * the context argument is ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        synchronized (NotificationHelper.class) {
            if (null == instance) {
                instance = new NotificationHelper(context);
            }
            return instance;
        }
    }

    /**
     * msg is only read for TYPE_PUSH, so callers may pass null for TYPE_APP. An unknown type posts
     * nothing.
     */
    public void showNotification(int type, UMessage msg) {
        switch (type) {
            case TYPE_APP:
                // Id 1 keeps the in-app notification apart from push notifications, which use id
                // 0. Posting again replaces the earlier in-app one.
                postNotification(1, buildAppNotification());
                break;
            case TYPE_PUSH:
                showPushNotification(msg);
                break;
            default:
                DebugLog.logError(TAG, "Unknown type of notification!");
                break;
        }
    }

    /**
     * notify with an id already on screen replaces that notification rather than adding another.
     */
    private void postNotification(int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    /**
     * Picks one of two paths. With no image URL the notification is built and posted at once using
     * the launcher icon. Otherwise it waits for Glide to load the image and posts from that
     * callback. The two paths also open different screens on tap: StartActivity here,
     * MainActivity2 in the image path.
     */
    public void showPushNotification(final UMessage msg) {
        // 没有图片 直接显示
        if (TextUtils.isEmpty(msg.img)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder;
            // On O and later the channel is created before the builder that names it. Re-creating
            // an existing channel id does not reset settings the user has changed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                manager.createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID);
            } else {
                // Before O, notifications have no channel, so the context-only builder is used.
                builder = new NotificationCompat.Builder(context);
            }
            // The custom layout gets the push title and text, the launcher bitmap as large icon
            // and the current time.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_come_in);
            contentView.setTextViewText(R.id.notification_title, msg.title);
            contentView.setTextViewText(R.id.notification_text, msg.text);
            contentView.setImageViewBitmap(R.id.notification_large_icon, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            // 24-hour hours and minutes in the default locale, for example "14:05".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            contentView.setTextViewText(R.id.time_stamp, simpleDateFormat.format(new Date()));

            builder.setContent(contentView);

            builder.setAutoCancel(true);
            builder.setTicker(msg.ticker);
            // DEFAULT_ALL asks for the default sound, vibration and lights.
            builder.setDefaults(Notification.DEFAULT_ALL);
            // From Lollipop the status bar draws small icons as white silhouettes, so a separate
            // icon is chosen there. Older versions get the coloured icon.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.mipmap.ic_small_icon);
            } else {
                builder.setSmallIcon(R.mipmap.ic_small_icon_color);
            }
            builder.setTicker(msg.ticker);
            Notification notification = builder.build();

            // The built notification's contentView is set to the same custom layout directly, as
            // well as through setContent.
            notification.contentView = contentView;
            // This replaces whatever flags build() set with just FLAG_AUTO_CANCEL, so a tap
            // removes the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            Intent ntfIntent = new Intent();
            // A tap on an image-less push opens StartActivity. The push's custom payload is passed
            // as the "push_data" extra.
            ntfIntent.setClass(context, StartActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("push_data", msg.custom);
            ntfIntent.putExtras(bundle);
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP
            // reuses an existing instance of the target and removes activities above it.
            ntfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A random request code makes this PendingIntent differ from those of earlier pushes.
            // FLAG_UPDATE_CURRENT then does not rewrite another push's extras.
            int requestCode = new Random().nextInt();
            notification.contentIntent = PendingIntent.getActivity(context,
                    requestCode, ntfIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Id 0 is shared by all push notifications, so a new push replaces the one already
            // shown.
            manager.notify(0, notification);
        } else {
            // The notification is posted only from onResourceReady, on success. If the image fails
            // to load, this push shows nothing.
            Glide.with(context).load(msg.img)
                    .into(new SimpleTarget<Drawable>() {
                               @Override
                               public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {

                                   // Same channel and builder setup as the image-less path, run
                                   // only after the image has arrived.
                                   NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                   NotificationCompat.Builder builder;
                                   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                       NotificationChannel notificationChannel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                                       notificationChannel.setLightColor(Color.GREEN);
                                       notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                                       manager.createNotificationChannel(notificationChannel);
                                       builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID);
                                   } else {
                                       builder = new NotificationCompat.Builder(context);
                                   }
                                   // The layout is the same as before, but the large icon is the
                                   // downloaded picture. A GIF uses its first frame, and any other
                                   // result is read as a BitmapDrawable.
                                   RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_come_in);
                                   contentView.setTextViewText(R.id.notification_title, msg.title);
                                   contentView.setTextViewText(R.id.notification_text, msg.text);
                                   // An animated picture shows its first frame.
                                   contentView.setImageViewBitmap(R.id.notification_large_icon, resource instanceof GifDrawable ? ((GifDrawable) resource).getFirstFrame() : ((BitmapDrawable) resource).getBitmap());
                                   SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                   contentView.setTextViewText(R.id.time_stamp, simpleDateFormat.format(new Date()));
                                   builder.setContent(contentView);

                                   builder.setAutoCancel(true);
                                   builder.setTicker(msg.ticker);
                                   builder.setDefaults(Notification.DEFAULT_ALL);

                                   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                       builder.setSmallIcon(R.mipmap.ic_small_icon);
                                   } else {
                                       builder.setSmallIcon(R.mipmap.ic_small_icon_color);
                                   }
                                   // The ticker is set a second time to the same value, so the
                                   // ticker shown is still msg.ticker.
                                   builder.setTicker(msg.ticker);
                                   Notification notification = builder.build();

                                   notification.contentView = contentView;
                                   notification.flags = Notification.FLAG_AUTO_CANCEL;

                                   Intent ntfIntent = new Intent();
                                   // A tap on an image push opens MainActivity2 directly, with the
                                   // same "push_data" extra.
                                   ntfIntent.setClass(context, MainActivity2.class);

                                   Bundle bundle = new Bundle();
                                   bundle.putString("push_data", msg.custom);
                                   ntfIntent.putExtras(bundle);
                                   ntfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                           | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                   // As in the other path, a random request code keeps each push's
                                   // PendingIntent separate.
                                   int requestCode = new Random().nextInt();
                                   notification.contentIntent = PendingIntent.getActivity(context,
                                           requestCode, ntfIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                   // Also id 0, so image and image-less pushes replace each other.
                                   manager.notify(0, notification);
                               }
                           }
                    );
        }
    }

    /**
     * 应用内通知栏
     */
    private Notification buildAppNotification() {
        // Builds the in-app notification on the APP channel. Its title and text come from string
        // resources instead of a message.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(APP_CHANNEL_ID, APP_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, APP_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_come_in);
        contentView.setImageViewBitmap(R.id.notification_large_icon, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        contentView.setTextViewText(R.id.time_stamp, simpleDateFormat.format(new Date()));
        contentView.setTextViewText(R.id.notification_title, context.getString(R.string.app_name));
        contentView.setTextViewText(R.id.notification_text, context.getString(R.string.notification_come_in_content));
        builder.setContent(contentView);


        builder.setAutoCancel(true);
        // A fixed ticker text, where push notifications use the message's ticker.
        builder.setTicker("宝宝心里苦...");
        builder.setDefaults(Notification.DEFAULT_ALL);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_small_icon);
        } else {
            builder.setSmallIcon(R.mipmap.ic_small_icon_color);
        }
        Intent popIntent = new Intent(context, MainActivity2.class);
        popIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every in-app
        // notification. Its extras are updated each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, popIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // As with pushes, the custom layout is assigned to the built notification directly. The
        // flags that build() produced are kept here.
        notification.contentView = contentView;

        return notification;
    }

    /**
     * 显示消息气泡
     */
    public void showMessageBubbles(final BaseActivity mActivity, NotificationData response, final LinearLayout left, final LinearLayout right) {
        // 如果已经destroy或finish了 就返回
        if (mActivity.isDestroyed() || mActivity.isFinishing()) return;
        // Message data type 1 fills the left bar. Any other value fills the right bar.
        final boolean onLeft = response.getData().getType() == 1;
        if (onLeft) {
            // The chosen bar is emptied and hidden before it is refilled, so bubbles from an
            // earlier call on that side are dropped.
            left.removeAllViews();
            left.setVisibility(View.GONE);
        } else {
            right.removeAllViews();
            right.setVisibility(View.GONE);
        }
        final LinearLayout bar = onLeft ? left : right;
        List<NotificationData.DataBean.MessageBean> messageBeans = response.getData().getMessage();
        // Margins follow position. With three messages: the first gets left 8dp, the second left
        // 2dp, and the third left 2dp and right 8dp. With one message only the i == 0 branch runs,
        // giving left 8dp and no right margin.
        for (int i = 0; i < messageBeans.size(); i++) {
            NotificationData.DataBean.MessageBean messageBean = response.getData().getMessage().get(i);
            int left_margin = 0;
            int right_margin = 0;
            if (i == 0) { // 第一个有左margin
                left_margin = ActivityNavigator.dpToPx(8f);
            } else if (i == messageBeans.size() - 1) { // 最后一个右margin
                left_margin = ActivityNavigator.dpToPx(2f);
                right_margin = ActivityNavigator.dpToPx(8f);
            } else {  // 中间的左margin是2dp
                left_margin = ActivityNavigator.dpToPx(2f);
                right_margin = 0;
            }
            switch (messageBean.getType()) {
                case 0: // text
                    TextView textView = new TextView(mActivity);
                    textView.setText(messageBean.getContent());
                    textView.setTextColor(mActivity.getResources().getColor(R.color.colorWhite));
                    textView.setTextSize(14);
                    textView.setSingleLine(true);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.setMargins(left_margin, 0, right_margin, 0);
                    bar.addView(textView, params);
                    break;
                case 1: // head
                    // The preload starts fetching the URL into Glide's cache before the view
                    // exists. The later into() load can then be served from that cache.
                    Glide.with(mActivity.getApplicationContext()).load(messageBean.getContent()).preload();
                    CircleImageView imageView = new CircleImageView(mActivity);// content 是url
                    LinearLayout.LayoutParams params_head = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A fixed 25dp size overrides the WRAP_CONTENT passed to the constructor.
                    params_head.height = ActivityNavigator.dpToPx(25);
                    params_head.width = ActivityNavigator.dpToPx(25);
                    params_head.setMargins(left_margin, 0, right_margin, 0);
                    params_head.gravity = Gravity.CENTER_VERTICAL;
                    bar.addView(imageView, params_head);
                    Glide.with(mActivity.getApplicationContext()).load(messageBean.getContent()).into(imageView);
                    break;
                case 2: // image
                    // Loads use the Application, so they are tied to the application's lifecycle
                    // rather than this activity's.
                    Glide.with(mActivity.getApplication())
                            .load(messageBean.getContent()).preload();
                    ImageView imageView_img = new ImageView(mActivity);// content 是url
                    LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_img.setMargins(left_margin, 0, right_margin, 0);
                    params_img.height = ActivityNavigator.dpToPx(25);
                    params_img.width = ActivityNavigator.dpToPx(25);
                    params_img.gravity = Gravity.CENTER_VERTICAL;
                    bar.addView(imageView_img, params_img);
                    Glide.with(mActivity.getApplication()).load(messageBean.getContent()).into(imageView_img);
                    break;
            }
        }

        // 如果已经destroy或finish了 就返回
        if (mActivity.isDestroyed() || mActivity.isFinishing()) return;
        // The bar slides in from its own side before it is made visible.
        bar.startAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), onLeft ? R.anim.in_left : R.anim.in_right));
        bar.setVisibility(View.VISIBLE);
        // Four seconds later the bar slides out and is hidden. The check runs again inside the
        // runnable because the activity may end during the delay.
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 如果已经destroy或finish了 就返回
                if (mActivity.isDestroyed() || mActivity.isFinishing()) return;
                bar.startAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), onLeft ? R.anim.out_left : R.anim.out_right));
                bar.setVisibility(View.GONE);
            }
        }, 4000);

    }
}
