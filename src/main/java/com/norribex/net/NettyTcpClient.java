/*
 * Runs a single Netty client channel to the camera on its own one-thread event loop. The pipeline
 * built in connect() cuts the incoming bytes into whole JSON objects, decodes each as UTF-8 text
 * and hands it to the listener tagged with index. The channel becoming active or inactive flips
 * connected and reports 1 or 0, and a failed connect reports 2 and shuts the loop down. The
 * listener has to be set before connect(), because the handlers call it directly.
 */
package com.norribex.net;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.json.JsonObjectDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

/**
 * One TCP link to the camera. Both sides send bare JSON objects one after another; each object
 * that arrives goes to the listener as a String with this link's index.
 */
public class NettyTcpClient {

    /**
     * These codes go to onClientStatusConnectChanged: 1 when up, 0 when closed after being up, 2
     * when the connect failed.
     */
    public static final int STATUS_CONNECT_SUCCESS = 1;
    public static final int STATUS_CONNECT_CLOSED = 0;
    public static final int STATUS_CONNECT_ERROR = 2;

    private final String host;
    private final int port;
    private final int index;
    private NettyClientListener<String> listener;
    private EventLoopGroup group;
    private volatile Channel channel;
    private volatile boolean connected;

    /** The system property device.host, when set, replaces the given host. */
    public NettyTcpClient(String host, int port, int index) {
        // This lets a run point the link at another host without changing any caller.
        this.host = System.getProperty("device.host", host);
        this.port = port;
        this.index = index;
    }

    public void setListener(NettyClientListener<String> listener) {
        this.listener = listener;
    }

    public boolean getConnectStatus() {
        return connected;
    }

    /** Opens the link in the background; the listener hears whether it came up. */
    public void connect() {
        // This single thread runs the connect, the reads and the writes, so the handlers below run
        // on it and not on the main thread.
        group = new NioEventLoopGroup(1);
        Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Order matters here. JsonObjectDecoder frames the bytes into one complete
                        // object before StringDecoder turns it into text. StringEncoder acts only
                        // on writes, so outgoing text is sent raw, with no framing added.
                        ch.pipeline().addLast(new JsonObjectDecoder(),
                                new StringDecoder(CharsetUtil.UTF_8),
                                new StringEncoder(CharsetUtil.UTF_8),
                                new SimpleChannelInboundHandler<String>() {
                                    @Override
                                    public void channelActive(ChannelHandlerContext ctx) {
                                        connected = true;
                                        listener.onClientStatusConnectChanged(STATUS_CONNECT_SUCCESS, index);
                                    }

                                    @Override
                                    public void channelInactive(ChannelHandlerContext ctx) {
                                        connected = false;
                                        listener.onClientStatusConnectChanged(STATUS_CONNECT_CLOSED, index);
                                    }

                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, String msg) {
                                        listener.onMessageResponseClient(msg, index);
                                    }

                                    @Override
                                    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                        // Closing the channel leads to channelInactive, which sets
                                        // connected to false and reports status 0.
                                        ctx.close();
                                    }
                                });
                    }
                });
        bootstrap.connect(host, port).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {
                    // channel is stored only on success. connected is set separately, by
                    // channelActive, and sendMsgToServer needs both.
                    channel = future.channel();
                } else {
                    listener.onClientStatusConnectChanged(STATUS_CONNECT_ERROR, index);
                    group.shutdownGracefully();
                }
            }
        });
    }

    /** Writes the text as it is; nothing is sent while the link is down. */
    public void sendMsgToServer(String msg) {
        // The volatile field is read once, so the null check and the write use the same channel.
        Channel ch = channel;
        if (connected && ch != null) {
            ch.writeAndFlush(msg);
        }
    }

    /** Closes the link and frees its thread. */
    public void disconnect() {
        if (channel != null) {
            channel.close();
        }
        if (group != null) {
            group.shutdownGracefully();
        }
    }
}
