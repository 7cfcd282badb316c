/*
 * One RAOP session over one RTSP connection: OPTIONS, ANNOUNCE (the ALAC fmtp), SETUP (a UDP
 * channel for the RTP audio), RECORD (an AudioOutputQueue on the play area), SET_PARAMETER
 * (volume), FLUSH and TEARDOWN. Every response echoes the request's CSeq.
 */
package com.cyratra.music.airplay.network.raop;

import android.util.Log;

import com.cyratra.music.airplay.audio.AudioOutputQueue;
import com.cyratra.music.airplay.decoder.AlacDecoder;
import com.cyratra.music.airplay.manager.AirPlayServerManager;
import com.cyratra.music.airplay.manager.AudioTrackManager;
import com.cyratra.music.airplay.manager.PlayAreaPolicy;

import org.jboss.netty.bootstrap.ConnectionlessBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.FixedReceiveBufferSizePredictorFactory;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.rtsp.RtspHeaders;
import org.jboss.netty.handler.codec.rtsp.RtspResponseStatuses;
import org.jboss.netty.handler.codec.rtsp.RtspVersions;
import org.jboss.netty.util.CharsetUtil;

import java.net.InetSocketAddress;

/**
 * Runs one RAOP session per RTSP connection, with state that must arrive in order: ANNOUNCE parses
 * the fmtp line into sampleRate and an AlacDecoder, SETUP binds a UDP channel whose port is
 * returned in the Transport header, and RECORD, accepted only once a decoder exists, creates or
 * reuses the AudioOutputQueue and publishes it on the factory. From then on the inner AudioHandler
 * decodes each RTP audio datagram and enqueues the PCM. The decoder and queue are shared between
 * the RTSP thread that sets them and the UDP thread that reads them. TEARDOWN and a dropped
 * connection both end in closeSession.
 */
public class RaopRtspHandler extends SimpleChannelUpstreamHandler {
    private static final String TAG = "RaopRtspHandler";
    private static final String FMTP = "a=fmtp:96 ";
    private static final String VOLUME = "volume:";
    private static final float MUTE = -144f;
    /**
     * Volume ratio is (dB + 30) / 30, so -15 dB gives 0.5 and 0 dB gives 1.
     */
    private static final float MIN_VOLUME = -30f;
    private static final int RTP_HEADER_SIZE = 12;
    /**
     * 0x60 is payload type 96, compared after masking off the RTP marker bit.
     */
    private static final int PAYLOAD_TYPE_AUDIO = 0x60;
    /**
     * Each UDP read is given a fixed 8192-byte receive buffer.
     */
    private static final int MAX_PACKET_SIZE = 8192;

    private final RaopRtspPipelineFactory factory;
    private int sampleRate;
    /**
     * Volatile because the RTSP thread assigns it while the UDP thread of AudioHandler reads it.
     */
    private volatile AlacDecoder decoder;
    private volatile AudioOutputQueue queue;
    private Channel audioChannel;
    /**
     * Null until the first volume arrives, so that first change reports direction 0.
     */
    private Float lastVolume;

    public RaopRtspHandler(RaopRtspPipelineFactory factory){
        this.factory = factory;
    }

