/*
 * Stand-in for the camera device, which can't be had here. It listens on this machine only
 * (127.0.0.1), on the camera's ports 8899 ("sys") and 8336 ("custom"), keeps its own battery and
 * LED level, answers the app's messages and presses its own photo and video buttons.
 * Run alone: java stubs/CameraStandIn.java, then type "photo", "video" or "bat N".
 */
package com.norribex.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A thread per port accepts links, and a thread per link cuts the incoming bytes into whole JSON
 * objects by brace depth, ignoring braces inside strings; answer then replies on the same socket.
 * Every message on 8899 gets status 0 and the current battery and LED in info. On 8336 only LED,
 * which also stores the new level, and GETINFO get a reply; any other cmd gets none. press pushes
 * PHOTO or VIDEO only to links on 8336, and received keeps every message in arrival order.
 */
public class CameraStandIn {

    public static final int SYS_PORT = 8899, CUSTOM_PORT = 8336;

    public volatile int battery = 80, led = 2;
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<ServerSocket> servers = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        CameraStandIn camera = new CameraStandIn();
        camera.start();
        System.out.println("camera stand-in on 127.0.0.1:" + SYS_PORT + " and :" + CUSTOM_PORT
                + "; type photo, video or bat N");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            camera.press(line.trim());
        }
        camera.stop();
    }

    public void start() throws IOException {
        listen(SYS_PORT);
        listen(CUSTOM_PORT);
    }

    public void stop() throws IOException {
        for (ServerSocket server : servers) {
            server.close();
        }
        for (Socket client : clients) {
            client.close();
        }
    }

    /** The camera's buttons: "photo", "video", and "bat N" to set the battery. */
    public void press(String button) throws IOException {
        if (button.startsWith("bat ")) {
            battery = Integer.parseInt(button.substring(4).trim());
        } else if (button.equals("photo") || button.equals("video")) {
            for (Socket client : clients) {
                if (client.getLocalPort() == CUSTOM_PORT) {
                    send(client, "{\"cmd\":\"" + button.toUpperCase() + "\",\"value\":\"1\"}");
                }
            }
        }
    }

    private void listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        servers.add(server);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = server.accept();
                        clients.add(client);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    }
                } catch (IOException closed) {
                    // the stand-in stopped
                }
            }
        }).start();
    }

    /** Reads the bare JSON objects that arrive one after another and answers each. */
    private void serve(Socket client) {
        try (Reader in = new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder object = new StringBuilder();
            int depth = 0;
            boolean quoted = false, escaped = false;
            for (int c; (c = in.read()) != -1; ) {
                if (depth == 0 && c != '{') {
                    continue;
                }
                object.append((char) c);
                if (escaped) {
                    escaped = false;
                } else if (quoted) {
                    escaped = c == '\\';
                    quoted = c != '"';
                } else if (c == '"') {
                    quoted = true;
                } else if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    answer(client, object.toString());
                    object.setLength(0);
                }
            }
        } catch (IOException closed) {
            // the app or the stand-in closed the link
        }
        clients.remove(client);
    }

    private void answer(Socket client, String message) throws IOException {
        System.out.println(client.getLocalPort() + " < " + message);
        received.add(message);
        if (client.getLocalPort() == SYS_PORT) {
            send(client, "{\"command\":\"" + field(message, "command") + "\",\"status\":\"0\",\"info\":\"BAT "
                    + battery + " LED " + led + "\"}");
            return;
        }
        String cmd = field(message, "cmd");
        if (cmd.equals("LED")) {
            led = Integer.parseInt(field(message, "value"));
        }
        if (cmd.equals("LED") || cmd.equals("GETINFO")) {
            send(client, "{\"cmd\":\"" + cmd + "\",\"BAT\":\"" + battery + "\",\"value\":\"" + led + "\"}");
        }
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1).trim() : "";
    }

    private static void send(Socket client, String text) throws IOException {
        synchronized (client) {
            client.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
            client.getOutputStream().flush();
        }
    }
}
