/*
 * Callers go through the WithPermissionCheck methods. When CAMERA is already granted, the scan
 * runs at once. Otherwise a pending request is stored, and either the fragment's rationale is
 * shown with that request or the system is asked directly. The fragment must pass its permission
 * results to onRequestPermissionsResult. That method matches the request code to the pending
 * request, grants or routes the denial, and then clears it. The pending state is static and there
 * is one slot for each kind, so a second call before the reply replaces the first.
 */
package com.selbeTix.app.read.clickwatch;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runs ClickWatchFragment.scanQr (activation card) and scanQrSelectBook (course by ISBN) only once
 * CAMERA is granted, asking for it first when needed. Each pending request waits in its own
 * static field between the ask and the reply.
 */
final class ClickWatchFragmentPermissionsDispatcher {

    /**
     * The request code that the system hands back tells which of the two pending slots the reply
     * belongs to.
     */
    private static final int REQUEST_SCANQR = 0;

    private static final String[] PERMISSION_SCANQR = new String[]{"android.permission.CAMERA"};

    /**
     * Static, so it outlives any one fragment instance. It holds at most one waiting
     * activation-card scan.
     */
    private static GrantableRequest PENDING_SCANQR;

    private static final int REQUEST_SCANQRSELECTBOOK = 1;

    private static final String[] PERMISSION_SCANQRSELECTBOOK = new String[]{"android.permission.CAMERA"};

    private static GrantableRequest PENDING_SCANQRSELECTBOOK;

    private ClickWatchFragmentPermissionsDispatcher() {
    }

    static void scanQrWithPermissionCheck(ClickWatchFragment target, int requestCode) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SCANQR)) {
            target.scanQr(requestCode);
        } else {
            // Stored before asking, so the reply or the rationale's proceed and cancel can reach
            // it. The false flag makes a grant run scanQr.
            PENDING_SCANQR = new ScanQrPermissionRequest(target, requestCode, false);
            // Usually true after an earlier denial. The fragment then gets the pending request and
            // decides whether to call proceed or cancel.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANQR)) {
                target.showRationaleForLocal(PENDING_SCANQR);
            } else {
                // The reply goes to the fragment's own onRequestPermissionsResult, which has to
                // forward it here for the scan to run.
                target.requestPermissions(PERMISSION_SCANQR, REQUEST_SCANQR);
            }
        }
    }

    static void scanQrSelectBookWithPermissionCheck(ClickWatchFragment target, int requestCode) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SCANQRSELECTBOOK)) {
            target.scanQrSelectBook(requestCode);
        } else {
            // The true flag makes a grant run scanQrSelectBook and makes proceed ask with the
            // second request code.
            PENDING_SCANQRSELECTBOOK = new ScanQrPermissionRequest(target, requestCode, true);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANQRSELECTBOOK)) {
                target.showRationaleForLocal(PENDING_SCANQRSELECTBOOK);
            } else {
                target.requestPermissions(PERMISSION_SCANQRSELECTBOOK, REQUEST_SCANQRSELECTBOOK);
            }
        }
    }

    static void onRequestPermissionsResult(ClickWatchFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SCANQR:
                onResult(target, grantResults, PENDING_SCANQR, PERMISSION_SCANQR);
                // Cleared after any result, granted or not, so a later reply with the same code
                // cannot run the old scan again.
                PENDING_SCANQR = null;
                break;
            case REQUEST_SCANQRSELECTBOOK:
                onResult(target, grantResults, PENDING_SCANQRSELECTBOOK, PERMISSION_SCANQRSELECTBOOK);
                PENDING_SCANQRSELECTBOOK = null;
                break;
            // Codes from other requests in the fragment are ignored, and both pending slots stay
            // as they are.
            default:
                break;
        }
    }

    /**
     * A grant runs the pending scan; a denial with no rationale to show goes to neverAsk, one that
     * can still be explained to cameraPermissionDenied.
     */
    private static void onResult(ClickWatchFragment target, int[] grantResults, GrantableRequest pending, String[] permissions) {
        if (PermissionUtils.verifyPermissions(grantResults)) {
            // pending is null when nothing of this kind was stored. A grant then runs nothing.
            if (pending != null) {
                pending.grant();
            }
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
            target.neverAsk();
        } else {
            target.cameraPermissionDenied();
        }
    }

    /**
     * Holds the fragment weakly so a pending request does not keep it alive; each action does
     * nothing once the fragment is gone.
     */
    private static final class ScanQrPermissionRequest implements GrantableRequest {

        /**
         * Weak so a request stored in a static field does not keep a destroyed fragment in memory.
         */
        private final WeakReference<ClickWatchFragment> weakTarget;

        private final int requestCode;

        /**
         * Chooses both the request code used by proceed and the fragment method run by grant.
         */
        private final boolean selectBook;

        private ScanQrPermissionRequest(ClickWatchFragment target, int requestCode, boolean selectBook) {
            this.weakTarget = new WeakReference<ClickWatchFragment>(target);
            this.requestCode = requestCode;
            this.selectBook = selectBook;
        }

        @Override
        public void proceed() {
            ClickWatchFragment target = weakTarget.get();
            if (target == null) return;
            if (selectBook) {
                target.requestPermissions(PERMISSION_SCANQRSELECTBOOK, REQUEST_SCANQRSELECTBOOK);
            } else {
                target.requestPermissions(PERMISSION_SCANQR, REQUEST_SCANQR);
            }
        }

        @Override
        public void cancel() {
            ClickWatchFragment target = weakTarget.get();
            if (target == null) return;
            target.cameraPermissionDenied();
        }

        @Override
        public void grant() {
            ClickWatchFragment target = weakTarget.get();
            if (target == null) return;
            if (selectBook) {
                target.scanQrSelectBook(requestCode);
            } else {
                target.scanQr(requestCode);
            }
        }
    }
}
