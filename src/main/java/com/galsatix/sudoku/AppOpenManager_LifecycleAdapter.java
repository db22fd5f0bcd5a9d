/*
 * Dispatches lifecycle events to AppOpenManager without reflection. Only a non-onAny ON_START
 * event reaches onStart, and an optional MethodCallsLogger can veto the call through approveCall.
 */
package com.galsatix.sudoku;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Generated code, do not modify
 */
public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

  final AppOpenManager mReceiver;

  AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (!onAny) {
      if (event == Lifecycle.Event.ON_START) {
        // Without a logger the call always goes ahead; the 1 is the call type passed to
        // approveCall.
        if (!hasLogger || logger.approveCall("onStart", 1)) {
          mReceiver.onStart();
        }
      }
    }
  }
}
