package com.lanmevex;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
