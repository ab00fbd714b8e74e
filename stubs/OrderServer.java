// Stand-in for the shop's order server: a small HTTP server (the JDK's HttpServer) on 127.0.0.1 at
// BuildConfig.ORDER_URL's port. It takes a POSTed order {"storeGuid", "phoneNumber"}, refuses an
// empty store GUID or phone number with 400, keeps and prints each order, and lists them on GET.
// Run it with: java stubs/OrderServer.java [port]
package com.dorrevia.callerid.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderServer {
    public record Order(String storeGuid, String phoneNumber) {}

    public final List<Order> orders = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public OrderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/orders", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            StringBuilder list = new StringBuilder("[");
            for (Order o : orders) {
                if (list.length() > 1) list.append(',');
                list.append(String.format("{\"storeGuid\":\"%s\",\"phoneNumber\":\"%s\"}", o.storeGuid(), o.phoneNumber()));
            }
            answer(exchange, 200, list.append(']').toString());
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Order order = new Order(field(body, "storeGuid"), field(body, "phoneNumber"));
        if (order.storeGuid().isEmpty() || order.phoneNumber().isEmpty()) {
            answer(exchange, 400, "{\"error\":\"storeGuid and phoneNumber are required\"}");
            return;
        }
        orders.add(order);
        System.out.println("Order: storeGuid=" + order.storeGuid() + " phoneNumber=" + order.phoneNumber());
        answer(exchange, 201, "{\"ok\":true}");
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new OrderServer(port);
        System.out.println("Order server on http://127.0.0.1:" + port + "/orders");
    }
}
