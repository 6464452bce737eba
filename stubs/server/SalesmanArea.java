// Replacement server endpoints for the salesman's shops, map, task, messages and position.
package server;

import java.util.Map;

class SalesmanArea implements ReplacementServer.Area {
    @Override
    public String route(ReplacementServer s, String name, Map<String, String> p) {
        switch (name) {
            default:
                return null;
        }
    }
}
