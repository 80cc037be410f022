package com.brinovia.wifi.tcp.handler

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter

/**
 * 基础处理Handler
 */
open class BaseHandler : ChannelInboundHandlerAdapter() {

    /**
     * 新连接创建回调
     * @param ctx Netty通道上下文
     */
    override fun channelActive(ctx: ChannelHandlerContext?) {
    }

    /**
     * 连接断开回调
     * @param ctx Netty通道上下文
     */
    override fun channelInactive(ctx: ChannelHandlerContext?) {
    }

    /**
     * 读取数据回调
     * @param ctx Netty通道上下文
     * @param msg 读取到的信息
     */
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any?) {
    }

    /**
     * 异常处理
     * @param ctx Netty通道上下文
     * @param cause 异常
     */
    override fun exceptionCaught(ctx: ChannelHandlerContext?, cause: Throwable?) {
        // Any exception is printed and then the channel is closed, so a handler error always ends
        // that connection unless a subclass overrides this.
        cause?.printStackTrace()
        ctx?.close()
    }
}
