package com.cydetec.ljlog.file.flattener;

/**
 * Writes the line as KeLog built it (it already ends with "#logEnd#\n").
 */
public class DefaultLogFlattener implements LogFlattener {

    @Override
    public CharSequence flatten(String log) {
        return log;
    }
}
