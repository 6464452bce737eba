// Replacement server endpoints for products, orders, today's orders, car stock.
package server;

import java.util.Map;

class OrderArea implements ReplacementServer.Area {
    @Override
    public String route(ReplacementServer s, String name, Map<String, String> p) {
        switch (name) {
            default:
                return null;
        }
    }
}
