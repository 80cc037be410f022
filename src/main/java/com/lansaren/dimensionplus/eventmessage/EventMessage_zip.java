/*
 * Mutable message pairing a status (Fail, SUCCESS or PROGRESS) with a text payload.
 */
package com.lansaren.dimensionplus.eventmessage;

public class EventMessage_zip {

    public Type type;

    public String msg;

    public EventMessage_zip(Type type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public enum Type {
        Fail,SUCCESS,PROGRESS
    }
}
