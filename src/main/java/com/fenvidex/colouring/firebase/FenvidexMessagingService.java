/*
 * Receives push messages. Any message that carries a data payload causes one FenvidexWorker to be
 * queued in WorkManager. The notification title is read from the message, and no other action is
 * taken on it here. A new token has no effect.
 */
package com.fenvidex.colouring.firebase;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FenvidexMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            // A new one-time request is built for each message, so several messages queue separate
            // runs of the worker.
            OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(FenvidexWorker.class).build();
            WorkManager.getInstance(this).beginWith(work).enqueue();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String notificationMsg = remoteMessage.getNotification().getTitle();
        }

    }

    @Override
    public void onNewToken(String s) {

    }
}
