/*
 * Holds one HTTP proxy setting for outgoing connections. configure reads host and port from
 * AppConfig and passes them to configureWithHost, which pings the proxy URL through UrlConnection.
 * Only if that transfer succeeds does it build a java.net.Proxy of type HTTP, write the host and
 * port back to AppConfig and mark itself valid. Two separate flags gate use: isValid holds the
 * last configuration result and isOn is switched by setProxyOn/setProxyOff, and isProxyInUse needs
 * both.
 */
package com.evsara.mdt.network.utils;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.logger.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;

public class Proxy extends NetworkStats {

    final String MDTNetworkProxy_Protocol_http = "http";
    final String MDTNetworkProxy_Protocol_https = "https";

    /**
     * True only after a successful ping in configureWithHost; cleared by invalidateProxy and at
     * the start of every new configuration attempt.
     */
    private boolean isValid = false;
    /**
     * Switch kept apart from isValid; it starts false, so isProxyInUse stays false until
     * setProxyOn is called even if configuration succeeded.
     */
    private boolean isOn = false;

    private int type;
    private int vendor;
    private String protocol;
    private String address;
    private int port;
    private java.net.Proxy proxy;

    public Proxy() {
    }

    public boolean configure() throws IOException {
        
        Logger.log(Logger.trace, "proxy from config file host:{} port:{}",AppConfig.getInstance().getProxyAddress(),
        AppConfig.getInstance().getProxyPort());
        // A missing address or a port of zero or below means no proxy is set: returns false
        // without changing the current state, e.g. port 0 gives false.
        if (AppConfig.getInstance().getProxyAddress() == null || AppConfig.getInstance().getProxyPort() <= 0) {
            return false;
        }
        Logger.log(Logger.debug, "configuring proxy from config file host:{} port:{}",AppConfig.getInstance().getProxyAddress(),
        AppConfig.getInstance().getProxyPort());
        return configureWithHost(AppConfig.getInstance().getProxyAddress(),AppConfig.getInstance().getProxyPort());
    }

    /**
     * Attempts to configure a proxy host
     *
     * @param address Domain name address for the Proxy host
     * @param port    Port to used to access Proxy host
     * @return boolean result where TRUE indicates success configuring the Proxy
     * host
     */
    public boolean configureWithHost(String address, int port) throws IOException {
        boolean result;

        // With the same host and port on an already valid proxy, the current result (true) is
        // returned without pinging again; any other input, or an invalid state, goes on to a fresh
        // ping.
        if (!this.shouldConfigure(address, port)) {
            return isValid;
        }

        // Cleared first so a failed ping leaves the object unconfigured; protocol is always http.
        isValid = false;
        protocol = MDTNetworkProxy_Protocol_http;
        this.address = address;
        this.port = port;

        // getProxyUrl builds the ping target from the fields just assigned, so those assignments
        // must come before this call.
        result = pingProxyServer().isTransferOK();

        if (result) {
            InetSocketAddress proxyAddr = new InetSocketAddress(this.address, this.port);
            // The java.net.Proxy is replaced only on success; after a failure getConfiguredProxy
            // still returns whatever was built before.
            proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyAddr);
        }

        if (result) {
            Logger.log(Logger.debug, "proxy configured ... remembering configuration {}:{} in config file", address, port);
            // Written back so that the next configure call reads these same values.
            AppConfig.getInstance().setProxyAddress(address);
            AppConfig.getInstance().setProxyPort(port);
            isValid = true;
        } else {
            Logger.log(Logger.warn, "proxy configuration failed!");
            isValid = false;
        }

        return result;
    }

    public String getAddress() {
        return address;
    }

    public java.net.Proxy getConfiguredProxy() {
        return proxy;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getProxyUrl() {
        return String.format("%s://%s:%d", protocol, address, port);
    }

    public int getType() {
        return type;
    }

    public int getVendor() {
        return vendor;
    }

    /**
     * invalidates proxy object
     */
    public void invalidateProxy() {
        // Protocol and the built java.net.Proxy are kept; afterwards shouldConfigure always
        // returns true because isValid is false.
        isValid = false;
        address = null;
        port = -1;
    }

    public boolean isProxyConfigured() {
        return isValid ? true : false;
    }

    public boolean isProxyInUse() {
        boolean result;

        Logger.log(Logger.trace, "proxy configured:{} proxy on:{}", isProxyConfigured(), isProxyOn());
        result = isProxyConfigured() && isProxyOn();
        return result;
    }

    /**
     * @return returns TRUE if the proxy settings are turned OFF.
     */
    public boolean isProxyOff() {
        return isOn ? false : true;
    }

    /**
     * Returns current state of proxy settings
     *
     * @return returns TRUE if the proxy settings are turned ON
     */
    public boolean isProxyOn() {
        return isOn ? true : false;
    }

    /**
     * Pings the configured Proxy.
     *
     * @return the response received when pinging the proxy URL
     */
    public UrlResponse pingProxyServer() throws IOException {
        UrlConnection connection = new UrlConnection();
        Logger.log(Logger.debug, "pinging proxy server:{}", getProxyUrl());
        return connection.pingProxy(getProxyUrl());
    }

    public void setProxyOff() {
        isOn = false;
    }

    public void setProxyOn() {
        isOn = true;
    }

    public boolean shouldConfigure(String address, int port) {

        // isValid is tested first, so address is never dereferenced while unconfigured, including
        // after invalidateProxy set it to null.
        if (isValid && (this.address.equals(address)) && this.port == port) {

            Logger.log(Logger.debug, "recommending to not re-configure proxy - received identical values:{}:{} to the existing, properly configured, proxy object", address, port);
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Proxy{" +
                "isValid=" + isValid +
                ", isOn=" + isOn +
                ", address='" + address + '\'' +
                ", port=" + port +
                ", protocol='" + protocol + '\'' +
                ", proxy=" + proxy +
                '}';
    }
}
