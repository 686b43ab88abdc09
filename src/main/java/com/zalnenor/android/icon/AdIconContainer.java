/*
 * Linear layout of ad icons that rebuilds its child views only when the icon set changes.
 * updateIcons turns each IconMarker into an IconImageView with a 4 dp right margin. Each view gets
 * a callback that forwards the marker to the caller's EventConsumer and a click handler that
 * forwards it to the listener set through setOnIconClickListener. In layout preview the
 * constructor adds one cyan placeholder square instead.
 */
package com.zalnenor.android.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnenor.android.min.DensityUtil;
import com.zalnenor.android.min.EventConsumer;
import com.zalnenor.android.min.IconImageView;
import com.zalnenor.android.min.IconMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class AdIconContainer extends LinearLayout {
    public EventConsumer iconClickListener;
    /**
     * Icons currently shown, in the order the last set iterated; compared with the next set to
     * skip redundant rebuilds.
     */
    public ArrayList icons;

    public AdIconContainer(Context context) {
        this(context, null);
    }

    public void setOnIconClickListener(EventConsumer eventConsumer) {
        this.iconClickListener = eventConsumer;
    }

    public AdIconContainer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AdIconContainer(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.iconClickListener = null;
        this.icons = new ArrayList();
        // Only in edit mode: a 16 dp square bitmap filled with Color.CYAN gives the preview one
        // icon-sized child with the same 4 dp margin as real icons.
        if (isInEditMode()) {
            int dpToPx = DensityUtil.dpToPx(16);
            int[] iArr = new int[dpToPx * dpToPx];
            Arrays.fill(iArr, Color.CYAN);
            Bitmap createBitmap = Bitmap.createBitmap(iArr, dpToPx, dpToPx, Bitmap.Config.ARGB_8888);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(createBitmap);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = DensityUtil.dpToPx(4);
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
        }
    }

    public final void updateIcons(Set set, EventConsumer eventConsumer) {
        ArrayList arrayList = new ArrayList(set);
        // ArrayList.equals compares element by element in order, so the same markers in another
        // iteration order still trigger a rebuild. An equal list returns early and keeps the
        // existing views and their listeners.
        if (this.icons.equals(arrayList)) {
            return;
        }
        removeAllViews();
        this.icons = arrayList;
        Iterator it = set.iterator();
        while (it.hasNext()) {
            final IconMarker iconMarker = (IconMarker) it.next();
            // The callback handed to IconImageView captures the eventConsumer passed to this call,
            // not a field, so each rebuild binds its own consumer.
            IconImageView iconImageView = new IconImageView(getContext(), iconMarker, () -> eventConsumer.accept(iconMarker));
            iconImageView.setOnClickListener(view -> {
                // The field is read at click time, so a later setOnIconClickListener also applies
                // to icons already shown, and null disables clicks without a rebuild.
                EventConsumer listener = this.iconClickListener;
                if (listener != null) {
                    listener.accept(iconMarker);
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = DensityUtil.dpToPx(4);
            iconImageView.setLayoutParams(layoutParams);
            addView(iconImageView);
        }
    }
}
