package com.baidu.firebase.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;

public class BdFirebaseMessagingService extends FirebaseMessagingService {

}
