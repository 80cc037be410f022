package com.cydetec.pagetracks;

public final class R {
    private R() {

    }
}
