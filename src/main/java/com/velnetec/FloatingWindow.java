package com.velnetec;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Shows a floating overlay view over other apps. show adds it, and hide removes it and stops the
 * service.
 */
public class FloatingWindow extends Service{


    ////////////////////////////// load binders //////////////////////////////////////////////////////

    @Nullable
    private final IBinder binder = new FloatingWindow.LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyLocalBinder extends Binder
    {
        FloatingWindow getService()
        {
            return FloatingWindow.this;
        }
    }

    public class LocalBinder extends Binder
    {
        FloatingWindow getService()
        {
            return FloatingWindow.this;
        }
    }

    ////////////////////////////// load binders //////////////////////////////////////////////////////

    ////////////////////////////// callback with the bound main activity /////////////////////////////

    private ServiceCallbacks serviceCallbacks;

    public void setCallbacks(ServiceCallbacks serviceCallbacks)
    {
        this.serviceCallbacks = serviceCallbacks;
    }

    ////////////////////////////// end of callback with the bound main activity //////////////////////

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void monitor(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 500);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("activity_main","[startService] 1");
    }

    /**
     * Takes a View so it can be wired as a click handler from the layout.
     */
    public void goToMainApp(View v){
        Log.d("activity_main","[goToMainApp] 1");
        Intent intent = new Intent(this, MainActivity.class);
        Log.d("activity_main","[goToMainApp] 2");
        // NEW_TASK is needed because the activity is started from a Service context. SINGLE_TOP
        // reuses the activity if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("activity_main","[goToMainApp] 3");
        startActivity(intent);
        Log.d("activity_main","[goToMainApp] 4");
        hide(null);
    }

    private View myView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowManagerLayoutParams;
    private LinearLayout linearLayout;

    public void _test(){
        Log.d("activity_main","[test] 1");
    }

    /**
     * Call only after show(), since windowManager and myView are set there.
     */
    public void hide(View v){
        Log.d("activity_main","[FloatingWindow.hide]");
        windowManager.removeView(myView);
        // Clearing the view lets a later show() add a fresh overlay.
        myView = null;
        this.stopSelf();
    }

    public void show(){
        Log.d("activity_main","[FloatingWindow.show]");
        // A non-null view means the overlay is already attached, so repeated calls add nothing.
        if (myView != null)
            return;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        myView = LayoutInflater.from(this).cloneInContext(this).inflate(R.layout.floating_window, null);
        // Android O and later require TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves key input to the windows behind the overlay.
        windowManagerLayoutParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(myView, windowManagerLayoutParams);
    }

}
