/*
 * Persists one on/off flag under the EFFECT key of the Contains.DATA preferences file, which the
 * colour, radius and type classes share under their own keys. getInstance returns one lazily built
 * instance.
 */
package com.notification.edgenoty.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import com.notification.edgenoty.Contains;

public class SharePreEffect {
    public Context context;
    private static SharePreEffect instance;

    private SharePreEffect(Context context) {
        this.context=context;
    }

    /**
     * Only the first call's Context is stored; later arguments have no effect on the returned
     * object.
     */
    public static SharePreEffect getInstance(Context context){
        if (instance==null){
            instance=new SharePreEffect(context);
        }
        return instance;
    }

    public void addEffect(boolean id){
        SharedPreferences sharedPreferences=context.getSharedPreferences(Contains.DATA,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean(Contains.EFFECT,id);
        editor.apply();
    }

    public boolean getEffect(){
        SharedPreferences sharedPreferences=context.getSharedPreferences(Contains.DATA, Context.MODE_PRIVATE);
        // Returns false both before any addEffect and after removeEffect.
        return sharedPreferences.getBoolean(Contains.EFFECT   ,false);
    }

    public void removeEffect(){
        SharedPreferences sharedPreferences=context.getSharedPreferences(Contains.DATA,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove(Contains.EFFECT);
        editor.apply();
    }
}
