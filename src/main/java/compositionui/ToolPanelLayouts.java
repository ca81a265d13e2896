package compositionui;

import ly.img.android.R;

/**
 * Layouts of the composition panels.
 */
@SuppressWarnings("ALL")
public abstract class ToolPanelLayouts {

    /*
     * layout: imgly_panel_tool_composition
     */
    public static int composition = R.layout.imgly_panel_tool_composition;

    /*
     * layout: imgly_panel_tool_composition_trim
     */
    public static int trim = R.layout.imgly_panel_tool_composition_trim;
}
