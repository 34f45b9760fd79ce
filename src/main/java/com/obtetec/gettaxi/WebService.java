/*
 * Holds response objects and a connection manager in public fields, plus a small background-work
 * helper. ServiceThread runs its ServiceHandler's inBackground off the handler's thread, then
 * posts a message whose CODE is 0 on success or 1 on any exception. The handler receives that
 * message on the looper it was created on. It dispatches to the onPostExecution callbacks unless
 * mStopped was set, in which case only a success reaches onPostExecutionOkAfterStop.
 */
package com.obtetec.gettaxi;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obtetec.gettaxi.data.Business;
import com.obtetec.gettaxi.data.LoginMsg;
import com.obtetec.gettaxi.ws.GetCar2Resp;
import com.obtetec.gettaxi.ws.GetOnCarHelperResp;
import com.obtetec.gettaxi.ws.GetPromptOnCar;
import com.obtetec.gettaxi.ws.Recommend;
import com.obtetec.gettaxi.ws.UserOption;

import java.util.ArrayList;

public class WebService {

    public LoginMsg mLoginMsg = null;
    public ArrayList<Business> mBusiness = null;
    public GetCar2Resp mGetCar2Resp = null;
    public Recommend mRecommend = null;
    public UserOption mUserOption = null;
    public ConnectivityManager mConnMan = null;
    public String mHandle = "";
    public GetPromptOnCar[] mGetPromptOnCar;
    public GetOnCarHelperResp mGetOnCarHelperResp;


    public ServiceThread serviceThread = null;
    public String mResStr = null;

    public int mLastError = 0;

    public static class ServiceThread extends Thread
    {
        /**
         * Must be set before start(), because run dereferences it immediately.
         */
        public ServiceHandler mHandler;

        public void run(){
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            try {
                // Subclasses override inBackground; any Exception it throws becomes code 1 instead
                // of ending the thread.
                mHandler.inBackground();
                bundle.putInt("CODE", 0);
            }catch(Exception e) {
                bundle.putInt("CODE", 1);
            }
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    public static class ServiceHandler extends Handler 
    {
        public boolean mStopped = false;
        public void inBackground(){}
        public void onPostExecution(){}
        public void onPostExecutionOk(){}
        public void onPostExecutionErr(){}
        public void onPostExecutionOkAfterStop() {}
        
        public void handleMessage(Message msg) 
        {
            Bundle bundle = msg.getData();
            int code = bundle.getInt("CODE");

            // mStopped lets the owner drop normal result handling while still learning of finished
            // work; e.g. after a stop, code 0 calls only onPostExecutionOkAfterStop and code 1
            // calls nothing.
            if (!mStopped) {
                onPostExecution();

                if ( code == 0) {
                    onPostExecutionOk();
                } else {
                    onPostExecutionErr();
                }
            } else {
                if ( code == 0) {
                    onPostExecutionOkAfterStop();
                }
            }
        }
    };

}
