// Stand-in for RxPermissions (not served): runtime permission requests answered through RxJava 2.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Predicate;

/**
 * On subscription (on the main thread), granted permissions answer at once; the others are asked
 * for through a headless fragment, and every answer is emitted, in the order given, once the
 * request result arrives.
 */
public class RxPermissions {
  private final FragmentActivity activity;
  private final Fragment fragment;

  public RxPermissions(FragmentActivity activity) {
    this.activity = activity;
    this.fragment = null;
  }

  /** Asks through the fragment's child fragment manager; use it once the fragment is attached. */
  public RxPermissions(Fragment fragment) {
    this.activity = null;
    this.fragment = fragment;
  }

  /** Emits once: true when every permission is granted. */
  public Observable<Boolean> request(String... permissions) {
    return requestEach(permissions).all(new Predicate<Permission>() {
      @Override
      public boolean test(Permission permission) {
        return permission.granted;
      }
    }).toObservable();
  }

  /** Emits one Permission per name, then completes. */
  public Observable<Permission> requestEach(final String... permissions) {
    return Observable.create(new ObservableOnSubscribe<Permission>() {
      @Override
      public void subscribe(ObservableEmitter<Permission> emitter) {
        FragmentActivity host = activity != null ? activity : fragment.getActivity();
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
          if (ContextCompat.checkSelfPermission(host, name) != PackageManager.PERMISSION_GRANTED) missing.add(name);
        }
        RequestFragment request = new RequestFragment();
        request.permissions = permissions;
        request.missing = missing;
        request.emitter = emitter;
        if (missing.isEmpty()) {
          request.onRequestPermissionsResult(0, new String[0], new int[0]);
          return;
        }
        FragmentManager manager = fragment != null ? fragment.getChildFragmentManager() : activity.getSupportFragmentManager();
        manager.beginTransaction().add(request, RequestFragment.class.getName()).commitNowAllowingStateLoss();
        request.requestPermissions(missing.toArray(new String[0]), 42);
      }
    });
  }

  /** Headless fragment that receives the request result; it removes itself afterwards. */
  public static class RequestFragment extends Fragment {
    String[] permissions;
    List<String> missing;
    ObservableEmitter<Permission> emitter;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
      if (emitter == null) return;
      for (String name : permissions) {
        int i = Arrays.asList(names).indexOf(name);
        boolean granted = !missing.contains(name)
            || (i >= 0 && i < results.length && results[i] == PackageManager.PERMISSION_GRANTED);
        emitter.onNext(new Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)));
      }
      emitter.onComplete();
      if (isAdded()) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
  }
}
