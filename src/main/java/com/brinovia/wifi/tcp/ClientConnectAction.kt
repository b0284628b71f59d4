package com.brinovia.wifi.tcp

import io.netty.bootstrap.Bootstrap
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.string.StringDecoder
import io.netty.handler.codec.string.StringEncoder
import io.netty.util.concurrent.Future
import io.netty.util.concurrent.GenericFutureListener

/**
 * Opens a TCP client connection and forwards received text, connect and disconnect events to
 * client.
 */
internal class ClientConnectAction(
    private val client: FscClientApiImp,
    private val host: String,
    private val port: Int
) : () -> Unit {
    override fun invoke() {
        // Each call makes a new event loop group; none is shared between connections. It is shut
        // down once the channel closes, after a failed attempt as after a disconnect.
        NioEventLoopGroup().let { workerGroup ->
            Bootstrap()
                .group(workerGroup)
                .channel(NioSocketChannel::class.java)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(object : ChannelInitializer<SocketChannel>() {
                    override fun initChannel(socketChannel: SocketChannel) {
                        // The string codecs make channelRead receive decoded text, so
                        // msg.toString() is that text.
                        socketChannel.pipeline().addLast("decoder", StringDecoder())
                        socketChannel.pipeline().addLast("encoder", StringEncoder())
                        socketChannel.pipeline().addLast(object : ChannelInboundHandlerAdapter() {
                            @Throws(Exception::class)
                            override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
                                client.onDataReceived(msg.toString())
                            }

                            @Throws(Exception::class)
                            override fun channelActive(ctx: ChannelHandlerContext) {
                                client.onTcpClientConnected()
                            }

                            @Throws(Exception::class)
                            override fun channelInactive(ctx: ChannelHandlerContext) {
                                client.onTcpClientDisconnected()
                            }
                        })
                    }
                })
                .connect(host, port)
                .also { future ->
                    future.channel().closeFuture().addListener(ChannelFutureListener { workerGroup.shutdownGracefully() })
                    future.addListener(object : GenericFutureListener<Future<in Void>> {
                        override fun operationComplete(future: Future<in Void>) {
                            // Runs once the attempt either succeeds or fails; client must check
                            // future for which one.
                            client.onConnectComplete(host, port, future)
                        }
                    })
                    try {
                        // The channel is handed over at once, before connect finishes, so it may
                        // not be active yet.
                        client.updateChannel(future.channel())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

        }
    }

}
