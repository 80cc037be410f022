/*
 * Runs a Netty TCP client that connects to a host and port, hands received data to a callback and
 * writes raw bytes back. connect builds the pipeline on a background thread. The inbound handler
 * stores the channel context while the link is active, and send writes through that context.
 * Results arrive only through mCallback, so setCallback has to be called before connect for any
 * events to be seen.
 */
package com.brinovia.wifi.tcp

import io.netty.bootstrap.Bootstrap
import io.netty.buffer.ByteBuf
import io.netty.buffer.ByteBufUtil
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.ChannelOutboundHandlerAdapter
import io.netty.channel.ChannelPromise
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.string.StringEncoder
import java.net.InetSocketAddress
import java.nio.charset.Charset
import kotlin.concurrent.thread

class FscClientApiImp : FscClientApi {

    var mCallback: FscClientCallback? = null

    /**
     * Set by channelActive and cleared by channelInactive on the event loop thread; send reads it
     * from the caller's thread.
     */
    var mChannelHandlerContext: ChannelHandlerContext? = null

    private lateinit var workerGroup: NioEventLoopGroup

    private lateinit var bootstrap: Bootstrap

    override fun connect(host: String, port: Int, extra: Int) {
        // Connecting runs on a new thread, so this returns at once. Each call creates a new
        // workerGroup and bootstrap after shutting down the previous group, and disconnect shuts
        // down the latest group.
        thread {
            if (::workerGroup.isInitialized) workerGroup.shutdownGracefully()
            workerGroup = NioEventLoopGroup()
            bootstrap = Bootstrap()
            val connectFuture = bootstrap.group(workerGroup)
                    .channel(NioSocketChannel::class.java)
                    .handler(object : ChannelInitializer<Channel>() {
                        @Throws(Exception::class)
                        override fun initChannel(ch: Channel) {
                            // StringEncoder only encodes CharSequence messages, so the ByteBufs
                            // written by send pass through it unchanged.
                            ch.pipeline().addLast(StringEncoder())
                            ch.pipeline().addLast(object : ChannelInboundHandlerAdapter() {
                                @Throws(Exception::class)
                                override fun channelActive(ctx: ChannelHandlerContext) {
                                    mChannelHandlerContext = ctx
                                }

                                @Throws(Exception::class)
                                override fun channelInactive(ctx: ChannelHandlerContext) {
                                    mChannelHandlerContext = null
                                }

                                @Throws(Exception::class)
                                override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
                                    // No decoder is in the pipeline, so each read is a raw
                                    // ByteBuf. Both toString and getBytes copy the readable bytes
                                    // without moving the reader index, so the text and the byte
                                    // array hold the same data.
                                    val buf = msg as ByteBuf
                                    val packet = buf.toString(Charset.forName("utf-8"))
                                    val bytes = ByteBufUtil.getBytes(buf)
                                    // This handler consumes the message and does not pass it on,
                                    // so it must release the buffer after both copies are made.
                                    buf.release()
                                    mCallback?.packetReceived(packet, null, bytes, null)
                                }

                                @Throws(Exception::class)
                                override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
                                    cause.printStackTrace()
                                    // Closing the channel fires channelInactive, which clears
                                    // mChannelHandlerContext.
                                    ctx.close()
                                }
                            })
                            ch.pipeline().addLast(object : ChannelOutboundHandlerAdapter() {
                                @Throws(Exception::class)
                                override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
                                    super.exceptionCaught(ctx, cause)
                                    cause.printStackTrace()
                                }

                                @Throws(Exception::class)
                                override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise) {
                                    super.write(ctx, msg, promise)
                                }
                            })
                        }
                    })
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    .connect(InetSocketAddress(host, port))
            // The listener runs once the connect attempt finishes, on the event loop. A failed
            // attempt is reported through disconnected, the same hook used when a connection
            // closes.
            connectFuture.addListener { future ->
                if (future.isSuccess) {
                    mCallback?.connected()
                } else {
                    val message = "$host：${port}连接不成功"
                    System.err.println(message)
                    future.cause()?.printStackTrace()
                    mCallback?.disconnected()
                }
            }
        }
    }

    override fun disconnect() {
        // workerGroup is lateinit and is assigned on the connect thread; before that thread has
        // run there is nothing to shut down.
        if (::workerGroup.isInitialized) workerGroup.shutdownGracefully()
    }

    override fun send(data: ByteArray) {
        // Precondition: a connection must be active; if mChannelHandlerContext is null, the !!
        // throws NullPointerException before anything is written.
        val buf = mChannelHandlerContext!!.alloc().buffer()
        buf.writeBytes(data)
        mChannelHandlerContext?.channel()?.writeAndFlush(buf)
    }

    fun setCallback(callback: FscClientCallback) {
        mCallback = callback
    }

    companion object {
        private var sharedInstance: FscClientApiImp? = null
        /**
         * Lazily creates one shared client on first access and returns that same object on every
         * later access.
         */
        val instance: FscClientApiImp
            get() {
                if (sharedInstance == null) {
                    sharedInstance = FscClientApiImp()
                }
                return sharedInstance!!
            }

        private const val TAG = "FscClientApiImp"

    }
}
