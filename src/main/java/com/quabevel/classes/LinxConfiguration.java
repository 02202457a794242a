/*
 * Holds the connection settings for the hub, API, voice, map and file servers, along with call
 * timings and an upload size limit. Instances come from three sources: the no-argument
 * constructor's defaults, fromJson parsing a server JSON string, or a Parcel when passed between
 * Android components. writeToParcel and the Parcel constructor must handle the fields in the same
 * order and with the same types, because Parcel data carries no field names. fromJson fills fixed
 * fallbacks for missing optional keys and returns null on any failure.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * LinxConfiguration class, Parcelable
 */
public class LinxConfiguration implements Parcelable {

    public String hubAddress;
    public String apiAddress;
    public String sipAddress;
    public String mumbleAddress;
    public String mumblePassword;
    /**
     * The no-argument constructor does not set this field, so it stays null until fromJson or the
     * Parcel constructor assigns it; writeString and toString both accept null.
     */
    public String mumbleProxyAddress;
    public String mapAddress;
    public String fileServerAddress;
    public String fileThumbsServerAddress;
    public long sipPrefix;
    public long rtpPort;
    public long hubPort;
    public long hangTimeMs;
    public long disconnectTimeoutMs;
    public long acceptDenyWaitMs;
    public boolean isMumble;
    public boolean postLogOnSlack;
    /**
     * Stored in bytes; fromJson converts a megabyte count from JSON into this unit.
     */
    public long fileTransferLimitBytes;

    public LinxConfiguration() {
        hubAddress = "";
        apiAddress = "";
        sipAddress = "";
        mumbleAddress = "";
        mumblePassword = "";
        mapAddress = "";
        fileServerAddress = "";
        fileThumbsServerAddress = "";
        sipPrefix = 0;
        rtpPort = 5668;
        hubPort = 41414;
        hangTimeMs = 1500;
        disconnectTimeoutMs = 1000;
        acceptDenyWaitMs = 3000;
        isMumble = false;
        postLogOnSlack = false;
        // 25 * 1024 * 1024 = 26214400, which fits in an int before widening to long.
        fileTransferLimitBytes = 25 * 1024 * 1024; //25mb
    }

