/*
 * Broadcast receiver that fetches promotions and announces new ones. A broadcast with the activate
 * extra, as sent by TimerManger's alarms, registers this receiver as an event listener and asks
 * WebServiceManager for all promotions for the device's Android ID. When the NEW_PROMOS_RECEIVED
 * event arrives, it unregisters. If the event type is 1 and unviewed promotions exist, it posts a
 * notification that opens LoadingActivity. The context from onReceive is kept in a field because
 * onEvent needs it to build the notification.
 */
package com.ixnovel.safarigroup.promo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.ixnovel.appcore.db.DBHelper;
import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventListener;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.safarigroup.promo.data.Constants;
import com.ixnovel.safarigroup.promo.data.DBManager;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;
import com.ixnovel.safarigroup.promo.ui.Activities.LoadingActivity;
import com.ixnovel.safarigroup.promo.ui.Activities.MainActivity;

public class SimpleBroadcastReceiver extends BroadcastReceiver implements
		EventListener {
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		DBHelper.createInstance(context, new DBManager());
		this.context = context;
		if (intent.hasExtra("activate")) {
			// A receiver instance lives only for a single broadcast, yet registration keeps it as
			// an event listener; it unregisters when the fetch's result arrives.
			EventManager.getInstance().registerListener(this);
			WebServiceManager.getInstance().getAllPromotions(
					Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID));
		}

	}

	/**
	 * A fixed ID means each new notification replaces the previous one instead of stacking.
	 */
	private static final int mId = 0;

	@Override
	public void onEvent(Event e) {
		
		if (e.getEventName().equals(Constants.Events.NEW_PROMOS_RECEIVED)) {
			// Unregisters before checking the type, so any result for this event releases the
			// listener.
			EventManager.getInstance().unregisterListener(this);
			if (e.getEventType() == 1) {

				// A notification is posted only when there are unviewed promotions.
				if (PromotionModel.countOfNotViewed() > 0) {

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							context).setSmallIcon(R.drawable.s_logo)
							.setContentTitle("SAFARI HYPERMARKET")
							.setContentText("New promotions are available");

					Intent resultIntent = new Intent(context,
							LoadingActivity.class);

					TaskStackBuilder stackBuilder = TaskStackBuilder
							.create(context);

					// Puts the parent chain declared for MainActivity ahead of the LoadingActivity
					// intent.
					stackBuilder.addParentStack(MainActivity.class);

					stackBuilder.addNextIntent(resultIntent);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					// refreshes its extras.
					PendingIntent resultPendingIntent = stackBuilder
							.getPendingIntent(0,
									PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					mBuilder.setAutoCancel(true);
					NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
					big.bigText("New promotions are available");
					mBuilder.setStyle(big);

					NotificationManager mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);

					mNotificationManager.notify(mId, mBuilder.build());
				}
			}
		}

	}

}
