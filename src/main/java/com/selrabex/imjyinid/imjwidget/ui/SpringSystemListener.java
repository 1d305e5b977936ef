package com.selrabex.imjyinid.imjwidget.ui;

import com.facebook.rebound.BaseSpringSystem;

/**
 * Receives events of a {@link BaseSpringSystem}: onBeforeIntegrate before an
 * integration pass and onAfterIntegrate after it.
 */
public interface SpringSystemListener {

  /**
   * Both callbacks receive the system being integrated; implement both, even empty.
   */
  void onBeforeIntegrate(BaseSpringSystem springSystem);

  void onAfterIntegrate(BaseSpringSystem springSystem);

}
