/*
 * The AirPlay (RAOP) receiver. run() binds the RTSP port with a Netty server whose connections are
 * handled by a RaopRtspPipelineFactory, hands that factory to AudioTrackManager and publishes the
 * _raop._tcp service "<MAC>@<host name>" with JmDNS on NetworkUtils' address. onShutdown() undoes
 * all of it, so a later run() on a new thread binds and publishes again.
 */
package com.cyratra.music.airplay.server;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cyratra.music.airplay.AirPlayApplication;
import com.cyratra.music.airplay.manager.AudioTrackManager;
import com.cyratra.music.airplay.network.NetworkUtils;
import com.cyratra.music.airplay.network.raop.RaopRtspPipelineFactory;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Starts and stops the AirPlay receiver as a singleton: run() builds the Netty RTSP server around
 * a RaopRtspPipelineFactory, hands that factory to AudioTrackManager, takes a Wi-Fi multicast lock
 * and registers the _raop._tcp service with JmDNS. onShutdown() unregisters and closes JmDNS,
 * releases the lock, closes every channel in the shared group and frees the thread pools. Both
 * methods are synchronized on the instance, so a shutdown cannot interleave with a startup in
 * progress. rtspPort must be set before run(), since it is both the bound port and the advertised
 * one.
 */
public class AirPlayServer implements Runnable {
    private static final String TAG = "AirPlayServer";
    private static final String AIR_TUNES_SERVICE_TYPE = "_raop._tcp.local.";

    private static final AirPlayServer instance = new AirPlayServer();

    private int rtspPort;
    private ChannelGroup channelGroup;
    private ServerBootstrap bootstrap;
    private RaopRtspPipelineFactory pipelineFactory;
    private JmDNS jmDNS;
    private WifiManager.MulticastLock multicastLock;

    private AirPlayServer(){}

    public static AirPlayServer getIstance(){
        return instance;
    }

    public void setRtspPort(int rtspPort){
        this.rtspPort = rtspPort;
    }

    @Override
    public synchronized void run() {
        NetworkUtils network = NetworkUtils.getInstance();
        try {
            channelGroup = new DefaultChannelGroup();
            bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                    Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
            pipelineFactory = new RaopRtspPipelineFactory(channelGroup);
            bootstrap.setPipelineFactory(pipelineFactory);
            bootstrap.setOption("reuseAddress", true);
            bootstrap.setOption("child.tcpNoDelay", true);
            // Putting the server channel in the group lets one group close also unbind the port.
            channelGroup.add(bootstrap.bind(new InetSocketAddress(rtspPort)));
            AudioTrackManager.getInstance().attachFactory(pipelineFactory);
            Log.d(TAG, "RTSP listening on " + rtspPort);

            WifiManager wifi = (WifiManager) AirPlayApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifi.createMulticastLock(TAG);
            // Not reference-counted, so the single release in onShutdown frees it however often it
            // was acquired.
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();

            InetAddress address = network.getLocalAddress();
            // The service name pairs the 12-digit MAC with the published host name.
            String name = network.getHardwareAddress() + "@" + network.getHostName();
            Map<String, String> txt = new HashMap<>();
            txt.put("txtvers", "1");
            txt.put("ch", "2");
            txt.put("cn", "0,1");
            txt.put("et", "0");
            txt.put("sr", "44100");
            txt.put("ss", "16");
            txt.put("tp", "UDP");
            txt.put("pw", "false");
            jmDNS = JmDNS.create(address, network.getHostName());
            jmDNS.registerService(ServiceInfo.create(AIR_TUNES_SERVICE_TYPE, name, rtspPort, 0, 0, txt));
            Log.d(TAG, "published " + name + " on " + address.getHostAddress());
        } catch (Exception e) {
            Log.e(TAG, "AirPlay server failed to start", e);
        }
    }

    public synchronized void onShutdown() {
        try {
            if (jmDNS != null) {
                jmDNS.unregisterAllServices();
                jmDNS.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "mDNS close failed", e);
        }
        // Cleared even when closing failed, so a later shutdown does not retry it.
        jmDNS = null;
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
        if (channelGroup != null) {
            // Waiting for the close lets each session's channelClosed release its queue before the
            // thread pools are freed.
            channelGroup.close().awaitUninterruptibly();
            pipelineFactory.releaseExternalResources();
            bootstrap.releaseExternalResources();
            // A null group makes a second onShutdown skip the channel cleanup.
            channelGroup = null;
        }
        Log.d(TAG, "AirPlay server shut down");
    }
}
