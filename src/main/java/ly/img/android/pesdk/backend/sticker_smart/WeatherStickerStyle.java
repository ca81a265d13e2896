package ly.img.android.pesdk.backend.sticker_smart;

/**
 * Drawable resource ids of the weather sticker icons.
 */
public abstract class WeatherStickerStyle {

    /*
     * drawable: imgly_weather_white
     */
    public static int Standard = R.drawable.imgly_weather_white;
}
