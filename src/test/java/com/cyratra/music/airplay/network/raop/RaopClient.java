/*
 * Test helper: an AirPlay sender on loopback. It opens the receiver through the manager, speaks
 * RTSP over a plain socket and sends ALAC test frames as RTP packets over UDP.
 */
package com.cyratra.music.airplay.network.raop;

import static org.junit.Assert.assertTrue;

import com.cyratra.music.airplay.TestSupport;
import com.cyratra.music.airplay.manager.AirPlayServerManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RaopClient implements Closeable {
    public static final int RTSP_PORT = 8998;
    private static final String SDP = "v=0\r\no=iTunes 1 0 IN IP4 127.0.0.1\r\ns=iTunes\r\nc=IN IP4 127.0.0.1\r\n"
            + "t=0 0\r\nm=audio 0 RTP/AVP 96\r\na=rtpmap:96 AppleLossless\r\n"
            + "a=fmtp:96 352 0 16 40 10 14 2 255 0 0 44100\r\n";

    private final Socket socket;
    private final BufferedReader in;
    private final OutputStream out;
    private final DatagramSocket udp = new DatagramSocket();
    private int cseq;
    private int audioPort;
    private int sequence;

    private RaopClient(Socket socket) throws IOException {
        this.socket = socket;
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = socket.getOutputStream();
    }

    /** Opens the receiver as the app does and connects to its RTSP port */
    public static RaopClient connect() throws IOException {
        AirPlayServerManager.getInstance().openAirPlayServer();
        Socket[] socket = new Socket[1];
        TestSupport.await("RTSP port", () -> {
            try {
                socket[0] = new Socket(InetAddress.getLoopbackAddress(), RTSP_PORT);
                return true;
            } catch (IOException notYet) {
                return false;
            }
        });
        return new RaopClient(socket[0]);
    }

    /** ANNOUNCE, SETUP and RECORD: the receiver plays from here on */
    public void record() throws IOException {
        request("ANNOUNCE", "application/sdp", SDP);
        String setup = request("SETUP", null, null);
        Matcher port = Pattern.compile("server_port=(\\d+)").matcher(setup);
        assertTrue(setup, port.find());
        audioPort = Integer.parseInt(port.group(1));
        request("RECORD", null, null);
    }

    /** Sends one request; answers the status line and headers, after checking 200 and the CSeq */
    public String request(String method, String contentType, String body) throws IOException {
        String response = send(method, contentType, body);
        assertTrue(response, response.startsWith("RTSP/1.0 200 OK"));
        return response;
    }

    /** Sends one request; answers the status line and headers, after checking the CSeq */
    public String send(String method, String contentType, String body) throws IOException {
        cseq++;
        StringBuilder request = new StringBuilder(method + " rtsp://127.0.0.1/1 RTSP/1.0\r\nCSeq: " + cseq + "\r\n");
        byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            request.append("Content-Type: ").append(contentType).append("\r\nContent-Length: ")
                    .append(content.length).append("\r\n");
        }
        out.write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.flush();
        StringBuilder response = new StringBuilder();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            response.append(line).append("\n");
        }
        assertTrue(response.toString(), response.toString().contains("CSeq: " + cseq + "\n"));
        return response.toString();
    }

    /** Sends a packet of the given RTP payload type carrying the payload */
    public void sendRtp(int payloadType, byte[] payload) throws IOException {
        byte[] packet = new byte[12 + payload.length];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) payloadType;
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence++;
        System.arraycopy(payload, 0, packet, 12, payload.length);
        udp.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), audioPort));
    }

    public static byte[] resource(String name) throws IOException {
        try (InputStream stream = RaopClient.class.getResourceAsStream(name)) {
            return stream.readAllBytes();
        }
    }

    @Override
    public void close() throws IOException {
        udp.close();
        socket.close();
    }
}
