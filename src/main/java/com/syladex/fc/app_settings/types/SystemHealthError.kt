/*
 * Marker interface bounding the objects that warning and error statuses may carry.
 */
package com.syladex.fc.app_settings.types

interface SystemHealthError
