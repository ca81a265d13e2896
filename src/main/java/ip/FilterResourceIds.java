package ip;

import ly.img.android.R;

/**
 * View ids of the filter entry.
 */
@SuppressWarnings("ALL")
public abstract class FilterResourceIds {

    /*
     * id: contentHolder
     */
    public static int contentHolder = R.id.contentHolder;

    /*
     * id: label
     */
    public static int label = R.id.label;

    /*
     * id: value
     */
    public static int value = R.id.value;

    /*
     * id: filterPreview
     */
    public static int filterPreview = R.id.filterPreview;
}
