// Stand-in for the workflow server, which can't be had here: a small HTTP server (JDK
// com.sun.net.httpserver on 127.0.0.1, default port 18080) serving the paths the app's string
// resources name. It accepts GET and POST on every path and merges query, form, multipart and JSON
// body parameters; every call after login but a document's download must carry the session's
// `context` header. Replies are computed from WorkflowState.
package com.syrotro.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkflowServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DATA_RESOURCE = "workflow-data.json";

    // Paths as the app's string resources give them (strings_core.xml, strings_tools.xml).
    static final String P = "/grm/appv3/";
    static final String LOGIN = P + "loginServlet";
    static final String SECURITY = P + "getSecurityConfigServlet";
    static final String BIND_DEVICE = P + "bingDeviceServlet";
    static final String BIND_QR_CODE = P + "bindingQrCodeServlet";
    static final String CHANGE_PWD = P + "changePwdServlet";
    static final String TODO_LIST = P + "todolistServlet";
    static final String DONE_LIST = P + "donelistServlet";
    static final String TODO_COUNT = P + "billTodoCountServlet";
    static final String URGE_LIST = P + "urgeBillListServlet";
    static final String UPDATE_URGE = P + "updateUrgeBillServlet";
    static final String BILL_DETAIL = P + "billDetailServlet";
    static final String ACCOUNT_DETAIL = P + "accountBillDetailServlet";
    static final String LOCUS = P + "processLocusServlet";
    static final String COMPANY_LIST = P + "getCompanyListServlet";
    static final String VERSION_XML = P + "androidVersion.xml";
    static final String SUGGESTION = P + "suggestionServlet";
    static final String VALIDATE_POST = P + "billValidatePostInfoServlet";
    static final String UNIT_LIST = P + "processUnitListServlet";
    static final String POST_INTO = P + "processPostIntoServlet";
    static final String PROCESS = P + "billProcessServlet";
    static final String URGE = P + "urgeBillServlet";
    static final String REBACK = P + "rebackBillServlet";
    static final String PUSH = P + "pushNewBillServlet";
    static final String POST_OPERATOR = P + "getPostOperatorServlet";
    static final String SIGN_VOICE = P + "approvalSingnVoiceServlet";
    static final String ECP_PARAM = P + "getEcpXtcsServlet";
    static final String COPY_SEND = P + "getCopySendPersonServlet";
    static final String CHECK_COOPERATE = P + "checkIsCooperateServlet";
    static final String CAN_EXTRA = P + "canExtraPassServlet";
    static final String CAN_COOPERATE = P + "canCooperatePassServlet";
    static final String THIRD_LOGIN = P + "thirdLoginServlet";
    static final String LOGIN_FOR_4A = P + "ecpUserListByThirdUserServlet2";
    static final String SL_USER_NAME = "/grm/sl/getUserName";
    static final String ACCESS_TOKEN = "/webapp/iam/accessToken";
    static final String HELPER_POSTS = P + "extraCooperatePostListServlet";
    static final String HELPER_OPERATORS = P + "extraCooperateOperatorListServlet";
    static final String PASS_EXTRA = P + "passExtraServlet";
    static final String PASS_COOPERATE = P + "passCooperateServlet";
    static final String FINISH_COOPERATE = P + "finishCooperateServlet";
    static final String COMPLIANCE_INFO = P + "appv3IncontrolstdInfoServlet";
    static final String COMPLIANCE_SAVE = P + "appv3IncontrolstdSaveServlet";
    static final String DOC_DOWN = P + "electronicdocEcpDownServlet";
    static final String DOC_UPLOAD = P + "uploadElecDocServlet";
    // The L4 gateway platform's sign-on service (reached through the gateway's local proxy port).
    static final String SSO_INFO = "/service/authn/sso/info";
    // The SSL VPN gateway's authentication, when this server stands in for the VPN host too.
    static final String VPN_LOGIN = "/sslvpn/login";
    static final String VPN_SMS = "/sslvpn/sms";
    static final String VPN_SMS_RESEND = "/sslvpn/sms/resend";
    static final String VPN_LOGOUT = "/sslvpn/logout";

    private final HttpServer http;
    private final ExecutorService executor;
    private final WorkflowState state;

    private WorkflowServer(HttpServer http, ExecutorService executor, WorkflowState state) {
        this.http = http;
        this.executor = executor;
        this.state = state;
    }

    /** Starts a server on 127.0.0.1:port with the state loaded from workflow-data.json on the class path. */
    public static WorkflowServer start(int port) throws IOException {
        WorkflowState state = WorkflowState.load(DATA_RESOURCE);
        HttpServer http = null;
        // Several checkouts may run their tests on this machine at once: wait for the port to come free.
        for (long end = System.currentTimeMillis() + 300000; http == null; ) {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "workflow-server");
            t.setDaemon(true);
            return t;
        });
        WorkflowServer server = new WorkflowServer(http, executor, state);
        http.createContext("/", server.new Handler());
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public WorkflowState getState() {
        return state;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        WorkflowServer server = start(port);
        System.out.println("workflow stand-in server on http://127.0.0.1:" + server.getPort() + "/ users "
                + server.getState().loginNames());
    }

    /** One request's merged parameters (text) and file parts (bytes). */
    static final class Request {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        String context;
    }

    private final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                Request req = parse(ex);
                String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
                Object reply = route(path, req);
                if (reply == null) {
                    send(ex, 404, "text/plain;charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                } else if (reply instanceof byte[]) {
                    send(ex, 200, "application/octet-stream", (byte[]) reply);
                } else if (reply instanceof Xml) {
                    send(ex, 200, "text/xml;charset=UTF-8", ((Xml) reply).text.getBytes(StandardCharsets.UTF_8));
                } else if (reply instanceof String) {
                    send(ex, 200, "text/plain;charset=UTF-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json;charset=UTF-8", WorkflowState.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        }
    }

    private static final class Xml {
        final String text;

        Xml(String text) {
            this.text = text;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** The reply of a path, or null when the path is not served. */
    Object route(String path, Request req) throws Exception {
        Map<String, String> p = req.params;
        // Calls that need no session.
        switch (path) {
            case LOGIN:
                return state.login(p);
            case THIRD_LOGIN:
            case LOGIN_FOR_4A:
                return state.thirdLogin(p);
            case ACCESS_TOKEN:
                return state.accessToken(p);
            case SL_USER_NAME:
                return state.slUserName(p.get("encryptedString"));
            case SSO_INFO:
                return state.ssoInfo(p.get("serviceproviderid"), p.get("certtitle"));
            case VPN_LOGIN:
                return state.vpnLogin(p.get("name"), p.get("password"));
            case VPN_SMS:
                return state.vpnSmsCode(p.get("name"), p.get("code"));
            case VPN_SMS_RESEND:
                return state.vpnSendSms(p.get("name"));
            case VPN_LOGOUT:
                return state.vpnLogout(p.get("name"));
            case SECURITY:
                return state.securityConfig(p.get("deviceId"));
            case BIND_DEVICE:
                return state.bindDevice(p);
            case BIND_QR_CODE: {
                // The administrator's page: the code to show a user for binding a phone.
                String code = state.bindingCode(p.get("userName"), "http://127.0.0.1:" + getPort() + "/");
                return code != null ? code : WorkflowState.error("用户不存在：" + p.get("userName"));
            }
            case CHANGE_PWD:
                // Sent without the context header (the first-login change has none); the old
                // password authenticates it.
                return state.changePassword(p);
            case VERSION_XML:
                return new Xml(state.versionXml());
            case DOC_DOWN: {
                // The gallery hands the bare download URL to its image loader, which sends no session.
                byte[] b = state.document(p.get("resId"));
                return b != null ? b : WorkflowState.error("文件不存在");
            }
            default:
                break;
        }
        if (!served(path)) return null;
        String user = state.sessionUser(req.context);
        if (user == null) return WorkflowState.error("登录已失效，请重新登录");
        switch (path) {
            case TODO_LIST:
                return state.todoList(user);
            case DONE_LIST:
                return state.doneList(user);
            case TODO_COUNT:
                return String.valueOf(state.todoCount(user));
            case URGE_LIST:
                return state.urgeBillList(user);
            case UPDATE_URGE:
                return state.updateUrgeBill(user);
            case BILL_DETAIL:
                return state.billDetail(user, p.get("activityId"), false);
            case ACCOUNT_DETAIL:
                return state.billDetail(user, p.get("activityId"), true);
            case LOCUS:
                return state.processLocus(user, p.get("activityId"));
            case COMPANY_LIST:
                return state.companyList(user);
            case SUGGESTION:
                return state.suggestion(user, p);
            case VALIDATE_POST:
                return state.validatePostInfo(user, p.get("activityId"));
            case UNIT_LIST:
                return state.unitList(user);
            case POST_INTO:
                return state.postIntoList(user, p);
            case PROCESS:
                return state.processBill(user, p, req.files);
            case URGE:
                return state.urge(user, p.get("activityId"));
            case REBACK:
                return state.reback(user, p.get("activityId"));
            case PUSH:
                return state.pushNewBill(user, p);
            case POST_OPERATOR:
                return state.postOperators(p.get("postId"), p.get("dwdh"));
            case SIGN_VOICE: {
                byte[] b = state.attachment(p.get("activityId"), p.get("type"));
                return b != null ? b : WorkflowState.error("没有签批附件");
            }
            case ECP_PARAM:
                return state.ecpParam(p.get("ecpKey"));
            case COPY_SEND:
                return state.copySendPersons(user, p.get("compId"));
            case CHECK_COOPERATE:
                return state.checkCooperate(user, p.get("activityId"));
            case CAN_EXTRA:
            case CAN_COOPERATE:
                return state.canPassTo(user, p.get("activityId"), path.equals(CAN_EXTRA) ? "加签" : "协办");
            case HELPER_POSTS:
                return state.extraCooperatePosts(user, p.get("activityId"));
            case HELPER_OPERATORS:
                return state.extraCooperateOperators(p.get("postId"));
            case PASS_EXTRA:
            case PASS_COOPERATE:
                return state.passToHelper(user, p, path.equals(PASS_COOPERATE));
            case FINISH_COOPERATE:
                return state.finishCooperate(user, p);
            case COMPLIANCE_INFO:
                return state.complianceInfo(user, p.get("activityId"), p.get("ywid"));
            case COMPLIANCE_SAVE:
                return state.saveCompliance(user, p);
            case DOC_UPLOAD:
                return state.uploadDocument(user, p, req.files.get("image"));
            default:
                return null;
        }
    }

    private static boolean served(String path) {
        return Arrays.asList(TODO_LIST, DONE_LIST, TODO_COUNT, URGE_LIST, UPDATE_URGE, BILL_DETAIL, ACCOUNT_DETAIL, LOCUS,
                COMPANY_LIST, SUGGESTION, VALIDATE_POST, UNIT_LIST, POST_INTO, PROCESS, URGE, REBACK, PUSH, POST_OPERATOR,
                SIGN_VOICE, ECP_PARAM, COPY_SEND, CHECK_COOPERATE, CAN_EXTRA, CAN_COOPERATE, HELPER_POSTS, HELPER_OPERATORS,
                PASS_EXTRA, PASS_COOPERATE, FINISH_COOPERATE, DOC_UPLOAD, COMPLIANCE_INFO, COMPLIANCE_SAVE).contains(path);
    }

    // ---------------------------------------------------------------- request parsing

    static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.context = ex.getRequestHeaders().getFirst("context");
        decodeForm(ex.getRequestURI().getRawQuery(), req.params, StandardCharsets.UTF_8);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return req;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        Charset charset = charsetOf(type);
        if (lower.startsWith("multipart/form-data")) {
            parseMultipart(body, parameter(type, "boundary"), req);
        } else if (lower.startsWith("application/json")) {
            JSONObject json = JSON.parseObject(new String(body, charset));
            if (json != null) for (String key : json.keySet()) req.params.put(key, json.getString(key));
        } else {
            decodeForm(new String(body, charset), req.params, charset);
        }
        return req;
    }

    private static Charset charsetOf(String contentType) {
        String cs = parameter(contentType, "charset");
        try {
            return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** A parameter (boundary, charset, name, filename) of a header value, unquoted. */
    static String parameter(String headerValue, String name) {
        if (headerValue == null) return null;
        for (String part : headerValue.split(";")) {
            String t = part.trim();
            int eq = t.indexOf('=');
            if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = t.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    static void decodeForm(String text, Map<String, String> into, Charset charset) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become files. */
    static void parseMultipart(byte[] body, String boundary, Request req) {
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;  // closing delimiter
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int contentStart = headerEnd + 4;
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                contentStart = headerEnd + 2;
            }
            if (headerEnd >= 0 && headerEnd <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                String disposition = null;
                String partType = null;
                for (String line : headers.split("\r?\n")) {
                    int colon = line.indexOf(':');
                    if (colon < 0) continue;
                    String name = line.substring(0, colon).trim();
                    if (name.equalsIgnoreCase("Content-Disposition")) disposition = line.substring(colon + 1);
                    if (name.equalsIgnoreCase("Content-Type")) partType = line.substring(colon + 1);
                }
                String name = parameter(disposition, "name");
                byte[] content = Arrays.copyOfRange(body, Math.min(contentStart, end), end);
                if (name != null) {
                    if (parameter(disposition, "filename") != null) {
                        req.files.put(name, content);
                        req.params.put(name + ".filename", parameter(disposition, "filename"));
                    }
                    else req.params.put(name, new String(content, charsetOf(partType)));
                }
            }
            pos = next;
        }
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (haystack[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
