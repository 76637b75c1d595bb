/*
 * Callback set with empty default bodies; onToastMsg returns false by default, and onFinish logs
 * whether it runs on the main thread.
 */
package app.net;

import android.os.Looper;

import app.log.Logger;

public class RequestListener<T> {

    public void onExecuteRequest(T bean){
    }


    public void onError(int errorCode, String errorMsg){

    }

    public void onFinish(T bean){

        Logger.e("VRequestListener","VRequestListener-onFinish 是否主线程 "+(Looper.getMainLooper()==Looper.myLooper()));

    }

    public boolean onToastMsg(String msg){
        return false;
    }

}
