/*
 * Runs a length-prefixed message connection over a non-blocking TCP SocketChannel. connect opens
 * the channel, waits for the connection to finish and starts a thread that executes run; run
 * selects for reads and writes until the state leaves 2. send serializes an object and queues a
 * 4-byte length header plus the payload in outbox. run writes that queue in order and rebuilds
 * incoming frames into byte arrays in inbox, and recv takes them oldest first. Both queues are
 * added to and removed from under the lock on this.
 */
package com.jalvedex.ui;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

public final class SocketConnection extends Connection implements Runnable {

    /**
     * Complete received payloads, as byte arrays, oldest first.
     */
    private ArrayList inbox;
    /**
     * ByteBuffers waiting to be written: a header then its payload for each send. The head entry
     * stays in place until it is fully written.
     */
    private ArrayList outbox;
    private SocketChannel channel;
    private boolean running;
    private String host;
    private int port;
    private Selector selector;
    private Thread thread;

    public SocketConnection(ConnectionStateListener listener) {
        super(listener);
        inbox = new ArrayList();
        outbox = new ArrayList();
        running = false;
        selector = null;
    }

    protected final void _close() {
        try {
            channel.close();
            channel = null;
        } catch (Exception e) {
            ButtonDialog.Builder.error(e, "failed to close connection");
        }
    }

