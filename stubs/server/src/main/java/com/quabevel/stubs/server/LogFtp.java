/*
 * Stand-in for the FTP server the app uploads its troubleshoot log to (LogDebugModule), written from
 * that caller: Apache FtpServer with the one login LogDebugModule sends, its files kept under a
 * folder of this machine that holds the app's log folder (/upload/LINX/android-logs). Every command
 * is logged on stdout, a stored file with where it is kept.
 */
package com.quabevel.stubs.server;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

final class LogFtp {

    /** The login LogDebugModule sends (its FTP_USERNAME and FTP_PASSWORD). */
    static final String USER = "uploader@mail.example", PASSWORD = "FTP_PASSWORD_PLACEHOLDER";

    static void start(String bind, int port) throws Exception {
        Path root = Files.createTempDirectory("stand-in-ftp");
        Files.createDirectories(root.resolve("upload/LINX/android-logs"));
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(bind);
        listener.setPort(port);
        server.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.toString());
        user.setAuthorities(List.of(new WritePermission()));
        server.getUserManager().save(user);
        server.setFtplets(Map.of("log", new DefaultFtplet() {
            @Override
            public FtpletResult afterCommand(FtpSession session, FtpRequest request, FtpReply reply) throws FtpException {
                String kept = "";
                if (request.getCommand().equals("STOR") && reply.getCode() == FtpReply.REPLY_226_CLOSING_DATA_CONNECTION) {
                    File file = (File) session.getFileSystemView().getFile(request.getArgument()).getPhysicalFile();
                    kept = "  kept " + file + " (" + file.length() + " bytes)";
                }
                StandInServer.log("FTP " + (request.getCommand().equals("PASS") ? "PASS ***" : request.getRequestLine())
                        + " -> " + reply.getCode() + kept);
                return FtpletResult.DEFAULT;
            }
        }));
        server.createServer().start();
        StandInServer.log("FTP stand-in (troubleshoot logs) on ftp://" + bind + ":" + port + "/  folder " + root);
    }
}