    @Override
    public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // Joining the server's group lets AirPlayServer close this connection on shutdown.
        factory.getChannelGroup().add(e.getChannel());
        super.channelOpen(ctx, e);
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // A dropped connection without TEARDOWN still frees the UDP channel and the queue.
        closeSession();
        super.channelClosed(ctx, e);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        HttpRequest request = (HttpRequest) e.getMessage();
        String method = request.getMethod().getName();
        Log.d(TAG, method + " " + request.getUri());
        HttpResponse response = new DefaultHttpResponse(RtspVersions.RTSP_1_0, RtspResponseStatuses.OK);
        response.headers().set(RtspHeaders.Names.CSEQ, request.headers().get(RtspHeaders.Names.CSEQ));
        switch (method) {
        case "OPTIONS":
            response.headers().set(RtspHeaders.Names.PUBLIC,
                    "ANNOUNCE, SETUP, RECORD, PAUSE, FLUSH, TEARDOWN, OPTIONS, GET_PARAMETER, SET_PARAMETER");
            break;
        case "ANNOUNCE":
            if (!onAnnounce(request.getContent().toString(CharsetUtil.UTF_8))) {
                response.setStatus(RtspResponseStatuses.BAD_REQUEST);
            }
            break;
        case "SETUP":
            onSetup(ctx.getChannel(), response);
            break;
        case "RECORD":
            // RECORD before a successful ANNOUNCE is refused with "Method Not Valid" and starts
            // nothing.
            if (decoder == null) {
                response.setStatus(RtspResponseStatuses.METHOD_NOT_VALID);
            } else {
                onRecord();
            }
            break;
        case "SET_PARAMETER":
            onSetParameter(request.getContent().toString(CharsetUtil.UTF_8));
            break;
        case "FLUSH":
            if (queue != null) {
                queue.flush();
            }
            // FLUSH drops both the queued PCM and what the track holds, then reports a pause.
            AirPlayServerManager.getInstance().onPause();
            break;
        case "TEARDOWN":
            closeSession();
            ChannelFuture written = e.getChannel().write(response);
            // the disconnect restarts the process, so it waits until the answer is out
            written.addListener(future -> AirPlayServerManager.getInstance().onAirPlayDisConnect());
            // Returning here skips the shared write below, which would send a second response.
            return;
        // Acknowledged with a plain OK; no state changes.
        case "PAUSE":
        case "GET_PARAMETER":
            break;
        default:
            response.setStatus(RtspResponseStatuses.NOT_IMPLEMENTED);
        }
        e.getChannel().write(response);
    }

    /** Keeps the decoder settings of the SDP's "a=fmtp:96" line: 11 numbers after the payload type */
    private boolean onAnnounce(String sdp) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith(FMTP)) {
                // For example "a=fmtp:96 352 0 16 40 10 14 2 255 0 0 44100" gives fmtp[0] = 352
                // and fmtp[10] = 44100; fewer than 11 numbers or a non-number throws, and
                // exceptionCaught then closes the connection.
                String[] values = line.substring(FMTP.length()).trim().split("\\s+");
                int[] fmtp = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    fmtp[i] = Integer.parseInt(values[i]);
                }
                sampleRate = fmtp[10];
                decoder = new AlacDecoder(fmtp);
                return true;
            }
        }
        // Without an fmtp line the answer is 400 and any earlier decoder is kept.
        return false;
    }

    private void onSetup(Channel rtspChannel, HttpResponse response) {
        // A repeated SETUP replaces the previous audio channel instead of leaving it open.
        if (audioChannel != null) {
            audioChannel.close();
        }
        ConnectionlessBootstrap bootstrap = new ConnectionlessBootstrap(factory.getUdpFactory());
        bootstrap.setOption("receiveBufferSizePredictorFactory", new FixedReceiveBufferSizePredictorFactory(MAX_PACKET_SIZE));
        bootstrap.setPipeline(Channels.pipeline(new AudioHandler()));
        InetSocketAddress local = (InetSocketAddress) rtspChannel.getLocalAddress();
        // Binds on the address the client reached over RTSP; port 0 lets the system pick a free
        // port.
        audioChannel = bootstrap.bind(new InetSocketAddress(local.getAddress(), 0));
        factory.getChannelGroup().add(audioChannel);
        int port = ((InetSocketAddress) audioChannel.getLocalAddress()).getPort();
        // One port serves as server, control and timing port, so every datagram reaches
        // AudioHandler, which drops types other than 96.
        response.headers().set(RtspHeaders.Names.TRANSPORT, "RTP/AVP/UDP;unicast;mode=record;server_port=" + port
                + ";control_port=" + port + ";timing_port=" + port);
        response.headers().set(RtspHeaders.Names.SESSION, "1");
    }

    private void onRecord() {
        int area = PlayAreaPolicy.getInstance().getPlayArea();
        // The queue survives repeated RECORDs; setPlayArea keeps the track when the area is
        // unchanged.
        if (queue == null) {
            queue = new AudioOutputQueue(sampleRate);
        }
        queue.setPlayArea(area);
        factory.setAudioQueue(queue);
        AirPlayServerManager.getInstance().onPlay(area);
    }

    /** "volume: dB", -30 (quietest) to 0 (loudest), -144 mute: passed on as a ratio 0..1 */
    private void onSetParameter(String body) {
        for (String line : body.split("\r?\n")) {
            if (!line.startsWith(VOLUME)) {
                continue;
            }
            float db = Float.parseFloat(line.substring(VOLUME.length()).trim());
            // For example -144 dB gives 0, -15 dB gives 0.5, and -40 dB gives -0.33, which is
            // clamped to 0.
            float ratio = db <= MUTE ? 0f : Math.max(0f, Math.min(1f, (db - MIN_VOLUME) / -MIN_VOLUME));
            // Direction is +1 louder, -1 quieter, 0 unchanged or first value.
            int direction = lastVolume == null ? 0 : Float.compare(ratio, lastVolume);
            lastVolume = ratio;
            int area = AudioTrackManager.getInstance().getAudioQueuePlayArea();
            AirPlayServerManager.getInstance().setAreaVolume(area, ratio, Integer.signum(direction));
        }
    }

    /**
     * Synchronized because both TEARDOWN and channelClosed call it; the second call finds both
     * fields null and does nothing.
     */
    private synchronized void closeSession() {
        if (audioChannel != null) {
            audioChannel.close();
            audioChannel = null;
        }
        if (queue != null) {
            queue.close();
            // Clears the factory only if it still holds this session's queue, leaving another
            // session's queue in place.
            if (factory.getAudioQueue() == queue) {
                factory.setAudioQueue(null);
            }
            queue = null;
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        Log.e(TAG, "RTSP session failed", e.getCause());
        // Closing fires channelClosed, which runs closeSession.
        e.getChannel().close();
    }

    /** RTP audio: payload type 96 carries one ALAC frame after the 12-byte header; other types are ignored */
    private class AudioHandler extends SimpleChannelUpstreamHandler {
        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            ChannelBuffer packet = (ChannelBuffer) e.getMessage();
            // Read once so a concurrent closeSession cannot null the queue halfway through this
            // packet.
            AudioOutputQueue out = queue;
            if (out == null || packet.readableBytes() <= RTP_HEADER_SIZE
                    || (packet.getByte(packet.readerIndex() + 1) & 0x7f) != PAYLOAD_TYPE_AUDIO) {
                return;
            }
            byte[] frame = new byte[packet.readableBytes() - RTP_HEADER_SIZE];
            packet.getBytes(packet.readerIndex() + RTP_HEADER_SIZE, frame);
            // The decoder is non-null here, since a queue only exists after RECORD, which requires
            // one.
            out.enqueue(decoder.decode(frame));
        }
    }
}
