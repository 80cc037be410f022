/*
 * Singly linked list node: a holds one string item, b the next node or null.
 */
package com.geetest.onelogin.b;

/**
 * 链表节点，保存一个配置项
 */
public class a_2 {
    public String a;
    public a_2 b;

    public a_2(String value) {
        this.a = value;
        this.b = null;
    }
}
