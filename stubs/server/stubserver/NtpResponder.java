// Part of the replacement for the app's servers, for runs here (stubs/): answers NTP requests
// with this machine's clock, for the app's WibNTP.
package stubserver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpResponder extends Thread {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;
    private final DatagramSocket socket;

    public NtpResponder(int port) throws Exception {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                byte[] answer = new byte[48];
                answer[0] = 0x24; // no leap warning, version 4, server mode
                answer[1] = 1;    // stratum 1
                System.arraycopy(buffer, 40, answer, 24, 8); // originate = the client's transmit time
                long now = System.currentTimeMillis();
                putTime(answer, 32, now);
                putTime(answer, 40, now);
                socket.send(new DatagramPacket(answer, 48, request.getSocketAddress()));
            } catch (Exception e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private static void putTime(byte[] packet, int at, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            packet[at + i] = (byte) (seconds >>> (24 - 8 * i));
            packet[at + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }
}
