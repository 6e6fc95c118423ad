package com.zenvavik.cngrainnewsapp;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
