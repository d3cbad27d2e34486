/*
 * Runs one JSONNetExecuteTask off the UI thread and hands its CHAOAPIResponse to a JSONNetCallBack
 * on the UI thread. The background step calls task() on the first parameter only. onPostExecute
 * then dismisses the optional progress dialog and asks the SessionHandler whether the result means
 * a session timeout. It forwards the result to the callback only when it does not. Progress values
 * reach the callback through onProgressUpdate, and a dialog, when one is built, cancels this task
 * whenever it is dismissed.
 */
package net.syriren.galachaosdk.network.json;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import net.syriren.galachaosdk.network.CHAOAPIResponse;
import net.syriren.galachaosdk.network.NetWorkHandler;
import net.syriren.galachaosdk.network.SessionHandler;

public class JSONNetAsyncTask extends AsyncTask<JSONNetExecuteTask, Integer, CHAOAPIResponse>
{
    private JSONNetCallBack callback = null;
    private ProgressDialog dialog;
    private Context context;
    private SessionHandler sessionHandler;
    private NetWorkHandler netHandler;
    /**
     * Callback-only form: with no dialog and no session check, every result goes to netPostExecute
     * as long as the callback is not null.
     */
    public JSONNetAsyncTask(JSONNetCallBack callback)
    {
        this.callback = callback;
    }
    
    public JSONNetAsyncTask(Context context, String msg, boolean isCancel, JSONNetCallBack callback)
    {
        this(callback);
        this.context = context;
        // A null or empty msg builds no dialog, and onPostExecute then skips the dismiss.
        if (msg != null && msg.length() > 0)
        {
            dialog = new ProgressDialog(context);
            dialog.setMessage(msg);
            dialog.setCancelable(isCancel);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    // Any dismissal, whether by the user (when isCancel allows it) or by
                    // onPostExecute, calls cancel(true), which lets a running task() be
                    // interrupted.
                    JSONNetAsyncTask.this.cancel(true);
                }
            });
        }
    }
    public JSONNetAsyncTask(Context context, String msg, boolean isCancel, SessionHandler sessionHandler, JSONNetCallBack callback)
    {
        this(context, msg, isCancel, callback);
        this.sessionHandler = sessionHandler;
    }
    
    public JSONNetAsyncTask(Context context, String msg, boolean isCancel, NetWorkHandler netHandler, SessionHandler sessionHandler, JSONNetCallBack callback)
    {
        this(context, msg, isCancel, sessionHandler, callback);
        this.netHandler = netHandler;
    }
    
    public JSONNetAsyncTask(Context context, String msg, boolean isCancel, NetWorkHandler netHandler, JSONNetCallBack callback)
    {
        this(context, msg, isCancel, callback);
        this.netHandler = netHandler;
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected CHAOAPIResponse doInBackground(JSONNetExecuteTask... params)
    {
        CHAOAPIResponse jsonObject=null;
        // With no parameters nothing runs, and a null result is passed on to onPostExecute.
        if (params.length > 0)
        {
            jsonObject = params[0].task();
        }
        return jsonObject;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        if (callback != null)
        {
            callback.netProgressUpdate(values);
        }
    }

    @Override
    protected void onPostExecute(CHAOAPIResponse result)
    {
        if(dialog != null){
            dialog.dismiss();
        }
        // Without a SessionHandler no result counts as a timeout; a result judged a timeout is
        // dropped here and the callback is not called for it.
        boolean isSessionTimeOut = false;
        if (sessionHandler != null)
        {
            isSessionTimeOut = sessionHandler.isSessionTimeOut(result);
        }
        if(!isSessionTimeOut ){
            if (callback != null)
            {
                callback.netPostExecute(result);
            }
        }
        
    }

    protected void onCancelled()
    {
        super.onCancelled();
    }
}
