/*
 * Wraps a network request callback with a progress dialog that cannot be dismissed by the user.
 * The dialog appears as soon as the object is constructed and is taken down before any result or
 * error reaches the subclass. On success a short toast is optionally shown. Server errors are also
 * passed to an ApiErrorHandler when the context is an Activity, and a missing network shows a
 * fixed toast. Subclasses supply onResult and onError, which run after the dialog is dismissed.
 */
package me.welretor.api.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.action.ApiErrorHandler;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.DDLog;

public abstract class NetworkRequestProgressDialogCallback<T> extends NetworkRequestCallBack<T>{

    private Context context;
    private String beforeMessage;
    private String afterMessage;
    private ProgressDialog dialog;

    public NetworkRequestProgressDialogCallback(Context context, int progressMessage){

        this.context = context;
        // A resource id of 0 means no message, so the dialog shows only the spinner.
        beforeMessage = progressMessage == 0 ? null : context.getString(progressMessage);
        showDialog();
    }

    public NetworkRequestProgressDialogCallback(Context context, int progressMessage, int afterMessage){

        this.context = context;
        beforeMessage = progressMessage == 0 ? null : context.getString(progressMessage);
        // With 0 here, no success toast is shown later.
        this.afterMessage = afterMessage != 0 ? context.getString(afterMessage) : null;
        showDialog();
    }

    public ProgressDialog getDialog() {
        return dialog;
    }

    /**
     * Passing false stops back presses and outside touches from closing the dialog while the
     * request runs.
     */
    public void setDialog(ProgressDialog dialog, boolean cancelable) {
        this.dialog = dialog;
        this.dialog.setCancelable(cancelable);
        this.dialog.setCanceledOnTouchOutside(cancelable);
    }

    private void showDialog(){

        // The dialog has an empty title, is indeterminate (true) and is not cancelable, so it
        // stays until dissmissDialog runs.
        setDialog(ProgressDialog.show(context, "", beforeMessage,
                true), false);
    }

    private void dissmissDialog(){

        if(getDialog() != null){

            // Any exception from dismiss is reported and logged instead of thrown, so the result
            // or error callbacks that follow still run.
            try {
                getDialog().dismiss();
            }catch (Exception e){
                CrashReportUtils.reportException(e);
                DDLog.d(this.getClass().getName(), "Error dismissing dialog!", e);
            }
        }
    }

    private void showSuccessToast(){

        if(afterMessage != null){

            Toast.makeText(context, afterMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void handleResponse(ApiResponse<T> result) {
        dissmissDialog();
        showSuccessToast();
        onResult(result);
    }

    @Override
    protected void handleServerError(ResponseException error) {
        dissmissDialog();
        onError(error);
        if(context instanceof Activity){
            ApiErrorHandler apiErrorHandler = new ApiErrorHandler((Activity)context);
            apiErrorHandler.onError(error);
        }
    }

    @Override
    protected void handleNoNetwork(ResponseException error) {
        dissmissDialog();
        // The parent handling runs after the dialog is gone but before onError and the toast.
        super.handleNoNetwork(error);
        onError(error);
        Toast.makeText(context, R.string.no_network_connection_found_, Toast.LENGTH_SHORT).show();
    }

    public abstract void onError(ResponseException exception);

    public abstract void onResult(ApiResponse<T> result);

}
