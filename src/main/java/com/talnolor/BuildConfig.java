package com.talnolor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
