/*
 * Wraps the socket factory of the given SSLContext. Each of the five createSocket overloads
 * delegates to it and passes the new socket through enableTLS before returning it. The cipher
 * suite queries pass straight through, and the delegate is the only state kept.
 */
package com.quabevel.classes;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory of an SSLContext whose sockets also have TLS 1.2 enabled. Older Android releases
 * support TLS 1.2 without enabling it by default. The protocols already enabled stay enabled.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private static final String TLS_1_2 = "TLSv1.2";

    private final SSLSocketFactory delegate;

    public TLSSocketFactory(SSLContext sslContext) {
        this.delegate = sslContext.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s; autoClose is passed on as given.
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLS(Socket socket) {
        // Sockets that are not an SSLSocket are returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size, so
            // add on it would throw.
            List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            // The supported check keeps setEnabledProtocols from rejecting a protocol the socket
            // lacks. E.g. enabled TLSv1 and TLSv1.1, with TLSv1.2 supported, become TLSv1, TLSv1.1
            // and TLSv1.2; when TLSv1.2 is already enabled nothing is set.
            if (!enabled.contains(TLS_1_2) && Arrays.asList(sslSocket.getSupportedProtocols()).contains(TLS_1_2)) {
                enabled.add(TLS_1_2);
                sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
            }
        }
        return socket;
    }
}
