/*
 * Stands in for the Bedrock protocol library (served by no registry here): why a session ended.
 */
package com.nukkitx.network.util

enum class DisconnectReason {
    /** This side called disconnect, or its server was closed. */
    DISCONNECTED,
    CLOSED_BY_REMOTE_PEER,
}
