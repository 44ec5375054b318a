/*
 * Controls a TV over a plain TCP socket. connect opens a connection to a fixed port with a 2000 ms
 * timeout. sendKey maps integer key codes to text commands, which writeCommand sends as
 * length-prefixed UTF-8 frames. close shuts and nulls the stream and socket, after which every
 * write returns false, while the stored address remains.
 */
package com.bravoro.blank.system.tcltv;

import android.text.TextUtils;
import android.util.Log;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.blank.system.util.TvVendor;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;

public final class TclTvClient extends BlankPeer {

    /**
     * socket and output are set together by a successful connect and nulled by close; writeCommand
     * needs both.
     */
    private Socket socket;
    private DataOutputStream output;
    /**
     * Set by every connect call with a non-null address, whether or not the connection succeeds;
     * close leaves it in place.
     */
    private InetSocketAddress address;

    private boolean writeCommand(String command) {
        if (null != this.socket && null != this.output) {
            // An empty command, such as the one sendKey builds for an unmapped code, is refused
            // here before anything is written.
            if (!TextUtils.isEmpty(command) && this.socket.isConnected()) {
                byte[] bytes = command.getBytes(Charset.forName("utf-8"));
                int i = bytes.length;

                // each command is sent as its length followed by its bytes
                try {
                    // writeInt emits the length as four big-endian bytes, then the payload
                    // follows. For example "149>>1" is 6 UTF-8 bytes, sent as 00 00 00 06 followed
                    // by those 6 bytes.
                    output.writeInt(i);
                    output.flush();
                    output.write(bytes, 0, i);
                    return true;
                } catch (IOException e) {
                }
            }
        }
        return false;
    }


    @Override
    public void close() {
        // The stream is closed before the socket; each field is nulled even when its close throws,
        // so writeCommand then returns false.
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    @Override
    public boolean sendKey(int keyCode) {

        // s stays empty for any code not listed, so writeCommand returns false and nothing is
        // sent; 23 and 66 send the same command.
        String s = "";
        switch (keyCode) {
            case 3:
                s = "149>>19";
                break;
            case 4:
                s = "149>>16";
                break;
            case 7:
                s = "149>>10";
                break;
            case 8:
                s = "149>>1";
                break;
            case 9:
                s = "149>>2";
                break;
            case 10:
                s = "149>>3";
                break;
            case 11:
                s = "149>>4";
                break;
            case 12:
                s = "149>>5";
                break;
            case 13:
                s = "149>>6";
                break;
            case 14:
                s = "149>>7";
                break;
            case 15:
                s = "149>>8";
                break;
            case 16:
                s = "149>>9";
                break;
            case 19:
                s = "149>>11";
                break;
            case 20:
                s = "149>>12";
                break;
            case 21:
                s = "149>>13";
                break;
            case 22:
                s = "149>>14";
                break;
            case 23:
            case 66:
                s = "149>>15";
                break;
            case 24:
                s = "149>>21";
                break;
            case 25:
                s = "149>>22";
                break;
            case 26:
                s = "149>>20";
                break;

            case 82:
                s = "149>>18";
                break;
            case 164:
                s = "149>>23";
                break;
        }
        return writeCommand(s);
    }

    @Override
    public boolean connect(InetAddress address, int port) {
        if (address != null) {
            // A failed attempt still replaces socket and leaves output unset, so writes return
            // false until a later connect succeeds.
            this.socket = new Socket();
            // The port argument is not used; the endpoint always gets 6553, and the connect below
            // gives up after 2000 ms.
            this.address = new InetSocketAddress(address, 6553);
            try {
                this.socket.connect(this.address, 2000);
                if (this.socket.isConnected()) {
                    this.output = new DataOutputStream(socket.getOutputStream());
                    return true;
                }
            } catch (IOException e) {
                Log.d("LeTv", "connect tcl failed:  " + e.toString());
            }
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public TvVendor getType() {
        return TvVendor.TCLTV;
    }

    @Override
    public SocketAddress getRemoteAddress() {
        // Null if connect has never been called with a non-null address; otherwise the endpoint
        // from the last such call.
        return this.address;
    }

    @Override
    public SupportTypes.SupportLevel getKeySupport(int keyCode) {
        // Default returns NO. Every listed case falls through to the YES below. The list must
        // match the codes sendKey maps to a command.
        switch (keyCode) {
            default:
                return SupportTypes.SupportLevel.NO;
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                //24=音量+ 25-VOLUME_DOWN  20-DPAD_DOWN 66-ENTER
            case 66:
            case 82:
            case 164:
        }
        return SupportTypes.SupportLevel.YES;
    }
}
