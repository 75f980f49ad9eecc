package com.jalnovan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;

import com.jalnovan.api.ISipService;
import com.jalnovan.api.SipProfile;
import com.jalnovan.db.DBProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The SIP service that Login_form binds. The native SIP stack (pjsip) is not part of this build:
 * the service keeps the list of accounts it has handed to the stack.
 */
public class SipService extends Service {

    public static final String ACTION_SIP_REQUEST_RESTART = "com.jalnovan.service.ACTION_SIP_REQUEST_RESTART";

    /* Accounts added to the stack; replaced whole, so readers on other threads see a complete list */
    volatile List<SipProfile> accounts = new ArrayList<>();

    private final ISipService.Stub binder = new ISipService.Stub() {
        @Override
        public void sipStart() {
            reAddAll();
        }

        @Override
        public void sipStop() {
            stop();
        }

        @Override
        public void reAddAllAccounts() {
            reAddAll();
        }
    };

    private final BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stop();
            reAddAll();
        }
    };

    private void stop() {
        accounts = new ArrayList<>();
    }

    /* Starts the stack with every stored account */
    private void reAddAll() {
        List<SipProfile> added = new ArrayList<>();
        Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI,
                DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null);
        while (c.moveToNext()) {
            added.add(new SipProfile(c));
        }
        c.close();
        accounts = added;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(restartReceiver, new IntentFilter(ACTION_SIP_REQUEST_RESTART),
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(restartReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
