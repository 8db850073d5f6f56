// Stand-in for the recyclerview-animators library (no served version fits the support RecyclerView):
// item changes are animated by the support library's DefaultItemAnimator, whose default is a fade.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInAnimator extends DefaultItemAnimator {
}
