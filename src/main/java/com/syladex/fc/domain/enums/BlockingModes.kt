package com.syladex.fc.domain.enums

/**
 * Values carry no explicit id, so only their name and ordinal identify them.
 */
enum class BlockingModes {
    /* Airplane mode (or Flight mode) turns off the connectivity and wireless connections of a phone. */
    AirplaneMode,
    /* Battery Saver or power-save mode is on which helps the user extend the battery life of their
           phone when the battery needs to last longer than the current battery level*/
    BatterySaver,
    /* Data Saver stops apps from using mobile data in the background,
          preventing them from transmitting or receiving data.
          Using mobile data can be allowed for some apps.*/
    DataSaver
}
