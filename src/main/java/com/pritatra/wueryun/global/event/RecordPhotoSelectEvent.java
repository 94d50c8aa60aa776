/*
 * Carries one int type that is set in the constructor. There is no setter, so it cannot change
 * afterward.
 */
package com.pritatra.wueryun.global.event;

public class RecordPhotoSelectEvent {
    private int mType;

    public RecordPhotoSelectEvent(int type){
        mType = type;
    }

    public int getmType() {
        return mType;
    }
}
