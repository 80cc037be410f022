/*
 * Holds the header fields shared by all commands and renders the whole object as JSON through
 * Gson, with the runtime subclass's own fields such as data included.
 */
package com.calroto.android.wsupload.keep.command;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.Gson;

@Keep
public class BaseCommand {

    public String event;
    public String client_timestamp;
    public String client_time;
    public int command;
    public String source;
    public String connection_id;

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
