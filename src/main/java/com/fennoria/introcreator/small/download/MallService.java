package com.fennoria.introcreator.small.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The effect store's service, bound by the bottom bar while it exists.
 */
public class MallService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
