package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The connection to the KMS server, which checks the access code. The KMS host comes from
 * fetchKmsAddress (serverIp), its port is kmsPort. The code is sent as one text line and the server
 * answers one line: 0 accepted, else an error code. An accepted connection stays open; the server
 * dropping it is reported as a lost connection.
 */
public class KmsClient {

    /** No KMS address could be had for the code. */
    public static final int RESULT_NO_KMS_ADDRESS = -1;
    /** The KMS server could not be reached or gave no answer. */
    public static final int RESULT_CONNECTION_FAILED = -2;

    public Context context;
    public ConnectionListener listener;
    public volatile Socket socket;
    public volatile Socket pendingSocket;
    public volatile boolean closing = false;
    public Thread connectThread;
    public int lastCode;
    public String host;
    public int port;

    public KmsClient(Context context) {
        this.context = context;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /** reconnect keeps the KMS address already fetched. */
    public void startConnect(final int code, final boolean reconnect) {
        this.lastCode = code;
        this.closing = false;
        this.connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int result = connect(code, !reconnect || host == null);
                if (!closing)
                    listener.onServerConnectResult(result);
            }
        });
        this.connectThread.start();
    }

    public boolean isConnected() {
        Socket s = this.socket;
        return s != null && !s.isClosed();
    }

    /** Stops a pending connect; its result is not reported. */
    public void cancel() {
        this.closing = true;
        close(this.pendingSocket);
        if (this.connectThread != null)
            this.connectThread.interrupt();
    }

    /** Closes the connection, and a handshake in progress, without reporting them as lost. */
    public void disconnect() {
        this.closing = true;
        close(this.pendingSocket);
        Socket s = this.socket;
        this.socket = null;
        close(s);
    }

    /** Connects again with the last code; 0 when the server takes the session back. */
    public int performHandshake(int level, boolean reconnect) {
        Logger.d("AnySupportService", String.format("[Main -> KMS] handshake <level : %d><reconnect : %b>", level, reconnect));
        return connect(this.lastCode, !reconnect || this.host == null);
    }

    public synchronized int connect(int code, boolean fetchAddress) {
        if (fetchAddress) {
            AnySupportProperties properties = AnySupportProperties.getInstance();
            if (!properties.fetchKmsAddress(this.context, code) || properties.serverIp == null
                    || properties.serverIp.trim().isEmpty())
                return RESULT_NO_KMS_ADDRESS;
            this.host = properties.serverIp.trim();
            this.port = properties.kmsPort;
        }

        Socket s = new Socket();
        this.pendingSocket = s;
        try {
            s.connect(new InetSocketAddress(this.host, this.port), 5000);
            OutputStream out = s.getOutputStream();
            out.write((code + "\n").getBytes("UTF-8"));
            out.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line = reader.readLine();
            if (line == null)
                throw new java.io.EOFException("no answer");
            int result = Integer.parseInt(line.trim());
            Logger.d("AnySupportService", String.format("[KMS -> Main] <host : %s><port : %d><result : %d>", this.host, this.port, result));

            if (result != 0 || this.closing) {
                close(s);
                return result != 0 ? result : RESULT_CONNECTION_FAILED;
            }
            this.socket = s;
            startReader(s, reader);
            return 0;
        } catch (Exception e) {
            Logger.d("AnySupportService", String.format("[KMS -> Main] connect <error : %s>", e.toString()));
            close(s);
            return RESULT_CONNECTION_FAILED;
        } finally {
            this.pendingSocket = null;
        }
    }

    public void startReader(final Socket s, final BufferedReader reader) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (reader.readLine() != null) {
                    }
                } catch (Exception e) {
                    Logger.d("AnySupportService", String.format("[KMS -> Main] read <error : %s>", e.toString()));
                }
                close(s);
                // Our own disconnect, or a newer connection, is not a loss.
                if (socket == s && !closing) {
                    socket = null;
                    listener.onMainServerDisconnected();
                    listener.onConnectionLost();
                }
            }
        }).start();
    }

    public static void close(Socket s) {
        try {
            if (s != null)
                s.close();
        } catch (Exception e) {
        }
    }
}
