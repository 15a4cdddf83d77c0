/*
 * Two-valued permission outcome: allowed or not allowed.
 */
package com.syladex.fc.util

enum class PermissionState
{
    ALLOWED,
    NOT_ALLOWED
}
