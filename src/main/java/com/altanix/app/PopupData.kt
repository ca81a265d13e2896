/*
 * Mutable holder for the popup's title, description, button label, image URI and free-trial flag,
 * with all fields defaulting to null or false.
 */
package com.altanix.app

class PopupData(
    var title: String? = null,
    var description: String? = null,
    var buttonTitle: String? = null,
    var imageUri: String? = null,
    var isFreeTrial: Boolean = false
) {
    /**
     * Overwrites all five fields together, and null arguments clear them.
     */
    fun setAll(newTitle: String?, newDescription: String?, newButtonTitle: String?, newImageUri: String?, hasFreeTrial: Boolean) {
        this.title = newTitle
        this.description = newDescription
        this.buttonTitle = newButtonTitle
        this.imageUri = newImageUri
        this.isFreeTrial = hasFreeTrial
    }
}
