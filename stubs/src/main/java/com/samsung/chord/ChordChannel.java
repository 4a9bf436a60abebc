// Stand-in for a channel of Samsung's Chord SDK (com.samsung.chord): the nodes of the process's network
// that joined a channel of the same name, and the data they send each other.
package com.samsung.chord;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Chord SDK, which reaches nodes on other devices over the network, this channel
 * reaches only ChordManager nodes of the same process, through each node's main-looper Handler.
 */
public class ChordChannel {
    public interface IChordChannelListener {
        void onNodeJoined(String fromNode, String fromChannel);

        void onNodeLeft(String fromNode, String fromChannel);

        void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload);
    }

    static final int JOINED = 0;
    static final int DATA = 1;

    final ChordManager manager;
    final IChordChannelListener listener;
    private final String name;

    ChordChannel(ChordManager manager, String name, IChordChannelListener listener) {
        this.manager = manager;
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    /** The same channel on the other started nodes. */
    List<ChordChannel> peers() {
        List<ChordChannel> peers = new ArrayList<ChordChannel>();
        synchronized (ChordManager.nodes) {
            if (ChordManager.nodes.contains(manager)) {
                for (ChordManager node : ChordManager.nodes) {
                    ChordChannel peer = node.channels.get(name);
                    if (node != manager && peer != null) {
                        peers.add(peer);
                    }
                }
            }
        }
        return peers;
    }

    public List<String> getJoinedNodeList() {
        List<String> names = new ArrayList<String>();
        for (ChordChannel peer : peers()) {
            names.add(peer.manager.name);
        }
        return names;
    }

    public String getNodeIpAddress(String nodeName) {
        for (ChordChannel peer : peers()) {
            if (peer.manager.name.equals(nodeName)) {
                return peer.manager.ip;
            }
        }
        return null;
    }

    public boolean sendData(String toNode, String payloadType, byte[][] payload) {
        for (ChordChannel peer : peers()) {
            if (peer.manager.name.equals(toNode)) {
                // The peer gets these same arrays, not a network copy, so changing them after
                // sending changes what it receives.
                peer.post(DATA, manager.name, payloadType, payload);
                return true;
            }
        }
        return false;
    }

    public boolean sendDataToAll(String payloadType, byte[][] payload) {
        List<ChordChannel> peers = peers();
        for (ChordChannel peer : peers) {
            peer.post(DATA, manager.name, payloadType, payload);
        }
        return !peers.isEmpty();
    }

    /** Delivers an event from another node to this channel's listener on its node's looper. */
    void post(final int event, final String fromNode, final String payloadType, final byte[][] payload) {
        manager.handler.post(new Runnable() {
            @Override
            public void run() {
                if (event == JOINED) {
                    listener.onNodeJoined(fromNode, name);
                } else {
                    listener.onDataReceived(fromNode, name, payloadType, payload);
                }
            }
        });
    }
}
