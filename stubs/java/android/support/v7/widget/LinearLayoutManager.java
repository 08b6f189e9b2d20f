// Stand-in for the support library's LinearLayoutManager (com.android.support:recyclerview-v7),
// which no registry here serves: it only tells RecyclerView which way its items run.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /** Takes effect when the manager is given to RecyclerView.setLayoutManager. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
