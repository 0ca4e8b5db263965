// Stand-in for the BI role service and the user center's role service, which can't be had here.
// Run from the project root: java stubs/RoleService.java PORT. Roles come from stubs/roles.csv
// (tenant,id,name per line).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RoleService {

    private static List<String[]> roles;

    public static void main(String[] args) throws IOException {
        roles = Files.readAllLines(Paths.get("stubs/roles.csv"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.trim().isEmpty()).map(line -> line.split(",", 3)).collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/bi/roles", exchange -> answer(exchange, "X-Access-Token", null, "curPage", "pageSize",
                "datas", "roleId", "roleName", "pages", "allCount"));
        server.createContext("/usercenter/roles", exchange -> answer(exchange, "x-app-token", "tenantId", "page", "row",
                "content", "id", "name", "totalPages", "totalElements"));
        server.start();
        System.out.println("role service on port " + args[0]);
    }

    /** Filters the roles (by tenant when tenantParam is given, by roleName as a substring) and answers one page. */
    private static void answer(HttpExchange exchange, String tokenHeader, String tenantParam, String pageParam, String sizeParam,
                               String listName, String idName, String nameName, String pagesName, String totalName) throws IOException {
        if (exchange.getRequestHeaders().getFirst(tokenHeader) == null) {
            send(exchange, 401, "{\"message\":\"missing " + tokenHeader + "\"}");
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String roleName = query.getOrDefault("roleName", "");
        List<String[]> found = roles.stream()
                .filter(role -> tenantParam == null || role[0].equals(query.get(tenantParam)))
                .filter(role -> role[2].contains(roleName))
                .collect(Collectors.toList());
        int page = Integer.parseInt(query.getOrDefault(pageParam, "1"));
        int size = Integer.parseInt(query.getOrDefault(sizeParam, "20"));
        List<String> items = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
            items.add("{\"" + idName + "\":\"" + json(found.get(i)[1]) + "\",\"" + nameName + "\":\"" + json(found.get(i)[2]) + "\"}");
        }
        int pages = (found.size() + size - 1) / size;
        send(exchange, 200, "{\"result\":{\"" + listName + "\":[" + String.join(",", items) + "],\""
                + pagesName + "\":" + pages + ",\"" + totalName + "\":" + found.size() + "}}");
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
