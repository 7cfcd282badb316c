/*
 * Builds the pipeline of each RTSP connection (RTSP codec and a RaopRtspHandler), owns the UDP
 * channel factory of the sessions' audio channels, and keeps the queue of the session that plays.
 */
package com.cyratra.music.airplay.network.raop;

import com.cyratra.music.airplay.audio.AudioOutputQueue;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.socket.DatagramChannelFactory;
import org.jboss.netty.channel.socket.nio.NioDatagramChannelFactory;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.rtsp.RtspRequestDecoder;
import org.jboss.netty.handler.codec.rtsp.RtspResponseEncoder;

import java.util.concurrent.Executors;

public class RaopRtspPipelineFactory implements ChannelPipelineFactory {
    private static final int MAX_CONTENT_LENGTH = 1 << 20;

    private final ChannelGroup channelGroup;
    private final DatagramChannelFactory udpFactory = new NioDatagramChannelFactory(Executors.newCachedThreadPool());
    private volatile AudioOutputQueue audioQueue;

    public RaopRtspPipelineFactory(ChannelGroup channelGroup){
        this.channelGroup = channelGroup;
    }

    @Override
    public ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = Channels.pipeline();
        pipeline.addLast("decoder", new RtspRequestDecoder());
        pipeline.addLast("aggregator", new HttpChunkAggregator(MAX_CONTENT_LENGTH));
        pipeline.addLast("encoder", new RtspResponseEncoder());
        pipeline.addLast("handler", new RaopRtspHandler(this));
        return pipeline;
    }

    public AudioOutputQueue getAudioQueue(){
        return audioQueue;
    }

    void setAudioQueue(AudioOutputQueue queue){
        audioQueue = queue;
    }

    ChannelGroup getChannelGroup(){
        return channelGroup;
    }

    DatagramChannelFactory getUdpFactory(){
        return udpFactory;
    }

    /** Ends the UDP threads; the sessions close their queues when their channels close */
    public void releaseExternalResources(){
        udpFactory.releaseExternalResources();
    }
}
