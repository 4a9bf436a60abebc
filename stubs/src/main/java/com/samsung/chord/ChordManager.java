// Stand-in for Samsung's Chord SDK manager (com.samsung.chord): starts this device as a node on one interface
// and joins channels. The nodes of one process form one network; the interfaces' state and addresses come
// from ConnectivityUtils. Callbacks arrive on the main looper.
package com.samsung.chord;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChordManager {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_INVALID_STATE = 1;
    public static final int ERROR_INVALID_INTERFACE = 2;
    public static final int STARTED_BY_USER = 0;

    public interface IChordManagerListener {
        void onStarted(String name, int reason);

        void onNetworkDisconnected();
    }

    public interface INetworkListener {
        void onConnected(int interfaceType);

        void onDisconnected(int interfaceType);
    }

    /** The started nodes of this process: the network. */
    static final List<ChordManager> nodes = new ArrayList<ChordManager>();
    private static int count = 0;

    final Handler handler;
    private final ConnectivityUtils connectivity;
    final Map<String, ChordChannel> channels = new HashMap<String, ChordChannel>();
    private IChordManagerListener listener;
    private INetworkListener networkListener;
    String name;
    String ip;
    private int interfaceType = -1;

    public ChordManager(Context context) {
        handler = new Handler(context.getMainLooper());
        connectivity = new ConnectivityUtils(context);
        connectivity.setListener(new ConnectivityUtils.ConnectivityListener() {
            @Override
            public void onConnectionChanged(int type, int state) {
                if (networkListener != null) {
                    if (state == 0) {
                        networkListener.onConnected(type);
                    } else {
                        networkListener.onDisconnected(type);
                    }
                }
                if (state == 1 && type == interfaceType) {
                    drop();
                    listener.onNetworkDisconnected();
                }
            }

            @Override
            public void onLinkConfigurationChanged() {
            }

            @Override
            public void onScreenOn() {
            }
        });
    }

    public List<Integer> getAvailableInterfaceTypes() {
        List<Integer> types = new ArrayList<Integer>();
        for (int type = 0; type <= 2; type++) {
            if (connectivity.isAvailableInterfaceType(type)) {
                types.add(type);
            }
        }
        return types;
    }

    public void setNetworkListener(INetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    /** How long a peer that went silent may stay; in the stand-in a node's leave reaches its peers at once. */
    public void setNodeKeepAliveTimeout(long milliseconds) {
    }

    public int start(int interfaceType, final IChordManagerListener listener) {
        if (this.interfaceType >= 0) {
            return ERROR_INVALID_STATE;
        }
        if (!connectivity.isAvailableInterfaceType(interfaceType)) {
            return ERROR_INVALID_INTERFACE;
        }
        synchronized (nodes) {
            this.interfaceType = interfaceType;
            this.listener = listener;
            name = "Node" + (++count);
            ip = connectivity.getIp4Address(interfaceType);
            nodes.add(this);
        }
        final String started = name;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStarted(started, STARTED_BY_USER);
            }
        });
        return ERROR_NONE;
    }

    public void stop() {
        drop();
    }

    /** Joins a channel of the started node; the nodes already in it and this one learn of each other. */
    public ChordChannel joinChannel(String channelName, ChordChannel.IChordChannelListener channelListener) {
        synchronized (nodes) {
            if (!nodes.contains(this)) {
                return null;
            }
            ChordChannel channel = new ChordChannel(this, channelName, channelListener);
            for (ChordChannel peer : channel.peers()) {
                peer.post(ChordChannel.JOINED, name, null, null);
                channel.post(ChordChannel.JOINED, peer.manager.name, null, null);
            }
            channels.put(channelName, channel);
            return channel;
        }
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    /** Stops the node and lets the ConnectivityUtils receiver go. */
    public void release() {
        stop();
        connectivity.setListener(null);
    }

    /** Takes the node off the network; its peers learn that it left. */
    private void drop() {
        synchronized (nodes) {
            if (!nodes.contains(this)) {
                return;
            }
            for (ChordChannel channel : channels.values()) {
                for (final ChordChannel peer : channel.peers()) {
                    final String node = name;
                    final String channelName = channel.getName();
                    peer.manager.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (nodes.contains(peer.manager)) {
                                peer.listener.onNodeLeft(node, channelName);
                            }
                        }
                    });
                }
            }
            nodes.remove(this);
            channels.clear();
            interfaceType = -1;
        }
    }
}
