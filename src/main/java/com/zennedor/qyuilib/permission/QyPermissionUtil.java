package com.zennedor.qyuilib.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Runtime permissions. requestPermission asks through a headless fragment added to the given
 * FragmentManager (no Activity needs to override onRequestPermissionsResult) and answers
 * granted() or denied() on the main thread; when everything is already held it answers granted()
 * at once.
 */
public class QyPermissionUtil {

    public static String[] location_permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Storage; none from Android 13 on, where these are never granted and the app's own folders
     * (AppUtil) need no permission.
     */
    public static String[] file_permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[0] : new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] camera_permissions = {
            Manifest.permission.CAMERA};

    private static final String TAG = "qy_permission_fragment";

    /**
     * True only when every permission is granted.
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        // An empty array passes the loop and counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Context context, FragmentManager fm, String[] permissions,
                                         QyPermissionCallBackLisener callBack) {
        if (checkPermission(context, permissions)) {
            // Called on the caller's thread, before requestPermission returns; the other path
            // answers later.
            callBack.granted();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        fragment.setArguments(args);
        // Held in a plain field, not in the arguments, so it is lost when the system recreates the
        // fragment; onCreate then removes the fragment without asking.
        fragment.callBack = callBack;
        // Allowing state loss avoids an exception when asking after the host saved its state. All
        // requests share one tag and can be added side by side.
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * The headless fragment that makes one request and removes itself when answered.
     */
    public static class PermissionFragment extends Fragment {
        private static final int REQUEST_CODE = 0x51;
        QyPermissionCallBackLisener callBack;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callBack == null) {
                // Recreated by the system after the asker went away: nobody to answer.
                remove();
                return;
            }
            requestPermissions(requireArguments().getStringArray("permissions"), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            // Results carrying another request code are not this request's answer and are ignored.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result, as when the dialog is interrupted, counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            QyPermissionCallBackLisener cb = callBack;
            // Cleared and removed before answering, so the listener is told exactly once and the
            // fragment does not linger.
            callBack = null;
            remove();
            if (granted) {
                cb.granted();
            } else {
                cb.denied();
            }
        }

        private void remove() {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
