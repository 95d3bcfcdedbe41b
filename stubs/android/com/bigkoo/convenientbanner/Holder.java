/*
 * Stand-in for ConvenientBanner 1.x (com.bigkoo.convenientbanner), which no registry here serves.
 * Written from this app's callers, with only the members they use.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.view.View;

/** Makes and fills the view of one banner page. */
public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
