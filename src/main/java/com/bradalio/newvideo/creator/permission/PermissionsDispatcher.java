/*
 * Runs the runtime permission flow for one Activity and one permission set at a time. The caller
 * first stores the permissions and request code with setPermissionStringArray, then checks
 * hasSelfPermissionsWithCheck and calls showPermissionPrompt. The Activity's
 * onRequestPermissionsResult must be forwarded here. The prompt shows a rationale dialog when the
 * system asks for one and otherwise requests at once. Each result ends in one of three ways: a
 * listener callback when granted, a toast when denied, or a dialog leading to the app's settings
 * for never-ask-again.
 */
package com.bradalio.newvideo.creator.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;

import com.bradalio.newvideo.creator.R;

import java.lang.ref.WeakReference;

public class PermissionsDispatcher {

    /**
     * Used for every check, dialog and request.
     */
    private final Activity hostActivity;
    /**
     * Set only by setPermissionStringArray; every later call reads it, so that setter must run
     * first.
     */
    private String[] _permissionArray;
    private int _permissionRequestCode;

    public PermissionsDispatcher(Activity _hostActivity) {
        this.hostActivity = _hostActivity;
    }

    public interface PermissionRquestListener{
       void permissionGranted(int requestCode);
    }

    /**
     * Told about success, with the stored request code.
     */
    PermissionRquestListener _listener;
    public void setPermissionRquestListener(PermissionRquestListener _Listener){
        _listener = _Listener;
    }

    public  void setPermissionStringArray(String[] mpermissionArray, int mpermissionRequestCode){
        _permissionArray = mpermissionArray;
        _permissionRequestCode = mpermissionRequestCode;
    }

    public  String[] getPermissionArray(){
        return _permissionArray;
    }

    /**
     * Returns false when the host or the array is null instead of checking.
     */
    public boolean hasSelfPermissionsWithCheck() {

        return hostActivity!=null && _permissionArray!=null ? PermissionUtils.hasSelfPermissions(hostActivity, _permissionArray):false;
    }

    public void showPermissionPrompt() {
        // A rationale is wanted after an earlier denial; its Allow button then makes the request
        // through ShowPermissionRequest.
        if (PermissionUtils.shouldShowRequestPermissionRationale(hostActivity, _permissionArray)) {
            showRationaleForPerssions(new ShowPermissionRequest(hostActivity, _permissionArray, _permissionRequestCode));
        } else {
            if(null!=hostActivity)
                ActivityCompat.requestPermissions(hostActivity, _permissionArray, _permissionRequestCode);
        }
    }

    /**
     * Same logic as the public overload; the requestCode argument is ignored.
     */
    void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // When the target SDK is below M, the actual permission state is checked again, and a
        // missing permission counts as denied.
        if (PermissionUtils.getTargetSdkVersion(hostActivity) < VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(hostActivity, _permissionArray)) {
            onPermissionsDenied();
            return;
        }
        // 看是否把所有权限都给了; 若都给了那么执行授权;  其他的话看是否需要在询问一次；
        // 若不需要在询问一次，就到设置中开启权限；否则提示权限被拒绝；
        if (PermissionUtils.verifyPermissions(grantResults)) {
            onPermissionsOK();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(hostActivity, _permissionArray)) {
            onPerssionsNeverAskAgain();
        } else {
            onPermissionsDenied();
        }
    }

    /**
     * Call this from the Activity's callback. Neither requestCode nor permissions is compared with
     * the stored values, so any result runs this flow.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.getTargetSdkVersion(hostActivity) < VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(hostActivity, _permissionArray)) {
            onPermissionsDenied();
            return;
        }
        // 看是否把所有权限都给了; 若都给了那么执行授权;  其他的话看是否需要在询问一次；
        // 若不需要在询问一次，就到设置中开启权限；否则提示权限被拒绝；
        if (PermissionUtils.verifyPermissions(grantResults)) {
            // All granted leads to success. A denial that no longer wants a rationale is treated
            // as never-ask-again.
            onPermissionsOK();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(hostActivity, _permissionArray)) {
            onPerssionsNeverAskAgain();
        } else {
            onPermissionsDenied();
        }
    }

    /************* delegate *************************************************************************/

    void showRationaleForPerssions(PermissionRequest pRequest) {

        // Shows the rationale text with Allow and Deny buttons.
        showRationaleDialog(R.string.permission_rationale, pRequest);

    }

   void onPermissionsDenied() {
        Toast.makeText(hostActivity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * The empty message is not used; the dialog text comes from a string resource.
     */
    public void onPerssionsNeverAskAgain() {
        openSettingActivity(hostActivity, "");
    }


    /**
     * Reports the stored request code, not the one from the result.
     */
    public void onPermissionsOK() {
        if(null!=_listener)
            _listener.permissionGranted(_permissionRequestCode);
    }

/******************************** static subclass ***********************************************/

    private static final class ShowPermissionRequest implements PermissionRequest {
        /**
         * Holds the Activity weakly, so a pending dialog does not keep it alive.
         */
        private final WeakReference<Activity> weakTarget;
        private String[] _permissionArray;
        private int _permissionRequestCode;

        private ShowPermissionRequest(Activity hActivity, String[] mpermissionArray, int mpermissionRequestCode) {
            this.weakTarget = new WeakReference<>(hActivity);
            this._permissionArray = mpermissionArray;
            this._permissionRequestCode = mpermissionRequestCode;
        }

        @Override
        public void proceed() {
                // If the Activity is gone, proceed does nothing.
                Activity target = weakTarget.get();
            if (target == null) {
                return;
            }
                target.requestPermissions(_permissionArray, _permissionRequestCode);
            }


        /**
         * Deny only closes the dialog; no callback follows.
         */
        @Override
        public void cancel() {

        }
    }


    /******************************* UI *********************************************************************/
    private void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
        // The dialog is not cancelable, so the user must choose Allow or Deny.
        new AlertDialog.Builder(hostActivity)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }

    /**
     * OK opens the system app-details settings for this package, where permissions can be enabled
     * by hand.
     */
    private void openSettingActivity(final Activity activity, String message) {
        showMessageOKCancel(activity, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Log.d("PermissionsDispatcher", "getPackageName(): " + activity.getPackageName());
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                });
    }

    /**
     * The message parameter is ignored in favour of a string resource; Cancel has no listener and
     * only closes the dialog.
     */
    private void showMessageOKCancel(final Activity activity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.permission__never_askagain))
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

}
