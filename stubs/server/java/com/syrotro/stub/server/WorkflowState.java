// Stand-in for the workflow server, which can't be had here: its state (users, sessions, devices,
// companies, units, posts, flows and bills with their steps, handlers, history and urge marks),
// loaded from workflow-data.json, and every operation the app calls on it. Replies are built from
// this state in the shapes the app's parsers read.
package com.syrotro.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WorkflowState {

    /** The fixed next-activity id the app sends when the last post completes the flow. */
    static final String COMPLETE_ACT = "0.MAIN.COMPLETE";

    private final JSONObject data;
    private final Map<String, JSONObject> usersByCode = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> posts = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> units = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> companies = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> flows = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> bills = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
    /** tokenId -> userCode of every live session. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** Sign images and voices sent with approvals, keyed by "billId-workItem-type". */
    private final Map<String, byte[]> attachments = new HashMap<String, byte[]>();
    /** Bill documents by resource id (from the data's "docs" entries, base64 "content", and uploads). */
    private final Map<String, byte[]> documents = new HashMap<String, byte[]>();
    /** Pushes waiting for an operator choice: pcid -> {source, ywid}. */
    private final Map<String, JSONObject> pendingPushes = new HashMap<String, JSONObject>();
    private final List<JSONObject> suggestions = new ArrayList<JSONObject>();
    private int nextBillNo;

    public WorkflowState(JSONObject data) {
        this.data = data;
        for (JSONObject u : list("users")) usersByCode.put(u.getString("userCode"), u);
        for (JSONObject p : list("posts")) posts.put(p.getString("postId"), p);
        for (JSONObject u : list("units")) units.put(u.getString("unitCode"), u);
        for (JSONObject c : list("companies")) companies.put(c.getString("dh"), c);
        for (JSONObject f : list("flows")) flows.put(f.getString("flowId"), f);
        for (JSONObject d : list("devices")) devices.put(d.getString("deviceId"), d);
        for (JSONObject b : list("bills")) {
            bills.put(b.getString("billId"), b);
            for (JSONObject d : list(b, "docs")) {
                if (d.getString("content") != null) documents.put(d.getString("uuid"), java.util.Base64.getDecoder().decode(d.getString("content")));
            }
            // Sign images and voice notes the data gives with past approvals (base64).
            for (JSONObject h : list(b, "history")) {
                for (String type : new String[]{"activityWriteImage", "activityVoice"}) {
                    if (h.getString(type) != null) attachments.put(b.getString("billId") + "-" + h.getIntValue("workItem") + "-" + type,
                            java.util.Base64.getDecoder().decode(h.getString(type)));
                }
            }
            nextBillNo = Math.max(nextBillNo, Integer.parseInt(b.getString("billId")) + 1);
        }
    }

    /** Loads the state from a class-path resource (workflow-data.json). */
    public static WorkflowState load(String resource) throws IOException {
        InputStream in = WorkflowState.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) throw new IOException("resource not found on the class path: " + resource);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new WorkflowState(JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } finally {
            in.close();
        }
    }

    private List<JSONObject> list(String key) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray array = data.getJSONArray(key);
        if (array != null) for (int i = 0; i < array.size(); i++) result.add(array.getJSONObject(i));
        return result;
    }

    private static List<JSONObject> list(JSONObject owner, String key) {
        JSONArray array = owner.getJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            owner.put(key, array);
        }
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (int i = 0; i < array.size(); i++) result.add(array.getJSONObject(i));
        return result;
    }

    private static JSONArray array(JSONObject owner, String key) {
        JSONArray array = owner.getJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            owner.put(key, array);
        }
        return array;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    private static String durationText(long ms) {
        long minutes = Math.max(0, ms / 60000);
        long days = minutes / (60 * 24);
        long hours = (minutes / 60) % 24;
        if (days > 0) return days + "天" + hours + "小时";
        if (minutes >= 60) return hours + "小时" + (minutes % 60) + "分钟";
        return minutes + "分钟";
    }

    static JSONObject error(String message) {
        JSONObject o = new JSONObject();
        o.put("code", "0");
        o.put("message", message);
        return o;
    }

    private static JSONObject status(String code, String message) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("message", message);
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---------------------------------------------------------------- users, sessions, devices

    private JSONObject userByLoginName(String name) {
        if (name == null) return null;
        for (JSONObject u : usersByCode.values()) {
            if (u.getString("loginName").equalsIgnoreCase(name.trim())) return u;
        }
        return null;
    }

    /** A user given by user code or login name. */
    private JSONObject findUser(String codeOrName) {
        if (codeOrName == null) return null;
        JSONObject u = usersByCode.get(codeOrName.trim());
        return u != null ? u : userByLoginName(codeOrName);
    }

    private String xsmc(String userCode) {
        JSONObject u = usersByCode.get(userCode);
        return u == null ? "" : u.getString("xsmc");
    }

    String decryptPassword(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(data.getString("desKey").getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
    }

    /** The user code of a valid {"userCode":..,"tokenId":..} context header, else null. */
    public synchronized String sessionUser(String contextHeader) {
        if (isEmpty(contextHeader)) return null;
        try {
            JSONObject ctx = JSON.parseObject(contextHeader);
            String userCode = sessions.get(ctx.getString("tokenId"));
            return userCode != null && userCode.equals(ctx.getString("userCode")) ? userCode : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private boolean deviceLocked(String deviceId) {
        JSONObject d = devices.get(deviceId);
        return d != null && d.getBooleanValue("deviceLock");
    }

    /** loginServlet: userName, password (DES, Base64), deviceId. */
    public synchronized JSONObject login(Map<String, String> p) {
        JSONObject reply = new JSONObject();
        JSONObject user = userByLoginName(p.get("userName"));
        String password = null;
        try {
            if (!isEmpty(p.get("password"))) password = decryptPassword(p.get("password"));
        } catch (Exception e) {
            password = null;
        }
        if (user == null || password == null || !password.equals(user.getString("password"))) {
            reply.put("code", -1);
            reply.put("retStatus", false);
            reply.put("message", "用户名或密码错误");
            return reply;
        }
        return signIn(user, p.get("deviceId"));
    }

    /**
     * thirdLoginServlet / ecpUserListByThirdUserServlet2: a gateway or sign-in service has already
     * checked the person, so the user named by loginid (e-mobile), yhmc (portal, deep link),
     * thirdUserName (gateway) or userName is signed in without a password, under the same device rules.
     */
    public synchronized JSONObject thirdLogin(Map<String, String> p) {
        String name = null;
        for (String key : new String[]{"loginid", "yhmc", "thirdUserName", "userName"}) {
            if (name == null && !isEmpty(p.get(key))) name = p.get(key);
        }
        JSONObject user = findUser(name);
        for (JSONObject u : usersByCode.values()) {
            // accounts of another system (the portal's "kyy_" accounts) mapped to a user
            if (user == null && name != null && array(u, "thirdAccounts").contains(name)) user = u;
        }
        if (user == null) {
            JSONObject reply = new JSONObject();
            reply.put("code", -1);
            reply.put("retStatus", false);
            reply.put("message", "用户不存在");
            return reply;
        }
        return signIn(user, p.get("deviceId"));
    }

    /**
     * webapp/iam/accessToken: the identity service trades the authorization code its client app handed
     * out (here: the user code or login name the person signed in with there) for a session; code 0 on failure.
     */
    public synchronized JSONObject accessToken(Map<String, String> p) {
        JSONObject reply = findUser(p.get("code")) == null ? null : thirdLogin(java.util.Collections.singletonMap("userName", p.get("code")));
        if (reply == null || reply.getIntValue("code") != 1) {
            JSONObject failed = new JSONObject();
            failed.put("code", 0);
            failed.put("message", reply == null ? "授权码无效" : reply.getString("message"));
            return failed;
        }
        return reply;
    }

    /** sl/getUserName: the login name of the user the deep link's claim (user code or name) names. */
    public synchronized JSONObject slUserName(String claim) {
        JSONObject reply = new JSONObject();
        JSONObject user = findUser(claim);
        reply.put("status", user == null ? "error" : "success");
        if (user == null) {
            reply.put("msg", "用户不存在");
        } else {
            JSONObject body = new JSONObject();
            body.put("username", user.getString("loginName"));
            reply.put("body", body);
        }
        return reply;
    }

    /**
     * service/authn/sso/info (the L4 gateway platform): the account in the system serviceProviderId
     * of the person the gateway certificate's title names (a login name or a mapped third account).
     */
    public synchronized JSONObject ssoInfo(String serviceProviderId, String certTitle) {
        JSONObject reply = new JSONObject();
        JSONObject user = findUser(certTitle);
        for (JSONObject u : usersByCode.values()) {
            if (user == null && certTitle != null && array(u, "thirdAccounts").contains(certTitle)) user = u;
        }
        if (!array(data, "ssoServiceProviders").contains(serviceProviderId) || user == null) {
            reply.put("status", "failure");
            reply.put("message", user == null ? "证书用户不存在" : "未接入的业务系统");
            return reply;
        }
        JSONObject content = new JSONObject();
        content.put("username", user.getString("loginName"));
        reply.put("status", "success");
        reply.put("content", content);
        return reply;
    }

    // ---------------------------------------------------------------- SSL VPN gateway

    private final Map<String, String> vpnSmsPending = new HashMap<String, String>();
    private final Map<String, String> smsOutbox = new HashMap<String, String>();
    private final List<String> vpnOnline = new ArrayList<String>();

    private JSONObject vpnUser(String name) {
        for (JSONObject u : list(data, "vpnUsers")) {
            if (u.getString("name").equals(name)) return u;
        }
        return null;
    }

    private static JSONObject vpnReply(String result, String message) {
        JSONObject o = new JSONObject();
        o.put("result", result);
        if (message != null) o.put("message", message);
        return o;
    }

    /** sslvpn/login: name and password; accounts with a phone get an SMS code to give next. */
    public synchronized JSONObject vpnLogin(String name, String password) {
        JSONObject user = vpnUser(name);
        if (user == null || !user.getString("password").equals(password)) return vpnReply("fail", "VPN用户名或密码错误");
        if (isEmpty(user.getString("phone"))) {
            vpnOnline.add(name);
            return vpnReply("ok", null);
        }
        return vpnSendSms(name, user);
    }

    private JSONObject vpnSendSms(String name, JSONObject user) {
        String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
        vpnSmsPending.put(name, code);
        smsOutbox.put(user.getString("phone"), code);
        return vpnReply("sms", null);
    }

    /** sslvpn/sms/resend: a new code for an account that passed its password step. */
    public synchronized JSONObject vpnSendSms(String name) {
        return vpnSmsPending.containsKey(name) ? vpnSendSms(name, vpnUser(name)) : vpnReply("fail", "请先进行密码认证");
    }

    /** sslvpn/sms: the code last sent to the account's phone. */
    public synchronized JSONObject vpnSmsCode(String name, String code) {
        if (code == null || !code.equals(vpnSmsPending.get(name))) return vpnReply("fail", "短信验证码错误");
        vpnSmsPending.remove(name);
        vpnOnline.add(name);
        return vpnReply("ok", null);
    }

    public synchronized JSONObject vpnLogout(String name) {
        vpnOnline.remove(name);
        return vpnReply("ok", null);
    }

    /** The last text message the gateway sent to a phone (what its owner reads). */
    public synchronized String lastSms(String phone) {
        return smsOutbox.get(phone);
    }

    public synchronized boolean vpnOnline(String name) {
        return vpnOnline.contains(name);
    }

    private JSONObject signIn(JSONObject user, String deviceId) {
        JSONObject reply = new JSONObject();
        if (deviceLocked(deviceId)) {
            reply.put("code", -2);
            reply.put("retStatus", false);
            reply.put("message", "您的设备无权限操作本系统");
            return reply;
        }
        if (user.getBooleanValue("bindRequired") && !array(user, "devices").contains(deviceId)) {
            reply.put("code", -5);
            reply.put("retStatus", false);
            reply.put("message", "该设备没有绑定此用户，请绑定后重新登录");
            return reply;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.getString("userCode"));
        JSONObject company = companies.get(user.getString("compId"));
        reply.put("code", 1);
        reply.put("retStatus", true);
        reply.put("message", "登录成功");
        reply.put("retTokenId", token);
        reply.put("userCode", user.getString("userCode"));
        reply.put("userName", user.getString("loginName"));
        reply.put("xsmc", user.getString("xsmc"));
        reply.put("companyId", user.getString("compId"));
        reply.put("companyName", company == null ? "" : company.getString("mc"));
        reply.put("logonDate", now());
        reply.put("lastAccessDate", user.getString("lastAccessDate"));
        reply.put("isneedchgpwd", user.getBooleanValue("needChangePwd") ? "1" : "0");
        user.put("lastAccessDate", now().substring(0, 10));
        return reply;
    }

    /** getSecurityConfigServlet: the server defaults, overridden by the device's own entry. */
    public synchronized JSONObject securityConfig(String deviceId) {
        JSONObject reply = new JSONObject(new LinkedHashMap<String, Object>());
        JSONObject defaults = data.getJSONObject("security");
        JSONObject device = deviceId == null ? null : devices.get(deviceId);
        for (String key : new String[]{"bindDevice", "deviceLock", "editVpnAndServerInfo", "readVpnAndServerInfo",
                "saveAccount", "savePassword", "lockPattern"}) {
            boolean value = defaults.getBooleanValue(key);
            if (device != null && device.containsKey(key)) value = device.getBooleanValue(key);
            reply.put(key, value);
        }
        JSONArray bound = new JSONArray();
        for (JSONObject u : usersByCode.values()) {
            if (deviceId != null && array(u, "devices").contains(deviceId)) {
                JSONObject d = new JSONObject(new LinkedHashMap<String, Object>());
                d.put("deviceId", deviceId);
                d.put("deviceName", device == null ? "" : device.getString("deviceName"));
                d.put("deviceType", device == null ? "" : device.getString("deviceType"));
                d.put("userCode", u.getString("userCode"));
                d.put("userName", u.getString("loginName"));
                bound.add(d);
            }
        }
        reply.put("device", bound);
        return reply;
    }

    /**
     * bindingQrCodeServlet (the administrator's side): the text of the QR code a user scans to bind
     * a phone. It is the DES text (qrKey) of the server address and the user, with Base64 names and
     * a fresh one-time token that bingDeviceServlet checks.
     */
    public synchronized String bindingCode(String loginName, String httpUrl) throws Exception {
        JSONObject user = userByLoginName(loginName);
        if (user == null) return null;
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("bindToken", token);
        Base64.Encoder b64 = Base64.getEncoder();
        JSONObject code = new JSONObject(new LinkedHashMap<String, Object>());
        code.put("remarkName", b64.encodeToString(("移动审批-" + user.getString("xsmc")).getBytes(StandardCharsets.UTF_8)));
        code.put("userName", b64.encodeToString(user.getString("loginName").getBytes(StandardCharsets.UTF_8)));
        code.put("httpUrl", httpUrl);
        code.put("vpnSwitch", "NO");
        code.put("timeToken", token);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(data.getString("qrKey").getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        return Base64.getEncoder().encodeToString(cipher.doFinal(code.toJSONString().getBytes(StandardCharsets.UTF_8)));
    }

    /** bingDeviceServlet: yhdm, deviceId, deviceName, deviceType, version, timeToken. Code "0" = bound. */
    public synchronized JSONObject bindDevice(Map<String, String> p) {
        JSONObject user = findUser(p.get("yhdm"));
        String deviceId = p.get("deviceId");
        if (user == null) return status("1", "用户不存在：" + p.get("yhdm"));
        if (user.getString("bindToken") == null || !user.getString("bindToken").equals(p.get("timeToken"))) {
            return status("1", "二维码已失效，请重新获取");
        }
        if (isEmpty(deviceId)) return status("1", "设备标识为空，无法绑定");
        if (deviceLocked(deviceId)) return status("1", "该设备已被锁定，不能绑定");
        JSONObject device = devices.get(deviceId);
        if (device == null) {
            device = new JSONObject(new LinkedHashMap<String, Object>());
            device.put("deviceId", deviceId);
            devices.put(deviceId, device);
        }
        if (!isEmpty(p.get("deviceName"))) device.put("deviceName", p.get("deviceName"));
        if (!isEmpty(p.get("deviceType"))) device.put("deviceType", p.get("deviceType"));
        device.put("bindTime", now());
        device.put("timeToken", p.get("timeToken"));
        JSONArray bound = array(user, "devices");
        if (!bound.contains(deviceId)) bound.add(deviceId);
        user.remove("bindToken");
        return status("0", "设备绑定成功");
    }

    /** changePwdServlet: usercode, username, oldPwd, newPwd, isEncrypt. Reply {result, message}. */
    public synchronized JSONObject changePassword(Map<String, String> p) {
        JSONObject reply = new JSONObject();
        JSONObject user = findUser(!isEmpty(p.get("usercode")) ? p.get("usercode") : p.get("username"));
        String oldPwd = p.get("oldPwd");
        String newPwd = p.get("newPwd");
        if ("true".equalsIgnoreCase(p.get("isEncrypt"))) {
            // The app marks its passwords as encrypted; the ones that really are decrypt here.
            oldPwd = decryptOrPlain(oldPwd);
            newPwd = decryptOrPlain(newPwd);
        }
        String fail = null;
        if (user == null) fail = "用户不存在";
        else if (oldPwd == null || !oldPwd.equals(user.getString("password"))) fail = "原密码错误";
        else if (isEmpty(newPwd)) fail = "新密码不能为空";
        else if (newPwd.equals(oldPwd)) fail = "新密码不能与原密码相同";
        if (fail != null) {
            reply.put("result", "fail");
            reply.put("message", fail);
            return reply;
        }
        user.put("password", newPwd);
        user.put("needChangePwd", false);
        reply.put("result", "success");
        reply.put("message", "密码修改成功");
        return reply;
    }

    private String decryptOrPlain(String value) {
        if (value == null) return null;
        try {
            return decryptPassword(value);
        } catch (Exception e) {
            return value;
        }
    }

    /** getCompanyListServlet: the companies the user may work in, as [{dh, dwqx, mc, pdwdh}]. */
    public synchronized JSONArray companyList(String userCode) {
        JSONArray result = new JSONArray();
        JSONObject user = usersByCode.get(userCode);
        for (Object dh : array(user, "companies")) {
            JSONObject c = companies.get(String.valueOf(dh));
            if (c != null) result.add(c);
        }
        return result;
    }

    // ---------------------------------------------------------------- bills: views

    private JSONObject flow(JSONObject bill) {
        return flows.get(bill.getString("flowId"));
    }

    private List<JSONObject> steps(JSONObject bill) {
        return list(flow(bill), "steps");
    }

    private JSONObject step(JSONObject bill, int index) {
        List<JSONObject> steps = steps(bill);
        return index >= 0 && index < steps.size() ? steps.get(index) : null;
    }

    private JSONObject post(JSONObject step) {
        return step == null ? null : posts.get(step.getString("postId"));
    }

    private List<String> postUsers(JSONObject post) {
        List<String> result = new ArrayList<String>();
        if (post != null) for (Object o : array(post, "users")) result.add(String.valueOf(o));
        return result;
    }

    private String unitName(String dwdh) {
        JSONObject u = units.get(dwdh);
        return u == null ? "" : u.getString("unitName");
    }

    /** classId-typeId-ywid-processInstId-workItemId-billId-userCode-compId of the bill's current work item. */
    private String activityId(JSONObject bill) {
        return activityId(bill, bill.getIntValue("workItem"), bill.getString("handler"));
    }

    /** The activityId of one work item of the bill and the user who handles it. */
    private String activityId(JSONObject bill, int workItem, String handler) {
        JSONObject f = flow(bill);
        return f.getString("classId") + "-" + f.getString("typeId") + "-" + bill.getString("ywid") + "-"
                + bill.getString("processInstId") + "-" + workItem + "-" + bill.getString("billId")
                + "-" + handler + "-" + bill.getString("compId");
    }

    /** The bill an activityId (or a plain billId / ywid) names, else null. */
    private JSONObject billOf(String activityId) {
        if (isEmpty(activityId)) return null;
        String[] parts = activityId.split("-");
        if (parts.length >= 8 && bills.containsKey(parts[5])) return bills.get(parts[5]);
        if (bills.containsKey(activityId)) return bills.get(activityId);
        for (JSONObject b : bills.values()) if (activityId.equals(b.getString("ywid"))) return b;
        return null;
    }

    /** True when the activityId names the bill's current work item (a plain billId always does). */
    private boolean isCurrent(JSONObject bill, String activityId) {
        String[] parts = activityId.split("-");
        return parts.length < 8 || parts[4].equals(String.valueOf(bill.getIntValue("workItem")));
    }

    private boolean participant(JSONObject bill, String userCode) {
        if (userCode.equals(bill.getString("creator")) || userCode.equals(bill.getString("handler"))) return true;
        for (JSONObject h : list(bill, "history")) if (userCode.equals(h.getString("userCode"))) return true;
        return false;
    }

    private boolean urgedFor(JSONObject bill, String userCode, boolean unseenOnly) {
        for (JSONObject u : list(bill, "urges")) {
            if (userCode.equals(u.getString("to")) && (!unseenOnly || !u.getBooleanValue("seen"))) return true;
        }
        return false;
    }

    private JSONObject lastHistory(JSONObject bill) {
        List<JSONObject> h = list(bill, "history");
        return h.isEmpty() ? null : h.get(h.size() - 1);
    }

    private String stateText(JSONObject bill) {
        if (bill.getBooleanValue("complete")) return "已完成";
        if (bill.getBooleanValue("sendBack")) return "已退回";
        return "审批中";
    }

    /**
     * The default handler of a post for a bill: the first of its users in the bill's company other
     * than the bill's current handler, else the first in the company, else the first.
     */
    private String defaultUser(JSONObject post, JSONObject bill) {
        String compId = bill.getString("compId");
        String first = null;
        for (String code : postUsers(post)) {
            JSONObject u = usersByCode.get(code);
            if (u == null || !array(u, "companies").contains(compId)) continue;
            if (!code.equals(bill.getString("handler"))) return code;
            if (first == null) first = code;
        }
        if (first != null) return first;
        List<String> users = postUsers(post);
        return users.isEmpty() ? "" : users.get(0);
    }

    /** One element of the todo / done / urge lists, in the keys BillList.parse reads. */
    private JSONObject billJson(JSONObject bill, String viewer, String stime) {
        JSONObject f = flow(bill);
        int index = bill.getIntValue("step");
        JSONObject cur = step(bill, index);
        JSONObject curPost = post(cur);
        JSONObject next = bill.getBooleanValue("complete") ? null : step(bill, index + 1);
        JSONObject last = lastHistory(bill);
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("systemCode", f.getString("systemCode"));
        o.put("workItemId", String.valueOf(bill.getIntValue("workItem")));
        o.put("activityDefId", cur == null ? "" : cur.getString("actId"));
        o.put("activityInstID", bill.getString("processInstId") + "." + bill.getIntValue("workItem"));
        o.put("processDefId", f.getString("processDefId"));
        o.put("processInstID", bill.getString("processInstId"));
        o.put("complete", bill.getBooleanValue("complete"));
        o.put("billId", bill.getString("billId"));
        o.put("activityId", activityId(bill));
        o.put("dwmc", unitName(bill.getString("dwdh")));
        o.put("flowName", f.getString("flowName"));
        o.put("flowId", f.getString("flowId"));
        o.put("actType", bill.getIntValue("actType"));
        JSONArray defaults = new JSONArray();
        if (next != null) {
            JSONObject d = new JSONObject(new LinkedHashMap<String, Object>());
            String code = defaultUser(post(next), bill);
            d.put("actId", next.getString("actId"));
            d.put("defaultOperator", code);
            d.put("defaultOperatorName", xsmc(code));
            defaults.add(d);
            o.put("defaultOperator", code);
        }
        o.put("hasDefaultOperator", String.valueOf(next != null));
        o.put("defaultOperatorList", defaults);
        String backTo = previousHandler(bill);
        o.put("hasRebackDefaultOperator", String.valueOf(backTo != null));
        if (backTo != null) o.put("defaultRebackOperator", backTo);
        o.put("urgeBill", urgedFor(bill, viewer, false) && viewer.equals(bill.getString("handler")) && !bill.getBooleanValue("complete"));
        o.put("firstActivity", index == 0 && !bill.getBooleanValue("complete"));
        o.put("sendBack", String.valueOf(bill.getBooleanValue("sendBack")));
        o.put("stime", stime);
        o.put("summey", bill.getString("money"));
        o.put("typeName", f.getString("typeName"));
        o.put("userId", bill.getString("creator"));
        o.put("xsmc", xsmc(bill.getString("creator")));
        o.put("summary", bill.getString("summary"));
        o.put("prePostUser", last == null ? "" : xsmc(last.getString("userCode")));
        o.put("postName", curPost == null ? "" : curPost.getString("postName"));
        o.put("postId", curPost == null ? "" : curPost.getString("postId"));
        o.put("state", stateText(bill));
        o.put("ttime", bill.getString("createTime"));
        o.put("typeId", f.getString("typeId"));
        o.put("year", bill.getString("year"));
        o.put("ywid", bill.getString("ywid"));
        o.put("stateCode", bill.getBooleanValue("complete") ? "1" : "0");
        o.put("creater", xsmc(bill.getString("creator")));
        o.put("timeOrder", millis(stime));
        o.put("title", bill.getString("title"));
        return o;
    }

    /** todolistServlet: the bills waiting for the user, newest first. */
    public synchronized JSONArray todoList(String userCode) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject b : bills.values()) {
            if (!b.getBooleanValue("complete") && (userCode.equals(b.getString("handler")) || array(b, "signers").contains(userCode))) {
                result.add(billJson(b, userCode, b.getString("arriveTime")));
            }
        }
        return sortedByTime(result);
    }

    /** billTodoCountServlet: how many bills wait for the user. */
    public synchronized int todoCount(String userCode) {
        return todoList(userCode).size();
    }

    /** donelistServlet: the bills the user has acted on, by the time of the user's last action. */
    public synchronized JSONArray doneList(String userCode) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject b : bills.values()) {
            String acted = null;
            for (JSONObject h : list(b, "history")) {
                if (userCode.equals(h.getString("userCode"))) acted = h.getString("etime");
            }
            if (acted != null) result.add(billJson(b, userCode, acted));
        }
        return sortedByTime(result);
    }

    private static JSONArray sortedByTime(List<JSONObject> items) {
        items.sort((a, b) -> Long.compare(b.getLongValue("timeOrder"), a.getLongValue("timeOrder")));
        return new JSONArray(new ArrayList<Object>(items));
    }

    /** urgeBillListServlet: the user's waiting bills with urge marks not yet seen. */
    public synchronized JSONArray urgeBillList(String userCode) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject b : bills.values()) {
            if (!b.getBooleanValue("complete") && userCode.equals(b.getString("handler")) && urgedFor(b, userCode, true)) {
                result.add(billJson(b, userCode, b.getString("arriveTime")));
            }
        }
        return sortedByTime(result);
    }

    /** updateUrgeBillServlet: marks the user's urge marks as seen. */
    public synchronized JSONObject updateUrgeBill(String userCode) {
        int n = 0;
        for (JSONObject b : bills.values()) {
            for (JSONObject u : list(b, "urges")) {
                if (userCode.equals(u.getString("to")) && !u.getBooleanValue("seen")) {
                    u.put("seen", true);
                    n++;
                }
            }
        }
        return status("1", "已更新" + n + "条催办");
    }

    private static JSONArray items(List<JSONObject> source) {
        JSONArray result = new JSONArray();
        for (JSONObject i : source) {
            JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
            o.put("xmmc", i.getString("xmmc"));
            o.put("text", i.getString("text"));
            result.add(o);
        }
        return result;
    }

    /** billDetailServlet / accountBillDetailServlet (account = the voucher lines as the main table). */
    public synchronized JSONObject billDetail(String userCode, String activityId, boolean account) {
        JSONObject bill = billOf(activityId);
        if (bill == null) return error("单据不存在：" + activityId);
        if (!participant(bill, userCode)) return error("您无权查看此单据");
        JSONObject f = flow(bill);
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("systemCode", f.getString("systemCode"));
        o.put("title", bill.getString("title"));
        o.put("typeId", f.getString("typeId"));
        JSONObject cur = step(bill, bill.getIntValue("step"));
        // A step marked "rollback": false can't send the bill back; "compliance": true asks for the form.
        o.put("backActivity", bill.getIntValue("step") > 0 && !bill.getBooleanValue("complete")
                && (cur == null || !Boolean.FALSE.equals(cur.getBoolean("rollback"))));
        o.put("billId", bill.getString("billId"));
        o.put("ywid", bill.getString("ywid"));
        o.put("firstActivity", bill.getIntValue("step") == 0 && !bill.getBooleanValue("complete"));
        o.put("isEjectComplianceHtml", cur != null && cur.getBooleanValue("compliance") && !bill.getBooleanValue("complete"));
        o.put("signRule", array(bill, "signers").contains(userCode) ? step(bill, bill.getIntValue("step")).getString("signRule") : "");
        JSONObject main = new JSONObject(new LinkedHashMap<String, Object>());
        boolean useAccount = account && bill.getJSONArray("accountItems") != null;
        main.put("tableName", useAccount ? "科目信息" : f.getString("typeName"));
        main.put("mainItems", items(list(bill, useAccount ? "accountItems" : "mainItems")));
        o.put("mainTable", main);
        JSONArray tables = new JSONArray();
        for (JSONObject t : list(bill, "detailTables")) {
            JSONObject table = new JSONObject(new LinkedHashMap<String, Object>());
            JSONArray rows = new JSONArray();
            JSONArray sourceRows = array(t, "rows");
            for (int r = 0; r < sourceRows.size(); r++) {
                JSONObject row = new JSONObject(new LinkedHashMap<String, Object>());
                row.put("rowIndex", String.valueOf(r));  // zero-based: the app shows it plus one
                List<JSONObject> cells = new ArrayList<JSONObject>();
                JSONArray sourceCells = sourceRows.getJSONArray(r);
                for (int c = 0; c < sourceCells.size(); c++) cells.add(sourceCells.getJSONObject(c));
                row.put("rowItems", items(cells));
                rows.add(row);
            }
            table.put("tableName", t.getString("tableName"));
            table.put("tableRowCount", String.valueOf(rows.size()));
            table.put("isShrink", t.getBooleanValue("isShrink"));
            table.put("tableRows", rows);
            tables.add(table);
        }
        o.put("detailTables", tables);
        JSONArray docs = new JSONArray();
        for (JSONObject d : list(bill, "docs")) {
            JSONObject doc = new JSONObject(new LinkedHashMap<String, Object>());
            for (String k : new String[]{"uuid", "fileName", "fileType", "docTransformUrl"}) doc.put(k, d.getString(k));
            doc.put("jcrresfolderid", bill.getString("ywid"));
            doc.put("fileLength", String.valueOf(documents.containsKey(d.getString("uuid")) ? documents.get(d.getString("uuid")).length / 1024 : 0));
            docs.add(doc);
        }
        o.put("electronicdoc", docs);
        return o;
    }

    private static JSONObject reply(int code, String msg, Object body) {
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("code", code);
        o.put("msg", msg);
        o.put("body", body);
        return o;
    }

    /** appv3IncontrolstdInfoServlet: the compliance form of the bill's current step, with the answers saved so far. */
    public synchronized JSONObject complianceInfo(String userCode, String activityId, String ywid) {
        JSONObject bill = billOf(activityId);
        if (bill == null) return reply(404, "单据不存在：" + activityId, null);
        JSONObject cur = step(bill, bill.getIntValue("step"));
        JSONObject form = data.getJSONObject("compliance");
        JSONObject body = new JSONObject(new LinkedHashMap<String, Object>());
        boolean ask = cur != null && cur.getBooleanValue("compliance") && !bill.getBooleanValue("complete") && form != null;
        body.put("isEjectComplianceHtmlFlag", String.valueOf(ask));
        if (!ask) return reply(200, "", body);
        JSONObject config = new JSONObject(new LinkedHashMap<String, Object>());
        config.put("checkpostset", 1);
        config.put("declarepostset", 1);
        config.put("inctrlflagset", "1");
        config.put("unsuitset", 1);
        body.put("config", config);
        JSONObject saved = bill.getJSONObject("complianceAnswers");
        JSONObject context = new JSONObject(new LinkedHashMap<String, Object>());
        context.put("gid", form.getString("gid"));
        context.put("complianceno", form.getString("complianceno"));
        context.put("compliancename", form.getString("compliancename"));
        context.put("checkpost", form.getString("checkpost"));
        JSONObject post = post(cur);
        context.put("declarepost", post == null ? "" : post.getString("postId"));
        context.put("declarepostname", post == null ? "" : post.getString("postName"));
        context.put("cretetime", bill.getString("arriveTime"));
        context.put("sumary", saved == null ? "" : nz(saved.getString("sumary")));
        JSONArray details = new JSONArray();
        List<JSONObject> clauses = list(form, "clauses");
        for (int i = 0; i < clauses.size(); i++) {
            JSONObject c = clauses.get(i);
            JSONObject d = new JSONObject(new LinkedHashMap<String, Object>());
            d.put("detailgid", c.getString("detailgid"));
            d.put("contextno", i + 1);
            d.put("contextmc", c.getString("contextmc"));
            d.put("summary", c.getString("summary"));
            d.put("flag", saved == null ? "" : nz(saved.getJSONObject("flags").getString(c.getString("detailgid"))));
            d.put("options", form.getJSONArray("options"));
            details.add(d);
        }
        context.put("detailcontext", details);
        body.put("context", context);
        body.put("ywid", ywid);
        return reply(200, "", body);
    }

    /** appv3IncontrolstdSaveServlet (JSON): keeps one answer per clause and the opinion with the bill. */
    public synchronized JSONObject saveCompliance(String userCode, Map<String, String> p) {
        JSONObject bill = billOf(p.get("activityId"));
        if (bill == null) return reply(404, "单据不存在：" + p.get("activityId"), null);
        if (!userCode.equals(bill.getString("handler"))) return reply(403, "您不是该单据的当前处理人", null);
        JSONObject context = JSON.parseObject(p.get("context"));
        JSONObject flags = new JSONObject(new LinkedHashMap<String, Object>());
        JSONArray details = context == null ? null : context.getJSONArray("detailcontext");
        for (int i = 0; details != null && i < details.size(); i++) {
            JSONObject d = details.getJSONObject(i);
            if (isEmpty(d.getString("flag"))) return reply(400, "有未选择的条款：" + d.getString("contextmc"), null);
            flags.put(d.getString("detailgid"), d.getString("flag"));
        }
        if (flags.size() != list(data.getJSONObject("compliance"), "clauses").size()) return reply(400, "合规条款不完整", null);
        JSONObject answers = new JSONObject(new LinkedHashMap<String, Object>());
        answers.put("flags", flags);
        answers.put("sumary", context.getString("sumary"));
        answers.put("by", userCode);
        bill.put("complianceAnswers", answers);
        return reply(200, "保存成功", null);
    }

    /** The compliance answers saved with a bill (flags by clause, opinion), or null. */
    public synchronized JSONObject complianceAnswers(String billId) {
        JSONObject bill = bills.get(billId);
        return bill == null ? null : bill.getJSONObject("complianceAnswers");
    }

    /** electronicdocEcpDownServlet: a document's bytes by its resource id, or null. */
    public synchronized byte[] document(String resId) {
        return resId == null ? null : documents.get(resId);
    }

    /** uploadElecDocServlet (multipart, file part "image"): adds the file to the bill named by ywid. */
    public synchronized Object uploadDocument(String userCode, Map<String, String> p, byte[] file) {
        JSONObject bill = bills.get(p.get("ywid"));
        if (bill == null) return error("单据不存在：" + p.get("ywid"));
        if (file == null) return error("没有上传文件");
        String name = nz(p.get("image.filename"));
        int dot = name.lastIndexOf('.');
        String resId = "DOC" + bill.getString("billId") + "-" + (list(bill, "docs").size() + 1) + "-" + userCode;
        JSONObject doc = new JSONObject(new LinkedHashMap<String, Object>());
        doc.put("uuid", resId);
        // The app shows the name with its type appended.
        doc.put("fileName", dot < 0 ? name : name.substring(0, dot));
        doc.put("fileType", dot < 0 ? "" : name.substring(dot + 1).toLowerCase());
        if (bill.getJSONArray("docs") == null) bill.put("docs", new JSONArray());
        bill.getJSONArray("docs").add(doc);
        documents.put(resId, file);
        JSONObject reply = new JSONObject(new LinkedHashMap<String, Object>());
        reply.put("resId", resId);
        reply.put("fileName", doc.getString("fileName"));
        reply.put("fileType", doc.getString("fileType"));
        reply.put("fileSize", String.valueOf(file.length / 1024));
        JSONArray result = new JSONArray();
        result.add(reply);
        return result;
    }

    /** processLocusServlet: one entry per past step, oldest first, then the step in progress. */
    public synchronized Object processLocus(String userCode, String activityId) {
        JSONObject bill = billOf(activityId);
        if (bill == null) return error("单据不存在：" + activityId);
        if (!participant(bill, userCode)) return error("您无权查看此单据");
        JSONArray result = new JSONArray();
        for (JSONObject h : list(bill, "history")) {
            JSONObject s = step(bill, h.getIntValue("step"));
            String key = bill.getString("billId") + "-" + h.getIntValue("workItem") + "-";
            result.add(locusEntry(bill, s, h.getString("userCode"), "1", h.getString("action") + "：" + nz(h.getString("opinion")),
                    h.getString("stime"), h.getString("etime"), activityId(bill, h.getIntValue("workItem"), h.getString("userCode")),
                    attachments.get(key + "activityWriteImage") != null, attachments.get(key + "activityVoice") != null,
                    h.getIntValue("voiceLength")));
        }
        if (!bill.getBooleanValue("complete")) {
            result.add(locusEntry(bill, step(bill, bill.getIntValue("step")), bill.getString("handler"), "0", "",
                    bill.getString("arriveTime"), "", activityId(bill), false, false, 0));
        }
        return result;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private JSONObject locusEntry(JSONObject bill, JSONObject step, String userCode, String state, String opinion,
                                  String stime, String etime, String activityId, boolean image, boolean voice, int voiceLength) {
        JSONObject post = post(step);
        JSONObject user = usersByCode.get(userCode);
        long end = isEmpty(etime) ? System.currentTimeMillis() : millis(etime);
        long ms = end - millis(stime);
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("attrValue", step == null ? "" : step.getString("actName"));
        o.put("mc", user == null ? "" : unitName(user.getString("dwdh")));
        o.put("postName", post == null ? "" : post.getString("postName"));
        o.put("postState", state);
        o.put("postyj", opinion);
        o.put("ttime", stime);
        o.put("stime", stime);
        o.put("etime", etime);
        o.put("xsmc", xsmc(userCode));
        o.put("duration", String.valueOf(ms / 60000));
        o.put("durationText", durationText(ms));
        o.put("activityId", activityId);
        o.put("systemCode", flow(bill).getString("systemCode"));
        o.put("haveImage", image);
        o.put("haveVoice", voice);
        o.put("voiceLength", voiceLength);
        return o;
    }

    /** approvalSingnVoiceServlet: the sign image or voice stored with an approval, or null. */
    public synchronized byte[] attachment(String activityId, String type) {
        JSONObject bill = billOf(activityId);
        if (bill == null) return null;
        // The work item the activityId names; a plain billId names the newest step carrying that attachment.
        String[] parts = activityId.split("-");
        List<JSONObject> history = list(bill, "history");
        for (int i = history.size() - 1; i >= 0; i--) {
            String workItem = String.valueOf(history.get(i).getIntValue("workItem"));
            if (parts.length >= 8 && !parts[4].equals(workItem)) continue;
            byte[] b = attachments.get(bill.getString("billId") + "-" + workItem + "-" + type);
            if (b != null) return b;
        }
        return null;
    }

    // ---------------------------------------------------------------- workflow: choosing the next post

    private JSONObject userJson(String code) {
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("xsmc", xsmc(code));
        o.put("yhdm", code);
        return o;
    }

    /** Checks the bill and that the user is its current handler; returns an error reply or null. */
    private JSONObject checkHandler(JSONObject bill, String activityId, String userCode) {
        if (bill == null) return error("单据不存在：" + activityId);
        if (bill.getBooleanValue("complete")) return error("单据已审批完成");
        if (!isCurrent(bill, activityId)) return error("单据已被处理，请刷新待办列表");
        if (!userCode.equals(bill.getString("handler")) && !array(bill, "signers").contains(userCode)) return error("您不是该单据的当前处理人");
        return null;
    }

    /** billValidatePostInfoServlet: the next post(s) of the current step, or LASTPOST. */
    public synchronized JSONObject validatePostInfo(String userCode, String activityId) {
        JSONObject bill = billOf(activityId);
        JSONObject err = checkHandler(bill, activityId, userCode);
        if (err != null) return err;
        JSONObject next = step(bill, bill.getIntValue("step") + 1);
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("actKind", next == null ? "1" : "0");
        // A step offering several posts: the handler picks one (CUSTOMPOST), or all countersign (signRule).
        boolean sign = next != null && !isEmpty(next.getString("signRule"));
        o.put("actKindStr", next == null ? "LASTPOST" : sign ? "PARALLELACTKIND" : next.getJSONArray("posts") != null ? "CUSTOMPOST" : "OTHER");
        o.put("sgxz", false);
        o.put("cacheKeyWord", bill.getString("billId"));
        o.put("joinMode", "");
        o.put("signFlag", sign);
        JSONArray nextPosts = new JSONArray();
        if (next != null) for (JSONObject post : stepPosts(next)) {
            JSONObject np = new JSONObject(new LinkedHashMap<String, Object>());
            np.put("actId", next.getString("actId"));
            np.put("postId", post.getString("postId"));
            np.put("postName", post.getString("postName"));
            np.put("allowKind", 2);
            // A step marked sgxz lets the handler choose the unit whose post users receive the bill.
            np.put("sgxz", next.getBooleanValue("sgxz") ? "true" : "false");
            np.put("signChooseFlag", "false");
            np.put("defaultOperator", sign ? signers(post, bill) : userJson(defaultUser(post, bill)));
            nextPosts.add(np);
        }
        o.put("nextPosts", nextPosts);
        return o;
    }

    /** The posts a step offers: its "posts", else its one post. */
    private List<JSONObject> stepPosts(JSONObject step) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        if (step.getJSONArray("posts") == null) result.add(post(step));
        else for (Object id : step.getJSONArray("posts")) result.add(posts.get(String.valueOf(id)));
        return result;
    }

    /** A countersigning post's default receivers: its users in the bill's company but the handler, as "u1,u2". */
    private JSONObject signers(JSONObject post, JSONObject bill) {
        List<String> codes = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        for (String code : postUsers(post)) {
            JSONObject u = usersByCode.get(code);
            if (u != null && array(u, "companies").contains(bill.getString("compId")) && !code.equals(bill.getString("handler"))) {
                codes.add(code);
                names.add(xsmc(code));
            }
        }
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("xsmc", String.join(",", names));
        o.put("yhdm", String.join(",", codes));
        return o;
    }

    /** processUnitListServlet: the units of the user's companies. */
    public synchronized JSONArray unitList(String userCode) {
        JSONArray result = new JSONArray();
        JSONArray comps = array(usersByCode.get(userCode), "companies");
        for (JSONObject u : units.values()) {
            if (comps.contains(u.getString("compId"))) {
                JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
                o.put("pUnitCode", u.getString("pUnitCode"));
                o.put("treeCode", u.getString("treeCode"));
                o.put("unitCode", u.getString("unitCode"));
                o.put("unitName", u.getString("unitName"));
                result.add(o);
            }
        }
        return result;
    }

    /** The users of a post, only those of unit dwdh when one is given. */
    private JSONArray postUserList(JSONObject post, String dwdh) {
        JSONArray result = new JSONArray();
        for (String code : postUsers(post)) {
            JSONObject u = usersByCode.get(code);
            if (u != null && (isEmpty(dwdh) || dwdh.equals(u.getString("dwdh")))) result.add(userJson(code));
        }
        return result;
    }

    /**
     * processPostIntoServlet: postType "0" = the next post with its users (isLastPost on the last
     * step); "1" = the earlier steps the bill can be sent back to, each with the user who handled it.
     */
    public synchronized JSONObject postIntoList(String userCode, Map<String, String> p) {
        String activityId = p.get("activityId");
        JSONObject bill = billOf(activityId);
        JSONObject err = checkHandler(bill, activityId, userCode);
        if (err != null) return err;
        int index = bill.getIntValue("step");
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        JSONArray postList = new JSONArray();
        boolean back = "1".equals(p.get("postType")) || "3".equals(p.get("postType"));
        if (back) {
            Map<Integer, String> handledBy = backTargets(bill);
            for (Map.Entry<Integer, String> e : handledBy.entrySet()) {
                JSONObject post = post(step(bill, e.getKey()));
                JSONObject po = new JSONObject(new LinkedHashMap<String, Object>());
                // Two earlier steps may share a post: the row names its step, which the return sends as nextActId.
                po.put("postId", step(bill, e.getKey()).getString("actId"));
                po.put("postName", post.getString("postName"));
                po.put("dwdh", post.getString("dwdh"));
                JSONArray users = new JSONArray();
                users.add(userJson(e.getValue()));
                po.put("userList", users);
                postList.add(po);
            }
            o.put("isLastPost", false);
        } else {
            JSONObject next = step(bill, index + 1);
            if (next != null) for (JSONObject post : stepPosts(next)) {
                JSONObject po = new JSONObject(new LinkedHashMap<String, Object>());
                po.put("postId", post.getString("postId"));
                po.put("postName", post.getString("postName"));
                po.put("dwdh", isEmpty(p.get("dwdh")) ? post.getString("dwdh") : p.get("dwdh"));
                po.put("userList", postUserList(post, p.get("dwdh")));
                postList.add(po);
            }
            o.put("isLastPost", next == null);
            if (next == null) o.put("postInfoValue", COMPLETE_ACT);
        }
        o.put("postList", postList);
        o.put("noSelectOperator", false);
        return o;
    }

    /** Earlier steps (index -> who last handled it), for sending a bill back. */
    private Map<Integer, String> backTargets(JSONObject bill) {
        Map<Integer, String> result = new LinkedHashMap<Integer, String>();
        int index = bill.getIntValue("step");
        for (JSONObject h : list(bill, "history")) {
            int s = h.getIntValue("step");
            if (s < index && !"撤回".equals(h.getString("action"))) result.put(s, h.getString("userCode"));
        }
        return result;
    }

    /** Who handled the step before the current one, or null. */
    private String previousHandler(JSONObject bill) {
        Map<Integer, String> targets = backTargets(bill);
        String last = null;
        for (String code : targets.values()) last = code;
        return last;
    }

    /** getPostOperatorServlet: the users of a post (of unit dwdh when given). */
    public synchronized JSONObject postOperators(String postId, String dwdh) {
        JSONObject post = posts.get(postId);
        if (post == null) return error("岗位不存在：" + postId);
        JSONObject o = new JSONObject();
        o.put("resultObject", postUserList(post, dwdh));
        return o;
    }

    // ---------------------------------------------------------------- workflow: moving bills

    /** The first user code in toYhdm ("u1,u2", "P.X-u1;P.X-u2" ...) who is one of the allowed users. */
    private String pickUser(String toYhdm, List<String> allowed) {
        if (isEmpty(toYhdm)) return null;
        for (String part : toYhdm.split("[;,]")) {
            String code = part.trim();
            if (code.contains("-")) code = code.substring(code.lastIndexOf('-') + 1);
            if (allowed.contains(code)) return code;
        }
        return null;
    }

    /** Moves the bill on from the current step, recording the acting user's history entry. */
    private void move(JSONObject bill, String userCode, String action, String opinion, int toStep, String toHandler,
                      Map<String, byte[]> files, String voiceLength) {
        String now = now();
        int workItem = bill.getIntValue("workItem");
        bill.remove("postId");
        JSONObject h = new JSONObject(new LinkedHashMap<String, Object>());
        h.put("step", bill.getIntValue("step"));
        h.put("userCode", userCode);
        h.put("action", action);
        h.put("opinion", opinion);
        h.put("stime", bill.getString("arriveTime"));
        h.put("etime", now);
        h.put("toStep", toStep);
        h.put("toHandler", toHandler);
        h.put("workItem", workItem);
        h.put("fromStep", bill.getIntValue("step"));
        h.put("fromHandler", bill.getString("handler"));
        h.put("fromSendBack", bill.getBooleanValue("sendBack"));
        h.put("fromArriveTime", bill.getString("arriveTime"));
        if (files != null) {
            for (String type : new String[]{"activityWriteImage", "activityVoice"}) {
                if (files.get(type) != null) attachments.put(bill.getString("billId") + "-" + workItem + "-" + type, files.get(type));
            }
            if (files.get("activityVoice") != null && voiceLength != null) {
                try {
                    h.put("voiceLength", Integer.parseInt(voiceLength.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        array(bill, "history").add(h);
        if (toStep < 0) {
            bill.put("complete", true);
        } else {
            bill.put("step", toStep);
            bill.put("handler", toHandler);
            bill.put("workItem", workItem + 1);
        }
        bill.put("arriveTime", now);
        bill.put("sendBack", "退回".equals(action));
    }

    private JSONObject processReply(String code, String message, String activityId, JSONObject bill, String userCode) {
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("code", code);
        o.put("flag", code);
        o.put("message", message);
        o.put("activityId", activityId);
        o.put("stackTrace", Base64.getEncoder().encodeToString(("0".equals(code) ? message : "").getBytes(StandardCharsets.UTF_8)));
        if (bill != null) {
            boolean done = bill.getBooleanValue("complete");
            JSONObject post = done ? null : bill.containsKey("postId") ? posts.get(bill.getString("postId")) : post(step(bill, bill.getIntValue("step")));
            o.put("nextPost", post == null ? "" : post.getString("postName"));
            o.put("nextYHMC", done ? "" : xsmc(bill.getString("handler")));
            o.put("sqbh", bill.getString("ywid"));
            o.put("nextActivityId", done ? "" : activityId(bill));
            JSONArray todo = todoList(userCode);
            o.put("hasNextBill", !todo.isEmpty());
            // The work item now pending at the next handler: the one the result screen urges.
            o.put("pendingActId", done ? "" : activityId(bill));
            o.put("isLastPost", done);
            o.put("showSignMess", false);
            o.put("signMessage", "");
            o.put("signResultType", 1);
        }
        return o;
    }

    /**
     * billProcessServlet. postType "0" hands the bill on (nextActId = next post/act id or
     * 0.MAIN.COMPLETE, toYhdm = chosen user), "1" sends it back (nextActId = an earlier step's act id,
     * toYhdm = user), "2" batch hand-on to the default user, "3" batch send-back to the previous
     * step's handler. Opinion = notice (or signOp).
     */
    public synchronized JSONObject processBill(String userCode, Map<String, String> p, Map<String, byte[]> files) {
        String activityId = p.get("activityId");
        JSONObject bill = billOf(activityId);
        JSONObject err = checkHandler(bill, activityId, userCode);
        if (err != null) return processReply("0", err.getString("message"), activityId, null, userCode);
        String postType = isEmpty(p.get("postType")) ? "0" : p.get("postType").trim();
        String opinion = !isEmpty(p.get("notice")) ? p.get("notice") : nz(p.get("signOp"));
        String nextActId = nz(p.get("nextActId")).trim();
        int index = bill.getIntValue("step");
        if ("0".equals(postType) && array(bill, "signers").contains(userCode)) return vote(bill, userCode, p, files, activityId);
        if ("0".equals(postType) || "2".equals(postType)) {
            JSONObject next = step(bill, index + 1);
            if (next == null) {
                if (!nextActId.isEmpty() && !COMPLETE_ACT.equals(nextActId) && "0".equals(postType)) {
                    return processReply("0", "当前为最后环节，下一环节应为办结", activityId, null, userCode);
                }
                move(bill, userCode, "同意", opinion.isEmpty() ? "同意" : opinion, -1, "", files, p.get("activityVoiceTimeLength"));
                return processReply("1", "单据审批完成", activityId, bill, userCode);
            }
            if ("0".equals(postType) && !isEmpty(next.getString("signRule"))) return sendToSign(bill, userCode, next, p, files, opinion, activityId);
            JSONObject post = post(next);
            // Where the step offers several posts, nextActId names the one the handler picked.
            for (JSONObject offered : stepPosts(next)) if (nextActId.equals(offered.getString("postId"))) post = offered;
            if ("0".equals(postType) && !nextActId.isEmpty() && !nextActId.equals(next.getString("actId"))
                    && !nextActId.equals(post.getString("postId"))) {
                return processReply("0", "下一环节不存在：" + nextActId, activityId, null, userCode);
            }
            List<String> allowed = new ArrayList<String>();
            for (Object u : postUserList(post, "2".equals(postType) ? null : p.get("dwdh"))) allowed.add(((JSONObject) u).getString("yhdm"));
            String to = "2".equals(postType) ? null : pickUser(p.get("toYhdm"), allowed);
            if (to == null && "0".equals(postType) && !isEmpty(p.get("toYhdm"))) {
                return processReply("0", "所选人员不在岗位" + post.getString("postName") + "中", activityId, null, userCode);
            }
            if (to == null) to = defaultUser(post, bill);
            if (isEmpty(to)) return processReply("0", "岗位" + post.getString("postName") + "没有人员", activityId, null, userCode);
            move(bill, userCode, index == 0 ? "提交" : "同意", opinion.isEmpty() ? "同意" : opinion, index + 1, to, files,
                    p.get("activityVoiceTimeLength"));
            bill.put("postId", post.getString("postId"));
            return processReply("1", "单据已提交至" + post.getString("postName") + "：" + xsmc(to), activityId, bill, userCode);
        }
        if ("1".equals(postType) || "3".equals(postType)) {
            Map<Integer, String> targets = backTargets(bill);
            if (targets.isEmpty()) return processReply("0", "当前为第一个环节，不能退回", activityId, null, userCode);
            if (Boolean.FALSE.equals(step(bill, index).getBoolean("rollback"))) {
                return processReply("0", "该岗位不能回退单据", activityId, null, userCode);
            }
            int toStep = -1;
            if ("1".equals(postType) && !nextActId.isEmpty()) {
                for (Integer s : targets.keySet()) {
                    if (nextActId.equals(step(bill, s).getString("actId"))) toStep = s;
                }
                if (toStep < 0) return processReply("0", "退回环节不存在：" + nextActId, activityId, null, userCode);
            } else {
                for (Integer s : targets.keySet()) toStep = s;
            }
            String to = targets.get(toStep);
            if ("1".equals(postType) && !isEmpty(p.get("toYhdm"))) {
                String picked = pickUser(p.get("toYhdm"), postUsers(post(step(bill, toStep))));
                if (picked == null) return processReply("0", "所选退回人员不正确", activityId, null, userCode);
                to = picked;
            }
            move(bill, userCode, "退回", opinion.isEmpty() ? "退回" : opinion, toStep, to, files, p.get("activityVoiceTimeLength"));
            // A countersign step's open votes end with the return.
            bill.remove("signers");
            bill.remove("signs");
            return processReply("1", "单据已退回至" + post(step(bill, toStep)).getString("postName") + "：" + xsmc(to),
                    activityId, bill, userCode);
        }
        return processReply("0", "不支持的操作类型：" + postType, activityId, null, userCode);
    }

    /** Hands a bill on to a countersigning step: toYhdm names "postId-user;..." for the chosen signers. */
    private JSONObject sendToSign(JSONObject bill, String userCode, JSONObject next, Map<String, String> p,
                                  Map<String, byte[]> files, String opinion, String activityId) {
        JSONArray signers = new JSONArray();
        List<String> names = new ArrayList<String>();
        for (String part : nz(p.get("toYhdm")).split(";")) {
            int dash = part.lastIndexOf('-');
            JSONObject post = dash < 0 ? null : posts.get(part.substring(0, dash));
            String code = part.substring(dash + 1);
            if (post == null || !array(next, "posts").contains(post.getString("postId")) || !postUsers(post).contains(code)) {
                return processReply("0", "会签人员不正确：" + part, activityId, null, userCode);
            }
            if (signers.contains(code)) return processReply("0", "会签人员不能重复：" + xsmc(code), activityId, null, userCode);
            signers.add(code);
            names.add(xsmc(code));
        }
        int index = bill.getIntValue("step");
        move(bill, userCode, index == 0 ? "提交" : "同意", opinion.isEmpty() ? "同意" : opinion, index + 1, signers.getString(0), files,
                p.get("activityVoiceTimeLength"));
        bill.put("signers", signers);
        bill.put("signs", new JSONArray());
        return processReply("1", "单据已提交会签：" + String.join(",", names), activityId, bill, userCode);
    }

    /**
     * A countersigner's vote (signOp AGREE / DISAGREE / ABASTAIN). The last vote applies the step's
     * signRule (abstentions count for neither side): ALL = no one disagrees, NUM = at least signNum
     * agree, PERCENT = at least signPercent % of the yes/no votes agree. Passed, the bill goes on to
     * the next step (the user toYhdm names, else its default); failed, it goes back to the step before.
     */
    private JSONObject vote(JSONObject bill, String userCode, Map<String, String> p, Map<String, byte[]> files, String activityId) {
        String op = nz(p.get("signOp"));
        String action = "DISAGREE".equals(op) ? "不同意" : "ABASTAIN".equals(op) ? "弃权" : "同意";
        String opinion = isEmpty(p.get("notice")) ? action : p.get("notice");
        JSONArray signers = array(bill, "signers");
        signers.remove(userCode);
        JSONObject v = new JSONObject(new LinkedHashMap<String, Object>());
        v.put("userCode", userCode);
        v.put("op", action);
        array(bill, "signs").add(v);
        int index = bill.getIntValue("step");
        String voice = p.get("activityVoiceTimeLength");
        if (!signers.isEmpty()) {
            move(bill, userCode, action, opinion, index, signers.getString(0), files, voice);
            return processReply("1", "会签意见已提交，待" + xsmc(signers.getString(0)) + "会签", activityId, bill, userCode);
        }
        int agree = 0, disagree = 0, abstain = 0;
        for (JSONObject s : list(bill, "signs")) {
            if ("同意".equals(s.getString("op"))) agree++;
            else if ("不同意".equals(s.getString("op"))) disagree++;
            else abstain++;
        }
        JSONObject rule = step(bill, index);
        String r = rule.getString("signRule");
        boolean pass = agree > 0 && ("ALL".equals(r) ? disagree == 0 : "NUM".equals(r) ? agree >= rule.getIntValue("signNum")
                : agree * 100 >= rule.getIntValue("signPercent") * (agree + disagree));
        String result = "同意" + agree + "票，不同意" + disagree + "票，弃权" + abstain + "票，会签" + (pass ? "通过" : "未通过");
        bill.remove("signers");
        bill.remove("signs");
        JSONObject next = step(bill, index + 1);
        if (!pass) {
            String back = previousHandler(bill);
            int toStep = -1;
            for (Map.Entry<Integer, String> e : backTargets(bill).entrySet()) toStep = e.getKey();
            move(bill, userCode, action, opinion, toStep, back, files, voice);
            bill.put("sendBack", true);
        } else if (next == null) {
            move(bill, userCode, action, opinion, -1, "", files, voice);
        } else {
            String to = pickUser(p.get("toYhdm"), postUsers(post(next)));
            move(bill, userCode, action, opinion, index + 1, to == null ? defaultUser(post(next), bill) : to, files, voice);
        }
        JSONObject reply = processReply("1", result, activityId, bill, userCode);
        reply.put("showSignMess", true);
        reply.put("signMessage", result);
        reply.put("signResultType", pass ? 1 : 0);
        return reply;
    }

    /** urgeBillServlet: marks the bill urged for its current handler. Code "1" = done. */
    public synchronized JSONObject urge(String userCode, String activityId) {
        JSONObject bill = billOf(activityId);
        if (bill == null) return error("单据不存在：" + activityId);
        if (bill.getBooleanValue("complete")) return error("单据已审批完成，无需催办");
        if (!participant(bill, userCode)) return error("您无权催办此单据");
        String handler = bill.getString("handler");
        if (userCode.equals(handler)) return error("单据在您的待办中，无需催办");
        JSONObject u = new JSONObject(new LinkedHashMap<String, Object>());
        u.put("to", handler);
        u.put("from", userCode);
        u.put("time", now());
        u.put("seen", false);
        array(bill, "urges").add(u);
        return status("1", "已催办" + xsmc(handler));
    }

    /** rebackBillServlet: the user who handed the bill on takes it back while the next handler has not acted. */
    public synchronized JSONObject reback(String userCode, String activityId) {
        JSONObject bill = billOf(activityId);
        if (bill == null) return error("单据不存在：" + activityId);
        if (bill.getBooleanValue("complete")) return error("单据已审批完成，不能撤回");
        JSONObject last = lastHistory(bill);
        if (last == null || !userCode.equals(last.getString("userCode")) || "撤回".equals(last.getString("action"))
                || "退回".equals(last.getString("action"))) {
            return error("单据已被下一环节处理或不是您提交的，不能撤回");
        }
        String now = now();
        JSONObject h = new JSONObject(new LinkedHashMap<String, Object>());
        h.put("step", bill.getIntValue("step"));
        h.put("userCode", userCode);
        h.put("action", "撤回");
        h.put("opinion", "从" + xsmc(bill.getString("handler")) + "处撤回");
        h.put("stime", bill.getString("arriveTime"));
        h.put("etime", now);
        h.put("toStep", last.getIntValue("fromStep"));
        h.put("toHandler", userCode);
        h.put("workItem", bill.getIntValue("workItem"));
        array(bill, "history").add(h);
        bill.put("step", last.containsKey("fromStep") ? last.getIntValue("fromStep") : last.getIntValue("step"));
        bill.put("handler", userCode);
        bill.put("sendBack", last.getBooleanValue("fromSendBack"));
        bill.put("arriveTime", now);
        bill.put("workItem", bill.getIntValue("workItem") + 1);
        return status("1", "撤回成功");
    }

    /**
     * pushNewBillServlet: from a completed bill whose flow names a pushFlowId, creates the follow-up
     * bill at that flow's second step. One candidate: pushed at once. Several and no choice yet:
     * needChooseOpt with the candidates; the repeat (isSelectOpt, param.optDatas) names the user.
     */
    public synchronized JSONObject pushNewBill(String userCode, Map<String, String> p) {
        String activityId = p.get("activityId");
        JSONObject source = billOf(activityId);
        JSONObject result = new JSONObject(new LinkedHashMap<String, Object>());
        result.put("needChooseOpt", false);
        result.put("pushBillSuccess", false);
        result.put("pushBillType", false);
        JSONObject reply = new JSONObject();
        reply.put("resultObject", result);
        if (source == null) return error("单据不存在：" + activityId);
        JSONObject target = flows.get(flow(source).getString("pushFlowId"));
        if (target == null) return error("该类单据不能推送");
        if (!source.getBooleanValue("complete")) return error("单据未审批完成，不能推送");
        if (!participant(source, userCode)) return error("您无权推送此单据");
        if (source.getString("pushedBillId") != null) return error("单据已推送：" + bills.get(source.getString("pushedBillId")).getString("ywid"));
        result.put("pushBillType", true);
        List<JSONObject> targetSteps = list(target, "steps");
        JSONObject nextStep = targetSteps.get(Math.min(1, targetSteps.size() - 1));
        JSONObject post = post(nextStep);
        List<String> candidates = postUsers(post);
        String pcid = "PC" + source.getString("billId");
        JSONObject waiting = pendingPushes.get(pcid);
        String ywid = waiting != null ? waiting.getString("ywid")
                : target.getString("typeId").substring(0, 2) + source.getString("year") + String.format("%05d", nextBillNo);
        JSONObject param = new JSONObject(new LinkedHashMap<String, Object>());
        param.put("pcid", pcid);
        param.put("ywid", ywid);
        result.put("param", param);
        String chosen = null;
        // The app's form encoding sends the param object as nested keys (param[optDatas][key]=yhdm,
        // param[pcid]=...) and leaves the boolean isSelectOpt out; a JSON param is read as well.
        JSONObject nested = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().startsWith("param[optDatas][")) nested.put(e.getKey().substring(17, e.getKey().length() - 1), e.getValue());
        }
        if ("true".equalsIgnoreCase(p.get("isSelectOpt")) || p.containsKey("param[pcid]")) {
            try {
                JSONObject opts = p.get("param") != null ? JSON.parseObject(p.get("param")).getJSONObject("optDatas") : nested;
                for (String key : opts.keySet()) {
                    String picked = pickUser(opts.getString(key), candidates);
                    if (picked != null) chosen = picked;
                }
            } catch (RuntimeException e) {
                return error("推送参数错误：" + p.get("param"));
            }
            if (chosen == null) return error("所选人员不在岗位" + post.getString("postName") + "中");
        } else if (candidates.size() == 1) {
            chosen = candidates.get(0);
        }
        if (chosen == null) {
            result.put("needChooseOpt", true);
            JSONArray ops = new JSONArray();
            JSONObject op = new JSONObject(new LinkedHashMap<String, Object>());
            op.put("faid", target.getString("flowId"));
            op.put("key", nextStep.getString("actId"));
            op.put("nextActDwdh", post.getString("dwdh"));
            op.put("nextActDwmc", unitName(post.getString("dwdh")));
            op.put("nextActFlowId", nextStep.getString("actId"));
            op.put("nextActFlowName", nextStep.getString("actName"));
            op.put("nextActPostId", post.getString("postId"));
            op.put("nextActPostName", post.getString("postName"));
            // Left for the user to choose: the server asks because the post has more than one user.
            op.put("nextActYhdm", "");
            ops.add(op);
            result.put("operatorList", ops);
            JSONObject pending = new JSONObject();
            pending.put("source", source.getString("billId"));
            pending.put("ywid", ywid);
            pendingPushes.put(pcid, pending);
            return reply;
        }
        String now = now();
        JSONObject bill = new JSONObject(new LinkedHashMap<String, Object>());
        String billId = String.valueOf(nextBillNo++);
        bill.put("billId", billId);
        bill.put("ywid", ywid);
        bill.put("flowId", target.getString("flowId"));
        bill.put("processInstId", String.valueOf(5000 + Integer.parseInt(billId) % 1000));
        bill.put("compId", source.getString("compId"));
        bill.put("dwdh", source.getString("dwdh"));
        bill.put("year", source.getString("year"));
        bill.put("title", source.getString("title").replace("申请", "") + target.getString("typeName"));
        bill.put("summary", source.getString("summary"));
        bill.put("money", source.getString("money"));
        bill.put("creator", source.getString("creator"));
        bill.put("createTime", now);
        bill.put("step", 0);
        bill.put("handler", userCode);
        bill.put("arriveTime", now);
        bill.put("workItem", 1);
        bill.put("complete", false);
        bill.put("sendBack", false);
        bill.put("history", new JSONArray());
        bill.put("urges", new JSONArray());
        bill.put("mainItems", JSON.parseArray(JSON.toJSONString(source.getJSONArray("mainItems"))));
        bill.put("detailTables", new JSONArray());
        bill.put("pushedFrom", source.getString("billId"));
        bills.put(billId, bill);
        array(data, "bills").add(bill);
        move(bill, userCode, "推送", "由" + source.getString("ywid") + "推送生成", targetSteps.indexOf(nextStep), chosen, null, null);
        source.put("pushedBillId", billId);
        pendingPushes.remove(pcid);
        result.put("pushBillSuccess", true);
        return reply;
    }

    /** suggestionServlet: stores the suggestion. Code "0" = accepted (the app's rule). */
    public synchronized JSONObject suggestion(String userCode, Map<String, String> p) {
        if (isEmpty(p.get("content"))) return status("1", "意见内容不能为空");
        JSONObject s = new JSONObject(new LinkedHashMap<String, Object>());
        s.put("userCode", userCode);
        s.put("username", p.get("username"));
        s.put("deviceType", p.get("deviceType"));
        s.put("clientVersion", p.get("clientVserion"));
        s.put("content", p.get("content"));
        s.put("time", now());
        suggestions.add(s);
        return status("0", "提交成功，感谢您的意见");
    }

    /** getEcpXtcsServlet: the system parameter's value, bare. */
    public synchronized String ecpParam(String key) {
        JSONObject params = data.getJSONObject("ecpParams");
        return params == null || params.getString(key) == null ? "0" : params.getString(key);
    }

    /** getCopySendPersonServlet: the other users of the company, as copy-to candidates. */
    public synchronized JSONObject copySendPersons(String userCode, String compId) {
        String comp = isEmpty(compId) ? usersByCode.get(userCode).getString("compId") : compId;
        JSONArray list = new JSONArray();
        for (JSONObject u : usersByCode.values()) {
            if (!userCode.equals(u.getString("userCode")) && array(u, "companies").contains(comp)) {
                JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
                o.put("yhmc", u.getString("xsmc"));
                o.put("yhdm", u.getString("userCode"));
                list.add(o);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("yhdmList", list);
        return reply;
    }

    /**
     * checkIsCooperateServlet: a bill handed to the user for co-handling (协办) waits for their
     * confirmation; postName/userName name the post and user it goes back to.
     */
    public synchronized JSONObject checkCooperate(String userCode, String activityId) {
        JSONObject bill = billOf(activityId);
        if (bill == null) return error("单据不存在：" + activityId);
        JSONObject co = bill.getJSONObject("cooperate");
        boolean open = co != null && userCode.equals(bill.getString("handler"));
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("cooperateConfirm", open);
        o.put("postName", open ? posts.get(co.getString("postId")).getString("postName") : "");
        o.put("userName", open ? xsmc(co.getString("from")) : "");
        return o;
    }

    /**
     * canExtraPassServlet / canCooperatePassServlet: "1" while the user handles the bill, its current step
     * offers it (step flag "加签"/"协办") and no helper step is open.
     */
    public synchronized JSONObject canPassTo(String userCode, String activityId, String kind) {
        JSONObject bill = billOf(activityId);
        JSONObject err = checkHandler(bill, activityId, userCode);
        if (err == null && (bill.containsKey("cooperate") || bill.containsKey("extra"))) err = error("单据正在" + kind + "中");
        if (err == null && !step(bill, bill.getIntValue("step")).getBooleanValue(kind)) err = error("流程未设置" + kind);
        return err == null ? status("1", "") : status("-1", "当前环节不支持" + kind + "：" + err.getString("message"));
    }

    /** extraCooperatePostListServlet: the posts of the bill's company, to add a signer or co-handler from. */
    public synchronized JSONArray extraCooperatePosts(String userCode, String activityId) {
        JSONArray result = new JSONArray();
        JSONObject bill = billOf(activityId);
        if (bill == null) return result;
        for (JSONObject post : posts.values()) {
            JSONObject unit = units.get(post.getString("dwdh"));
            if (unit == null || !bill.getString("compId").equals(unit.getString("compId"))) continue;
            JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
            o.put("postId", post.getString("postId"));
            o.put("postName", post.getString("postName") + "（" + unit.getString("unitName") + "）");
            result.add(o);
        }
        return result;
    }

    /** extraCooperateOperatorListServlet: the users of a post. */
    public synchronized JSONArray extraCooperateOperators(String postId) {
        JSONArray result = new JSONArray();
        JSONObject post = posts.get(postId);
        if (post == null) return result;
        for (String code : postUsers(post)) {
            JSONObject o = userJson(code);
            o.put("yhmc", xsmc(code));
            result.add(o);
        }
        return result;
    }

    /**
     * passExtraServlet (加签) / passCooperateServlet (协办): hands the bill to toYhdm of postId for an
     * extra signature or co-handling; it comes back to the user when the helper confirms.
     */
    public synchronized JSONObject passToHelper(String userCode, Map<String, String> p, boolean cooperate) {
        String activityId = p.get("activityId");
        JSONObject bill = billOf(activityId);
        JSONObject err = checkHandler(bill, activityId, userCode);
        if (err != null) return err;
        String to = p.get("toYhdm");
        if (userCode.equals(to)) return error("不能代办给自己");
        JSONObject post = posts.get(p.get("postId"));
        if (post == null || !postUsers(post).contains(to)) return error("所选人员不在所选岗位中");
        String kind = cooperate ? "协办" : "加签";
        String now = now();
        JSONObject h = new JSONObject(new LinkedHashMap<String, Object>());
        h.put("step", bill.getIntValue("step"));
        h.put("userCode", userCode);
        h.put("action", kind);
        h.put("opinion", nz(p.get("opinion")));
        h.put("stime", bill.getString("arriveTime"));
        h.put("etime", now);
        h.put("toStep", bill.getIntValue("step"));
        h.put("toHandler", to);
        h.put("workItem", bill.getIntValue("workItem"));
        array(bill, "history").add(h);
        JSONObject helper = new JSONObject();
        helper.put("from", userCode);
        helper.put("postId", post(step(bill, bill.getIntValue("step"))).getString("postId"));  // the post it goes back to
        bill.put(cooperate ? "cooperate" : "extra", helper);
        bill.put("handler", to);
        bill.put("arriveTime", now);
        bill.put("workItem", bill.getIntValue("workItem") + 1);
        return status("1", kind + "成功");
    }

    /** finishCooperateServlet: the co-handler confirms; the bill goes back to the user who asked. */
    public synchronized JSONObject finishCooperate(String userCode, Map<String, String> p) {
        String activityId = p.get("activityId");
        JSONObject bill = billOf(activityId);
        JSONObject err = checkHandler(bill, activityId, userCode);
        if (err != null) return err;
        JSONObject co = bill.getJSONObject("cooperate");
        if (co == null) return error("单据没有待确认的协办");
        String now = now();
        JSONObject h = new JSONObject(new LinkedHashMap<String, Object>());
        h.put("step", bill.getIntValue("step"));
        h.put("userCode", userCode);
        h.put("action", "协办确认");
        h.put("opinion", nz(p.get("opinion")));
        h.put("stime", bill.getString("arriveTime"));
        h.put("etime", now);
        h.put("toStep", bill.getIntValue("step"));
        h.put("toHandler", co.getString("from"));
        h.put("workItem", bill.getIntValue("workItem"));
        array(bill, "history").add(h);
        bill.remove("cooperate");
        bill.put("handler", co.getString("from"));
        bill.put("arriveTime", now);
        bill.put("workItem", bill.getIntValue("workItem") + 1);
        return status("1", "协办确认成功");
    }

    /** androidVersion.xml: the client versions the UpdateChecker reads. */
    public synchronized String versionXml() {
        StringBuilder info = new StringBuilder();
        StringBuilder bind = new StringBuilder();
        for (JSONObject v : list("clientVersions")) {
            info.append("    <info android-version=\"").append(xml(v.getString("version"))).append("\">")
                    .append(xml(v.getString("info"))).append("</info>\n");
            bind.append("    <version><android-version>").append(xml(v.getString("version")))
                    .append("</android-version><server-version>").append(xml(v.getString("serverVersion")))
                    .append("</server-version></version>\n");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<versions>\n  <android-info-list>\n" + info
                + "  </android-info-list>\n  <version-bind>\n" + bind + "  </version-bind>\n</versions>\n";
    }

    private static String xml(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public synchronized List<JSONObject> suggestions() {
        return new ArrayList<JSONObject>(suggestions);
    }

    static String toJson(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** The users (for tests and the README): login name, user code, display name. */
    public synchronized Set<String> loginNames() {
        Set<String> names = new LinkedHashSet<String>();
        for (JSONObject u : usersByCode.values()) names.add(u.getString("loginName"));
        return names;
    }
}