    protected final boolean _connect() {
        boolean ok;
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.connect(new InetSocketAddress(this.host, this.port));
            int count = 0;
            // Polls finishConnect at most 151 times, with 150 sleeps of 100 ms between polls, so a
            // connection gets about 15 seconds before the attempt is abandoned.
            while (!channel.finishConnect()) {
                if (count >= 150) {
                    break;
                }
                count++;
                Thread.sleep(100);
            }
            // If the polling timed out, isConnected is false and the channel is closed here.
            ok = channel.isConnected();
            if (!ok) {
                FileUtils.close(channel);
            }
        } catch (Exception e) {
            FileUtils.close(channel);
            ok = false;
        }
        return ok;
    }

    @Override
    public final void close() {
        // Nothing is done in state 0, the value left by a failed connect and by the end of run.
        if (state == 0) {
            return;
        }
        try {
            // State 3 is set first: run loops only while the state is 2, so it stops on its next
            // pass.
            setState(3);
            _close();
            synchronized (this) {
                // Unread and unsent messages are dropped under the same lock that recv and send
                // use.
                inbox.clear();
                outbox.clear();
            }
            host = null;
        } catch (Exception e) {
        }
    }

    @Override
    public final void connect(String host, int port) {
        close();
        // The previous network thread ends first, so it can't close the new channel.
        if (thread != null) {
            try {
                // Waking the selector ends its wait of up to a second. Joining also makes run's
                // final setState(0) happen before the setState(1) below.
                if (selector != null) {
                    selector.wakeup();
                }
                thread.join();
            } catch (Exception e) {
            }
        }
        this.host = host;
        this.port = port;
        setState(1);
        if (_connect()) {
            setState(2);
            thread = new Thread(this);
            thread.start();
        } else {
            setState(0);
        }
    }

    @Override
    public final synchronized byte[] recv() {
        // Returns null both outside state 2 and when no message is waiting, so callers must poll.
        if (state != 2) {
            return null;
        }
        try {
            return inbox.isEmpty() ? null : (byte[]) inbox.remove(0);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final void run() {
        timestamp = System.currentTimeMillis();
        running = true;
        setState(2);
        long sendIdle = 0;
        ByteBuffer inBuffer = null;
        // Each message is a 4-byte big-endian length followed by its payload.
        ByteBuffer inSizeBuffer = ByteBuffer.allocate(4);
        inSizeBuffer.order(ByteOrder.BIG_ENDIAN);
        try {
            this.selector = Selector.open();
            SelectionKey key = channel.register(this.selector,
                    SelectionKey.OP_READ);
            while (state == 2) {
                try {
                    if (!channel.isConnected()) {
                        setState(3);
                        break;
                    }
                    // OP_WRITE is requested only while outbox has data; a connected socket is
                    // nearly always writable, so keeping it would make select return at once on
                    // every pass.
                    int keyOps = SelectionKey.OP_READ
                            | (outbox.isEmpty() ? 0 : SelectionKey.OP_WRITE);
                    key.interestOps(keyOps);
                    selector.select(1000);
                    if (key.isValid()) {
                        int ret;
                        int ops = key.readyOps();
                        sendIdle++;
                        if ((ops & SelectionKey.OP_READ) > 0) {
                            // A frame is read in two phases: with no payload buffer the next bytes
                            // go into the 4-byte size buffer, otherwise into the payload buffer.
                            if (inBuffer != null) {
                                try {
                                    ret = channel.read(inBuffer);
                                } catch (Exception e) {
                                    ret = -1;
                                    ButtonDialog.Builder.debugWarn(e,
                                            "Failed to read content");
                                }
                            } else {
                                try {
                                    ret = channel.read(inSizeBuffer);
                                } catch (Exception e) {
                                    ret = -1;
                                    ButtonDialog.Builder.debugWarn(e,
                                            "Failed to read head");
                                }
                            }
                            // A negative count means the peer closed the stream or the read threw.
                            if (ret < 0) {
                                ButtonDialog.Builder.debugWarn("read failed ret=%d, closing the channel", ret);
                                setState(3);
                                break;
                            }
                            if (ret > 0) {
                                // True only on the pass that fills the size buffer. The rewinds
                                // below reset its position to 0, so it has room again while the
                                // payload is read. Example: bytes 00 00 01 00 give 256, so a
                                // 256-byte buffer is allocated.
                                if (!inSizeBuffer.hasRemaining()) {
                                    inSizeBuffer.rewind();
                                    int contentLength = inSizeBuffer.getInt();
                                    inSizeBuffer.rewind();
                                    if (contentLength < 0) {
                                        ButtonDialog.Builder.debugWarn("invalid content length %d, closing the channel", contentLength);
                                        setState(3);
                                        break;
                                    }
                                    try {
                                        // A zero length allocates an empty buffer, which the next
                                        // check finds already full, so an empty array reaches
                                        // inbox in the same pass.
                                        inBuffer = ByteBuffer
                                                .allocate(contentLength);
                                    } catch (OutOfMemoryError oom) {
                                        ButtonDialog.Builder.debugWarn("content length %d too large, closing the channel", contentLength);
                                        setState(3);
                                        break;
                                    }
                                }
                                if (inBuffer != null
                                        && !inBuffer.hasRemaining()) {
                                    synchronized (this) {
                                        inbox.add(inBuffer.array());
                                    }
                                    inBuffer = null;
                                }
                                sendIdle = 0;
                            }
                        }
                        if ((ops & SelectionKey.OP_WRITE) > 0
                                && !outbox.isEmpty()) {
                            // Only the head buffer is written on each pass. A partial write leaves
                            // it at the head and the rest goes out on later passes, which keeps
                            // header and payload bytes in order.
                            ByteBuffer outBuffer;
                            synchronized (this) {
                                outBuffer = (ByteBuffer) outbox.get(0);
                            }
                            try {
                                channel.write(outBuffer);
                            } catch (Exception e) {
                                // A write failure ends the loop through the while check rather
                                // than a break.
                                setState(3);
                            }
                            if (!outBuffer.hasRemaining()) {
                                synchronized (this) {
                                    outbox.remove(0);
                                }
                            }
                            sendIdle = 0;
                        }
                        // After 60 selects without traffic, send a keep-alive message.
                        if (sendIdle >= 60) {
                            ButtonDialog.Builder.debugWarn("send idle");
                            sendIdle = 0;
                            ArrayList keepAlive = new ArrayList(1);
                            keepAlive.add(Integer.valueOf(9999));
                            send(keepAlive);
                        }
                    } else {
                        try {
                            ButtonDialog.Builder.debugWarn("invalid key");
                            key.cancel();
                        } catch (Exception e) {
                            ButtonDialog.Builder.debugWarn(e,
                                    "Failed to cancel key");
                        }
                        setState(3);
                    }
                } catch (Exception e) {
                    ButtonDialog.Builder.error(e,
                            "other error in run of PPYSocketConnection");
                    setState(3);
                    break;
                }
            }
            key.cancel();
            selector.close();
        } catch (Exception e) {
            ButtonDialog.Builder.error(e,
                    "error in run of PPYSocketConnection");
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                ButtonDialog.Builder.debugWarn(e,
                        "Failed to close conn in run");
            }
        }
        setState(0);
        running = false;
    }

    @Override
    public final synchronized boolean send(Object obj) {
        try {
            // A null object queues nothing and only reports whether output is still pending.
            if (obj == null) {
                return !outbox.isEmpty();
            }
            byte[] data = FileUtils.dumps(obj);
            ByteBuffer header = ByteBuffer.allocate(4);
            header.order(ByteOrder.BIG_ENDIAN);
            // The header holds the payload length in big-endian order; a 300-byte dump gives 00 00
            // 01 2C. rewind makes the header readable from the start for the write.
            header.putInt(data.length);
            header.rewind();
            // Header and payload are added within one synchronized call, so frames from concurrent
            // senders never interleave.
            outbox.add(header);
            ByteBuffer payload = ByteBuffer.wrap(data);
            this.outbox.add(payload);
            // Wakes a select in run so it recomputes its interest ops and adds OP_WRITE.
            if (selector != null) {
                selector.wakeup();
            }
            return true;
        } catch (Exception e) {
            ButtonDialog.Builder.debugWarn(e,
                    "Failed to send data: %s", e);
            return false;
        }
    }

    @Override
    public final int state() {
        return state;
    }
}
