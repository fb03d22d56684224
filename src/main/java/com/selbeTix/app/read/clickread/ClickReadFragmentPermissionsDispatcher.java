/*
 * Puts a camera-permission check in front of opening the QR scanner from ClickReadFragment.
 * scanQrWithPermissionCheck calls scanQr at once if CAMERA is already held. Otherwise it stores a
 * pending request in a static field, then either shows the fragment's rationale dialog or asks for
 * the permission directly. onRequestPermissionsResult grants the pending request, which opens the
 * scanner, or reports the denial to the fragment, and always clears the pending request.
 */
package com.selbeTix.app.read.clickread;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ClickReadFragmentPermissionsDispatcher {

    /**
     * Permission request code. It must match the case in onRequestPermissionsResult, and it is
     * separate from the activity request code the scanner uses.
     */
    private static final int REQUEST_SCANQR = 0;

    private static final String[] PERMISSION_SCANQR = new String[]{"android.permission.CAMERA"};

    /**
     * A static field shared by all fragment instances; it holds the fragment only through a weak
     * reference. It is set whenever a permission request is needed and cleared after each
     * REQUEST_SCANQR result.
     */
    private static GrantableRequest PENDING_SCANQR;

    private ClickReadFragmentPermissionsDispatcher() {
    }


    static void scanQrWithPermissionCheck(ClickReadFragment target, int code) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SCANQR)) {
            target.scanQr(code);
        } else {
            PENDING_SCANQR = new ClickReadFragmentScanQrPermissionRequest(target, code);
            // A rationale is shown only when the system says the user denied this permission
            // before but can still be asked.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANQR)) {
                target.showRationaleForLocal(PENDING_SCANQR);
            } else {
                target.requestPermissions(PERMISSION_SCANQR, REQUEST_SCANQR);
            }
        }
    }


    static void onRequestPermissionsResult(ClickReadFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SCANQR:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_SCANQR != null) {
                        PENDING_SCANQR.grant();
                    }
                } else {
                    // If no rationale should be shown after a denial, the system will not ask
                    // again, and neverAsk runs. Otherwise the denial can be retried, and
                    // cameraPermissionDenied runs.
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

    private final static class ClickReadFragmentScanQrPermissionRequest implements GrantableRequest {

        /**
         * The weak reference keeps a pending request from holding a destroyed fragment in memory.
         * Every callback below does nothing once the fragment is gone.
         */
        private final WeakReference<ClickReadFragment> weakTarget;

        /**
         * The activity request code to pass to scanQr, for example SCAN_QR_SELECT_BOOK, rather
         * than the permission request code.
         */
        private final int requestCode;

        private ClickReadFragmentScanQrPermissionRequest(ClickReadFragment target, int requestCode) {
            this.weakTarget = new WeakReference<ClickReadFragment>(target);
            this.requestCode = requestCode;
        }

        @Override
        public void proceed() {
            ClickReadFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_SCANQR, REQUEST_SCANQR);
        }

        @Override
        public void cancel() {
            ClickReadFragment target = weakTarget.get();
            if (target == null) return;
            target.cameraPermissionDenied();
        }

        @Override
        public void grant() {
            ClickReadFragment target = weakTarget.get();
            if (target == null) return;
            target.scanQr(requestCode);
        }
    }
}
