/*
 * Stands in for the Bedrock protocol library (served by no registry here).
 */
package com.nukkitx.protocol.bedrock.data

enum class PacketCompressionAlgorithm {
    ZLIB,
}
