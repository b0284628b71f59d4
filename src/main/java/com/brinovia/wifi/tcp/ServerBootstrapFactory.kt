package com.brinovia.wifi.tcp

import io.netty.bootstrap.ServerBootstrap

/**
 * Returns a new, unconfigured ServerBootstrap on every call.
 */
internal object ServerBootstrapFactory : () -> ServerBootstrap {
    override fun invoke(): ServerBootstrap {
        return ServerBootstrap()
    }

}
