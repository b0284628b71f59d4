package com.brinovia.wifi.tcp

import io.netty.channel.nio.NioEventLoopGroup

/**
 * Returns a separate NioEventLoopGroup, with its own event loops, per call.
 */
internal object WorkerGroupFactory : () -> NioEventLoopGroup {
    override fun invoke(): NioEventLoopGroup {
        return NioEventLoopGroup()
    }
}