    /**
     * Reads in exactly the order writeToParcel writes: nine strings, six longs, two bytes for the
     * booleans, then the file limit. Reordering either side shifts every later value.
     */
    public LinxConfiguration(Parcel in) {
        this.hubAddress = in.readString();
        this.apiAddress = in.readString();
        this.sipAddress = in.readString();
        this.mumbleAddress = in.readString();
        this.mumblePassword = in.readString();
        this.mumbleProxyAddress = in.readString();
        this.mapAddress = in.readString();
        this.fileServerAddress = in.readString();
        this.fileThumbsServerAddress = in.readString();
        this.sipPrefix = in.readLong();
        this.rtpPort = in.readLong();
        this.hubPort = in.readLong();
        this.hangTimeMs = in.readLong();
        this.disconnectTimeoutMs = in.readLong();
        this.acceptDenyWaitMs = in.readLong();
        // A boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        this.isMumble = in.readByte() != 0;
        this.postLogOnSlack = in.readByte() != 0;
        this.fileTransferLimitBytes = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.hubAddress);
        out.writeString(this.apiAddress);
        out.writeString(this.sipAddress);
        out.writeString(this.mumbleAddress);
        out.writeString(this.mumblePassword);
        out.writeString(this.mumbleProxyAddress);
        out.writeString(this.mapAddress);
        out.writeString(this.fileServerAddress);
        out.writeString(this.fileThumbsServerAddress);
        out.writeLong(this.sipPrefix);
        out.writeLong(this.rtpPort);
        out.writeLong(this.hubPort);
        out.writeLong(this.hangTimeMs);
        out.writeLong(this.disconnectTimeoutMs);
        out.writeLong(this.acceptDenyWaitMs);
        out.writeByte((byte) (this.isMumble ? 1 : 0));
        out.writeByte((byte) (this.postLogOnSlack ? 1 : 0));
        out.writeLong(fileTransferLimitBytes);
    }

    /**
     * Android reads this static field to rebuild instances from a Parcel; newArray only allocates
     * empty slots.
     */
    public static final Parcelable.Creator<LinxConfiguration> CREATOR = new Parcelable.Creator<LinxConfiguration>() {
        public LinxConfiguration createFromParcel(Parcel in) {
            return new LinxConfiguration(in);
        }

        public LinxConfiguration[] newArray(int size) {
            return new LinxConfiguration[size];
        }
    };

    @Override
    public String toString() { 
        // Null strings print as "null", and a set password prints as **** rather than its text.
        // acceptDenyWaitMs and postLogOnSlack are not included.
        return "HubAddress: " + (this.hubAddress == null ? "null" : this.hubAddress) + " | APIAddress: " + 
            (this.apiAddress == null ? "null" : this.apiAddress) + " | SipAddress: " + 
            (this.sipAddress == null ? "null" : this.sipAddress) + " | MumbleAddress: " + 
            (this.mumbleAddress == null ? "null" : this.mumbleAddress) + " | MumblePassword: " + 
            (this.mumblePassword == null ? "null" : "****") + " | MumbleProxyAddress: " +
            (this.mumbleProxyAddress == null ? "null" : this.mumbleProxyAddress) + " | MapAddress: " + 
            (this.mapAddress == null ? "null" : this.mapAddress) + " | FileServerAddress: " + 
            (this.fileServerAddress == null ? "null" : this.fileServerAddress) + " | FileThumbsAddress: " + 
            (this.fileThumbsServerAddress == null ? "null" : this.fileThumbsServerAddress) + " | IsMumble: " + (this.isMumble ? "true":"false") + " | SipPrefix: " + 
            (this.sipPrefix) + " | RTPPort: " + (this.rtpPort) + " | HubPort: " + (this.hubPort) + " | HangtimeMs: " + (this.hangTimeMs) +  " | DisconnectTimeoutMs: " + (this.disconnectTimeoutMs) +  " | FileTransferLimitsBits: " + (this.fileTransferLimitBytes);
    }

    /**
     * Parses a server JSON string into a configuration, using apiAddress as the base for relative
     * hub and voice addresses. Any exception is printed and null is returned, so callers must
     * check for null. This covers invalid JSON, a missing api_address or hub_address, and a
     * wrongly typed value.
     */
    public static LinxConfiguration fromJson(String json, String apiAddress) {
        try {
            LinxConfiguration config = new LinxConfiguration();
            JSONObject jo = new JSONObject(json);
            // Each optional numeric key falls back when absent or JSON null. Some fallbacks here
            // differ from the no-argument constructor's values, which they overwrite: rtpPort
            // becomes 5669 instead of 5668, and sipPrefix becomes 1001 instead of 0.
            config.hubPort = jo.has("hub_port") && !jo.isNull("hub_port") ? jo.getLong("hub_port") : 41414;
            config.rtpPort = jo.has("voice_rtp_port") && !jo.isNull("voice_rtp_port") ? jo.getLong("voice_rtp_port") : 5669;
            config.sipPrefix = jo.has("sip_id_prefix") && !jo.isNull("sip_id_prefix") ? jo.getLong("sip_id_prefix") : 1001;
            if(jo.has("sip_voice_address") && !jo.isNull("sip_voice_address")) config.sipAddress = jo.getString("sip_voice_address");            
            // Runs after the sip_voice_address check, so voice_address wins when both keys are
            // present; with neither key, sipAddress stays empty.
            if(jo.has("voice_address") && !jo.isNull("voice_address")) config.sipAddress = jo.getString("voice_address");
            // getString throws when the key is missing, which sends control to the catch and
            // returns null.
            config.apiAddress =  jo.getString("api_address");
            config.hubAddress =  jo.getString("hub_address");
            // relative hub address is appended to the api host
            if(!config.hubAddress.startsWith("http"))
                config.hubAddress = config.hubAddress.isEmpty() ? apiAddress.replace("/api/", "") : apiAddress.replace("/api/", "") + config.hubAddress;
            config.hangTimeMs =  jo.has("hangtime_ms") && !jo.isNull("hangtime_ms") ? jo.getLong("hangtime_ms") : 1500;
            config.disconnectTimeoutMs =  jo.has("disconnect_timeout_ms") && !jo.isNull("disconnect_timeout_ms") ? jo.getLong("disconnect_timeout_ms") : 1000;
            // Multiplied as a long, so the fallback of 25 becomes 26214400 bytes and a value of 10
            // becomes 10485760.
            config.fileTransferLimitBytes =  (jo.has("max_file_size_mb") && !jo.isNull("max_file_size_mb") ? jo.getLong("max_file_size_mb") : 25) * 1024 * 1024; //Save Mb in bytes
            config.mumbleAddress = jo.has("mumble_address") && !jo.isNull("mumble_address") ?  jo.getString("mumble_address") : "";
            
            // mumble_voice_address is consulted only when mumble_address is absent, JSON null or
            // empty.
            if(config.mumbleAddress == null || config.mumbleAddress.isEmpty()) {
                config.mumbleAddress = jo.has("mumble_voice_address") && !jo.isNull("mumble_voice_address") ? jo.getString("mumble_voice_address") : "";
                // port-only address is appended to the api host
                if(config.mumbleAddress.startsWith(":"))
                    config.mumbleAddress = config.mumbleAddress.isEmpty() ? apiAddress.replace("/api/", "") : apiAddress.replace("/api/", "") + config.mumbleAddress;       
            }
            config.mumblePassword =  jo.has("mumble_password") && !jo.isNull("mumble_password") ? jo.getString("mumble_password") : "";
            config.mumbleProxyAddress =  jo.has("mumble_voice_proxy_address") && !jo.isNull("mumble_voice_proxy_address") ? jo.getString("mumble_voice_proxy_address") : "";
            // isMumble keeps its false default unless the key is present and non-null; a value
            // getBoolean cannot read throws and makes the method return null.
            if (jo.has("is_mumble") && !jo.isNull("is_mumble")) config.isMumble =  jo.getBoolean("is_mumble");
            config.mapAddress = jo.has("map_address") && !jo.isNull("map_address") ? jo.getString("map_address") : "";
            return config;
        } catch (Exception e) {
            System.out.println("LinxConfiguration from Json Exception : "+e.toString());
        }
        return null;
    }

}
