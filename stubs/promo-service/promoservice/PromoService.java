// Stand-in for the promotions web service (a .NET ASMX SOAP 1.1 service) that the app talks to.
// It answers from the files in its data directory, re-read on every request:
// promotions.tsv, relations.tsv, version.txt and images/<docNo>.png, images/<docNo>_<n>.png.
// Run: java stubs/promo-service/promoservice/PromoService.java [port] [feedbackFile]
package promoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PromoService {
    private static final String NS = "http://tempuri.org/";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The fields of a promotion, in the order they are sent. */
    private static final String[] PROMO_FIELDS = {"docNo", "promoCode", "promoType", "title",
            "description", "link", "remarks", "parentDoc", "validFrom", "validUpto", "docDate",
            "oldPrice", "newPrice", "partNo", "barcode", "active"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final File feedbackFile;
    /** Registered devices: deviceID to userName. */
    private final Map<String, String> devices = new HashMap<>();
    /** Per device: docNo to the promotion's row as it was when the device confirmed it. */
    private final Map<String, Map<String, String>> delivered = new HashMap<>();

    /** A SOAP fault to send back, with its faultstring. */
    private static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    private PromoService(int port, File dataDir, File feedbackFile) throws IOException {
        this.dataDir = dataDir;
        this.feedbackFile = feedbackFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/services.asmx", this::handle);
    }

    /** Starts the service on 127.0.0.1; port 0 picks a free port. */
    public static PromoService start(int port, File dataDir, File feedbackFile) throws IOException {
        PromoService service = new PromoService(port, dataDir, feedbackFile);
        service.server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/services.asmx";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File feedback = args.length > 1 ? new File(args[1])
                : new File(System.getProperty("java.io.tmpdir"), "promo-feedback.txt");
        PromoService service = start(port, new File("stubs/promo-service/data"), feedback);
        System.out.println("Feedback file: " + feedback.getAbsolutePath());
        System.out.println("Promo service at " + service.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals("/services.asmx")) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found");
                return;
            }
            // Only POST is answered here, while an ASMX service also answers GET with its help
            // page and, with ?wsdl, with its WSDL.
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, "text/plain; charset=utf-8", "Only POST is answered");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String reply;
            int status = 200;
            try {
                Element request = readRequest(body);
                // The operation is taken from the body's first element and the SOAPAction header
                // is ignored, whereas ASMX by default picks the method by that header.
                String op = request.getLocalName();
                Map<String, String> params = new HashMap<>();
                for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        params.put(n.getLocalName(), n.getTextContent());
                    }
                }
                String result;
                synchronized (this) {
                    result = operate(op, params);
                }
                reply = envelope("<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + result
                        + "</" + op + "Result></" + op + "Response>");
            } catch (Exception e) {
                // Faults, unreadable data files and anything else go back as a soap:Fault.
                status = 500;
                reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                        + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
            }
            send(exchange, status, "text/xml; charset=utf-8", reply);
        } finally {
            exchange.close();
        }
    }

    /** The first element in the request's soap:Body. */
    private static Element readRequest(byte[] body) throws Fault {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Node soapBody = doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            if (soapBody != null) {
                for (Node n = soapBody.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        return (Element) n;
                    }
                }
            }
        } catch (Exception e) {
            throw new Fault("Unreadable request: " + e.getMessage());
        }
        throw new Fault("No operation in the request's soap:Body");
    }

    /** Does the operation and returns the content of its Result element, already escaped. */
    private String operate(String op, Map<String, String> params) throws Fault, IOException {
        switch (op) {
            case "Regisration":
                return register(param(params, "deviceID"), param(params, "userName"));
            case "GetAllPromo":
                return getAllPromo(param(params, "device_id"));
            case "Delete_Pending_Updates":
                return confirm(param(params, "device_id"), param(params, "promo_code"));
            case "getPromoTitle":
                return image(param(params, "docNO"), "0");
            case "getPromo_SubImage":
                return image(param(params, "docNO"), param(params, "slNO"));
            case "Get_Related_Promo":
                return relations(param(params, "promo_code"));
            case "saveFeedBack":
                return saveFeedback(params);
            case "getLatestVersion":
                return latestVersion();
            default:
                throw new Fault("Unknown operation: " + op);
        }
    }

    private static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private String register(String deviceId, String userName) {
        if (deviceId.isEmpty()) {
            return "N";
        }
        devices.put(deviceId, userName);
        System.out.println("Registered device " + deviceId + " (user " + userName + ")");
        return "Y";
    }

    private String getAllPromo(String deviceId) throws IOException {
        Map<String, String> confirmed = delivered.getOrDefault(deviceId, Map.of());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> promo : promotions().entrySet()) {
            Map<String, String> row = promo.getValue();
            if (rowText(row).equals(confirmed.get(promo.getKey()))) {
                continue;
            }
            sb.append("<Promotion>");
            for (String field : PROMO_FIELDS) {
                sb.append(element(field, row.get(field)));
            }
            sb.append("</Promotion>");
        }
        return sb.toString();
    }

    /** promoCodes is the app's list: 'A','B','C'. */
    private String confirm(String deviceId, String promoCodes) throws IOException {
        Map<String, Map<String, String>> promotions = promotions();
        Map<String, String> confirmed = delivered.computeIfAbsent(deviceId, k -> new HashMap<>());
        int count = 0;
        for (String code : promoCodes.split(",")) {
            code = code.trim();
            if (code.length() >= 2 && code.startsWith("'") && code.endsWith("'")) {
                code = code.substring(1, code.length() - 1);
            }
            Map<String, String> row = promotions.get(code);
            if (row != null) {
                confirmed.put(code, rowText(row));
                count++;
            }
        }
        return Integer.toString(count);
    }

    /** Image number slNo of a promotion as base64; 0 is its title image. */
    private String image(String docNo, String slNo) throws Fault, IOException {
        if (!promotions().containsKey(docNo)) {
            throw new Fault("Unknown promotion: " + docNo);
        }
        int number;
        try {
            number = Integer.parseInt(slNo.trim());
        } catch (NumberFormatException e) {
            throw new Fault("Bad image number: " + slNo);
        }
        File file = new File(new File(dataDir, "images"), number == 0 ? docNo + ".png" : docNo + "_" + number + ".png");
        if (!file.isFile()) {
            throw new Fault("No image " + number + " for promotion " + docNo);
        }
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
    }

    private String relations(String promoCode) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> row : readTable(new File(dataDir, "relations.tsv"))) {
            if (promoCode.equals(row.get("promoCode"))) {
                sb.append("<Relation>").append(element("rID", row.get("rID")))
                        .append(element("promoCode", promoCode))
                        .append(element("rDocno", row.get("rDocno"))).append("</Relation>");
            }
        }
        return sb.toString();
    }

    private String saveFeedback(Map<String, String> params) throws IOException {
        StringBuilder line = new StringBuilder();
        for (String name : new String[]{"devID", "uname", "email", "mobNo", "feedback", "promo_code", "partNo", "refNo"}) {
            // Tabs and line breaks in a value become spaces, so each feedback stays one line.
            line.append(name).append('=').append(param(params, name).replaceAll("[\\t\\r\\n]", " ")).append('\t');
        }
        line.setCharAt(line.length() - 1, '\n');
        try (Writer out = new OutputStreamWriter(new FileOutputStream(feedbackFile, true), StandardCharsets.UTF_8)) {
            out.write(line.toString());
        }
        return "S";
    }

    private String latestVersion() throws IOException {
        File file = new File(dataDir, "version.txt");
        String version = file.isFile() ? Files.readString(file.toPath()).trim() : "";
        return version.isEmpty() ? "F" : escape(version);
    }

    /** The promotions file: docNo to the row's fields by name, in file order. */
    private Map<String, Map<String, String>> promotions() throws IOException {
        Map<String, Map<String, String>> promotions = new LinkedHashMap<>();
        for (Map<String, String> row : readTable(new File(dataDir, "promotions.tsv"))) {
            promotions.put(row.get("docNo"), row);
        }
        return promotions;
    }

    private static String rowText(Map<String, String> row) {
        StringBuilder sb = new StringBuilder();
        for (String field : PROMO_FIELDS) {
            sb.append(row.get(field)).append('\t');
        }
        return sb.toString();
    }

    /** A tab-separated file with a header line; a missing field reads as "". */
    private static List<Map<String, String>> readTable(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        List<Map<String, String>> rows = new ArrayList<>();
        if (lines.isEmpty()) {
            return rows;
        }
        String[] header = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] values = line.split("\t", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i].trim(), i < values.length ? values[i].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + escape(value == null ? "" : value) + "</" + name + ">";
    }

    private static String envelope(String bodyContent) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\"><soap:Body>" + bodyContent + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
