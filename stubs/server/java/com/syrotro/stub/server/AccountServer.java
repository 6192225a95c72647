// Stand-in for the separate account (sign-in) service that resets a domain account's password by
// SMS code, which can't be had here: a small HTTP server on 127.0.0.1 (default port 18081) serving
// the three paths the a_syrotro_com_* strings name. The app sends the account, phone number, new
// password and SMS code RSA-encrypted with its public key; no stand-in holds the private key, so
// these values can't be read here and are only checked for presence. What it does keep is the
// SessID cookie: sendMsm opens a session, pwdChgSubmit needs it and closes it. It speaks HTTP over a
// plain socket because the app looks for the header spelled "Set-Cookie", which the JDK's
// HttpServer would rewrite as "Set-cookie".
package com.syrotro.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    public static final int DEFAULT_PORT = 18081;
    /** The masked phone number the service reports for an account (the real one is in its directory). */
    static final String MASKED_PHONE = "138****0000";

    private final ServerSocket socket;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private int passwordChanges;

    private AccountServer(ServerSocket socket) {
        this.socket = socket;
    }

    public static AccountServer start(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        AccountServer server = new AccountServer(socket);
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    server.handle(client);
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        }, "account-server");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** How many passwords were changed. */
    public synchronized int passwordChanges() {
        return passwordChanges;
    }

    private void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] requestLine = String.valueOf(in.readLine()).split(" ");
        String cookie = null;
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.toLowerCase().startsWith("cookie:")) cookie = line.substring(7).trim();
        }
        URI uri = URI.create(requestLine.length > 1 ? requestLine[1] : "/");
        Map<String, String> p = new LinkedHashMap<String, String>();
        WorkflowServer.decodeForm(uri.getRawQuery(), p, StandardCharsets.UTF_8);
        String path = uri.getPath();
        String setCookie = null;
        String body;
        if (path.endsWith("/checkPhone")) {
            boolean ok = present(p, "DomainAccountSuffix") && present(p, "DomainAccount") && present(p, "Code");
            body = status(ok ? "1" : "0", ok ? MASKED_PHONE : "账号或手机号不能为空");
        } else if (path.endsWith("/sendMsm")) {
            if (present(p, "DomainAccount") && present(p, "DTime")) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.add(session);
                setCookie = "SessID=" + session + "; Path=/";
                body = "1@短信验证码已发送";
            } else {
                body = "0@账号不能为空";
            }
        } else if (path.endsWith("/pwdChgSubmit")) {
            String session = cookie != null && cookie.startsWith("SessID=") ? cookie.substring(7) : null;
            if (session == null || !sessions.remove(session)) {
                body = status("0", "验证码已失效，请重新获取");
            } else if (!present(p, "Password") || !present(p, "SmsCode")) {
                body = status("0", "新密码和验证码不能为空");
            } else {
                synchronized (this) {
                    passwordChanges++;
                }
                body = status("1", "密码修改成功");
            }
        } else {
            body = null;
        }
        byte[] bytes = (body == null ? "no such path: " + path : body).getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\n"
                + "Content-Type: text/plain;charset=UTF-8\r\n"
                + (setCookie == null ? "" : "Set-Cookie: " + setCookie + "\r\n")
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        OutputStream out = client.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static boolean present(Map<String, String> p, String key) {
        return p.get(key) != null && !p.get(key).trim().isEmpty();
    }

    private static String status(String code, String message) {
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("statusCode", code);
        o.put("message", message);
        return o.toJSONString();
    }
}
