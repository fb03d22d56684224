/*
 * Gates ReadActivity.startScanAndConnectBle behind both coarse and fine location permissions. If
 * both are held the scan starts at once; otherwise the activity shows its rationale dialog or the
 * system prompt is raised with request code 4, and the answer returns through
 * onRequestPermissionsResult. A grant starts the scan; a denial calls neverAskAgain when no
 * rationale would be shown any more, else permissionDenied.
 */
package com.selbeTix.app.read;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ReadActivityPermissionsDispatcher {
    /**
     * Both must be granted; a partial grant counts as a denial in onRequestPermissionsResult.
     */
    private static final String[] PERMISSION_STARTSCANANDCONNECTBLE = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Matched in onRequestPermissionsResult; other request codes fall to the default case and do
     * nothing.
     */
    private static final int REQUEST_STARTSCANANDCONNECTBLE = 4;

    private ReadActivityPermissionsDispatcher() {
    }

    static void startScanAndConnectBleWithPermissionCheck(ReadActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTSCANANDCONNECTBLE)) {
            target.startScanAndConnectBle();
        } else {
            // True after an earlier denial; the activity then explains first, and the system is
            // asked only if the user proceeds.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTSCANANDCONNECTBLE)) {
                target.showRationaleForLocal(new ReadActivityStartScanAndConnectBlePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTSCANANDCONNECTBLE, REQUEST_STARTSCANANDCONNECTBLE);
            }
        }
    }

    static void onRequestPermissionsResult(ReadActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTSCANANDCONNECTBLE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startScanAndConnectBle();
                } else {
                    // After a denial, a rationale that is no longer due is taken to mean the user
                    // will not be asked again, so neverAskAgain runs.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTSCANANDCONNECTBLE)) {
                        target.neverAskAgain();
                    } else {
                        target.permissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly, so a rationale dialog answered after the activity is gone does
     * nothing and does not keep the activity alive.
     */
    private static final class ReadActivityStartScanAndConnectBlePermissionRequest implements PermissionRequest {
        private final WeakReference<ReadActivity> weakTarget;

        private ReadActivityStartScanAndConnectBlePermissionRequest(ReadActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ReadActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_STARTSCANANDCONNECTBLE, REQUEST_STARTSCANANDCONNECTBLE);
        }

        @Override
        public void cancel() {
            ReadActivity target = weakTarget.get();
            if (target == null) return;
            target.permissionDenied();
        }
    }
}
