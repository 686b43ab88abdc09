/*
 * Callbacks an ad view receives: ready with context, dismissal, container attachment.
 */
package com.zalnenor.android.min;

import android.view.View;

public interface AdView {

  void onAdReady(AdSessionContext view);

  void onDismiss();

  void onViewAttached(View adContainer);
}
