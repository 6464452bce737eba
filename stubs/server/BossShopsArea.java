// Replacement server endpoints for the boss's shops, salesmen, routes, messages and stock.
package server;

import java.util.Map;

class BossShopsArea implements ReplacementServer.Area {
    @Override
    public String route(ReplacementServer s, String name, Map<String, String> p) {
        switch (name) {
            default:
                return null;
        }
    }
}
