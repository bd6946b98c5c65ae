/*
 * Keeps one integer under RADIUS_CORNER in the Contains.DATA preferences. Each add, get and remove
 * fetches SharedPreferences again rather than caching a value here, and one instance created on
 * the first getInstance call holds the Context.
 */
package com.notification.edgenoty.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import com.notification.edgenoty.Contains;

public class SharePreRadius {
    public Context context;
    private static SharePreRadius instance;

    private SharePreRadius(Context context) {
        this.context=context;
    }

    /**
     * Not synchronized; the Context from whichever call creates the instance is reused afterwards.
     */
    public static SharePreRadius getInstance(Context context){
        if (instance==null){
            instance=new SharePreRadius(context);
        }
        return instance;
    }

    public void addRadius(int id){
        SharedPreferences sharedPreferences=context.getSharedPreferences(Contains.DATA,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt(Contains.RADIUS_CORNER,id);
        editor.apply();
    }

    public int getRadius(){
        SharedPreferences sharedPreferences=context.getSharedPreferences(Contains.DATA,Context.MODE_PRIVATE);
        // An absent key returns 40, so after removeRadius readers see that value.
        return sharedPreferences.getInt(Contains.RADIUS_CORNER,40);
    }

    public void removeRadius(){
        SharedPreferences sharedPreferences=context.getSharedPreferences(Contains.DATA,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove(Contains.RADIUS_CORNER);
        editor.apply();
    }
    }
