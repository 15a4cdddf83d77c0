/*
 * The external link kinds that InternetLinkProvider resolves per language.
 */
package com.syladex.fc.domain.enums

enum class InternetLinkType {
    FAQ,
    VK,
    FACEBOOK,
    INSTAGRAM,
    FAQ_VOICE_NOT_WORK,
}
