// Stand-in for the RxPermissions library: asks the platform for the permissions not yet granted
// and emits whether all are granted.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observable;

public class RxPermissions {
    private static final AtomicInteger nextKey = new AtomicInteger();

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            // With no permissions the loop leaves granted true and emits true; RxPermissions
            // instead throws IllegalArgumentException when it is given no permission.
            boolean granted = true;
            for (String permission : permissions) {
                granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            launcher.set(activity.getActivityResultRegistry().register("RxPermissions" + nextKey.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                        launcher.get().unregister();
                        emitter.onNext(!result.isEmpty() && !result.containsValue(false));
                        emitter.onComplete();
                    }));
            launcher.get().launch(permissions);
        });
    }
}
