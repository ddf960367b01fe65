/*
 * Event holding one integer return code, logged at construction and returned unchanged by
 * getReturnCode.
 */
package com.alledor.masjidi.events;

import android.util.Log;

public class TimesChanged {

    private int  ret_code = 0;

    public TimesChanged(int ret_code) {
        this.ret_code = ret_code;
        Log.d("Timechanged", " " + ret_code);
    }

    public int getReturnCode(){
        return  ret_code;
    }



}
