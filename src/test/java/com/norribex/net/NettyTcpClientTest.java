/*
 * Tests NettyTcpClient against a plain loopback ServerSocket standing in for the camera. The
 * listener turns every callback into a string, "index message" or "index status code", queued in
 * heard. next takes from that queue, waiting up to 5 s and returning null on timeout. The tests
 * cover splitting JSON objects from a byte stream, sending bytes unchanged, disconnecting, and a
 * connection that cannot open.
 */
package com.norribex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NettyTcpClientTest {

    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    private NettyTcpClient client(int port) {
        // The third argument comes back as the index in each callback, hence the leading "1".
        NettyTcpClient client = new NettyTcpClient("127.0.0.1", port, 1);
        client.setListener(new NettyClientListener<String>() {
            @Override
            public void onMessageResponseClient(String msg, int index) {
                heard.add(index + " " + msg);
            }

            @Override
            public void onClientStatusConnectChanged(int statusCode, int index) {
                heard.add(index + " status " + statusCode);
            }
        });
        client.connect();
        return client;
    }

    private String next() throws InterruptedException {
        return heard.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void jsonObjectsArriveOneByOneAndMessagesGoOutAsTheyAre() throws Exception {
        // Port 0 picks any free port, and a backlog of 1 is enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NettyTcpClient client = client(server.getLocalPort());
            try (Socket camera = server.accept()) {
                assertEquals("1 status 1", next());
                assertTrue(client.getConnectStatus());
                OutputStream out = camera.getOutputStream();
                // One whole object plus the start of a second arrive together. Only the first must
                // be delivered, and the rest waits until the write below completes "GETINFO".
                out.write("{\"cmd\":\"PHOTO\",\"value\":\"1\"}{\"cmd\":\"GET".getBytes(StandardCharsets.UTF_8));
                out.flush();
                assertEquals("1 {\"cmd\":\"PHOTO\",\"value\":\"1\"}", next());
                out.write("INFO\",\"BAT\":\"9\"}".getBytes(StandardCharsets.UTF_8));
                assertEquals("1 {\"cmd\":\"GETINFO\",\"BAT\":\"9\"}", next());

                client.sendMsgToServer("{\"cmd\":\"LED\"}");
                // 13 is the byte length of {"cmd":"LED"}, so this checks that nothing is added
                // around the message. read can return fewer bytes, hence the loop.
                byte[] sent = new byte[13];
                InputStream in = camera.getInputStream();
                for (int read = 0; read < sent.length; ) {
                    read += in.read(sent, read, sent.length - read);
                }
                assertEquals("{\"cmd\":\"LED\"}", new String(sent, StandardCharsets.UTF_8));

                client.disconnect();
                assertEquals("1 status 0", next());
                assertFalse(client.getConnectStatus());
                // -1 shows the client closed its end of the socket.
                assertEquals(-1, in.read());
            }
        }
    }

    @Test
    public void aLinkThatCannotOpenReportsIt() throws Exception {
        int port;
        // The socket is closed right away, so nothing listens on the port and connecting fails
        // with STATUS_CONNECT_ERROR.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        NettyTcpClient client = client(port);
        assertEquals("1 status " + NettyTcpClient.STATUS_CONNECT_ERROR, next());
        assertFalse(client.getConnectStatus());
        // Sending on the failed client must return without throwing.
        client.sendMsgToServer("{}");
    }
}
