/*
 * Saves, returns and deletes one string under TYPE_NOTI in the Contains.DATA preferences file, via
 * one instance built on the first getInstance call. Each method touches only its own key, so
 * values other classes keep in that file stay as they are.
 */
package com.notification.edgenoty.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import com.notification.edgenoty.Contains;

public class SharePreTypeMessage {
    public Context context;
    private static SharePreTypeMessage instance;

    private SharePreTypeMessage(Context context) {
        this.context=context;
    }

    /**
     * Later calls return the same object and discard their Context argument.
     */
    public static SharePreTypeMessage getInstance(Context context){
        if (instance==null){
            instance=new SharePreTypeMessage(context);
        }
        return instance;
    }

    public void addType(String id){
        SharedPreferences sharedPreferences=context.getSharedPreferences(Contains.DATA,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(Contains.TYPE_NOTI,id);
        // apply commits asynchronously and reports no write failure to the caller.
        editor.apply();
    }

    public String getType(){
        SharedPreferences sharedPreferences=context.getSharedPreferences(Contains.DATA,Context.MODE_PRIVATE);
        // When nothing is stored this returns the empty string rather than null.
        return sharedPreferences.getString(Contains.TYPE_NOTI, "");
    }

    public void removeType(){
        SharedPreferences sharedPreferences=context.getSharedPreferences(Contains.DATA,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove(Contains.TYPE_NOTI);
        editor.apply();
    }
}
