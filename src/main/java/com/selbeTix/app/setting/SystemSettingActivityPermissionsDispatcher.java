/*
 * Runs SystemSettingActivity's QR scan only while the camera permission is held.
 * scanQrWithPermissionCheck calls scanQr at once when the permission is already granted. Otherwise
 * it parks a pending request in a static field and either lets the activity show a rationale or
 * asks the system directly. The system's answer has to be forwarded by the activity into
 * onRequestPermissionsResult. That method resumes the scan, reports a denial or reports a
 * permanent refusal, then clears the pending request.
 */
package com.selbeTix.app.setting;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class SystemSettingActivityPermissionsDispatcher {
  /**
   * Request code matched in onRequestPermissionsResult; results carrying any other code fall to
   * default and are ignored.
   */
  private static final int REQUEST_SCANQR = 5;

  private static final String[] PERMISSION_SCANQR = new String[]{"android.permission.CAMERA"};

  /**
   * A single static slot: a second check made before the result arrives replaces the first
   * request, and it is reset to null once a REQUEST_SCANQR result has been handled.
   */
  private static GrantableRequest PENDING_SCANQR;

  private SystemSettingActivityPermissionsDispatcher() {
  }

  static void scanQrWithPermissionCheck(SystemSettingActivity target, int type) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SCANQR)) {
      target.scanQr(type);
    } else {
      // Stored before branching, so both the rationale path and the system-dialog path later reach
      // the same request object.
      PENDING_SCANQR = new SystemSettingActivityScanQrPermissionRequest(target, type);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANQR)) {
        // The activity gets the request and decides: proceed asks the system for the permission,
        // cancel reports the denial through cameraPermissionDenied.
        target.showRationaleForLocal(PENDING_SCANQR);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SCANQR, REQUEST_SCANQR);
      }
    }
  }

  static void onRequestPermissionsResult(SystemSettingActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SCANQR:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_SCANQR != null) {
          PENDING_SCANQR.grant();
        }
      } else {
      // After a denial, no rationale means the user chose not to be asked again, so neverAsk runs;
      // a denial that still allows a rationale goes to cameraPermissionDenied.
      if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANQR)) {
        target.neverAsk();
      } else {
        target.cameraPermissionDenied();
      }
      }
      PENDING_SCANQR = null;
      break;
      default:
      break;
    }
  }

  private static final class SystemSettingActivityScanQrPermissionRequest implements GrantableRequest {
    /**
     * Weak, so a parked request does not keep a finished activity alive; each callback below
     * returns quietly once the activity has been collected.
     */
    private final WeakReference<SystemSettingActivity> weakTarget;

    /**
     * Holds the type argument given to scanQrWithPermissionCheck, which grant passes back
     * unchanged to scanQr.
     */
    private final int requestCode;

    private SystemSettingActivityScanQrPermissionRequest(SystemSettingActivity target, int requestCode) {
      this.weakTarget = new WeakReference<SystemSettingActivity>(target);
      this.requestCode = requestCode;
    }

    @Override
    public void proceed() {
      SystemSettingActivity target = weakTarget.get();
      if (target == null) {
        return;
      }
      ActivityCompat.requestPermissions(target, PERMISSION_SCANQR, REQUEST_SCANQR);
    }

    @Override
    public void cancel() {
      SystemSettingActivity target = weakTarget.get();
      if (target == null) {
        return;
      }
      target.cameraPermissionDenied();
    }

    @Override
    public void grant() {
      SystemSettingActivity target = weakTarget.get();
      if (target == null) {
        return;
      }
      target.scanQr(requestCode);
    }
  }
}
