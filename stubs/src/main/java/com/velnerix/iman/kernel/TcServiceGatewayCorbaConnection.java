/*
 * Stand-in for the host client's TcServiceGatewayCorbaConnection: the address of a server's
 * gateway. The stand-in's server lives in the start's own process, with no gateway to reach, so
 * connect() finds none and answers false.
 */
package com.velnerix.iman.kernel;

public class TcServiceGatewayCorbaConnection
{
    private final String host;
    private final String serverName;
    private String markerServerName;
    private int port;

    public TcServiceGatewayCorbaConnection(String host, String serverName)
    {
        this.host = host;
        this.serverName = serverName;
    }

    public void setMarkerServerName(String markerServerName)
    {
        this.markerServerName = markerServerName;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public boolean connect()
    {
        System.err.println("no gateway " + serverName + "/" + markerServerName + " at " + host + ":" + port);
        return false;
    }
}
