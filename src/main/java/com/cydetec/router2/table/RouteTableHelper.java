package com.cydetec.router2.table;

/**
 * Adds a module's routes to the route table.
 */
public interface RouteTableHelper {
    void fillMapping(RouteTable table);
}
