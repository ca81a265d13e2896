package res;

import ly.img.android.R;

/**
 * Styleable attributes of the list widgets.
 */
@SuppressWarnings("ALL")
public abstract class Styleables {

    /*
     * styleable: HorizontalListView
     */
    public static int[] HorizontalListView = R.styleable.HorizontalListView;

    /*
     * styleable: HorizontalListView_imgly_animated
     */
    public static int HorizontalListView_animated = R.styleable.HorizontalListView_imgly_animated;
}
