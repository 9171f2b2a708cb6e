/*
 * Stands in for the Bedrock protocol library (served by no registry here): one item stack.
 */
package com.nukkitx.protocol.bedrock.data.inventory

class ItemData
