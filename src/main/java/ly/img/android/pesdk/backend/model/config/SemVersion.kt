package ly.img.android.pesdk.backend.model.config

/**
 * A semantic version, ordered by major, then minor, then patch.
 */
data class SemVersion(val major: Int, val minor: Int, val patch: Int) : Comparable<SemVersion> {

    override fun compareTo(other: SemVersion): Int =
        compareValuesBy(this, other, SemVersion::major, SemVersion::minor, SemVersion::patch)

    override fun toString() = "$major.$minor.$patch"
}
