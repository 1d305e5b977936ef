package com.selrabex.imjyinid.imjwidget.ui;

import com.facebook.rebound.Spring;

/**
 * Receives state changes of a {@link Spring}: updates, activation,
 * end state changes and coming to rest.
 */
public interface SpringListener {

  /**
   * Each callback receives the spring concerned; implementers must supply all four.
   */
  void onSpringUpdate(Spring spring);

  void onSpringActivate(Spring spring);

  void onSpringEndStateChange(Spring spring);

  void onSpringAtRest(Spring spring);

}
