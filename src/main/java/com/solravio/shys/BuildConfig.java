package com.solravio.shys;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
}
