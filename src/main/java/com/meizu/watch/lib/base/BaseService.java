package com.meizu.watch.lib.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service base whose binder hands the service itself to clients in the same process.
 */
public abstract class BaseService extends Service {

    public class ServiceBinder extends Binder {
        public BaseService getService() {
            return BaseService.this;
        }
    }

    private final IBinder binder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
