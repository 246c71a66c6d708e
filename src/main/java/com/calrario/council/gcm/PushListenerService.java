package com.calrario.council.gcm;

import android.os.Bundle;

import com.calrario.council.model.GcmEvent;
import com.google.android.gms.gcm.GcmListenerService;

import de.greenrobot.event.EventBus;

/**
 * Turns each push message into a GcmEvent for the activity in front. The message carries its
 * text as "message" and the notice's id as "notizID".
 */
public class PushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        EventBus.getDefault().post(new GcmEvent(data.getString("message"), data.getString("notizID")));
    }
}
