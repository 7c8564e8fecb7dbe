package com.example.ratemeapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
