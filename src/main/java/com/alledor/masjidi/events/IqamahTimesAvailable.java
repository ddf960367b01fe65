/*
 * Event type with no fields, holding only a return-code accessor.
 */
package com.alledor.masjidi.events;

public class IqamahTimesAvailable {

    public int getReturnCode(){
        throw null;
    }
}
