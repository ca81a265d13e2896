package ly.img.android.pesdk.utils

import java.util.concurrent.CopyOnWriteArrayList

/** A listener list that may be added to while it is being dispatched, from any thread. */
class EventList<T> : CopyOnWriteArrayList<T>()
