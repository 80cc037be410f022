/*
 * Runs a Netty TCP server on a port and relays each accepted connection's events and text to
 * mCallback. connect starts a background thread that binds the port and blocks until the server
 * channel closes, then shuts down the groups it used. The most recently active connection's
 * context is stored in mChannelHandlerContext, and send writes only to that connection. disconnect
 * shuts down the current groups, which also ends the server thread.
 */
package com.brinovia.wifi.tcp

import com.brinovia.wifi.tcp.handler.BaseHandler
import io.netty.bootstrap.ServerBootstrap
import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.string.StringEncoder
import java.net.SocketException
import java.nio.charset.Charset
import java.util.concurrent.RejectedExecutionException
import kotlin.concurrent.thread

class FscServerApiImp : FscServerApi {
    companion object {
        private val TAG = "FscServerApiImp"
    }

    var mCallback: FscServerCallback? = null

    /**
     * Overwritten each time a client connects, so with several clients it refers to the latest
     * one.
     */
    var mChannelHandlerContext: ChannelHandlerContext? = null

    private var bossGroup: NioEventLoopGroup = NioEventLoopGroup()

    private var workerGroup: NioEventLoopGroup = NioEventLoopGroup()

    private var bootstrap: ServerBootstrap = ServerBootstrap()

    // 异步返回结果，不能直接返回本次连接结果
    override fun connect(port: Int) {
        // Groups that have been shut down cannot be reused, so after disconnect, or after an
        // earlier server thread has ended, fresh groups and a fresh bootstrap are created.
        if (bossGroup.isShuttingDown || workerGroup.isShuttingDown) {
            bossGroup = NioEventLoopGroup()
            workerGroup = NioEventLoopGroup()
            bootstrap = ServerBootstrap()
        }
        // Captured as locals so the thread shuts down the groups it started with, even if a later
        // connect replaces the fields.
        val boss = bossGroup
        val worker = workerGroup
        val serverBootstrap = bootstrap
        thread {
            try {
                // bind(port).sync() blocks this thread until the port is bound; if binding fails,
                // the exception leaves the try block and the finally block still runs.
                val channelFuture = serverBootstrap.group(boss, worker)
                        .channel(NioServerSocketChannel::class.java)
                        .childHandler(object : ChannelInitializer<SocketChannel>() {
                            @Throws(Exception::class)
                            override fun initChannel(socketChannel: SocketChannel?) {
                                socketChannel?.pipeline()
                                        ?.addLast(StringEncoder())
                                        ?.addLast(object : BaseHandler() {
                                            @Throws(Exception::class)
                                            override fun channelActive(context: ChannelHandlerContext?) {
                                                super.channelActive(context)
                                                mChannelHandlerContext = context
                                                mCallback?.connected()
                                            }

                                            @Throws(Exception::class)
                                            override fun channelInactive(context: ChannelHandlerContext?) {
                                                mCallback?.disconnected()
                                            }

                                            @Throws(Exception::class)
                                            override fun channelRead(context: ChannelHandlerContext?, o: Any?) {
                                                super.channelRead(context, o)
                                                val buf = o as ByteBuf
                                                val packet = buf.toString(Charset.forName("utf-8"))
                                                // Received data is passed on only as UTF-8 text; the
                                                // byte array argument is always null here.
                                                buf.release()
                                                mCallback?.packetReceived(packet, null, null, null)
                                            }
                                        })
                            }
                        })
                        .option(ChannelOption.SO_BACKLOG, 128)
                        .childOption(ChannelOption.SO_KEEPALIVE, true)
                        .bind(port).sync().channel()

                // Blocks until the server channel closes, which happens when disconnect shuts down
                // the groups.
                channelFuture.closeFuture().sync()
            } catch (e: SocketException) {
            } catch (e: RejectedExecutionException) {
            } finally {
                // Runs on every exit path, so the groups are released whether the server closed
                // normally or failed.
                worker.shutdownGracefully()
                boss.shutdownGracefully()
            }
        }
    }

    override fun disconnect() {
        // Shutting down the event loops closes the bound channel, so the server thread's wait
        // returns and its finally block runs.
        workerGroup.shutdownGracefully()
        bossGroup.shutdownGracefully()
    }

    override fun send(data: ByteArray) {
        // Precondition: at least one client must have connected; otherwise the !! throws
        // NullPointerException.
        val buf = mChannelHandlerContext!!.alloc().buffer()
        buf.writeBytes(data)
        mChannelHandlerContext?.channel()?.writeAndFlush(buf)
    }
}
