/*
 * Mutable holder for the error section of one record. Its strings identify and describe the error,
 * and extras carries free-form values. It also links the pages visited before the error, as an
 * ActionPath list, and the thread that reported it, as a ThreadInfo.
 */
package com.ke.non_fatal_error.error.bean;

import java.util.HashMap;
import java.util.List;

/**
 * The error itself: where (module, scene), what (type, subtype, description, extras), the page path and thread.
 */
public class ErrorInfo {

    private String errorID;
    private String module;
    private String scene;
    private String type;
    private String subtype;
    private String desc;
    private String language;
    /**
     * Typed as HashMap rather than Map, so callers must pass that class; values may be of any
     * type, and the map is null until set.
     */
    private HashMap<String, Object> extras;
    /**
     * Getters return the stored list and map themselves, not copies, so changes made through them
     * alter this record.
     */
    private List<ActionPath> actionPaths;
    /**
     * Holds the thread and process names and ids and the stack frames; stays null when never set.
     */
    private ThreadInfo thread;

    public String getErrorID() {
        return errorID;
    }

    public void setErrorID(String errorID) {
        this.errorID = errorID;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

    public List<ActionPath> getActionPaths() {
        return actionPaths;
    }

    public void setActionPaths(List<ActionPath> actionPaths) {
        this.actionPaths = actionPaths;
    }

    public ThreadInfo getThread() {
        return thread;
    }

    public void setThread(ThreadInfo thread) {
        this.thread = thread;
    }

}
