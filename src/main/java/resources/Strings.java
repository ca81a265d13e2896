/*
 * Gives the brush tool and the editor screen their string resource ids through named static
 * fields, each read from the library's R class when this class loads. The fields are not final, so
 * assigning one changes the id that every later reader gets.
 */
package resources;

import ly.img.android.R;

/**
 * String resource ids of the brush tool and the editor screen.
 */
@SuppressWarnings("ALL")
public abstract class Strings {

    /*
     * string: com_pesdk_brush_toast_quotaReached
     */
    public static int com_pesdk_brush_toast_quotaReached = R.string.com_pesdk_brush_toast_quotaReached;

    public static int imgly_tool_trim_duration_title = R.string.imgly_tool_trim_duration_title;

    public static int imgly_tool_trim_duration_text = R.string.imgly_tool_trim_duration_text;

    public static int imgly_common_button_fix = R.string.imgly_common_button_fix;

    public static int imgly_common_button_continue = R.string.imgly_common_button_continue;

    public static int imgly_common_button_cancel = R.string.imgly_common_button_cancel;

    public static int imgly_common_permission_write_external_storage_enable_hint = R.string.imgly_common_permission_write_external_storage_enable_hint;

    public static int imgly_common_no_permission_title = R.string.imgly_common_no_permission_title;

    public static int imgly_common_no_permission_text = R.string.imgly_common_no_permission_text;

    public static int imgly_common_permission_allow = R.string.imgly_common_permission_allow;

    /**
     * The _ve and _photo suffixes name two separate resources, and the field names keep them
     * unchanged.
     */
    public static int imgly_common_cancel_question_description_ve = R.string.imgly_common_cancel_question_description_ve;

    public static int imgly_common_cancel_question_description_photo = R.string.imgly_common_cancel_question_description_photo;

    /**
     * Unlike the fields above, these four names do not repeat the resource names: they put title
     * or text first and drop the imgly prefix.
     */
    public static int title_videoTooShortAlert = R.string.imgly_video_too_short_alert_title;

    public static int text_videoTooShortAlert = R.string.imgly_video_too_short_alert_text;

    public static int title_somethingWentWrongAlert = R.string.imgly_something_went_wrong_alert_title;

    public static int text_somethingWentWrongAlert = R.string.imgly_something_went_wrong_alert_text;
}
