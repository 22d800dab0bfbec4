/*
 * Sends one request string to AppConfig.serverHost over a new TCP socket and returns the reply
 * text. Both directions use the same framing: a 4-byte size header followed by UTF-8 bytes. The
 * reply's header gives how many bytes to expect, and the body is read in chunks until that count
 * is reached or the stream ends.
 */
package com.selravan.kids.nav;

import com.selravan.kids.extra.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class RemoteQueryClient {

    public static String request(String request) {
        String result = null;
        DataInputStream is;
        // Try-with-resources closes the socket even when writing or reading throws.
        try (Socket socket = new Socket(AppConfig.serverHost, 11645)) {
            DataOutputStream os = new DataOutputStream(
                    socket.getOutputStream());
            byte[] data = request.getBytes("utf8");
            int size = data.length;
            byte[] header = new byte[4];
            byte[] bs = new byte[size + 4];

            // 4-byte big-endian length prefix
            for (int j = 3; j >= 0; j--) {
                // The top byte goes first, e.g. a size of 300 becomes 0, 0, 1, 44.
                header[Math.abs(j - 3)] = (byte) (size >> (j * 8));
            }

            System.arraycopy(header, 0, bs, 0, 4);
            System.arraycopy(data, 0, bs, 4, size);

            os.write(bs);

            is = new DataInputStream(socket.getInputStream());
            byte buf[] = new byte[10240];
            byte byteSize[] = new byte[4];
            int bufferSize = 0;
            int len = 0;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            is.readFully(byteSize);
            // Masking with 0xFF stops a byte of 0x80 or above from sign-extending into a negative
            // int; header bytes 0, 0, 1, 44 give 300.
            int length = ((byteSize[0] & 0xFF) << 24)
                    | ((byteSize[1] & 0xFF) << 16) | ((byteSize[2] & 0xFF) << 8)
                    | (byteSize[3] & 0xFF);
            while (true) {
                bufferSize = is.read(buf);
                if (bufferSize == -1) {
                    break;
                }
                len += bufferSize;
                buffer.write(buf, 0, bufferSize);
                // Stopping at the exact count lets the reply be read without waiting for the
                // server to close the connection.
                if (len == length) {
                    break;
                }
            }
            is.close();
            os.close();
            socket.close();
            result = buffer.toString("UTF-8");

        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null when the host cannot be resolved or any I/O error is caught.
        return result;
    }

}
