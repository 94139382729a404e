/*
 * Turns each incoming Firebase message into a system notification that opens Splashscreen.
 * onMessageReceived logs the message, copies the data payload into fields, normalises missing
 * values, and calls sendNotification. If the data payload is empty or null, a fixed fallback
 * notification is sent instead. sendNotification builds the launch intent and channel, may
 * download a picture to show as a big-picture style, and posts the result under the given ID.
 */
package com.calterio.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calterio.R;
import com.calterio.Splashscreen;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

public static String INTENT_DATA_TYPE = "intent_data_type";
public static String INTENT_PUSH_ID = "intent_push_id";
public static String INTENT_PUSH_URL = "intent_url";
PendingIntent pendingIntent;
NotificationManager mNotificationManager;
/**
 * Kept between messages: a later message without a usable push_id reuses the previous ID and so
 * replaces that notification.
 */
int NOTIFICATION_ID = 0;
String nullValue = null;
String msg_Title = "", url_link = "", msg_ID = "", picture = "", data_type = "",pic;
CharSequence name;
Intent intent_msgNotification;

@Override
public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    if (remoteMessage.getNotification()!=null){
        Log.i("title",""+remoteMessage.getNotification().getTitle());
        Log.i("body",""+remoteMessage.getNotification().getBody());
    }else {
        Log.i("notification","empty");
    }

    if (remoteMessage.getData().size()>0){
        Log.i("payload",""+remoteMessage.getData());
    }else {
        Log.i("data","empty");
    }

    if (remoteMessage.getData() != null) {
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
                msg_Title = data.get("msg_data");
                url_link = data.get("url_link");
                msg_ID = data.get("push_id");
                picture=data.get("picture");
                data_type=data.get("type");
                if (msg_ID != null && !msg_ID.trim().isEmpty()) {
                    // A push_id that is not a plain integer makes parseInt throw
                    // NumberFormatException, which this method does not catch, so no notification
                    // is posted.
                    NOTIFICATION_ID = Integer.parseInt(msg_ID);
                }
                // Null or empty picture values become the marker "0", which sendNotification reads
                // as "no image".
                if (picture!=null){
                    if (!picture.equals("") && !picture.equals(nullValue)){
                        pic=picture;
                    }else {
                        pic="0";
                    }
                }else {
                    pic="0";
                }
                // A message without a type is treated as type "2".
                if (data_type==null){
                    data_type="2";
                }
                sendNotification(data_type,msg_ID, msg_Title, url_link, NOTIFICATION_ID,pic);
        } else {
            // Data payload empty: fallback notification with the app name as text, a fixed URL, ID
            // -1 and no picture.
            sendNotification("0","-1", getResources().getString(R.string.app_name), "https://m.dealer.example",-1,"0");
        }

    } else {
        sendNotification("0","-1", getResources().getString(R.string.app_name), "https://m.dealer.example",-1,"0");
    }
}

/**
 * The extras put on the intent let Splashscreen route the tap; notificationID is used both as the
 * PendingIntent request code and as the posted notification ID.
 */
private void sendNotification(String data_type, String push_id, String msg, String getUrl, int notificationID,String picture) {

    name = getResources().getString(R.string.app_name);
    final long[] VIBRATE_PATTERN = {0, 100, 200, 300};
    mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    intent_msgNotification = new Intent(this, Splashscreen.class);
    intent_msgNotification.putExtra(INTENT_PUSH_ID, push_id);
    intent_msgNotification.putExtra(INTENT_DATA_TYPE, data_type);
    intent_msgNotification.putExtra(INTENT_PUSH_URL, getUrl);
    intent_msgNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // The request code keeps intents for different IDs apart; FLAG_UPDATE_CURRENT replaces the
    // extras of an existing PendingIntent with the same ID.
    pendingIntent = PendingIntent.getActivity(this, notificationID, intent_msgNotification, PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.Builder mBuilder=null;
    // From API 26 a notification must name a registered channel, so the channel is created here on
    // each message.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        // The channel is created under "calterio_app", and setChannelId points the builder
        // there, overriding the "default" id passed to the constructor.
        String channelId = "calterio_app";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
        mBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setVibrate(VIBRATE_PATTERN)
                .setChannelId(channelId)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mNotificationManager.createNotificationChannel(notificationChannel);
    } else {

        mBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setVibrate(VIBRATE_PATTERN)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

    }

    // Only a real URL is loaded; "0" skips the image.
    if (!picture.equals("0")){
        try{
            NotificationCompat.BigPictureStyle bigPicture=new NotificationCompat.BigPictureStyle();
            // Picasso's get() downloads synchronously, blocking this thread until the image
            // arrives or fails.
            RequestCreator creator=Picasso.get().load(picture);
            int width=getResources().getDisplayMetrics().widthPixels;
            int height=getResources().getDisplayMetrics().heightPixels;
            // The image is fitted into a box 30% of screen height, e.g. a 1080x2340 screen gives
            // 0.30*2340 = 702, so resize(1080, 702), and centerInside keeps the aspect ratio
            // inside it.
            double percentageHeight=0.30*height;
            int Pheight=(int)percentageHeight;
            mBuilder.setStyle(bigPicture.bigPicture(creator.resize(width,Pheight).centerInside().get()).setSummaryText(msg));
        }catch (IOException e){
            e.printStackTrace();
        }
    }
    mBuilder.setContentIntent(pendingIntent);
    // Posting with an existing ID replaces that notification, so all fallback messages (ID -1)
    // overwrite each other.
    mNotificationManager.notify(notificationID, mBuilder.build());

}



}
