// Stand-in for the app's PHP server (https://<host>/API/..., all 17 host names).
// One HTTPS server on 127.0.0.1:443: the /API/TCMS_NEW/*.php scripts answer from MariaDB (database tcms on
// 127.0.0.1:3306, user root), /API/ACADEMY_DATA/... and /API/BACKUP/... are files under the data folder.
// The SMS gateways that util.SendSMS calls (sms.textmysms.com, www.sms4india.com) answer here too, keeping each message.
// Started by start.sh as: java -cp target/classes:target/lib/* standin.Server <folder of keystore.p12>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

    static final String DB_URL = "jdbc:mariadb://127.0.0.1:3306/tcms?user=root";
    static final char[] STORE_PASSWORD = "changeit".toCharArray();
    static final String USER_KEYS = "user_id, user_name, user_code, user_login_counter, user_academy_name, user_email, "
            + "user_location, user_mobile, user_plan_name, user_plan_start_date, user_plan_end_date, user_slider_code, "
            + "user_sender_id, user_sms_balance";
    static final String STUDENT_ACADEMY_KEYS = "user_id, user_name, user_code, user_login_counter, user_academy_name, "
            + "user_email, user_location, user_mobile, user_slider_code";
    static final String TEACHER_ACADEMY_KEYS = STUDENT_ACADEMY_KEYS
            + ", user_plan_name, user_plan_start_date, user_plan_end_date";
    static final List<String> TXN_FIELDS = Arrays.asList("academy_name", "user_name", "user_mobile", "user_email",
            "plan_id", "plan_name", "plan_time", "plan_amount", "plan_discount", "plan_final_amount", "coupon_code",
            "ip_address", "transaction_id", "sender_id", "payment_id", "order_id", "transaction_status",
            "transaction_message");
    static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS users (user_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, user_code VARCHAR(20) NOT NULL UNIQUE, "
            + "user_name TEXT, user_email VARCHAR(255) NOT NULL UNIQUE, user_password TEXT, user_academy_name TEXT, user_mobile TEXT, "
            + "user_location TEXT, user_device_info TEXT, user_device_id TEXT, user_firebase_id TEXT, "
            + "user_login_counter INT NOT NULL DEFAULT 0, user_plan_name TEXT, user_plan_start_date TEXT, user_plan_end_date TEXT, "
            + "user_slider_code TEXT, user_sender_id TEXT, user_sms_balance INT NOT NULL DEFAULT 0, user_added_datetime TEXT)",
        "CREATE TABLE IF NOT EXISTS plans (plan_id INT PRIMARY KEY, country_code VARCHAR(8), plan_name TEXT, plan_months INT, "
            + "plan_new_amount INT, plan_old_amount INT, plan_code TEXT)",
        "INSERT IGNORE INTO plans VALUES (1,'IN','Monthly Plan',1,199,299,'tcms_1_month'),"
            + "(2,'IN','Half Yearly Plan',6,999,1794,'tcms_6_months'),(3,'IN','Yearly Plan',12,1799,3588,'tcms_12_months'),"
            + "(4,'*','Monthly Plan',1,5,8,'tcms_1_month'),(5,'*','Half Yearly Plan',6,25,48,'tcms_6_months'),"
            + "(6,'*','Yearly Plan',12,45,96,'tcms_12_months')",
        "CREATE TABLE IF NOT EXISTS coupons (coupon_code VARCHAR(50) PRIMARY KEY, coupon_percent INT, coupon_status TEXT)",
        "INSERT IGNORE INTO coupons VALUES ('TCMS10',10,'ACTIVE')",
        "CREATE TABLE IF NOT EXISTS orders (order_id VARCHAR(100) PRIMARY KEY, user_email TEXT, user_name TEXT, mobile TEXT, "
            + "academy TEXT, amount TEXT, added_datetime TEXT)",
        "CREATE TABLE IF NOT EXISTS transactions (transaction_no INT AUTO_INCREMENT PRIMARY KEY, kind TEXT, "
            + String.join(" TEXT, ", TXN_FIELDS) + " TEXT, payment_confirmed TEXT, added_datetime TEXT)",
        "CREATE TABLE IF NOT EXISTS posts (post_id INT PRIMARY KEY, image_url TEXT, heading_color TEXT, mobile_color TEXT, "
            + "email_color TEXT, message TEXT)",
        "INSERT IGNORE INTO posts VALUES "
            + "(1,'https://tuition-api.example/API/ACADEMY_DATA/POSTS/post1.jpg','#FFFFFF','#FFFFFF','#FFFFFF','Teaching is the one profession that creates all other professions.'),"
            + "(2,'https://tuition-api.example/API/ACADEMY_DATA/POSTS/post2.jpg','#FFFFFF','#FFFFFF','#FFFFFF','A good teacher can inspire hope and ignite the imagination.'),"
            + "(3,'https://tuition-api.example/API/ACADEMY_DATA/POSTS/post3.jpg','#FFFFFF','#FFFFFF','#FFFFFF','Small steps every day lead to big results.')",
        "CREATE TABLE IF NOT EXISTS sms_messages (sms_id INT AUTO_INCREMENT PRIMARY KEY, gateway TEXT, api_key TEXT, "
            + "sender_id TEXT, number TEXT, message TEXT, parts INT, added_datetime TEXT)",
    };

    static Path data;

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        data = dir.resolve("data");
        Files.createDirectories(data.resolve("API/ACADEMY_DATA"));
        Files.createDirectories(data.resolve("API/BACKUP"));
        try (Connection c = db(); Statement st = c.createStatement()) {
            for (String sql : SCHEMA) st.execute(sql);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("keystore.p12"))) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX"); // picks the certificate by the host name asked for (SNI)
        kmf.init(keyStore, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Server::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        log("listening on https://127.0.0.1:443, data in " + data);
    }

    static void log(String s) {
        System.out.println(LocalDateTime.now().withNano(0) + " " + s);
    }

    static Connection db() throws SQLException {
        Connection c = DriverManager.getConnection(DB_URL);
        try (Statement st = c.createStatement()) {
            st.execute("SET SESSION sql_mode=''");
        }
        return c;
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> f = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        int status = 200;
        try {
            if (path.startsWith("/API/ACADEMY_DATA/") || path.startsWith("/API/BACKUP/")) {
                status = serveFile(ex, path);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery(), f);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("(?i)multipart/form-data.*boundary=\"?([^\";]+)\"?").matcher(type);
            if (boundary.find()) parseMultipart(body, boundary.group(1), f, files);
            else parseForm(new String(body, StandardCharsets.UTF_8), f);
            String reply;
            try (Connection c = db()) {
                switch (path) {
                    case "/API/TCMS_NEW/STUDENT/student_data_go.php": reply = studentData(c, f, files); break;
                    case "/API/TCMS_NEW/users_data.php": reply = usersData(c, f); break;
                    case "/API/TCMS_NEW/tcms_plans.php": reply = plans(c, f); break;
                    case "/API/TCMS_NEW/transaction_status.php": reply = transactionStatus(c, f); break;
                    case "/API/TCMS_NEW/generateChecksum.php": reply = generateChecksum(c, f); break;
                    case "/API/TCMS_NEW/create_database.php": reply = createDatabase(c, f, files); break;
                    case "/API/TCMS_NEW/upload_backup.php": reply = uploadBackup(c, f, files); break;
                    case "/API/TCMS_NEW/motivational_post.php": reply = motivationalPost(c, f); break;
                    case "/API/TCMS_NEW/slider_update.php": reply = sliderUpdate(c, f, files); break;
                    case "/app/smsapi/index.php": reply = textMySms(c, f); break;
                    case "/api/v1/sendCampaign": reply = sms4India(c, new String(body, StandardCharsets.UTF_8)); break;
                    default: status = 404; reply = "Not Found";
                }
            }
            send(ex, status, status == 200 ? "application/json; charset=UTF-8" : "text/plain", reply);
        } catch (Exception e) {
            status = 500;
            e.printStackTrace(System.out);
            send(ex, status, "text/plain", "Server error: " + e);
        } finally {
            log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path
                    + (f.containsKey("action") ? " action=" + f.get("action") : "") + " -> " + status);
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static int serveFile(HttpExchange ex, String path) throws IOException {
        Path file = data.resolve(path.substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not Found");
            return 404;
        }
        String name = file.getFileName().toString().toLowerCase();
        String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        long size = Files.size(file);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(size));
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(200, size == 0 ? -1 : size);
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file, out);
            }
        }
        return 200;
    }

    static void parseForm(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts go to f, parts with a filename to files (by field name). */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> f, Map<String, byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = headerAttribute(head, "name"), fileName = headerAttribute(head, "filename");
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null && fileName != null) files.put(name, content);
            else if (name != null) f.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    static String headerAttribute(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON and SQL helpers

    /** The reply: {"response":ok,"message":message,key:value,...} on one line. */
    static String reply(boolean ok, String message, Object... more) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("response", ok);
        m.put("message", message);
        for (int i = 0; i < more.length; i += 2) m.put((String) more[i], more[i + 1]);
        return json(m);
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Boolean || o instanceof Number) return o.toString();
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object item : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(item));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    /** Reads a JSON array of strings (create_database.php's query_file). */
    static List<String> parseStringArray(String s) {
        List<String> out = new ArrayList<>();
        int i = skipSpace(s, 0);
        if (s.charAt(i) != '[') throw new IllegalArgumentException("not a JSON array");
        i = skipSpace(s, i + 1);
        if (s.charAt(i) == ']') return out;
        while (true) {
            if (s.charAt(i) != '"') throw new IllegalArgumentException("not a string at " + i);
            StringBuilder b = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char ch = s.charAt(i);
                if (ch == '\\') {
                    ch = s.charAt(++i);
                    if (ch == 'u') {
                        b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    } else b.append(ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch);
                } else b.append(ch);
            }
            out.add(b.toString());
            i = skipSpace(s, i + 1);
            if (s.charAt(i) == ']') return out;
            if (s.charAt(i) != ',') throw new IllegalArgumentException("expected , at " + i);
            i = skipSpace(s, i + 1);
        }
    }

    static int skipSpace(String s, int i) {
        while (Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    static List<Map<String, Object>> rows(ResultSet rs) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) row.put(meta.getColumnLabel(i), rs.getString(i));
            rows.add(row);
        }
        return rows;
    }

    static List<Map<String, Object>> query(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                return rows(rs);
            }
        }
    }

    static int update(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }

    /** A form value; Java nulls sent by the app arrive as "null" and count as empty. */
    static String val(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    static List<Map<String, Object>> userByEmail(Connection c, String email) throws SQLException {
        return query(c, "SELECT " + USER_KEYS + " FROM users WHERE user_email=?", email);
    }

    /** The academy code when salt (owner's user_id) and academy (user_code) belong together, else null. */
    static String academyOf(Connection c, Map<String, String> f) throws SQLException {
        List<Map<String, Object>> u = query(c, "SELECT user_code FROM users WHERE user_id=? AND user_code=?",
                val(f, "salt"), val(f, "academy"));
        return u.isEmpty() ? null : (String) u.get(0).get("user_code");
    }

    /** True when every table the statement names (after FROM/INTO/UPDATE/TABLE/JOIN) is one of the academy's. */
    static boolean ownTables(String sql, String code) {
        StringBuilder bare = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (quote == 0) {
                if (ch == '\'' || ch == '"') quote = ch;
                else bare.append(ch);
            } else if (ch == '\\') i++;
            else if (ch == quote) quote = 0;
        }
        Matcher m = Pattern.compile("(?i)\\b(?:FROM|INTO|UPDATE|TABLE|JOIN)\\s+`?([^`\\s(,;]+)").matcher(bare);
        while (m.find()) if (!m.group(1).startsWith(code + "_")) return false;
        return true;
    }

    // ---------------------------------------------------------------- student_data_go.php

    static String studentData(Connection c, Map<String, String> f, Map<String, byte[]> files) throws SQLException {
        String action = val(f, "action");
        if (action.equals("login_student") || action.equals("login_teacher")) {
            List<Map<String, Object>> academy = query(c, "SELECT user_code FROM users WHERE user_code=?", val(f, "academy"));
            if (val(f, "academy").isEmpty() || academy.isEmpty()) return reply(false, "Academy ID does not exist");
            String code = (String) academy.get(0).get("user_code");
            boolean student = action.equals("login_student");
            List<Map<String, Object>> person;
            try {
                person = student
                        ? query(c, "SELECT * FROM `" + code + "_student_profile` WHERE student_id=? AND student_dob=?",
                                val(f, "student_id"), val(f, "student_dob"))
                        : query(c, "SELECT * FROM `" + code + "_staff_profile` WHERE staff_mobile=?", val(f, "mobile"));
            } catch (SQLException e) {
                return reply(false, "This academy has not shared its " + (student ? "students" : "teachers") + " yet");
            }
            if (person.isEmpty())
                return reply(false, student ? "Wrong student ID or date of birth" : "No teacher with this mobile number in this academy");
            return reply(true, "Login successful",
                    "academy", query(c, "SELECT " + (student ? STUDENT_ACADEMY_KEYS : TEACHER_ACADEMY_KEYS)
                            + " FROM users WHERE user_code=?", code),
                    student ? "student" : "teacher", person);
        }
        if (!action.equals("get_data_new") && !action.equals("set_query_new")) return reply(false, "Unknown action");
        String code = academyOf(c, f);
        if (code == null) return reply(false, "Unknown academy");
        String sql = files.containsKey("query") ? new String(files.get("query"), StandardCharsets.UTF_8) : val(f, "query");
        sql = sql.trim().replaceAll(";\\s*$", "");
        String verb = sql.split("\\s+", 2)[0].toUpperCase();
        if (action.equals("get_data_new") ? !verb.equals("SELECT") : !verb.matches("INSERT|UPDATE|DELETE"))
            return reply(false, "This action does not run " + verb + " statements");
        if (!ownTables(sql, code)) return reply(false, "The query names tables of another academy");
        try (Statement st = c.createStatement()) {
            st.setEscapeProcessing(false);
            if (verb.equals("SELECT")) {
                try (ResultSet rs = st.executeQuery(sql)) {
                    List<Map<String, Object>> rows = rows(rs);
                    return reply(true, rows.size() + " rows", "data", rows);
                }
            }
            return reply(true, st.executeUpdate(sql) + " rows changed");
        } catch (SQLException e) {
            return reply(false, e.getMessage());
        }
    }

    // ---------------------------------------------------------------- users_data.php

    static String usersData(Connection c, Map<String, String> f) throws SQLException {
        String action = val(f, "action"), email = val(f, "user_email");
        if (email.isEmpty()) return reply(false, "E-mail is required");
        switch (action) {
            case "login_user": {
                int n = update(c, "UPDATE users SET user_login_counter=user_login_counter+1, user_device_info=?, "
                        + "user_device_id=?, user_firebase_id=? WHERE user_email=?",
                        val(f, "user_device_info"), val(f, "user_device_id"), val(f, "user_firebase_id"), email);
                return reply(true, n == 0 ? "No account for this e-mail" : "Welcome back", "data", userByEmail(c, email));
            }
            case "insert_user": {
                if (!userByEmail(c, email).isEmpty())
                    return reply(true, "An account with this e-mail already exists", "data", userByEmail(c, email));
                if (val(f, "user_name").isEmpty() || val(f, "user_academy_name").isEmpty())
                    return reply(false, "Name and academy name are required");
                // A new account has no plan: the dates are no valid range, and payments never change them here.
                update(c, "INSERT INTO users (user_code, user_name, user_email, user_password, user_academy_name, user_mobile, "
                        + "user_location, user_device_info, user_device_id, user_firebase_id, user_plan_name, user_plan_start_date, "
                        + "user_plan_end_date, user_slider_code, user_sender_id, user_sms_balance, user_added_datetime) "
                        + "VALUES (?,?,?,?,?,?,?,?,?,?,'Trial','0000-00-00','0000-00-00','0:0:0:0:0','NA',0,?)",
                        newCode(c), val(f, "user_name"), email, val(f, "user_password"), val(f, "user_academy_name"),
                        val(f, "user_mobile"), val(f, "user_location"), val(f, "user_device_info"), val(f, "user_device_id"),
                        val(f, "user_firebase_id"), now());
                return reply(true, "Account created", "data", userByEmail(c, email));
            }
            case "update_user": {
                int n = update(c, "UPDATE users SET user_name=?, user_academy_name=?, user_mobile=?, user_location=?, "
                        + "user_device_info=?, user_device_id=?, user_firebase_id=? WHERE user_email=?",
                        val(f, "user_name"), val(f, "user_academy_name"), val(f, "user_mobile"), val(f, "user_location"),
                        val(f, "user_device_info"), val(f, "user_device_id"), val(f, "user_firebase_id"), email);
                return n == 0 ? reply(false, "No account for this e-mail")
                        : reply(true, "Account updated", "data", userByEmail(c, email));
            }
            case "update_sender_id": {
                String sender = val(f, "sender_id");
                if (!sender.matches("[A-Z]{6}")) return reply(false, "Sender ID must be 6 capital letters");
                int n = update(c, "UPDATE users SET user_sender_id=? WHERE user_email=?", sender, email);
                return n == 0 ? reply(false, "No account for this e-mail") : reply(true, "Sender ID updated");
            }
            default:
                return reply(false, "Unknown action");
        }
    }

    /** A new, unused academy code of 6 letters/digits. */
    static String newCode(Connection c) throws SQLException {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        SecureRandom random = new SecureRandom();
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append(letters.charAt(random.nextInt(letters.length())));
            if (query(c, "SELECT user_id FROM users WHERE user_code=?", code.toString()).isEmpty()) return code.toString();
        }
    }

    // ---------------------------------------------------------------- tcms_plans.php, payments

    static String plans(Connection c, Map<String, String> f) throws SQLException {
        String action = val(f, "action");
        String planKeys = "SELECT plan_id, plan_name, plan_months, plan_new_amount, plan_old_amount, plan_code FROM plans "
                + "WHERE country_code=? ORDER BY plan_months";
        if (action.equals("get_plans2")) {
            List<Map<String, Object>> rows = query(c, planKeys, val(f, "country_code"));
            if (rows.isEmpty()) rows = query(c, planKeys, "*");
            return reply(true, rows.size() + " plans", "data", rows);
        }
        List<Map<String, Object>> user = userByEmail(c, val(f, "user_email"));
        if (user.isEmpty()) return reply(false, "No account for this e-mail");
        if (action.equals("check_coupon_code")) {
            List<Map<String, Object>> coupon = query(c, "SELECT coupon_percent FROM coupons WHERE coupon_code=? "
                    + "AND coupon_status='ACTIVE'", val(f, "coupon_code"));
            return coupon.isEmpty() ? reply(true, "Invalid coupon code", "data", "NON")
                    : reply(true, "Coupon applied: " + coupon.get(0).get("coupon_percent") + "% off", "data",
                            coupon.get(0).get("coupon_percent"));
        }
        if (!action.equals("insert_transaction") && !action.equals("insert_sms_transaction")) return reply(false, "Unknown action");
        // The stand-in has no payment gateway to confirm a payment, so a transaction is only recorded: no plan, no SMS.
        List<Object> values = new ArrayList<>();
        values.add(action.equals("insert_transaction") ? "PLAN" : "SMS");
        for (String field : TXN_FIELDS) values.add(val(f, field));
        values.add(now());
        update(c, "INSERT INTO transactions (kind, " + String.join(", ", TXN_FIELDS) + ", payment_confirmed, added_datetime) "
                + "VALUES (?" + ",?".repeat(TXN_FIELDS.size()) + ",'NO',?)", values.toArray());
        return reply(true, "Transaction recorded. The payment is not confirmed, so your "
                        + (action.equals("insert_transaction") ? "plan" : "SMS balance") + " is unchanged.",
                "date", LocalDate.now().toString(), "data", userByEmail(c, val(f, "user_email")));
    }

    static String generateChecksum(Connection c, Map<String, String> f) throws Exception {
        String order = val(f, "order_id"), email = val(f, "email");
        if (order.isEmpty() || !val(f, "amount").matches("\\d+(\\.\\d+)?")) return json(Map.of("error", "order_id and amount are required"));
        update(c, "REPLACE INTO orders VALUES (?,?,?,?,?,?,?)", order, email, val(f, "user_name"), val(f, "mobile"),
                val(f, "academy"), val(f, "amount"), now());
        List<Map<String, Object>> user = userByEmail(c, email);
        Map<String, Object> m = new TreeMap<>();
        m.put("MID", "TCMSST00000000000001");
        m.put("ORDER_ID", order);
        m.put("CUST_ID", user.isEmpty() ? "CUST_GUEST" : "CUST" + user.get(0).get("user_id"));
        m.put("TXN_AMOUNT", val(f, "amount"));
        m.put("INDUSTRY_TYPE_ID", "Retail");
        m.put("CHANNEL_ID", "WAP");
        m.put("WEBSITE", "DEFAULT");
        m.put("CALLBACK_URL", "https://tuition-api.example/API/TCMS_NEW/transaction_status.php?order_id=" + order);
        m.put("EMAIL", email);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("tcms-standin-merchant-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        m.put("CHECKSUMHASH", Base64.getEncoder().encodeToString(
                mac.doFinal(String.join("|", m.values().toArray(new String[0])).getBytes(StandardCharsets.UTF_8))));
        return json(m);
    }

    static String transactionStatus(Connection c, Map<String, String> f) throws SQLException {
        String order = val(f, "order_id");
        List<Map<String, Object>> known = query(c, "SELECT amount FROM orders WHERE order_id=?", order);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("STATUS", known.isEmpty() ? "TXN_FAILURE" : "PENDING");
        m.put("RESPCODE", known.isEmpty() ? "334" : "402");
        m.put("RESPMSG", known.isEmpty() ? "Invalid Order Id." : "No payment has been received for this order.");
        m.put("ORDERID", order);
        m.put("TXNID", "");
        m.put("BANKTXNID", "");
        m.put("TXNAMOUNT", known.isEmpty() ? "0" : known.get(0).get("amount"));
        return json(m);
    }

    // ---------------------------------------------------------------- uploads and lists

    static String createDatabase(Connection c, Map<String, String> f, Map<String, byte[]> files) throws IOException, SQLException {
        if (!val(f, "action").equals("database_go")) return reply(false, "Unknown action");
        String code = academyOf(c, f);
        if (code == null) return reply(false, "Unknown academy");
        if (!files.containsKey("query_file")) return reply(false, "query_file is missing");
        List<String> statements;
        try {
            statements = parseStringArray(new String(files.get("query_file"), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return reply(false, "query_file is not a JSON array of statements");
        }
        // Each statement on its own, errors skipped (DROP of a missing table, CREATE of a kept one).
        int done = 0, failed = 0;
        for (String sql : statements) {
            try (Statement st = c.createStatement()) {
                st.setEscapeProcessing(false);
                if (!ownTables(sql, code)) throw new SQLException("not a table of the academy");
                st.execute(widen(sql));
                done++;
            } catch (SQLException e) {
                failed++;
            }
        }
        int stored = 0;
        if (files.containsKey("uploaded_file")) {
            Path dir = data.resolve("API/ACADEMY_DATA").resolve(code);
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(files.get("uploaded_file")))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    Path out = dir.resolve(e.getName().replaceFirst("^/+", "")).normalize();
                    if (e.isDirectory() || !out.startsWith(dir) || out.equals(dir)) continue;
                    Files.createDirectories(out.getParent());
                    Files.write(out, zip.readAllBytes());
                    stored++;
                }
            }
        }
        return reply(true, "Academy data updated: " + done + " statements done, " + failed + " skipped, " + stored + " files stored");
    }

    /** Wide VARCHAR columns of the app's CREATE TABLEs become MEDIUMTEXT, so a row fits MariaDB's 64 KB row limit. */
    static String widen(String sql) {
        if (!sql.trim().toUpperCase().startsWith("CREATE TABLE")) return sql;
        Matcher m = Pattern.compile("(?i)VARCHAR\\((\\d+)\\)").matcher(sql);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Integer.parseInt(m.group(1)) > 500 ? "MEDIUMTEXT" : m.group());
        return m.appendTail(b).toString();
    }

    static String uploadBackup(Connection c, Map<String, String> f, Map<String, byte[]> files) throws IOException, SQLException {
        String action = val(f, "action");
        List<Map<String, Object>> academy = query(c, "SELECT user_code FROM users WHERE user_code=?", val(f, "folder"));
        if (val(f, "folder").isEmpty() || academy.isEmpty()) return reply(false, "Unknown academy");
        Path dir = data.resolve("API/BACKUP").resolve((String) academy.get(0).get("user_code"));
        String message = "Backups on the server";
        if (action.equals("upload_backup")) {
            if (!files.containsKey("uploaded_file")) return reply(false, "uploaded_file is missing");
            Files.createDirectories(dir);
            Files.write(dir.resolve("TCMS_" + LocalDate.now() + ".zip"), files.get("uploaded_file")); // one per day
            message = "Backup stored";
        } else if (!action.equals("uploaded_files")) return reply(false, "Unknown action");
        List<Map<String, Object>> list = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                for (Path p : (Iterable<Path>) s.sorted((a, b) -> b.compareTo(a))::iterator) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("file", p.getFileName().toString());
                    m.put("modification", String.valueOf(Files.getLastModifiedTime(p).toMillis() / 1000));
                    m.put("size", String.valueOf(Files.size(p)));
                    list.add(m);
                }
            }
        }
        return reply(true, message, "data", list);
    }

    static String motivationalPost(Connection c, Map<String, String> f) throws SQLException {
        if (!val(f, "action").equals("get_posts")) return reply(false, "Unknown action");
        List<Map<String, Object>> rows = query(c, "SELECT image_url, heading_color, mobile_color, email_color, message "
                + "FROM posts ORDER BY post_id DESC");
        return reply(true, rows.size() + " posts", "data", rows);
    }

    /**
     * slider_update.php (no caller in the app yet): action update_slider stores the image part uploaded_file as
     * ACADEMY_DATA/<academy>/SLIDER/slider<slider>.jpg and raises that slot of user_slider_code (its version);
     * action delete_slider removes it and sets the slot to 0. Fields: salt, academy, slider (1-5).
     */
    static String sliderUpdate(Connection c, Map<String, String> f, Map<String, byte[]> files) throws IOException, SQLException {
        String action = val(f, "action");
        if (!action.equals("update_slider") && !action.equals("delete_slider")) return reply(false, "Unknown action");
        String code = academyOf(c, f);
        if (code == null) return reply(false, "Unknown academy");
        if (!val(f, "slider").matches("[1-5]")) return reply(false, "slider must be 1 to 5");
        int slot = Integer.parseInt(val(f, "slider")) - 1;
        Path image = data.resolve("API/ACADEMY_DATA").resolve(code).resolve("SLIDER/slider" + (slot + 1) + ".jpg");
        String[] slots = String.valueOf(query(c, "SELECT user_slider_code FROM users WHERE user_code=?", code)
                .get(0).get("user_slider_code")).split(":");
        if (slots.length != 5 || !String.join("", slots).matches("\\d+")) slots = "0:0:0:0:0".split(":");
        if (action.equals("update_slider")) {
            if (!files.containsKey("uploaded_file")) return reply(false, "uploaded_file is missing");
            Files.createDirectories(image.getParent());
            Files.write(image, files.get("uploaded_file"));
            slots[slot] = String.valueOf(Integer.parseInt(slots[slot]) + 1);
        } else {
            Files.deleteIfExists(image);
            slots[slot] = "0";
        }
        update(c, "UPDATE users SET user_slider_code=? WHERE user_code=?", String.join(":", slots), code);
        return reply(true, "Slider updated", "data", query(c, "SELECT user_slider_code FROM users WHERE user_code=?", code));
    }

    // ---------------------------------------------------------------- SMS gateways (util.SendSMS)

    /** Keeps one message; returns its id, or null when the number is not 10 digits or the text is empty. */
    static Integer keepSms(Connection c, String gateway, String key, String sender, String number, String message) throws SQLException {
        if (!number.matches("\\d{10}") || message.isEmpty()) return null;
        // Parts are counted by length alone, as GSM-7 text would be. For example, 160 characters
        // make 1 part, and 161 make (161 + 152) / 153 = 2. A gateway sending Unicode text splits
        // it at 70 characters (67 per joined part) instead, so such text shows fewer parts here
        // than a gateway would bill.
        int parts = message.length() <= 160 ? 1 : (message.length() + 152) / 153;
        // Each message is only stored as a row of sms_messages and none is sent on to the phone,
        // unlike the SMS gateways this stands in for, which deliver the text to the number.
        update(c, "INSERT INTO sms_messages (gateway, api_key, sender_id, number, message, parts, added_datetime) "
                + "VALUES (?,?,?,?,?,?,?)", gateway, key, sender, number, message, parts, now());
        return Integer.valueOf((String) query(c, "SELECT LAST_INSERT_ID() AS id").get(0).get("id"));
    }

    /** sms.textmysms.com /app/smsapi/index.php?key=&contacts=&senderid=&msg=...: "SMS-SHOOT-ID/<id>" or an error line. */
    static String textMySms(Connection c, Map<String, String> f) throws SQLException {
        if (val(f, "key").isEmpty()) return "ERR: Invalid API Key";
        Integer id = keepSms(c, "textmysms", val(f, "key"), val(f, "senderid"), val(f, "contacts"), val(f, "msg"));
        return id == null ? "ERR: Invalid Number or Empty Message" : "SMS-SHOOT-ID/" + id;
    }

    /** www.sms4india.com /api/v1/sendCampaign, JSON body {apikey, secret, usetype, phone, message (URL-encoded), senderid}. */
    static String sms4India(Connection c, String body) throws SQLException {
        Map<String, String> f = new HashMap<>();
        Matcher m = Pattern.compile("\"([\\w-]+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        while (m.find()) f.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        Map<String, Object> r = new LinkedHashMap<>();
        if (val(f, "apikey").isEmpty() || val(f, "secret").isEmpty()) {
            r.put("status", "error");
            r.put("message", "Invalid API Key or Secret");
            return json(r);
        }
        // The message is URL-decoded once more after the JSON escapes are removed. A literal "+"
        // or "%" sent unencoded in the message therefore changes here, into a space or a decoded
        // byte.
        String message = URLDecoder.decode(val(f, "message"), StandardCharsets.UTF_8);
        Integer id = keepSms(c, "sms4india", val(f, "apikey"), val(f, "senderid"), val(f, "phone"), message);
        r.put("status", id == null ? "error" : "success");
        r.put("message", id == null ? "Invalid Mobile Number or Empty Message" : "Message Sent Successfully");
        if (id != null) r.put("total-messages-sent", String.valueOf(query(c, "SELECT parts FROM sms_messages WHERE sms_id=?", id).get(0).get("parts")));
        return json(r);
    }
}
