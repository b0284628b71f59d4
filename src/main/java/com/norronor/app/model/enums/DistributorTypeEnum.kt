/*
 * TestDrive is the only dealer list kind declared.
 */
package com.norronor.app.model.enums

/** The kind of dealer list. */
enum class DistributorTypeEnum {
    TestDrive
}
