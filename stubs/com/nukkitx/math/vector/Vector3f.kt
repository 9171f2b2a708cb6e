/*
 * Stands in for the Bedrock protocol library's math (served by no registry here): a position.
 */
package com.nukkitx.math.vector

data class Vector3f(val x: Float, val y: Float, val z: Float)
