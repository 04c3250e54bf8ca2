package com.example.hotopentv;

public final class R {
    private R() {}
}
