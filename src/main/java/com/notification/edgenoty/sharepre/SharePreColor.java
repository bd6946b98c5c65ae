/*
 * Stores, reads and clears one integer colour under the COLOR_CORNER key of the private
 * Contains.DATA preferences file, through a single lazily created instance. Callers obtain it with
 * getInstance and then call addColor, getColor or removeColor in any order.
 */
package com.notification.edgenoty.sharepre;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.notification.edgenoty.Contains;

public class SharePreColor {
    public Context context;
    private static  SharePreColor instance;

    private SharePreColor(Context context) {
        this.context=context;
    }

    /**
     * The Context passed on the first call is kept; contexts given to later calls are ignored.
     */
    public static SharePreColor getInstance(Context context){
        if (instance==null){
            instance=new SharePreColor(context);
        }
        return instance;
    }

    public void addColor(int id){
        SharedPreferences  sharedPreferences=context.getSharedPreferences(Contains.DATA,Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor=sharedPreferences.edit();
        editor.putInt(Contains.COLOR_CORNER,id);
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }

    public int getColor(){
        SharedPreferences sharedPreferences=context.getSharedPreferences(Contains.DATA,Context.MODE_PRIVATE);
        // With no stored value, including after removeColor, this yields opaque black.
        return sharedPreferences.getInt(Contains.COLOR_CORNER, Color.parseColor("#000000"));
    }

    public void removeColor(){
        SharedPreferences  sharedPreferences=context.getSharedPreferences(Contains.DATA,Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor=sharedPreferences.edit();
        editor.remove(Contains.COLOR_CORNER);
        editor.apply();
    }
}
