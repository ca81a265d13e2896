package ly.img.android.serializer._3._0._0

/** The image's background is removed. */
class PESDKFileBackgroundRemovalOperation : PESDKFileOperation()
