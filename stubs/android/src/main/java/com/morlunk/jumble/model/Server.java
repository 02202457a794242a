/* Stand-in for com.morlunk.jumble.model.Server (Jumble voice client library, not published):
 * the address and credentials of a voice server. */
package com.morlunk.jumble.model;

public class Server {
    private final long id;
    private final String name, host, username, password;
    private final int port;

    public Server(long id, String name, String host, int port, String username, String password) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public long getId() { return id; }

    public String getName() { return name; }

    public String getHost() { return host; }

    public int getPort() { return port; }

    public String getUsername() { return username; }

    public String getPassword() { return password; }

    @Override
    public String toString() {
        return id + " " + name + " (" + username + "@" + host + ":" + port + ")";
    }
}
