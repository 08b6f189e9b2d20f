// Stand-in for the support library's CardView (com.android.support:cardview-v7), which no
// registry here serves: a plain FrameLayout, without the card's corners and shadow.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
